/*
 * Shows the about screen: it wires the shared header, hides the notification and publish buttons,
 * and fills in the app name and version once in onCreate.
 */
package com.selrivan.qmdgbusiness.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.ui.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_notification;
    private Button btn_header_publish;
    private TextView tv_about_app_name;
    private TextView tv_about_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // Order matters: the header and view fields must be looked up before initListener attaches
        // to the back button and loadData writes to the text views.
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        btn_header_notification = (Button) findViewById(R.id.btn_header_notification);
        btn_header_publish = (Button) findViewById(R.id.btn_header_publish);
        btn_header_notification.setVisibility(View.INVISIBLE);
        btn_header_publish.setVisibility(View.INVISIBLE);
        btn_header_title.setText("关于我们");
    }

    @Override
    public void initView() {
        tv_about_app_name = (TextView) findViewById(R.id.tv_about_app_name);
        tv_about_version = (TextView) findViewById(R.id.tv_about_version);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        //应用名称取自清单的label
        tv_about_app_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        // The version text comes from BaseActivity's getVersion, after a label.
        tv_about_version.setText("版本：" + getVersion());
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so one case is enough; it behaves
        // like the system back key.
        switch (v.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;
        }
    }
}
