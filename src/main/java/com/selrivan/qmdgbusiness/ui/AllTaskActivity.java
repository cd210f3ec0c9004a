/*
 * Hosts five task-list tabs in a ViewPager driven by an IndicatorTabBar and posts the logged-in
 * merchant's token with the "all" type to the task endpoint, both on start and on each new intent.
 * When opened with a "SystemMsgActivity" tag, it selects the first tab and passes the extras' gid
 * and state to the AllTaskFragment there. A broadcast receiver, registered in loadData and
 * unregistered in onDestroy, turns the header notification button into an unread marker; clicking
 * that button resets the marker before opening the message center. onCreate fixes the order of
 * header views, then pager, then listeners, then data, because loadData reads the adapter and
 * pager built in initView.
 */
package com.selrivan.qmdgbusiness.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.UserHolder;
import com.selrivan.qmdgbusiness.adapter.ViewPagerAdapter;
import com.selrivan.qmdgbusiness.custom.IndicatorTabBar;
import com.selrivan.qmdgbusiness.ui.base.BaseFragmentActivity;
import com.selrivan.qmdgbusiness.ui.fragment.AllTaskFragment;
import com.selrivan.qmdgbusiness.ui.fragment.EvaluateFragment;
import com.selrivan.qmdgbusiness.ui.fragment.ReceiveFragment;
import com.selrivan.qmdgbusiness.ui.fragment.RecruitingFragment;
import com.selrivan.qmdgbusiness.ui.fragment.WorkingFragment;
import com.selrivan.qmdgbusiness.util.HttpUtil;
import com.selrivan.qmdgbusiness.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AllTaskActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = LogUtil.makeLogTag(AllTaskActivity.class);

    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_notification;
    private ViewPagerAdapter viewPagerAdapter;
    protected ProgressDialog pDialog;

    private IndicatorTabBar mIndicatorTabBar; // 标签栏
    private ViewPager mViewPager;

    /**
     * tabNames and fragments are parallel lists: the entry at index i of one titles the entry at
     * index i of the other in the adapter, so a tab must be added to both lists at the same
     * position.
     */
    private ArrayList<String> tabNames = new ArrayList<String>(); // 标题文字

    /**
     * Matches the five tabs added in initView.
     */
    private int maxColumn = 5; // 最大列数

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    // 所有-0 招募中-4 领物料-6 进行中-7 待评价-8 已完成-11
    public static final int ALLTASK = 0; // 所有
    public static final int RECRUITING = 4; // 招募中
    public static final int RECEIVE = 6; // 领物料
    public static final int WORKING = 7; // 进行中
    public static final int EVALUATE = 8; // 待评价
    public static final int FINISH = 11; // 已完成

    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Created in registerMessageReceiver and released in onDestroy; loadData is the only caller of
     * registerMessageReceiver in this class.
     */
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_task);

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

        btn_header_title.setText("所有任务");
        btn_header_notification.setVisibility(View.VISIBLE);
    }

    @Override
    public void initView() {


        tabNames.add("全部任务");
        tabNames.add("招募中");
        tabNames.add("领物料");
        tabNames.add("进行中");
        tabNames.add("待评价");


        fragments.add(new AllTaskFragment());
        fragments.add(new RecruitingFragment());
        fragments.add(new ReceiveFragment());
        fragments.add(new WorkingFragment());
        fragments.add(new EvaluateFragment());


        mIndicatorTabBar = (IndicatorTabBar) findViewById(R.id.tab_indicator);
        mIndicatorTabBar.setMaxColumn(maxColumn);

        viewPagerAdapter = new ViewPagerAdapter(
                getSupportFragmentManager(), tabNames, fragments);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(viewPagerAdapter);
        // The limit is tabNames.size(), which is 5 here. That exceeds the 4 neighbours any page
        // can have among five pages, so no fragment's view is torn down while swiping between
        // tabs.
        mViewPager.setOffscreenPageLimit(tabNames.size());
        mIndicatorTabBar.setViewPager(mViewPager);
        mIndicatorTabBar.initView(tabNames);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
        btn_header_notification.setOnClickListener(this);
    }

    /**
     * Registers the receiver first, then requests type ALLTASK with the logged-in user's token, so
     * getLoginUser() must be non-null here. When the "Tag" extra equals "SystemMsgActivity",
     * getExtras() must be non-null, and a missing "gid" or "state" key reads as 0 from
     * Bundle.getInt.
     */
    @Override
    public void loadData() {

        registerMessageReceiver();  // used for received message
        String Tag = getIntent().getStringExtra("Tag");
        String token = UserHolder.getInstance().getLoginUser().getToken();
        int type = ALLTASK;
        requestData(token, type);
        if ("SystemMsgActivity".equals(Tag)) {
            if (viewPagerAdapter.getItem(0) instanceof AllTaskFragment) {
                Bundle bundle = getIntent().getExtras();
                int gid = bundle.getInt("gid");
                int state = bundle.getInt("state");
                // ALLTASK is 0, which is both the request type for all tasks and the pager index
                // of the first tab, so one constant serves for fetching and for selecting that
                // tab. The other type constants (4, 6, 7, 8, 11) are not tab indexes.
                mViewPager.setCurrentItem(ALLTASK);
                ((AllTaskFragment) viewPagerAdapter.getItem(ALLTASK)).UpdateNewTips(
                        gid, state);
                // State 1 also broadcasts the sign-up action to whatever is listening for
                // it.
                if (state == 1) {
                    Intent msgIntent = new Intent(TaskDetailActivity.SIGN_RECEIVED_ACTION);
                    sendBroadcast(msgIntent);
                }
            }

        }
    }

    /**
     * Repeats loadData's request and system-message handling for an intent delivered to an
     * existing instance, but does not register the receiver again, so onDestroy's single
     * unregister still matches. setIntent comes first so that getIntent() below returns the new
     * intent rather than the one the activity was created with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String Tag = getIntent().getStringExtra("Tag");
        String token = UserHolder.getInstance().getLoginUser().getToken();
        int type = ALLTASK;
        requestData(token, type);
        if ("SystemMsgActivity".equals(Tag)) {
            if (viewPagerAdapter.getItem(0) instanceof AllTaskFragment) {
                Bundle bundle = getIntent().getExtras();
                int gid = bundle.getInt("gid");
                int state = bundle.getInt("state");
                mViewPager.setCurrentItem(ALLTASK);
                ((AllTaskFragment) viewPagerAdapter.getItem(ALLTASK)).UpdateNewTips(
                        gid, state);
                if (state == 1) {
                    Intent msgIntent = new Intent(TaskDetailActivity.SIGN_RECEIVED_ACTION);
                    sendBroadcast(msgIntent);
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in loadData; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;
            case R.id.btn_header_notification:
                // Resetting the icon here undoes the new_msg_img set by MessageReceiver, so
                // afterwards the icon marks only messages that arrive after this visit to the
                // message center.
                btn_header_notification.setBackgroundResource(R.drawable.no_msg_img);
                startActivity(new Intent(this, MessageCenterActivity.class));
                break;

        }
    }

    /**
     * @param token token
     * @param type  0：所有  4：招募中  6：领物料  7：进行中  8：待评价  11：已完成
     */
    public void requestData(String token, int type) {

        // Sends token and type as request parameters; type is one of the values listed in the
        // javadoc above.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("type", type);
        HttpUtil.post("https://api.example/active/merchant", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {

                // Both failure overloads do only this, so a failed request made while no dialog is
                // showing leaves the screen unchanged.
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {

                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.e(TAG, response.toString());
                String code;
                try {
                    // getString throws JSONException when "code" or "msg" is absent, and the catch
                    // below then skips error(), so a "msg" key is required even though its value
                    // is discarded. A code such as "201" starts with "2" and leads to error(); a
                    // code such as "100" does nothing further.
                    code = response.getString("code");
                    response.getString("msg");

                    if(code.startsWith("2")){
                        error();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        });
    }

    // receives custom messages from the JPush server
    public class MessageReceiver extends BroadcastReceiver {
        /**
         * Any intent carrying MESSAGE_RECEIVED_ACTION switches the notification button to
         * new_msg_img. A null or empty extras string leaves the extras line out of showMsg.
         */
        @Override
        public void onReceive(Context context, Intent intent) {


            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!TextUtils.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
                btn_header_notification.setBackgroundResource(R.drawable.new_msg_img);
            }
        }
    }

    /**
     * Each call replaces mMessageReceiver with a new registered instance, and onDestroy
     * unregisters only the latest one, so this must be called once per activity.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only orders ordered broadcasts, and plain ones reach all receivers regardless.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);

    }

}
