/*
 * Loads the people signed up for an Active and shows them in a list. The user can sort them by
 * level or credit, pick some when the Active has status 4, and submit the picks. The path is
 * onActivityCreated, then initView, initListener and loadData, which calls requestData; a "1001"
 * reply goes to setData, which swaps in a new list and adapter. Selection is kept in two places
 * that must stay in step: the static position-keyed map from ActiveSignAdapter.getIsSelected(),
 * and chooseDatas. The host activity must be a TaskDetailActivity, because the code casts
 * getActivity() to it.
 */
package com.selrivan.qmdgbusiness.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.UserHolder;
import com.selrivan.qmdgbusiness.adapter.ActiveSignAdapter;
import com.selrivan.qmdgbusiness.bean.Active;
import com.selrivan.qmdgbusiness.bean.Sign;
import com.selrivan.qmdgbusiness.ui.TaskDetailActivity;
import com.selrivan.qmdgbusiness.ui.base.BaseFragment;
import com.selrivan.qmdgbusiness.util.HttpUtil;
import com.selrivan.qmdgbusiness.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveSignlFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(ActiveSignlFragment.class);
    /**
     * Value put in message.what when confirmSelectedMeb's submit succeeds; arg1 of the same
     * message carries the number of chosen people.
     */
    public static final int SUCCESS = 3;
    private Active active;
    private Button btn_filter_level;
    private Button btn_filter_credit;
    private ListView lv_sign_list;

    /**
     * Public and also returned by getChooseSignData, so outside callers share this same list
     * instead of a copy.
     */
    public List<Sign> chooseDatas = new ArrayList<Sign>();//选中的报名人员
    /**
     * Replaced as a whole by setData; item positions in this list are the keys of the adapter's
     * selection map.
     */
    private List<Sign> allSignDatas = new ArrayList<>();//报名的人员

    private ActiveSignAdapter activeSignAdapter;
    private TextView tv_mebmer;
    private String token;
    /**
     * Set in loadData and reused by confirmSelectedMeb, so a submit sends the id and token fetched
     * on the first load.
     */
    private int gid;
    private String workTime;
    private String workOver;
    /**
     * Shared by both requests; each request stores its own dialog here, and its callbacks dismiss
     * whatever this field then refers to.
     */
    protected ProgressDialog pDialog;
    private String signEndTime;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_active_sign, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment needs a Serializable "active" argument; the cast and getId/getStatus calls
        // further on depend on it.
        active = (Active) getArguments().getSerializable("active");
        //初始化视图
        initView();
        //初始化监听器
        initListener();
        loadData();
    }


    @Override
    public void initView() {
        // Views are looked up in the whole activity's hierarchy, not only this fragment's inflated
        // layout.
        btn_filter_level = (Button) getActivity().findViewById(R.id.btn_filter_level);
        btn_filter_credit = (Button) getActivity().findViewById(R.id.btn_filter_credit);
        tv_mebmer = (TextView) getActivity().findViewById(R.id.tv_mebmer);
        // Shows zero until setData writes the real count.
        tv_mebmer.setText("0");
        lv_sign_list = (ListView) getActivity().findViewById(R.id.lv_sign_list);

    }

    @Override
    public void loadData() {
        // The id and token must be set before requestData, since both go into the POST parameters.
        gid = active.getId();
        token = UserHolder.getInstance().getLoginUser().getToken();
        requestData(token, gid);
    }


    @Override
    public void initListener() {
        //级别排序
        btn_filter_level.setOnClickListener(this);
        //信誉排序
        btn_filter_credit.setOnClickListener(this);

        // selection is only possible while the active has status 4
        if (active.getStatus().intValue() != 4) {
            // For any status other than 4, taps on rows do nothing, so no one can be selected.
            lv_sign_list.setOnItemClickListener(null);
        } else {
            lv_sign_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Flips the selection flag for the tapped position and adds or removes that
                    // Sign in chooseDatas to match; removal goes through the list's equals-based
                    // remove.
                    if (ActiveSignAdapter.getIsSelected().get(position)) {
                        ActiveSignAdapter.getIsSelected().put(position, false);
                        chooseDatas.remove(allSignDatas.get(position));

                    } else {
                        ActiveSignAdapter.getIsSelected().put(position, true);
                        chooseDatas.add(allSignDatas.get(position));

                    }
                    ((TaskDetailActivity) getActivity()).setSelectSignMeb(chooseDatas.size());
                    // Runs after the host activity gets the new selected count, so the checked
                    // states on screen are redrawn from the updated map.
                    activeSignAdapter.notifyDataSetChanged();


                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_filter_credit://信誉
                sortCredit();
                break;
            case R.id.btn_filter_level://级别
                sortLevel();
                break;
        }

    }

    //按级别进行降序排序
    private void sortLevel() {
        // Sorts in descending order: levels 3 (lhs) and 5 (rhs) give 1, so 5 comes first. Equal
        // levels return 0, and Collections.sort is stable, so tied entries keep their order. The
        // list is sorted in place, so positions in allSignDatas change.
        Collections.sort(allSignDatas, new Comparator<Sign>() {
            @Override
            public int compare(Sign lhs, Sign rhs) {
                int left = lhs.getLevel();
                int right = rhs.getLevel();
                int res = 0;
                if (left < right) res = 1;
                else if (left > right) res = -1;
                return res;
            }
        });
        // A new adapter is built over the reordered list and attached, which redraws the rows.
        activeSignAdapter = new ActiveSignAdapter(getActivity(), allSignDatas);
        lv_sign_list.setAdapter(activeSignAdapter);
    }

    //按信誉进行降序排序
    private void sortCredit() {
        // Same descending scheme as sortLevel, keyed on credit: credits 80 and 60 return -1, so 80
        // stays first.
        Collections.sort(allSignDatas, new Comparator<Sign>() {
            @Override
            public int compare(Sign lhs, Sign rhs) {
                int left = lhs.getCredit();
                int right = rhs.getCredit();
                int res = 0;
                if (left < right) res = 1;
                else if (left > right) res = -1;
                return res;
            }
        });
        activeSignAdapter = new ActiveSignAdapter(getActivity(), allSignDatas);
        lv_sign_list.setAdapter(activeSignAdapter);
    }

    /**
     * Clears the selection of each entry whose uid matches the given Sign's. Uses
     * activeSignAdapter, so it only works after setData has run.
     */
    public void updateAdapter(Sign sign) {
        for (Sign s : allSignDatas) {
            if (s.getUid() == sign.getUid()) {
                // indexOf gives the entry's current position, which is the key the selection map
                // uses.
                ActiveSignAdapter.getIsSelected().put(allSignDatas.indexOf(s), false);
                chooseDatas.remove(s);
            }
        }
        activeSignAdapter.notifyDataSetChanged();
    }

    /**
     * Unselects everyone: empties chooseDatas and sets every position's flag to false.
     */
    public void allDeleteUpdateAdapter() {
        chooseDatas.clear();
        for (Sign s : allSignDatas) {
            ActiveSignAdapter.getIsSelected().put(allSignDatas.indexOf(s), false);
        }
        activeSignAdapter.notifyDataSetChanged();

    }

    /**
     * 请求网络
     */
    public void requestData(String token, int gid) {
        // The dialog appears before the POST; each callback that gets past its null check
        // dismisses it.
        pDialog = ProgressDialog.show(getActivity(), null, "正在请求中...");
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("gid", gid);
        HttpUtil.post("https://api.labor-app.example/active/signs", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A null activity means the fragment is no longer attached, so the callback does
                // nothing.
                if (getActivity() == null) return;
                pDialog.dismiss();
                Toast.makeText(getActivity().getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                pDialog.dismiss();
                Toast.makeText(getActivity().getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (getActivity() == null) return;
                try {
                    Log.e(TAG, response.toString());
                    // A missing "code" or "msg" throws JSONException, which the catch below
                    // handles with a toast.
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // "1001" parses the list; "1002" means no data; "1003" means bad parameters;
                    // any other code starting with "2" calls error(); everything else shows the
                    // server's msg.
                    if (code.equals("1001")) {
                        JSONArray data = response.getJSONArray("data");
                        // The pattern tells Gson how to parse date strings into any Date fields of
                        // Sign.
                        Gson gson = new GsonBuilder()
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")  //设置日期格式
                                .create();
                        List<Sign> signs = gson.fromJson(data.toString(), new TypeToken<List<Sign>>() {
                        }.getType());
                        // The list is shown first, and then the host activity is told the total
                        // sign-up count.
                        setData(signs);
                        ((TaskDetailActivity) getActivity()).setSignNum(signs.size());


                    } else if (code.equals("1002")) {
                        Toast.makeText(getActivity().getApplicationContext(), "没有数据!", Toast.LENGTH_SHORT).show();
                    } else if (code.equals("1003")) {
                        Toast.makeText(getActivity().getApplicationContext(), "参数错误!", Toast.LENGTH_SHORT).show();
                    } else if (code.startsWith("2")) {
                        error();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity().getApplicationContext(), "未知错误，请求失败!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    // The finally block dismisses the dialog on every success-path outcome, even
                    // after a JSON error.
                    pDialog.dismiss();
                }

            }
        });
    }

    private void setData(List<Sign> signs) {
        // The field now points at the parsed list; chooseDatas is left unchanged.
        allSignDatas = signs;
        activeSignAdapter = new ActiveSignAdapter(getActivity(), signs);
        lv_sign_list.setAdapter(activeSignAdapter);
        tv_mebmer.setText(String.valueOf(signs.size()));
    }

    /**
     * Joins the chosen uids with commas in selection order: uids 7, 12 and 30 give "7,12,30". An
     * empty selection gives "".
     */
    private String getUids() {
        String uids = "";
        for (int i = 0; i < chooseDatas.size(); i++) {
            if (i == 0) {
                uids = uids + chooseDatas.get(i).getUid();
            } else if (i > 0) {
                uids += ",";
                uids = uids + chooseDatas.get(i).getUid();
            }
        }
        return uids;
    }

    public void confirmSelectedMeb(final Handler handler) {
        // With nothing selected, only a toast is shown and no request is sent.
        if (chooseDatas.size() == 0) {
            Toast.makeText(getActivity(), "请先选人！", Toast.LENGTH_SHORT).show();
        } else {
            String uids = getUids();
            pDialog = ProgressDialog.show(getActivity(), null, "正在提交人选中...");
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("gid", gid);
            params.put("uids", uids);
            // Posts the token, the gid and the comma-joined uids; the reply is handled like the
            // list request, with code checks and a finally dismiss.
            HttpUtil.post("https://api.labor-app.example/active/select", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (getActivity() == null) return;
                    pDialog.dismiss();
                    Toast.makeText(getActivity().getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (getActivity() == null) return;
                    pDialog.dismiss();
                    Toast.makeText(getActivity().getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (getActivity() == null) return;
                    try {
                        Log.e(TAG, response.toString());
                        String code = response.getString("code");
                        String msg = response.getString("msg");
                        if (code.equals("1001")) {
                            // After a successful submit, row taps are switched off so the
                            // selection can't change, then the handler gets SUCCESS with the
                            // chosen count.
                            lv_sign_list.setOnItemClickListener(null);
                            Message message = new Message();
                            message.what = SUCCESS;
                            message.arg1 = chooseDatas.size();
                            handler.sendMessage(message);
                        } else if (code.equals("1002")) {
                            Toast.makeText(getActivity().getApplicationContext(), "选人失败!", Toast.LENGTH_SHORT).show();
                        } else if (code.equals("1003")) {
                            Toast.makeText(getActivity().getApplicationContext(), "参数错误!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getActivity().getApplicationContext(), "未知错误，请求失败!", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, e.getMessage());
                        e.printStackTrace();
                    } finally {
                        pDialog.dismiss();
                    }

                }
            });

        }

    }

    /**
     * Returns the live chooseDatas list, so changes made through it affect this fragment's
     * selection.
     */
    public List<Sign> getChooseSignData() {
        return chooseDatas;

    }


}
