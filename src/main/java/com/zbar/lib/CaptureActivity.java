/*
 * Runs the QR scanning screen: onCreate reads the launching "name" extra and sets up the header,
 * the done button and the tip text. handleDecode posts the login token and the scanned text to the
 * material endpoint behind a progress dialog. A reply coded "1001" hands max_signCount back with
 * RESULT_OK and closes the screen, codes starting with "2" go to the inherited error(), and any
 * other code only shows the server's msg. The done button closes the screen with result code 2
 * instead.
 */
package com.zbar.lib;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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
 * 扫码领取物料：解码得到的文字交给handleDecode提交服务器
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(CaptureActivity.class);
    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_notification;
    private Button btn_header_publish;
    private TextView tv_capture_tips;
    private Button btn_receive_over;
    private String name;//启动来源：MainActivity 或 TaskDetailActivity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Null when the launching intent carries no such extra; it is read only by the log line in
        // handleDecode.
        name = getIntent().getStringExtra("name");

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
        // INVISIBLE rather than GONE keeps the two hidden buttons' space in the header layout.
        btn_header_notification.setVisibility(View.INVISIBLE);
        btn_header_publish.setVisibility(View.INVISIBLE);
        btn_header_title.setText("扫一扫");
    }

    @Override
    public void initView() {
        tv_capture_tips = (TextView) findViewById(R.id.tv_capture_tips);
        btn_receive_over = (Button) findViewById(R.id.btn_receive_over);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
        btn_receive_over.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        tv_capture_tips.setText("将员工的二维码放入框内，即可自动扫描");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;
            case R.id.btn_receive_over:
                //领取完毕
                setResult(2);
                finish();
                break;
        }
    }

    /**
     * 解码结果：提交服务器记录领取物料
     *
     * @param result 二维码中的文字
     */
    public void handleDecode(String result) {
        Log.e(TAG, "扫码结果(" + name + ")：" + result);
        // Shown before the request starts; every callback path below dismisses it, and on success
        // finally dismisses it once more.
        final ProgressDialog pDialog = ProgressDialog.show(this, null, "正在请求中...");
        RequestParams params = new RequestParams();
        // A login user must be set before a scan is handled, or getToken is called on null.
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        params.put("code", result);
        HttpUtil.post("https://api.example/active/material", params, new JsonHttpResponseHandler() {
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
                    // getString throws JSONException when code or msg is missing, which lands in
                    // the catch below.
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // Only exactly "1001" counts as success; for example "2003" goes to error()
                    // and "1002" just shows msg.
                    if (code.equals("1001")) {
                        JSONObject data = response.getJSONObject("data");
                        // A missing max_signCount also throws JSONException, skipping the dismiss
                        // and finish of this branch.
                        int maxSignCount = data.getInt("max_signCount");
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("max_signCount", maxSignCount);
                        // The count travels back in the result intent to whichever screen started
                        // this one for a result.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (code.startsWith("2")) {
                        pDialog.dismiss();
                        // The qualified call reaches the activity's own error() from inside the
                        // anonymous handler.
                        CaptureActivity.this.error();
                    } else {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "未知错误，请求失败!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Dismissing a dialog that is already closed does nothing, so this also covers
                    // the JSONException path without harm.
                    pDialog.dismiss();
                }
            }
        });
    }
}
