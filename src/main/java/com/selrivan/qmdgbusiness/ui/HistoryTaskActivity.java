/*
 * Shows the merchant's finished tasks in a pull-to-refresh list, loaded page by page from the
 * server. onCreate wires the header, views and listeners, then issues the first request. Pulling
 * down resets to page 1, reaching the last item moves to the next page while count_page allows it,
 * and tapping the empty-state image retries. Every path ends in requestData, whose callback parses
 * the JSON, replaces or extends datas and passes it to setData. The page and count_page fields
 * carry paging state between callbacks, and a failed request rolls page back.
 */
package com.selrivan.qmdgbusiness.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.selrivan.qmdgbusiness.ui.base.BaseActivity;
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
 * 功能介绍：我的历史任务
 */
public class HistoryTaskActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLastItemVisibleListener {
    private static final String TAG = LogUtil.makeLogTag(HistoryTaskActivity.class);
    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_notification;
    protected ProgressDialog pDialog;
    private Context context;
    private LinearLayout ll_empty;
    private PullToRefreshListView lv_history_task_list;
    private TextView tv_tips;
    private ImageView iv_empty;
    private TaskAdapter taskAdapter;
    /**
     * The list the adapter displays; setData keeps this same reference, so the clear and addAll
     * calls in the callback change what the adapter shows.
     */
    private List<Active> datas = new ArrayList<>();
    /**
     * Current page, starting at 1; it is raised before a load-more request and lowered again when
     * that request fails.
     */
    private int page = 1;
    /**
     * Stays 0 until the first successful response, so reaching the last item before then tests 1
     * >= 0 and only shows the last-page toast.
     */
    private int count_page = 0;// 总页数
    /**
     * Set to AllTaskActivity.FINISH before every request, so only that task type is ever asked
     * for.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_task);
        context = this;
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        btn_header_title.setText("历史任务");

        btn_header_notification = (Button) findViewById(R.id.btn_header_notification);
        btn_header_notification.setVisibility(View.GONE);

    }

    @Override
    public void initView() {
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        iv_empty = (ImageView) findViewById(R.id.iv_empty);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_tips.setText("很遗憾，您当前还没有发布任务\n快去发布一个吧！");

        lv_history_task_list = (PullToRefreshListView) findViewById(R.id.lv_history_task_list);
    }

    @Override
    public void initListener() {
        iv_empty.setOnClickListener(this);
        btn_header_back.setOnClickListener(this);
        lv_history_task_list.setOnLastItemVisibleListener(this);
        lv_history_task_list.setOnRefreshListener(this);

    }

    @Override
    public void loadData() {
        type = AllTaskActivity.FINISH;
        String token = UserHolder.getInstance().getLoginUser().getToken();
        requestData(token, type, page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                this.onBackPressed();
                break;
            case R.id.iv_empty:
                type = AllTaskActivity.FINISH;
                String token = UserHolder.getInstance().getLoginUser().getToken();
                // Retries with the current page value without resetting it to 1.
                requestData(token, type, page);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLastItemVisible() {
        String token = UserHolder.getInstance().getLoginUser().getToken();
        type = AllTaskActivity.FINISH;

        // Example: with count_page 3, page 3 shows the last-page toast, while page 2 becomes 3 and
        // that page is requested.
        if (page >= count_page) {
            Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
        } else {
            page++;
            requestData(token, type, page);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Resetting to 1 makes the success branch clear datas instead of appending to it.
        page = 1;
        String token = UserHolder.getInstance().getLoginUser().getToken();
        type = AllTaskActivity.FINISH;
        requestData(token, type, page);
    }

    /**
     * 请求服务器
     */
    public void requestData(String token, int type, final int pageIndex) {
        // Each request replaces the pDialog field; the failure handlers and the finally block in
        // onSuccess dismiss it.
        pDialog = ProgressDialog.show(this, null, "正在请求中...");
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("type", type);
        // The query string reads the page field, while pageIndex, captured as final, decides in
        // the callback whether to replace or append; every caller passes page, so the two agree.
        String url = "https://api.taskhub.example/active/merchant?page=" + page;
        HttpUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                pDialog.dismiss();
                lv_history_task_list.onRefreshComplete();
                // Undoes the increment from onLastItemVisible so the next scroll asks for the same
                // page again; page never drops below 1.
                if (page > 1) page--;
                Toast.makeText(context, "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                pDialog.dismiss();
                lv_history_task_list.onRefreshComplete();
                if (page > 1) page--;
                Toast.makeText(context, "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Logs the whole response at error level on every success callback.
                    Log.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // For code "1001" the data object must hold both "list" and "page.page_count";
                    // count_page is refreshed on every such response.
                    if (code.equals("1001")) {
                        ll_empty.setVisibility(View.GONE);
                        JSONObject data = response.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        JSONObject pages = data.getJSONObject("page");
                        count_page = pages.getInt("page_count");
                        // The Gson date format lets date fields in Active parse from strings such
                        // as 2020-01-02 03:04:05.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        List<Active> listActive = gson.fromJson(list.toString(),
                                new TypeToken<List<Active>>() {
                                }.getType());
                        // Page 1 replaces the list; later pages append, e.g. 10 items plus a
                        // second page of 10 gives 20.
                        if (pageIndex == 1) {
                            datas.clear();
                        }
                        datas.addAll(listActive);
                        setData(datas);
                        lv_history_task_list.onRefreshComplete();
                    } else if (code.equals("1002")) {
                        // For code "1002" the first page empties the list and shows the empty
                        // view, while a later page keeps the items already shown; page is not
                        // rolled back here.
                        if (pageIndex == 1) {
                            datas.clear();
                            setData(datas);
                            ll_empty.setVisibility(View.VISIBLE);
                        } else {
                            ll_empty.setVisibility(View.GONE);
                        }

                    } else if (code.startsWith("2")) {
                        lv_history_task_list.onRefreshComplete();
                        error();
                    } else {
                        // Any other code shows the server's msg text.
                        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT)
                                .show();
                        lv_history_task_list.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    lv_history_task_list.onRefreshComplete();
                    Toast.makeText(context.getApplicationContext(), "未知错误，请求失败!",
                            Toast.LENGTH_SHORT).show();
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Runs on every branch, so the refresh indicator stops and the dialog closes
                    // even in the "1002" branch, which does not stop it itself.
                    lv_history_task_list.onRefreshComplete();
                    // 关闭提示进度框
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * The first call creates TaskAdapter with the list and attaches it; later calls only notify,
     * which works because the adapter already holds the same list object that callers pass in.
     */
    private void setData(List<Active> activeList) {
        datas = activeList;
        if (taskAdapter == null) {
            taskAdapter = new TaskAdapter(context, activeList);
            lv_history_task_list.setAdapter(taskAdapter);
        } else {
            taskAdapter.notifyDataSetChanged();
        }
    }
}
