/*
 * Shows the merchant's all-tasks list in a pull-to-refresh list, grouped into two categories, and
 * opens a tapped task's detail screen. Each load path resets to the first page and calls
 * requestData. The load paths are the first display, a tap on the empty-view image, a pull-down
 * refresh and a REFRESH_ACTION broadcast. requestData posts the login token and type; on a success
 * code it merges the parsed Active rows into tempDatas and rebuilds the adapter through
 * initListview. actives holds the rows in display order, and both onItemClick and the tip-bubble
 * marking index into it. gid and state carry one pending tip bubble from UpdateNewTips to the next
 * rebuild and the next detail screen.
 */
package com.selrivan.qmdgbusiness.ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.UserHolder;
import com.selrivan.qmdgbusiness.adapter.CategoryAdapter;
import com.selrivan.qmdgbusiness.bean.Active;
import com.selrivan.qmdgbusiness.custom.Category;
import com.selrivan.qmdgbusiness.ui.AllTaskActivity;
import com.selrivan.qmdgbusiness.ui.TaskDetailActivity;
import com.selrivan.qmdgbusiness.ui.base.BaseFragment;
import com.selrivan.qmdgbusiness.util.HttpUtil;
import com.selrivan.qmdgbusiness.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllTaskFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener,PullToRefreshBase.OnLastItemVisibleListener{
    private static final String TAG = LogUtil.makeLogTag(AllTaskFragment.class);

    private ImageView iv_empty;
    private LinearLayout ll_empty;

    private PullToRefreshListView all_task_listview;

    private CategoryAdapter categoryAdapter;

    /**
     * Rows from every page received since the last first-page load; a first-page response clears
     * it before appending.
     */
    private List<Active> tempDatas = new ArrayList<Active>();
    private ArrayList<Active> finshedActives = new ArrayList<Active>();

    /**
     * Rows whose status is not 11, refilled by initListview on each response.
     */
    private ArrayList<Active> doingActives = new ArrayList<Active>();
    /**
     * Rows in the order the list shows them; onItemClick maps a tapped position into this list,
     * and tip keys are an index here plus one.
     */
    private ArrayList<Active> actives = new ArrayList<Active>();

    protected ProgressDialog pDialog;

    /**
     * Page number for the next request; every load path in this class sets it to 1.
     */
    private int page =1;
    private int count_page = 0;
    private int type = AllTaskActivity.ALLTASK;
    /**
     * Id of the active whose tip bubble should show, set by UpdateNewTips and reapplied after each
     * rebuild; it stays 0 until then.
     */
    private int gid =0;
    /**
     * Sent to the detail screen with the next tapped row, then reset to 0.
     */
    private int state = 0;

    /**
     * 广播
     */
    private CallbackReceiver callbackReceiver;
    /**
     * Broadcast action that makes this fragment reload its first page.
     */
    public static final String REFRESH_ACTION = "allfragmentRefash";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_task, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView must run first: it registers the receiver once and looks up ll_empty and the
        // list, which loadData's callback and initListener use.
        initView();
        loadData();
        initListener();
    }

    @Override
    public void initView() {
        // Only the first call registers the receiver; onDestroy unregisters it.
        registerMessageReceiver();

        ll_empty = (LinearLayout)getActivity().findViewById(R.id.ll_all_empty);
        iv_empty = (ImageView)getActivity().findViewById(R.id.iv_all_empty);
        all_task_listview = (PullToRefreshListView)getActivity().findViewById(R.id.task_listview);
    }

    @Override
    public void loadData() {
        // Assumes a user is logged in, since the token is read straight from the login user with
        // no null check.
        String token = UserHolder.getInstance().getLoginUser().getToken();
        type = AllTaskActivity.ALLTASK;
        page = 1;
        requestData(token,type,page);
    }

    @Override
    public void initListener() {
        iv_empty.setOnClickListener(this);
        all_task_listview.setOnLastItemVisibleListener(this);
        all_task_listview.setOnRefreshListener(this);
        all_task_listview.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the empty-state image retries the first-page load.
            case R.id.iv_all_empty:
                Log.e("all", "==全部");
                String token = UserHolder.getInstance().getLoginUser().getToken();
                type = AllTaskActivity.ALLTASK;
                page = 1;
                requestData(token, type, page);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears the tapped row's tip bubble, keyed by the row id, before leaving the screen.
        categoryAdapter.getIsVisibility().put((int)id, false);
        categoryAdapter.notifyDataSetChanged();
        // The position is shifted by two to reach the row's index in actives, so position 2 opens
        // actives[0]. A position below 2 gives a negative index, which ArrayList.get rejects with
        // an exception.
        Active active = actives.get(position - 2);
        Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("active",active);
        // The pending state goes with this one launch and is reset to 0 afterwards, so only the
        // next tap carries it.
        intent.putExtra("state",state);
        intent.putExtras(mBundle);
        startActivity(intent);
        state  = 0;
    }


    /**
     * 修改各种状态下的消息气泡
     */
    public void UpdateNewTips(int gid , int state) {
        // Stored so that initListview can mark the same row again after the list is rebuilt.
        this.gid = gid;
        this.state = state;
        // Tip keys are the row's index in actives plus one, so the active at index 0 sets key 1.
        for (Active active : actives) {
            if (active.getId() == gid) {
                Log.e(TAG, "actives.indexOf(active)+1====" + (actives.indexOf(active)+1));
                categoryAdapter.getIsVisibility().put(actives.indexOf(active)+1, true);
            }
        }
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onLastItemVisible() {

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Pull-down refresh always reloads from the first page.
        page = 1;
        String token = UserHolder.getInstance().getLoginUser().getToken();
        type = AllTaskActivity.ALLTASK;
        requestData(token, type, page);
    }

    /**
     * pageIndex only decides whether old rows are cleared; the request sends just token and type.
     * A new progress dialog is shown on every call, in place of one still showing.
     */
    public void requestData(String token,final int type, final int pageIndex) {
        if (pDialog != null) pDialog.dismiss();
        pDialog = ProgressDialog.show(getActivity(), null, "正在请求中...");
        RequestParams params = new RequestParams();
        params.put("token",token);
        params.put("type",type);
        HttpUtil.post("https://api.taskhub.example/active/merchant", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Returns when the fragment is no longer attached, so no toast or view work runs
                // without an activity.
                if (getActivity() == null) return;
                pDialog.dismiss();
                all_task_listview.onRefreshComplete();
                Toast.makeText(getActivity().getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                pDialog.dismiss();
                all_task_listview.onRefreshComplete();
                Toast.makeText(getActivity().getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Same detached check as in the failure handlers.
                if (getActivity() == null) return;
                try {
                    Log.e(TAG, response.toString());

                    // getString throws JSONException when code or msg is missing, which lands in
                    // the catch below.
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    if (code.equals("1001")) {//成功，返回数据
                        ll_empty.setVisibility(View.GONE);
                        JSONObject data = response.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        // Date fields in each Active are parsed from the yyyy-MM-dd HH:mm:ss form.
                        // The TypeToken supplies the List<Active> element type, which generics
                        // alone lose at runtime.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        List<Active> listActive = gson.fromJson(list.toString(),new TypeToken<List<Active>>(){}.getType());

                        // A first page replaces earlier rows; any other page index appends to
                        // them.
                        if (pageIndex == 1) {
                            tempDatas.clear();
                        }
                        tempDatas.addAll(listActive);
                        initListview(tempDatas);
                        all_task_listview.onRefreshComplete();
                    }else if (code.equals("1002")) {//列表为空
                        // The empty view shows only when the first page is empty, and the old
                        // rows go; an empty later page keeps the rows already shown.
                        if (pageIndex == 1) {
                            tempDatas.clear();
                            initListview(tempDatas);
                            ll_empty.setVisibility(View.VISIBLE);
                        }else {
                            ll_empty.setVisibility(View.GONE);
                        }
                        all_task_listview.onRefreshComplete();
                    }else if (code.equals("1003")) {
                        Toast.makeText(getActivity().getApplicationContext(), "所有任务参数错误!", Toast.LENGTH_SHORT).show();
                        all_task_listview.onRefreshComplete();
                    } else if(code.startsWith("2")) {
                        all_task_listview.onRefreshComplete();
                        error();
                    }else {//其他错误
                        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        all_task_listview.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity().getApplicationContext(), "未知错误，请求失败!", Toast.LENGTH_SHORT).show();
                    all_task_listview.onRefreshComplete();
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }finally {
                    pDialog.dismiss();
                    all_task_listview.onRefreshComplete();
                }
            }
        });
    }


    /**
     * Rebuilds the two categories and actives from the given rows and installs a fresh adapter.
     * For example, rows with statuses 3, 11 and 5 give a first category and an actives list of two
     * rows: the status-3 row, then the status-5 row.
     */
    private void initListview(List<Active> listActive){
        finshedActives.clear();
        doingActives.clear();
        actives.clear();
        ArrayList<Category> listData = new ArrayList<Category>();
        for (int i = 0;i<listActive.size();i++){
            // Rows with status 11 are left out of both doingActives and actives.
            if (listActive.get(i).getStatus()!= 11){
                doingActives.add(listActive.get(i));
            }
        }

        Category categoryDoing = new Category("");

        for (int i = 0;i<doingActives.size();i++){
            categoryDoing.addItem(doingActives.get(i));
            actives.add(doingActives.get(i));
        }

        // The second category's title is the number of finished rows, as text.
        Category categoryFinish = new Category(String.valueOf(finshedActives.size()));

        for (int i = 0;i<finshedActives.size();i++){
            actives.add(doingActives.get(i));
        }


        listData.add(categoryDoing);
        listData.add(categoryFinish);

        // A new adapter is built on every call. Since page is 1 on each request path here, the new
        // adapter is set on the list in both branches.
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter(getActivity(), listData);
            all_task_listview.setAdapter(categoryAdapter);
        }else {
            categoryAdapter = new CategoryAdapter(getActivity(), listData);
            if ( page == 1) {
                all_task_listview.setAdapter(categoryAdapter);
            } else{
                categoryAdapter.notifyDataSetChanged();
            }
        }

        /**
         * 修改消息气泡的可见性
         */
        for (Active active : actives) {
            // Reapplies the pending tip bubble for gid to the new adapter, using the same
            // index-plus-one key as UpdateNewTips. While gid is still 0, only an active whose id
            // is 0 gets marked.
            if (active.getId() == gid) {
                categoryAdapter.getIsVisibility().put(actives.indexOf(active)+1, true);
            }
       }
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 页面销毁时，解绑广播
     */
    @Override
    public void onDestroy() {
        // Pairs with the single registration made by registerMessageReceiver.
        getActivity().unregisterReceiver(callbackReceiver);
        super.onDestroy();
    }

    /**
     * 注册广播
     */
    public void registerMessageReceiver() {
        if (callbackReceiver != null) return;
        callbackReceiver = new CallbackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_ACTION);
        getActivity().registerReceiver(callbackReceiver, filter);
    }

    public class CallbackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action reloads the first page; other actions are ignored.
            if (REFRESH_ACTION.equals(intent.getAction())) {
                page = 1;
                String token = UserHolder.getInstance().getLoginUser().getToken();
                type = AllTaskActivity.ALLTASK;
                requestData(token,type,page);
            }
        }
    }
}
