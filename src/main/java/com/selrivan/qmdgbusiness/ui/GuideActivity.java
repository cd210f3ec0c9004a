/*
 * Shows a three-page guide on one screen by swapping its background colour, text and "n/total"
 * index each time the single button is pressed. currentPage is the only state: loadData resets it
 * to 0, and showPage renders whichever page it points at. Pressing the button on the last page
 * records the app's version name through UserHolder, opens LoginActivity and finishes the guide.
 */
package com.selrivan.qmdgbusiness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.UserHolder;
import com.selrivan.qmdgbusiness.ui.base.BaseActivity;

/**
 * 引导页：当前版本第一次打开时显示，最后一页进入登录
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    //引导页文字
    private static final String[] GUIDE_TEXTS = {
            "发布任务，快速招募兼职人员",
            "扫码发放物料，实时掌握工作进度",
            "完成评价，结算轻松省心"
    };
    //每一页的背景色
    private static final int[] GUIDE_COLORS = {0xFF4FC3F7, 0xFF81C784, 0xFFFFB74D};

    private LinearLayout ll_guide_root;
    private TextView tv_guide_content;
    private TextView tv_guide_index;
    private Button btn_guide_next;
    /**
     * Index into both arrays, kept within 0..GUIDE_TEXTS.length-1 by onClick; GUIDE_COLORS must
     * have at least as many entries as GUIDE_TEXTS, or showPage throws.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {

    }

    @Override
    public void initView() {
        ll_guide_root = (LinearLayout) findViewById(R.id.ll_guide_root);
        tv_guide_content = (TextView) findViewById(R.id.tv_guide_content);
        tv_guide_index = (TextView) findViewById(R.id.tv_guide_index);
        btn_guide_next = (Button) findViewById(R.id.btn_guide_next);
    }

    @Override
    public void initListener() {
        btn_guide_next.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        currentPage = 0;
        showPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_guide_next:
                // Steps forward only while a later page exists: with 3 texts, presses on pages 0
                // and 1 advance, and a press on page 2 takes the else branch.
                if (currentPage < GUIDE_TEXTS.length - 1) {
                    //下一页
                    currentPage++;
                    showPage();
                } else {
                    //立即体验：记住已打开的版本，进入登录
                    UserHolder.getInstance().setIsHaveOpen(getVersion());
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
                break;
        }
    }

    /**
     * 显示当前页
     */
    private void showPage() {
        ll_guide_root.setBackgroundColor(GUIDE_COLORS[currentPage]);
        tv_guide_content.setText(GUIDE_TEXTS[currentPage]);
        // Labels are 1-based for display, so currentPage 0 of 3 texts shows "1/3"; on the last
        // page the button text also changes to "立即体验".
        tv_guide_index.setText((currentPage + 1) + "/" + GUIDE_TEXTS.length);
        if (currentPage == GUIDE_TEXTS.length - 1) {
            btn_guide_next.setText("立即体验");
        } else {
            btn_guide_next.setText("下一步");
        }
    }
}
