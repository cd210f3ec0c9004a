/*
 * Collects feedback text and posts it with the logged-in user's token, showing a progress dialog
 * until the server answers. onClick validates the input and calls submitSuggestion. The response
 * handler maps the server's code string to one of three outcomes: success closes the screen, a
 * code starting with "2" goes to the base class's expired-login path, and anything else shows the
 * server's message. The dialog is the pDialog field inherited from BaseActivity.
 */
package com.selrivan.qmdgbusiness.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.UserHolder;
import com.selrivan.qmdgbusiness.ui.base.BaseActivity;
import com.selrivan.qmdgbusiness.util.HttpUtil;
import com.selrivan.qmdgbusiness.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class SuggestionFeedbackActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(SuggestionFeedbackActivity.class);
    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_notification;
    private Button btn_header_publish;
    private EditText et_feedback_content;
    private Button btn_feedback_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_feedback);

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
        btn_header_title.setText("意见反馈");
    }

    @Override
    public void initView() {
        et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
        btn_feedback_submit = (Button) findViewById(R.id.btn_feedback_submit);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
        btn_feedback_submit.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;
            case R.id.btn_feedback_submit:
                // Whitespace-only input trims to an empty string, so "   " is rejected with a
                // toast and no request is sent.
                String content = et_feedback_content.getText().toString().trim();
                if (content.length() == 0) {
                    Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitSuggestion(content);
                break;
        }
    }

    /**
     * 提交反馈内容
     *
     * @param content
     */
    private void submitSuggestion(String content) {
        // Replaces the inherited pDialog; each callback below dismisses whatever dialog the field
        // holds when it runs.
        pDialog = ProgressDialog.show(this, null, "正在提交中...");
        RequestParams params = new RequestParams();
        // Assumes a logged-in user, because getLoginUser() is dereferenced directly.
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        params.put("content", content);
        HttpUtil.post("https://api.service.example/feedback/suggest", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());
                    // Both keys are read before branching, so a reply that lacks "msg" lands in
                    // the catch block even when its code is "1001".
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    if (code.equals("1001")) {
                        pDialog.dismiss();
                        // The toast uses the application context because finish() follows at once
                        // and the activity may be gone before the toast ends.
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (code.startsWith("2")) {
                        pDialog.dismiss();
                        SuggestionFeedbackActivity.this.error();
                    } else {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "未知错误，请求失败!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Runs after every branch, the catch included, so the dialog also closes when
                    // parsing fails; the earlier dismiss calls close it before the toast or
                    // finish.
                    pDialog.dismiss();
                }
            }
        });
    }
}
