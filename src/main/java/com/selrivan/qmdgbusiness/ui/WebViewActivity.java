/*
 * Shows a web page whose title and URL arrive as the "title" and "url" intent extras. Both are
 * read before the init sequence, because initHead needs the title and loadData needs the URL.
 * Links open inside the same WebView. The system back key walks back through page history before
 * closing, while the header back button closes the screen at once.
 */
package com.selrivan.qmdgbusiness.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.ui.base.BaseActivity;

/**
 * 网页显示（使用条款、常见问题等）
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_notification;
    private Button btn_header_publish;
    private WebView webview;
    private String title;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");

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
        // A missing title extra shows an empty header instead of passing null to setText.
        btn_header_title.setText(title == null ? "" : title);
    }

    @Override
    public void initView() {
        webview = (WebView) findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        //链接在本页面内打开
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // With no URL or an empty one, the WebView stays blank.
        if (url != null && !url.equals("")) {
            webview.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                // finish() skips the page history, unlike the system back key handled in
                // onBackPressed below.
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //网页能后退时先后退
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
