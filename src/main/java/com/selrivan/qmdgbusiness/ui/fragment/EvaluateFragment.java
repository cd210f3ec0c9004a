/*
 * Shows the merchant's tasks of the evaluate type in a pull-to-refresh list and opens a tapped
 * task's detail screen. Each load path resets to the first page and calls requestData: the first
 * display, a tap on the empty-view image and a pull-down refresh. requestData posts the login
 * token and type; on a success code it puts the parsed Active rows into datas and hands them to
 * setData. datas is the list both the adapter and onItemClick read, so a tap reads the same rows
 * the list shows.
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

public class EvaluateFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener,PullToRefreshBase.OnLastItemVisibleListener{
    private static final String TAG = LogUtil.makeLogTag(RecruitingFragment.class);



    private ImageView iv_empty;
    private PullToRefreshListView evaluate_listview;
    private LinearLayout ll_empty;

    private TaskAdapter taskAdapter;

    private int page = 1;
    private int count_page  = 0;
    /**
     * Request type; every load path sets it back to EVALUATE.
     */
    private int type = AllTaskActivity.EVALUATE;//待评价
    /**
     * Rows shown by the list and read by onItemClick; a first-page response clears it before
     * appending.
     */
    private List<Active> datas = new ArrayList<Active>();

    protected ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daipingjia, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        loadData();
        initListener();
    }

    @Override
    public void initView() {
        // Views are looked up through the activity, so the fragment's layout must already be
        // attached when this runs from onActivityCreated.
        ll_empty = (LinearLayout)getActivity().findViewById(R.id.ll_evaluate_empty);
        iv_empty = (ImageView)getActivity().findViewById(R.id.iv_evaluate_empty);
        evaluate_listview = (PullToRefreshListView)getActivity().findViewById(R.id.evaluate_listview);
    }

    @Override
    public void loadData() {
        String token = UserHolder.getInstance().getLoginUser().getToken();
        type = AllTaskActivity.EVALUATE;
        page = 1;
        requestData(token, type, page);
    }

    @Override
    public void initListener() {
        iv_empty.setOnClickListener(this);
        evaluate_listview.setOnItemClickListener(this);
        evaluate_listview.setOnRefreshListener(this);
        evaluate_listview.setOnLastItemVisibleListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the empty-state image retries the first-page load.
            case R.id.iv_evaluate_empty:
                Log.e("pingjia", "==评价");
                String token = UserHolder.getInstance().getLoginUser().getToken();
                type = AllTaskActivity.EVALUATE;
                page = 1;
                requestData(token,type, page);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, not the position, indexes datas, so this relies on TaskAdapter giving each
        // row its index in datas as its id; an id of 3 opens datas[3].
        Active active = datas.get((int)id);
        Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("active",active);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    @Override
    public void onLastItemVisible() {

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Pull-down refresh always reloads from the first page.
        page = 1;
        String token = UserHolder.getInstance().getLoginUser().getToken();
        type = AllTaskActivity.EVALUATE;
        requestData(token, type, page);
    }

    public void requestData(String token,int type, final int pageIndex){
        // A new progress dialog is shown on every call. pDialog keeps only the latest one, which
        // the callbacks dismiss.
        pDialog = ProgressDialog.show(getActivity(), null, "正在请求中...");
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("type", type);
        // Only token and type are posted; pageIndex decides only whether earlier rows are cleared
        // below.
        HttpUtil.post("https://api.taskhub.example/active/merchant", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Returns when the fragment is detached, so no toast or view work runs without an
                // activity.
                if (getActivity() == null) return;
                pDialog.dismiss();
                evaluate_listview.onRefreshComplete();
                Toast.makeText(getActivity().getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                pDialog.dismiss();
                evaluate_listview.onRefreshComplete();
                Toast.makeText(getActivity().getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (getActivity() == null) return;
                try {
                    Log.e(TAG, response.toString());

                    // A missing code or msg throws JSONException and ends in the catch.
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    if (code.equals("1001")) {//成功，返回数据
                        ll_empty.setVisibility(View.GONE);
                        JSONObject data = response.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        // Date fields are parsed from the yyyy-MM-dd HH:mm:ss form, and the
                        // TypeToken supplies the element type for the list.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        ArrayList<Active> listActive = gson.fromJson(list.toString(),new TypeToken<List<Active>>() {}.getType());

                        if (pageIndex == 1) {
                            datas.clear();
                        }
                        datas.addAll(listActive);
                        setData(datas);
                        evaluate_listview.onRefreshComplete();
                    } else if (code.equals("1002")){//列表为空
                        if (pageIndex == 1) {//在设置为空时区分是第一页还是之后的页数
                            datas.clear();
                            setData(datas);
                            ll_empty.setVisibility(View.VISIBLE);
                        }else {
                            ll_empty.setVisibility(View.GONE);
                        }
                        evaluate_listview.onRefreshComplete();
                    }else if (code.equals("1003")){
                        evaluate_listview.onRefreshComplete();
                        Toast.makeText(getActivity().getApplicationContext(), "待评价参数错误!", Toast.LENGTH_SHORT).show();
                    } else if(code.startsWith("2")) {
                        evaluate_listview.onRefreshComplete();
                        error();
                    } else {//其他错误
                        evaluate_listview.onRefreshComplete();
                        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity().getApplicationContext(), "未知错误，请求失败!", Toast.LENGTH_SHORT).show();
                    evaluate_listview.onRefreshComplete();
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }finally {
                    evaluate_listview.onRefreshComplete();
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * Installs the adapter on first use and only notifies it afterwards. requestData always passes
     * datas itself, so the assignment keeps the same list. The adapter is built from the list
     * given on its first call and is then told of changes made to that list.
     */
    private void setData(List<Active> activeList){
        this.datas = activeList;
        if (taskAdapter == null) {
            taskAdapter = new TaskAdapter(getActivity(), activeList);
            evaluate_listview.setAdapter(taskAdapter);
        }else {
            taskAdapter.notifyDataSetChanged();
        }
    }
}
