/*
 * Shows the employees of one task, fetched by its gid and grouped by state, and offers calls to
 * approve or refuse start and end requests. loadData posts the list request, and setData turns a
 * 1001 response into five EmployeeCategory groups plus a flat list for a new
 * EmployeeCategoryAdapter. startWorkingSubmit and overWorkingSubmit post the chosen uids and, on
 * success, call requestEmployeeList again so the whole list is rebuilt. Codes starting with 2 go
 * to BaseActivity's error handler; other codes show the server message.
 */
package com.selrivan.qmdgbusiness.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.UserHolder;
import com.selrivan.qmdgbusiness.adapter.EmployeeCategoryAdapter;
import com.selrivan.qmdgbusiness.bean.Employee;
import com.selrivan.qmdgbusiness.custom.EmployeeCategory;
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
 * 任务的员工列表：按状态分组（申请开始、已开始、申请结束、已结束、未到达）
 */
public class ActivityEmployeeList extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(ActivityEmployeeList.class);
    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_notification;
    private Button btn_header_publish;
    private ListView lv_employee_list;
    private EmployeeCategoryAdapter employeeAdapter;
    private int gid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_list);
        // Defaults to 0 when the intent carries no gid; the value is sent with the list request.
        gid = getIntent().getIntExtra("gid", 0);

        // Order matters: setData and the listener use fields that initHead and initView look up,
        // so loadData must come last.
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
        btn_header_notification.setVisibility(View.INVISIBLE);
        btn_header_publish.setVisibility(View.INVISIBLE);
        btn_header_title.setText("员工列表");
    }

    @Override
    public void initView() {
        lv_employee_list = (ListView) findViewById(R.id.lv_employee_list);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        requestEmployeeList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;
        }
    }

    /**
     * 请求员工列表
     */
    private void requestEmployeeList() {
        // The dialog stays up until a callback runs; failures dismiss it directly and the success
        // path relies on the finally block.
        final ProgressDialog pDialog = ProgressDialog.show(this, null, "正在请求中...");
        RequestParams params = new RequestParams();
        // Needs a logged-in user in UserHolder, since getToken is called on whatever getLoginUser
        // returns.
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        params.put("gid", gid);
        HttpUtil.post("https://api.example/active/assignlist", params, new JsonHttpResponseHandler() {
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
                    String code = response.getString("code");
                    // Read before the code is checked, so a response without msg fails as a
                    // JSONException even when code is 1001.
                    String msg = response.getString("msg");
                    if (code.equals("1001")) {
                        JSONObject data = response.getJSONObject("data");
                        // If setData throws partway, the catch shows an error toast and the list
                        // keeps its previous adapter.
                        setData(data);
                    } else if (code.startsWith("2")) {
                        pDialog.dismiss();
                        ActivityEmployeeList.this.error();
                    } else {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "未知错误，请求失败!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Also covers the 1001 branch, which never dismisses the dialog itself.
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * 按适配器批量按钮要求的顺序组装分组：申请开始、已开始、申请结束、已结束、未到达
     *
     * @param data
     */
    private void setData(JSONObject data) throws JSONException {
        // Parallel arrays: index i pairs names[i] with keys[i], e.g. i = 1 fills the second group
        // from the "working" array; both arrays must keep the same length and order.
        String[] names = {"申请开始", "已开始", "申请结束", "已结束", "未到达"};
        String[] keys = {"applywork", "working", "applyover", "paying", "noarrive"};
        Gson gson = new Gson();
        ArrayList<EmployeeCategory> categories = new ArrayList<EmployeeCategory>();
        ArrayList<Employee> allEmployees = new ArrayList<Employee>();
        for (int i = 0; i < names.length; i++) {
            EmployeeCategory category = new EmployeeCategory(names[i]);
            // Every key must be present as an array; one missing key throws and no adapter is set.
            JSONArray array = data.getJSONArray(keys[i]);
            List<Employee> list = gson.fromJson(array.toString(), new TypeToken<List<Employee>>() {
            }.getType());
            // Each employee goes into its own group and into allEmployees, which keeps the same
            // group order for the adapter.
            for (Employee employee : list) {
                category.addItem(employee);
                allEmployees.add(employee);
            }
            categories.add(category);
        }
        // A fresh adapter on every load, so a refresh after a submit replaces the whole list.
        employeeAdapter = new EmployeeCategoryAdapter(this, categories, allEmployees);
        lv_employee_list.setAdapter(employeeAdapter);
    }

    /**
     * 同意/拒绝开始工作
     *
     * @param uids 逗号分隔的uid
     * @param gid
     * @param type 1同意 2拒绝
     */
    public void startWorkingSubmit(String uids, int gid, int type) {
        // Shares submitWorking with overWorkingSubmit; only the endpoint differs.
        submitWorking("https://api.example/active/startwork", uids, gid, type);
    }

    /**
     * 同意/拒绝结束工作
     *
     * @param uids 逗号分隔的uid
     * @param gid
     * @param type 1同意 2拒绝
     */
    public void overWorkingSubmit(String uids, int gid, int type) {
        submitWorking("https://api.example/active/overwork", uids, gid, type);
    }

    /**
     * 提交开始/结束操作，成功后刷新列表
     */
    private void submitWorking(String url, String uids, int gid, int type) {
        // This dialog is separate from the list request's; each branch below dismisses it itself,
        // since there is no finally block.
        final ProgressDialog pDialog = ProgressDialog.show(this, null, "正在提交中...");
        RequestParams params = new RequestParams();
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        params.put("gid", gid);
        // Sent as given; the comma-separated form is up to the caller.
        params.put("uids", uids);
        params.put("type", type);
        HttpUtil.post(url, params, new JsonHttpResponseHandler() {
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
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // On 1001 this dialog closes before requestEmployeeList opens its own, so the
                    // two dialogs do not overlap.
                    if (code.equals("1001")) {
                        pDialog.dismiss();
                        //刷新列表
                        requestEmployeeList();
                    } else if (code.startsWith("2")) {
                        pDialog.dismiss();
                        ActivityEmployeeList.this.error();
                    } else {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "未知错误，请求失败!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
}
