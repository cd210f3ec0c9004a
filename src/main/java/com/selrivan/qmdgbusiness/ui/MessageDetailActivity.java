/*
 * Displays one message whose title, time and content arrive as intent extras; nothing is fetched.
 * The shared header is reused with only back and title visible, and the back button behaves like
 * the system back key.
 */
package com.selrivan.qmdgbusiness.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.ui.base.BaseActivity;

/**
 * 消息详情
 */
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_notification;
    private Button btn_header_publish;
    private TextView tv_msg_detail_title;
    private TextView tv_msg_detail_time;
    private TextView tv_msg_detail_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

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
        // INVISIBLE rather than GONE keeps the space of the two unused header buttons in the
        // layout.
        btn_header_notification.setVisibility(View.INVISIBLE);
        btn_header_publish.setVisibility(View.INVISIBLE);
        btn_header_title.setText("消息详情");
    }

    @Override
    public void initView() {
        tv_msg_detail_title = (TextView) findViewById(R.id.tv_msg_detail_title);
        tv_msg_detail_time = (TextView) findViewById(R.id.tv_msg_detail_time);
        tv_msg_detail_content = (TextView) findViewById(R.id.tv_msg_detail_content);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // If the starter passed no extras, the TextViews keep what the layout gives them; a key
        // missing inside the bundle shows an empty string instead.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tv_msg_detail_title.setText(bundle.getString("title", ""));
            tv_msg_detail_time.setText(bundle.getString("time", ""));
            tv_msg_detail_content.setText(bundle.getString("content", ""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                // Has the same effect as the system back key, so any onBackPressed behaviour also
                // applies to the header button.
                onBackPressed();
                break;
        }
    }
}
