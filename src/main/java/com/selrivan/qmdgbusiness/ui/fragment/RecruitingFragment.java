/*
 * Shows recruiting merchant tasks in a pull-to-refresh list with paging. onViewCreated looks up
 * the views, sends the first request and then registers listeners. Pull-to-refresh and the
 * empty-image tap restart at page 1, while reaching the last row asks for the next page until
 * page_count is reached. requestData posts token, type and page; on success the callback records
 * the total page count and either replaces datas (page 1) or appends to it, and on failure it
 * rolls the page counter back. setData creates the adapter once and then only notifies it.
 */
package com.selrivan.qmdgbusiness.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.selrivan.qmdgbusiness.adapter.TaskAdapter;
import com.selrivan.qmdgbusiness.bean.Active;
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

/**
 * The fragment is itself the click, row-click, refresh and last-item listener, so initListener can
 * pass this for every one of them.
 */
public class RecruitingFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLastItemVisibleListener{

    private static final String TAG = LogUtil.makeLogTag(RecruitingFragment.class);

    /**
     * Shared with TaskAdapter; it is mutated in place, never replaced by another list, so the
     * adapter always shows current rows.
     */
    private List<Active> datas = new ArrayList<Active>();

    /**
     * The page last requested, starting at 1. onLastItemVisible increments it before the request
     * and a failed request undoes that.
     */
    private int page =1;
    /**
     * Total pages from the last successful response; it stays 0 until then, so onLastItemVisible
     * loads nothing more before the first success.
     */
    private int count_page = 0;
    private int type = AllTaskActivity.RECRUITING;
    private LinearLayout ll_empty;
    private ImageView iv_empty;
    private TaskAdapter taskAdapter;
    private PullToRefreshListView recruit_listview;
    protected ProgressDialog pDialog;//请求服务器时的进度条


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_zhaomu, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Setup runs here rather than in onActivityCreated. initView must come before loadData
        // because the callback writes to ll_empty and recruit_listview.
        super.onViewCreated(view, savedInstanceState);
        // 初始化listView
        initView();
        // 加载数据
        loadData();
        // 事件监听
        initListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * 加载布局
     */
    @Override
    public void initView() {

        // Found through getActivity(), so these ids must resolve in the activity's layout when
        // onViewCreated runs.
        ll_empty = (LinearLayout) getActivity().findViewById(R.id.ll_zhaomu_empty);
        iv_empty = (ImageView) getActivity().findViewById(R.id.iv_zhaomu_empty);
        recruit_listview = (PullToRefreshListView) getActivity().findViewById(R.id.recruit_Listview);
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData() {
        String token = UserHolder.getInstance().getLoginUser().getToken();
        // Uses the current page field, which is 1 on first creation.
        requestData(token, AllTaskActivity.RECRUITING, page);

    }

    /**
     * 事件监听
     */
    @Override
    public void initListener() {
        iv_empty.setOnClickListener(this);
        recruit_listview.setOnItemClickListener(this);
        recruit_listview.setOnRefreshListener(this);
        recruit_listview.setOnLastItemVisibleListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_zhaomu_empty:

                Log.e("zhaomu", "==招募");
                // 拿到固定的token
                String token = UserHolder.getInstance().getLoginUser().getToken();
                type = AllTaskActivity.RECRUITING;
                // Restarting at page 1 makes the success callback clear datas instead of
                // appending.
                page = 1;
                requestData(token, type, page);
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter row id is taken directly as the index into datas.
        Active active = datas.get((int) id);
        Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("active", active);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * 到了底部，加载更多
     */
    @Override
    public void onLastItemVisible() {
        // 拿到固定的token
        String token = UserHolder.getInstance().getLoginUser().getToken();
        type = AllTaskActivity.RECRUITING;
            // Example: with count_page 3, page 3 shows the last-page toast and page 2 advances to
            // 3 and requests it. Before any success, count_page is 0, so page 1 already counts as
            // the last page.
            if (page >= count_page) {
                Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
            } else {
                // Advanced before the request so the callback sees page > 1 and appends; the
                // failure handlers step it back.
                page++;
                requestData(token, type, page);
            }
    }


    /**
     * 刷新更新数据
     *
     */

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {

        page = 1;
        // 拿到固定的token
        String token = UserHolder.getInstance().getLoginUser().getToken();
        type = AllTaskActivity.RECRUITING;
        requestData(token, type, page);

    }


    /**
     * 请求服务器的数据
     *
     * @param token
     * @param type
     * @param page
     */
    public void requestData(String token,int type, final int page) {
        // Stored in a field so the failure handlers or the finally block of onSuccess can dismiss
        // it.
        pDialog = ProgressDialog.show(getActivity(), null, "正在请求中...");


        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("type", type);
        // Unlike type and token, page tells the server which slice to return.
        params.put("page",page);
        HttpUtil.post("https://api.app.example/active/merchant", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (getActivity() == null) return;
                pDialog.dismiss();
                recruit_listview.onRefreshComplete();
                // The parameter page shadows the field, so RecruitingFragment.this.page is needed.
                // Example: a failed request for page 3 sets the field back to 2, so the next
                // bottom scroll asks for page 3 again.
                if (page > 1) RecruitingFragment.this.page--;
                Toast.makeText(getActivity().getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                pDialog.dismiss();
                recruit_listview.onRefreshComplete();
                if (page > 1) RecruitingFragment.this.page--;
                Toast.makeText(getActivity().getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (getActivity() == null) return;
                try {
                    Log.e(TAG, response.toString());
                    // Codes are string-compared: "1001" has rows, "1002" none, "1003" a parameter
                    // error, a leading "2" goes to error(), and any other code shows msg.
                    String code = response.getString("code");
                    String msg = response.getString("msg");

                    if (code.equals("1001")) {


                        ll_empty.setVisibility(View.GONE);

                        JSONArray list = response.getJSONObject("data").getJSONArray("list");
                        // Read from data.page.page_count; this bounds the paging check in
                        // onLastItemVisible.
                        count_page = response.getJSONObject("data").getJSONObject("page").getInt("page_count");

                        // Dates inside Active must match this pattern for Gson to parse them.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        ArrayList<Active> listActive = gson.fromJson(list.toString(), new TypeToken<List<Active>>() {
                        }.getType());

                        // A first page replaces the rows; later pages, for example page 2 after
                        // page 1, are appended below.
                        if (page == 1) {
                            datas.clear();
                        }

                        datas.addAll(listActive);
                        setData(datas);

                        recruit_listview.onRefreshComplete();


                    } else if (code.equals("1002")) {

                        // An empty first page clears the list and shows the empty view; an empty
                        // later page leaves the loaded rows in place.
                        if (page == 1) {
                            datas.clear();
                            setData(datas);
                            ll_empty.setVisibility(View.VISIBLE);
                        } else {
                            ll_empty.setVisibility(View.GONE);
                        }
                        recruit_listview.onRefreshComplete();


                    } else if (code.equals("1003")) {
                        Toast.makeText(getActivity().getApplicationContext(), "招募中参数错误!", Toast.LENGTH_SHORT).show();
                        recruit_listview.onRefreshComplete();


                    } else if (code.startsWith("2")) {

                        // Any code with a leading "2", for example "2005", goes to error() from
                        // BaseFragment.
                        recruit_listview.onRefreshComplete();
                        error();

                    } else {


                        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        recruit_listview.onRefreshComplete();

                    }
                } catch (JSONException e) {
                    // Reached when a required key such as "code", "msg" or "data.page.page_count"
                    // is missing or mistyped.
                    Toast.makeText(getActivity().getApplicationContext(), "未知错误，请求失败!", Toast.LENGTH_SHORT).show();
                    recruit_listview.onRefreshComplete();
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {

                    // Runs after every branch and after the catch, so the dialog and the refresh
                    // spinner always end once onSuccess gets past the activity check.
                    pDialog.dismiss();
                    recruit_listview.onRefreshComplete();
                }


            }
        });
    }

    private void setData(List<Active> activeList) {

        // Both callers pass datas itself, so this assignment keeps the same reference the adapter
        // already holds.
        this.datas = activeList;

        // The first call wires a new adapter to the list; later calls only notify it of in-place
        // changes to datas.
        if (taskAdapter == null) {
            taskAdapter = new TaskAdapter(getActivity(), activeList);
            recruit_listview.setAdapter(taskAdapter);


        } else {

            taskAdapter.notifyDataSetChanged();
        }
    }


}
