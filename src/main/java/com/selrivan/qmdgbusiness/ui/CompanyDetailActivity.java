/*
 * Displays a company profile passed in the "company" serializable extra: loadData reads it, and
 * setState fills in the logo image and the name, business scope, address and phone texts. initView
 * must therefore run before loadData. The back button is the only click handled.
 */
package com.selrivan.qmdgbusiness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.bean.Company;
import com.selrivan.qmdgbusiness.ui.base.BaseActivity;
import com.selrivan.qmdgbusiness.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CompanyDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LogUtil.makeLogTag(CompanyDetailActivity.class);

    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_news_tips;

    private ImageView iv_company_logo;

    private TextView tv_company_name;
    private TextView tv_company_business;
    private TextView tv_company_address;
    private TextView tv_company_contact;

    private Company company;

    private Integer cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail);

        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        btn_news_tips = (Button) findViewById(R.id.btn_header_notification);

        btn_header_title.setText("公司简介");
        // INVISIBLE, unlike GONE, keeps the button's space in the header layout, so the other
        // header views stay where they would be if the button were shown.
        btn_news_tips.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initView() {
        iv_company_logo = (ImageView) findViewById(R.id.iv_company_logo);

        tv_company_name = (TextView) findViewById(R.id.tv_company_name);
        tv_company_business = (TextView) findViewById(R.id.tv_company_business);
        tv_company_address = (TextView) findViewById(R.id.tv_company_address);
        tv_company_contact = (TextView) findViewById(R.id.tv_company_contact);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        Intent intent = getIntent();
        // getExtras() and the "company" entry must both be present; a missing extra leaves company
        // null, and setState then fails on its first getter.
        Bundle bundle = intent.getExtras();
        Company company = (Company) bundle.getSerializable("company");
        setState(company);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;
        }
    }

    private void setState(Company company) {
        // The logo value is appended to a fixed files host to form the image URL, and ImageLoader
        // loads it into the view asynchronously.
        ImageLoader.getInstance().displayImage(
                "http://files.example" + company.getLogo(),
                iv_company_logo);                   //公司logo

        tv_company_name.setText(company.getCname());                   //公司名字
        tv_company_business.setText(company.getScope());            //经营范围
        tv_company_address.setText(company.getAddress());               //公司地址
        tv_company_contact.setText(company.getPhone());                   //联系方式

    }
}
