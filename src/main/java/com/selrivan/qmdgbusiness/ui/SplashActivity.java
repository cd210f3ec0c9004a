/*
 * Decides where the app goes at launch. On the first start of the current version it shows the
 * guide. If a login is stored, it re-logs in silently with the saved credentials and opens the
 * main screen. Otherwise it opens the login screen after a fixed delay. onCreate starts the update
 * service through loadData, the routing happens in onStart, and every failure path goes through
 * splashError, which waits and then calls the inherited error().
 */
package com.selrivan.qmdgbusiness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.UserHolder;
import com.selrivan.qmdgbusiness.bean.User;
import com.selrivan.qmdgbusiness.service.UpdateService;
import com.selrivan.qmdgbusiness.ui.base.BaseActivity;
import com.selrivan.qmdgbusiness.util.HttpUtil;
import com.selrivan.qmdgbusiness.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity{
    private static final String TAG = LogUtil.makeLogTag(SplashActivity.class);
    /**
     * Delay in milliseconds before opening the login screen, and before error handling in
     * splashError.
     */
    private static final int sleepTime = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // 是不是当前版本第一次启动
        if (UserHolder.getInstance().getIsFristOpen(getVersion())) {
            // finish removes the splash, so going back from the guide does not return here.
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        } else {
            // 不是第一次启动！
            if (UserHolder.getInstance().isLogined()) {
                // A logged-in flag with no stored user counts as a failure and goes to splashError
                // rather than the login screen.
                User userTemp = UserHolder.getInstance().getLoginUser();

                if(userTemp==null){
                    //用户身份信息错误，杀出重来
                    splashError();
                }else{
                    Log.e(TAG, "自动登录时的账号"+userTemp.getUname());

                    // Re-authenticates with the stored username and password so the user data is
                    // refreshed from the server before entering.
                    RequestParams params = new RequestParams();
                    params.put("username",userTemp.getUname());
                    params.put("password",userTemp.getUpass());
                    HttpUtil.post("https://api.service.example/admin/login", params, new JsonHttpResponseHandler(){
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Log.e(TAG,"服务器请求失败，请重试!"+responseString);
                            splashError();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            Log.e(TAG,"服务器请求失败，请重试!");
                            splashError();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                Log.e(TAG,response.toString());
                                String code = response.getString("code");
                                // The msg value is unused, but getString throws if it is missing,
                                // which lands in the catch and ends in splashError.
                                response.getString("msg");
                                if (code.equals("1001")) {
                                    JSONObject data = response.getJSONObject("data");
                                    // Date strings in the user JSON are parsed with this pattern;
                                    // a date in another format makes fromJson throw, which also
                                    // ends in splashError.
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    User userTemp = gson.fromJson(data.toString(), new TypeToken<User>(){}.getType());

                                    // The login state and refreshed user are stored before
                                    // MainActivity is started.
                                    UserHolder.getInstance().setLoginState(true);
                                    UserHolder.getInstance().setLoginUser(userTemp);

                                    // 登陆成功！
                                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                    finish();
                                } else {
                                    // 启动失败
                                        splashError();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                                e.printStackTrace();
                                splashError();
                            }
                        }
                    });
                }

            } else{
                // 未登录，稍候进入登录页
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The sleep runs on a background thread, so the splash layout stays
                            // visible for sleepTime before the login screen opens.
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    }
                }).start();
            }
        }
    }

    /**
     * 登录失败
     */
    private void splashError(){
        try {
            // Waits sleepTime milliseconds on whichever thread calls it, then hands over to the
            // superclass error().
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.error();
    }

    @Override
    public void initHead() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void loadData() {
        /*启动更新程序*/
        Log.i(TAG, "启动更新服务");
        // The update service is started on every onCreate, whatever route onStart later takes.
        this.startService(new Intent(this, UpdateService.class));
    }
}
