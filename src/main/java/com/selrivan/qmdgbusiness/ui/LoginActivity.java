/*
 * Login screen that checks the phone number and password locally, then posts them to the login
 * endpoint. On success it stores the returned user in UserHolder, resumes JPush and opens
 * MainActivity. A tap on the login button runs validate and then login; only that button gets a
 * click listener, although the register and forgot-password views are also looked up. The back key
 * sends the task to the background instead of finishing the screen.
 */
package com.selrivan.qmdgbusiness.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.UserHolder;
import com.selrivan.qmdgbusiness.bean.User;
import com.selrivan.qmdgbusiness.custom.ClearEditText;
import com.selrivan.qmdgbusiness.ui.base.BaseActivity;
import com.selrivan.qmdgbusiness.util.HttpUtil;
import com.selrivan.qmdgbusiness.util.LogUtil;
import com.selrivan.qmdgbusiness.util.MD5Util;
import com.selrivan.qmdgbusiness.util.REUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(LoginActivity.class);
    private ClearEditText cet_user_name;
    private ClearEditText cet_user_password;

    private Button btn_login;
    private TextView tv_register;
    private TextView tv_forget_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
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
        // The field named for the user name is bound to the cet_user_number view.
        cet_user_name = (ClearEditText) findViewById(R.id.cet_user_number);
        cet_user_password = (ClearEditText) findViewById(R.id.cet_user_password);

        btn_login = (Button) findViewById(R.id.btn_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_forget_pass = (TextView) findViewById(R.id.tv_forget_pass);
    }

    @Override
    public void initListener() {
        btn_login.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String userNumber = cet_user_name.getText().toString();
                String userPassword = cet_user_password.getText().toString();
                if (validate(userNumber, userPassword)) {
                    login(userNumber, userPassword);
                }

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key marks the event as handled, so the default finish never
        // runs.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Moves the whole task to the background while keeping this activity alive.
            moveTaskToBack(true);

        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 验证提交的账号和密码
     */
    private boolean validate(String username, String userPassword) {
        // Checks run in order: empty name, empty password, then the password format through
        // REUtil.isMobilePassword; the first failure shows a toast and focuses its field. The user
        // name is only checked for being empty.
        boolean result = false;
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(getApplicationContext(), R.string.message_cellphone_empty,
                    Toast.LENGTH_SHORT).show();
            cet_user_name.requestFocus();
        } else if (TextUtils.isEmpty(userPassword)) {
            Toast.makeText(getApplicationContext(), R.string.message_password_empty,
                    Toast.LENGTH_SHORT).show();
            cet_user_password.requestFocus();
        } else if (!REUtil.isMobilePassword(userPassword)) {
            Toast.makeText(getApplicationContext(), R.string.message_password_wrong,
                    Toast.LENGTH_SHORT).show();
            cet_user_password.requestFocus();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 登录
     */
    private void login(String username, String password) {
        // pDialog is not declared in this class, so it comes from BaseActivity.
        pDialog = ProgressDialog.show(this, null, "正在登录中...");
        RequestParams params = new RequestParams();
        params.put("username", username);
        // The password is sent as the MD5Util.GetMD5Code result of the typed password with the
        // fixed suffix "qmdg" appended, so the server must apply the same rule.
        params.put("password", MD5Util.GetMD5Code(password + "qmdg"));
        HttpUtil.post("https://api.taskhub.example/admin/login", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    if (code.equals("1001")) {
                        JSONObject data = response.getJSONObject("data");
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        // For code "1001" the data object is mapped onto User with the same date
                        // format used for task lists.
                        User userTemp = gson.fromJson(data.toString(), new TypeToken<User>() {
                        }.getType());

                        // The login state and user are stored before MainActivity starts, because
                        // other screens read the token through
                        // UserHolder.getInstance().getLoginUser().getToken().
                        UserHolder.getInstance().setLoginState(true);
                        UserHolder.getInstance().setLoginUser(userTemp);
                        JPushInterface.resumePush(getApplicationContext());// 推送服务重新启动
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing here keeps the back key in MainActivity from returning to the
                        // login screen.
                        LoginActivity.this.finish();
                    } else if (code.equals("1002") || code.equals("1003")) {
                        // Codes "1002" and "1003" share the wrong-account-or-password message.
                        Toast.makeText(getApplicationContext(), "帐号或密码错误，请重新登录!", Toast.LENGTH_SHORT)
                                .show();
                    } else if (code.equals("1004")) {
                        Toast.makeText(getApplicationContext(), "您的帐号已被封禁!", Toast.LENGTH_SHORT)
                                .show();
                    } else if (code.startsWith("2")) {
                        // Codes starting with "2" go to the error() method inherited from
                        // BaseActivity; any other code shows the server's msg text.
                        error();
                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Reached when a key such as code, msg or data is missing from the response.
                    Toast.makeText(getApplicationContext(), "未知错误，请重新登录!", Toast.LENGTH_SHORT)
                            .show();
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Dismisses the dialog on every outcome of onSuccess; the two failure handlers
                    // dismiss it themselves.
                    pDialog.dismiss();
                }
            }
        });
    }
}
