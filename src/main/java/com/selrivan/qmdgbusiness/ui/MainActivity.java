/*
 * Main home screen for a company account. onCreate binds the views, attaches this activity as the
 * one click listener, posts the stored login token to fetch the company record, and registers a
 * broadcast receiver for pushed messages. A successful response is parsed into a Company, which
 * setData keeps in the company field and shows as name, icon, task counts and balance. The head
 * and account clicks depend on that state. The receiver is registered in onCreate and unregistered
 * in onDestroy, so those two must stay paired.
 */
package com.selrivan.qmdgbusiness.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.UserHolder;
import com.selrivan.qmdgbusiness.bean.Company;
import com.selrivan.qmdgbusiness.ui.base.BaseActivity;
import com.selrivan.qmdgbusiness.util.HttpUtil;
import com.selrivan.qmdgbusiness.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zbar.lib.CaptureActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 *
 *
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LogUtil.makeLogTag(MainActivity.class);
    private Context context;
    /**
     * All of these views are looked up once in initHead or initView and must be non-null before
     * initListener runs.
     */
    private RelativeLayout rl_all_history_layout, head_layout;
    private RelativeLayout setting_layout;
    private ImageView iv_user_head, iv_news_tips, iv_release;
    private TextView tv_commpany_name, tv_working_num, tv_balance;
    private RelativeLayout my_account_layout, all_task_layout;
    //发布任务
    private LinearLayout release_layout;

    /**
     * Stays null until a request succeeds, so taps on the head area do nothing until then.
     */
    private Company company;

    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * True only between onResume and onPause, so other code can check whether this screen is
     * visible.
     */
    public static boolean isForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // Order matters: initHead sets iv_news_tips and initView sets the rest, and initListener
        // would throw on any null view.
        initHead();
        initView();
        initListener();
        loadData();
        // The receiver created here is unregistered in onDestroy, which needs mMessageReceiver to
        // be non-null.
        registerMessageReceiver();  // used for receive msg
    }

    @Override
    public void initHead() {
        iv_news_tips = (ImageView) findViewById(R.id.iv_news_tips);
    }

    @Override
    public void initView() {
        iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
        tv_commpany_name = (TextView) findViewById(R.id.tv_commpany_name);
        tv_working_num = (TextView) findViewById(R.id.tv_working_num);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        iv_release = (ImageView) findViewById(R.id.iv_release);

        all_task_layout = (RelativeLayout) findViewById(R.id.all_task_layout);
        release_layout = (LinearLayout) findViewById(R.id.release_layout);
        rl_all_history_layout = (RelativeLayout) findViewById(R.id.rl_all_history_layout);
        my_account_layout = (RelativeLayout) findViewById(R.id.my_account_layout);
        setting_layout = (RelativeLayout) findViewById(R.id.setting_layout);
        head_layout = (RelativeLayout) findViewById(R.id.head_layout);
    }

    @Override
    public void initListener() {
        all_task_layout.setOnClickListener(this);
        release_layout.setOnClickListener(this);
        my_account_layout.setOnClickListener(this);
        setting_layout.setOnClickListener(this);
        iv_news_tips.setOnClickListener(this);
        iv_release.setOnClickListener(this);
        head_layout.setOnClickListener(this);
        rl_all_history_layout.setOnClickListener(this);

    }

    @Override
    public void loadData() {
        requestHomeData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_news_tips:
                // Puts back the no-message image, undoing the new-message image set by
                // MessageReceiver, before opening the message center.
                iv_news_tips.setImageResource(R.drawable.no_msg_img);
                startActivity(new Intent(this, MessageCenterActivity.class));
                break;
            case R.id.head_layout://企业相关信息
                if (company == null) break;
                Intent intent1 = new Intent(this, CompanyDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("company", company);
                intent1.putExtras(bundle);
                startActivity(intent1);
                break;
            case R.id.all_task_layout://全部任务
                startActivity(new Intent(this, AllTaskActivity.class).putExtra("Tag", "MainActivity"));
                break;
            case R.id.rl_all_history_layout://全部历史
                startActivity(new Intent(this, HistoryTaskActivity.class));
                break;
            case R.id.my_account_layout://我的帐户
                // Passes the balance as the TextView currently shows it, so before the first
                // successful load it carries the layout's default text.
                startActivity(new Intent(this, MyAccountActivity.class).putExtra("money", tv_balance.getText().toString()));
                break;
            case R.id.setting_layout://设置
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.iv_release://扫一扫
                Intent intent2 = new Intent(this, CaptureActivity.class);
                intent2.putExtra("name", "MainActivity");
                startActivity(intent2);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing this activity, and
            // returning true marks the key as handled.
            moveTaskToBack(true);
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Clears the open flag in the shared UserHolder before the default back handling.
        UserHolder.getInstance().setIsOpen(false);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * 请求企业信息
     */
    private void requestHomeData() {
        pDialog = ProgressDialog.show(context, null, "正在请求中...");
        // Needs a logged-in user in UserHolder. The token is the only request parameter.
        String token = UserHolder.getInstance().getLoginUser().getToken();
        RequestParams params = new RequestParams();
        params.put("token", token);

        HttpUtil.post("https://api.shop.example/admin/site", params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads close the dialog and show the same toast, whether or not
                // the error body parsed as JSON.
                pDialog.dismiss();
                Toast.makeText(context.getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                pDialog.dismiss();
                Toast.makeText(context.getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    Log.e(TAG, response.toString());

                    // Both keys are read before branching, so a missing code or msg throws
                    // JSONException and ends in the generic error toast.
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // Only code 1001 is treated as data. Codes beginning with "2" go to error(),
                    // and any other code shows msg from the server.
                    if (code.equals("1001")) {
                        JSONObject json = response.getJSONObject("data");
                        // Any date strings in the data object must match this pattern to map onto
                        // Date fields of Company.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        Company mCompany = gson.fromJson(json.toString(), new TypeToken<Company>() {
                        }.getType());
                        setData(mCompany);
                        pDialog.dismiss();
                    } else if (code.startsWith("2")) {
                        error();
                    } else {
                        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        pDialog.dismiss();
                    }
                } catch (JSONException e) {
                    Toast.makeText(context.getApplicationContext(), "未知错误，请求失败!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Runs on every onSuccess path, so the dialog is closed even when parsing
                    // throws or error() is taken. The earlier dismiss calls repeat it.
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * Must run on the UI thread, since it writes to views. It is called from the success callback
     * of requestHomeData.
     */
    private void setData(Company mCompany) {
        this.company = mCompany;

        String imgUri = mCompany.getIcon();
        // The icon value is a path that is appended to a fixed host. A null icon would give the
        // text "null" after the host.
        imgUri = "http://files.shop.example" + imgUri;
        ImageLoader.getInstance().displayImage(imgUri, iv_user_head);
        tv_commpany_name.setText(mCompany.getCname());
        // With all = 5 and working = 2 this shows "共5个任务，2个任务进行中".
        tv_working_num.setText("共" + mCompany.getAll() + "个任务，" + mCompany.getWorking() + "个任务进行中");
        // String.valueOf of the account value is also what the account screen later receives
        // through the click handler.
        tv_balance.setText(String.valueOf(mCompany.getAccount()));
    }

    /**
     * 获取Jpush消息
     */
    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;

    /**
     * Inner class, so it can reach iv_news_tips. A receiver registered with registerReceiver and
     * no handler runs onReceive on the main thread, which makes the view update here allowed.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with any other action are ignored. Only a matching one switches the icon to
            // the new-message image.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                // The message and extras text is collected here but never displayed. Only the icon
                // changes.
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!TextUtils.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
                iv_news_tips.setImageResource(R.drawable.new_msg_img);
            }
        }

    }

    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // SYSTEM_HIGH_PRIORITY only affects ordering when the broadcast is sent as an ordered
        // broadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // Registered for the activity's whole lifetime, not just while it is visible, so the icon
        // is also updated in the background.
        registerReceiver(mMessageReceiver, filter);
    }

}
