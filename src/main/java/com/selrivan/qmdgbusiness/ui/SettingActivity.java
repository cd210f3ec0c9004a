/*
 * Builds the settings screen, whose rows open the about, feedback, terms and logout screens, plus
 * a share row backed by content fetched from the server. onCreate resets the share fields, binds
 * the views, wires the clicks and then calls requestShare. The response handler fills shareUrl,
 * shareTitle and shareContent. The share click later passes these, with a thumbnail, to the
 * inherited share popup, so what is shared depends on whether that request has already succeeded.
 */
package com.selrivan.qmdgbusiness.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.bean.Share;
import com.selrivan.qmdgbusiness.ui.base.BaseActivity;
import com.selrivan.qmdgbusiness.util.HttpUtil;
import com.selrivan.qmdgbusiness.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = LogUtil.makeLogTag(SettingActivity.class);
    private Button btn_news_tips;
    private Button btn_header_back;
    private Button btn_header_title;
    private Button bt_exit;//退出按钮
    private LinearLayout ll_edit_password;//修改密码
    private LinearLayout ll_my_share;
    private LinearLayout ll_feedback;
    private LinearLayout ll_about_us;
    private LinearLayout conditions_layout;//用户使用条款
    /**
     * Hold the share link, title and text from the last successful share request, and keep the
     * onCreate values until then.
     */
    private String shareUrl,shareTitle,shareContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Starting empty means a share tap before the response arrives passes empty strings rather
        // than null.
        shareUrl = "";
        shareTitle = "";
        shareContent = "";

        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button)findViewById(R.id.btn_header_back);
        btn_header_title = (Button)findViewById(R.id.btn_header_title);
        btn_news_tips = (Button)findViewById(R.id.btn_header_notification);
        // The notification button is kept in the shared header layout but hidden on this screen.
        btn_news_tips.setVisibility(View.INVISIBLE);
        btn_header_title.setText("设置");
    }

    @Override
    public void initView() {
        ll_edit_password = (LinearLayout)findViewById(R.id.ll_edit_password);
        ll_my_share = (LinearLayout)findViewById(R.id.ll_my_share);
        ll_feedback = (LinearLayout)findViewById(R.id.ll_feedback);
        ll_about_us = (LinearLayout)findViewById(R.id.ll_about_us);
        conditions_layout = (LinearLayout)findViewById(R.id.conditions_layout);
        bt_exit = (Button)findViewById(R.id.bt_exit);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
        ll_edit_password.setOnClickListener(this);
        ll_my_share.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        ll_about_us.setOnClickListener(this);
        conditions_layout.setOnClickListener(this);
        bt_exit.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        requestShare();
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){

            case R.id.ll_my_share:
                // The launcher icon is decoded again on each tap and used as the share thumbnail.
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                // Uses whatever share fields are current; if requestShare failed or has not
                // returned, they still hold their initial values.
                super.showSharePopWindow(ll_my_share, shareUrl, shareTitle, shareContent, thumb);
                break;
            case R.id.ll_about_us:
                startActivity(new Intent(this,AboutUsActivity.class));
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(this,SuggestionFeedbackActivity.class));
                break;
            case R.id.conditions_layout://用户使用条款
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://wap.service.example/faq/b_notice");
                intent.putExtra("title", "用户使用条款");
                startActivity(intent);
                break;
            case R.id.bt_exit://退出登陆
                // loginOutTips only starts LoginOutActivity; nothing in this class changes the
                // login state.
                loginOutTips();
                break;
            case R.id.btn_header_back:
                onBackPressed();
                break;
        }

    }

    /**
     * 退出提示
     */
    private void loginOutTips(){
        Intent intent = new Intent(this,LoginOutActivity.class);
        startActivity(intent);
    }

    /**
     * 请求分享相关的内容
     */
    private void requestShare() {
        // The dialog stays up while the share content loads; the finally block dismisses it on
        // every success path, and each failure callback dismisses it too.
        pDialog = ProgressDialog.show(this, null, "正在请求中...");
        RequestParams params = new RequestParams();
        // client and type are fixed values sent with every share request.
        params.put("client", 2);
        params.put("type", 2);
        HttpUtil.post("https://api.service.example/sms/share", params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    Log.e(TAG,response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // "1001" is success; codes starting with "2" go to the inherited error(); any
                    // other code shows the server's msg for longer than the failure toasts.
                    if (code.equals("1001")) {
                        JSONObject data = response.getJSONObject("data");
                        Gson gson = new Gson();
                        // Gson maps the data object onto Share, and the three values are copied
                        // into fields so the click handler needs no Share instance.
                        Share share = gson.fromJson(data.toString(), new TypeToken<Share>(){}.getType());
                        shareUrl = share.getUrl();
                        shareTitle = share.getTitle();
                        shareContent = share.getContent();
                    }else if(code.startsWith("2")){

                        SettingActivity.this.error();
                    }else{

                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "未知错误，请重新登录!", Toast.LENGTH_LONG).show();
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }finally{
                    // Dismisses the dialog on every path through onSuccess, including success and
                    // the "2" branch, which do not dismiss it themselves.
                    pDialog.dismiss();
                }
            }
        });
    }
}
