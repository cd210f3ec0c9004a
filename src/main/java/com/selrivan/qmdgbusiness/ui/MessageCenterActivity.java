/*
 * Shows the signed-in user's paged notices of type 2 in a swipe list, and lets the user open, mark
 * read or delete them one at a time or as a batch in edit mode. loadData posts the token and the
 * current page, then on a 1001 reply replaces or extends list and rebuilds the adapter. The
 * load-more footer raises page before calling loadData, and a failed request steps it back.
 * Selection is kept twice: in the adapter's position-keyed selected map and in chooseDatas.
 * updateNotificationState sends one id or a comma-joined id string with an operator, and only a
 * 1001 reply lets the read or delete helpers change list and leave edit mode.
 */
package com.selrivan.qmdgbusiness.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.UserHolder;
import com.selrivan.qmdgbusiness.adapter.MessageCenterAdapter;
import com.selrivan.qmdgbusiness.bean.Message;
import com.selrivan.qmdgbusiness.custom.swipelistview.SwipeMenu;
import com.selrivan.qmdgbusiness.custom.swipelistview.SwipeMenuCreator;
import com.selrivan.qmdgbusiness.custom.swipelistview.SwipeMenuItem;
import com.selrivan.qmdgbusiness.custom.swipelistview.SwipeMenuListView;
import com.selrivan.qmdgbusiness.ui.base.BaseActivity;
import com.selrivan.qmdgbusiness.util.DateUtil;
import com.selrivan.qmdgbusiness.util.HttpUtil;
import com.selrivan.qmdgbusiness.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 消息中心
 *
 */
public class MessageCenterActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LogUtil.makeLogTag(MessageCenterActivity.class);

    private Button btn_header_back,btn_header_title,btn_header_publish;
    /**
     * bootom_layout holds the batch mark-read and delete buttons; it is shown only while edit mode
     * is on.
     */
    private LinearLayout ll_empty,bootom_layout;
    private ImageView iv_empty;
    private TextView tv_tips;
    private SwipeMenuListView msg_listview;
    /**
     * Stays null until the first successful load, then holds every loaded page in order; positions
     * in it match list view positions and keys in the adapter's selected map.
     */
    private ArrayList<Message> list;
    /**
     * The messages picked in edit mode, kept in step with the adapter's selected flags by the item
     * click handler; both batch helpers clear it.
     */
    private ArrayList<Message> chooseDatas = new ArrayList<>();
    private MessageCenterAdapter notificationAdapter;
    private Button btn_mark_read,btn_delete,btn_loadmore;
    /**
     * Total page count from the server's page_count; it is set only by a successful load and is
     * what load-more checks page against.
     */
    private Integer pageCount;
    /**
     * One-based page to request next; page 1 means the reply replaces list instead of adding to
     * it.
     */
    private Integer page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        // initView and initHead must both run before initListener, because it attaches listeners
        // to views those two methods look up.
        initView();
        initHead();
        initListener();
        // The first load starts at page 1, so a 1001 reply fills list from empty.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        btn_header_publish = (Button) findViewById(R.id.btn_header_publish);
        btn_header_title.setText("消息中心");
        btn_header_publish.setText("编辑");
    }

    @Override
    public void initView() {
        ll_empty = (LinearLayout)findViewById(R.id.ll_empty);
        iv_empty = (ImageView)findViewById(R.id.iv_empty);
        tv_tips = (TextView)findViewById(R.id.tv_tips);
        // The empty-state text is set once here; ll_empty itself is shown only when page 1 comes
        // back with code 1002.
        tv_tips.setText("很遗憾，您当前还没有消息！");
        msg_listview = (SwipeMenuListView)findViewById(R.id.msg_listview);
        btn_mark_read = (Button)findViewById(R.id.btn_mark_read);
        btn_delete = (Button)findViewById(R.id.btn_delete);
        bootom_layout = (LinearLayout)findViewById(R.id.bootom_layout);
        //设置带有加载更多按钮的list 脚布局--(listView的底部默认时加载更多按钮)
        View footView=LayoutInflater.from(this).inflate(R.layout.view_swip_list_foot,null) ;
        btn_loadmore=(Button)footView.findViewById(R.id.btn_loadmore);
        // The footer is added before any adapter is set, which older Android list views require;
        // the first adapter is set only after the first successful load.
        msg_listview.addFooterView(footView);
    }

    @Override
    public void initListener() {
        iv_empty.setOnClickListener(this);
        btn_header_back.setOnClickListener(this);
        btn_header_publish.setOnClickListener(this);
        btn_mark_read.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_loadmore.setOnClickListener(this);

        // Each row gets a one-item menu, so only index 0 ever reaches the click listener below.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(getResources().getDrawable(R.drawable.ic_delete));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        msg_listview.setMenuCreator(creator);
        // listener item click event
        msg_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // A swipe delete sends one id with operator 2 and isBatch false, so on
                        // success deleteOneData removes that single row.
                        updateNotificationState(list.get(position).getId()+"",2,false);
                        break;
                }
            }
        });

        // other setting
        msg_listview.setCloseInterpolator(new BounceInterpolator());
        msg_listview.setOpenInterpolator(new BounceInterpolator());

        // test item long click
        msg_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
                // Returning false leaves the long-press event unconsumed.
                return false;
            }
        });
        msg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap only toggles selection. The selected map and chooseDatas are
                // flipped together so the batch buttons act on exactly the rows shown as checked.
                if(notificationAdapter.isEdit()) {
                    if (notificationAdapter.getIsSelected().get(position)) {
                        notificationAdapter.getIsSelected().put(position, false);
                        chooseDatas.remove(list.get(position));
                    } else {
                        notificationAdapter.getIsSelected().put(position, true);
                        chooseDatas.add(list.get(position));
                    }
                    notificationAdapter.notifyDataSetChanged();
                }else{
                    Message message = list.get(position);
                    // Status 0 is unread. Such a tap first asks the server to mark the message
                    // read, and readOneData opens the detail view only after that succeeds.
                    if(message.getStatus() == 0){
                        //标记为已读
                        updateNotificationState(message.getId()+"",1,false);
                    }else{
                        //直接打开
                        Intent intent = new Intent(MessageCenterActivity.this, MessageDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", message.getTitle());
                        // The creation time goes to the detail view already formatted as text, so
                        // the detail screen gets strings only.
                        bundle.putString("time", DateUtil.timestampToString(message.getCtime()));
                        bundle.putString("content", message.getContent());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void loadData() {
        // pDialog is replaced on every request, and each handler below dismisses it on both
        // success and failure.
        pDialog = ProgressDialog.show(this, null, "加载中...");
        RequestParams params = new RequestParams();
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        params.put("type", 2);
        // Load-more raises page before calling here, so this sends the page being asked for, not
        // the last one shown.
        params.put("page",page);
        HttpUtil.post("https://api.service.example/sms/notice", params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                // Undoes the load-more increment so a retry asks for the same page; page never
                // drops below 1.
                if (page > 1) page--;
                Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                if (page > 1) page--;
                Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());
                    // The reply code is compared as a string: 1001 means data, 1002 means no data,
                    // and any code starting with 2 goes to error().
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    if(code.equals("1001")){
                        //成功
                        ll_empty.setVisibility(View.GONE);
                        JSONObject data = response.getJSONObject("data");
                        JSONArray activeListJo = data.getJSONArray("list");
                        JSONObject pageJo = data.getJSONObject("page");
                        // The date format lets Gson parse date fields written as yyyy-MM-dd
                        // HH:mm:ss into Message.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        List<Message> activeList = gson.fromJson(activeListJo.toString(), new TypeToken<List<Message>>() {}.getType());
                        if (list == null) list = new ArrayList<Message>();
                        // Page 1 replaces the whole list, which covers both the first load and a
                        // reload from the empty view; later pages are added after what is already
                        // there.
                        if(page == 1) list.clear();
                        list.addAll(activeList);
                        pageCount = pageJo.getInt("page_count");
                        // A new adapter is built from the whole list on each success, which also
                        // starts it with a fresh selection map.
                        notificationAdapter = new MessageCenterAdapter(MessageCenterActivity.this, list);
                        msg_listview.setAdapter(notificationAdapter);
                    }else if(code.equals("1002")){
                        //失败 --- 没有
                        if(page == 1)ll_empty.setVisibility(View.VISIBLE);
                        else ll_empty.setVisibility(View.GONE);
                    }else if(code.startsWith("2")){
                        error();
                    }else{
                        //提示错误
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "未知错误，请求失败!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } finally {
                    // Runs after every branch, including a parse exception, so the dialog never
                    // stays open after a reply.
                    pDialog.dismiss();
                }
            }
        });
    }

    private int dp2px(int dp) {
        // Multiplies by the screen's density; for example 90 dp at density 2.0 gives 180 px, and
        // the cast cuts off any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_mark_read:
                /**
                 * 标记已读
                 */
                if(chooseDatas == null || chooseDatas.size() == 0 ){
                    Toast.makeText(this, "请先选择要标记的项!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only unread picks are sent, each put in front of the string. Picking ids 5 then
                // 9 builds "5," and then "9,5,".
                String ids = "";
                for(int i=0;i<chooseDatas.size();i++){
                    Message message = chooseDatas.get(i);
                    if(message.getStatus() == 0){
                        //未读的才进行回调
                        ids  = message.getId() + "," + ids;
                    }
                }
                //调用网络请求数据
                if(!TextUtils.isEmpty(ids)){
                    // lastIndexOf(",") finds the trailing comma, so "9,5," becomes "9,5". If every
                    // pick was already read, no request is sent and readChooseData only resets the
                    // selection.
                    updateNotificationState(ids.substring(0, ids.lastIndexOf(",")),1,true);
                }else{
                    readChooseData();
                }
                break;
            case R.id.btn_delete:
                /**
                 * 删除
                 */
                if(chooseDatas == null || chooseDatas.size() == 0 ){
                    Toast.makeText(this, "请先选择要删除的项!", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    // Every picked message is sent for deletion, read or not, in the same
                    // reversed, comma-joined form as above.
                    String deleteIds = "";
                    for (int i = 0; i < chooseDatas.size(); i++) {
                        Message message = chooseDatas.get(i);
                        deleteIds  = message.getId() + "," + deleteIds;
                    }
                    //调用网络请求数据
                    updateNotificationState(deleteIds.substring(0, deleteIds.lastIndexOf(",")),2,true);
                }
                break;
            case R.id.btn_header_back:
                //确定返回操作
                onBackPressed();
                break;
            case R.id.iv_empty:
                //点击重新加载
                loadData();
                break;
            case R.id.btn_loadmore:
                //加载更多---分页操作
                if(page >= pageCount){
                    Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
                }else{
                    page++;
                    loadData();
                }
                break;
            case R.id.btn_header_publish:
                //编辑操作
                if(btn_header_publish.getText().equals("编辑")){
                    btn_header_publish.setText("取消");
                    bootom_layout.setVisibility(View.VISIBLE);
                    if(notificationAdapter != null) notificationAdapter.setIsEdit(true);
                    // The static intercept flag is turned off while editing and back on when
                    // leaving edit mode, here and in both batch helpers.
                    SwipeMenuListView.setIsIntecepte(false);
                }else if(btn_header_publish.getText().equals("取消")){
                    SwipeMenuListView.setIsIntecepte(true);
                    btn_header_publish.setText("编辑");
                    bootom_layout.setVisibility(View.GONE);
                    if(notificationAdapter != null) notificationAdapter.setIsEdit(false);
                }
                // Redraws rows only if a load has already built the adapter; before that, only the
                // label and bottom bar change.
                if(notificationAdapter != null) notificationAdapter.notifyDataSetChanged();
                break;
        }
    }

    //更新消息的状态
    private void updateNotificationState(final String ids,final Integer operator,final Boolean isBatch) {

        // Called for single taps, single swipe deletes and both batch buttons; ids is one number
        // unless isBatch is true.
        pDialog = ProgressDialog.show(this, null, "加载中...");
        RequestParams params = new RequestParams();
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        params.put("type", 2);
        params.put("id",ids);
        // Operator 1 marks messages read and 2 deletes them; these values also decide which helper
        // runs on success.
        params.put("operator",operator);//1:标记已读 2：删除
        HttpUtil.post("https://api.service.example/sms/mark", params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // Any code other than 1001 only shows the server's msg, so local list and
                    // selection stay unchanged.
                    if(code.equals("1001")){
                        //成功
                        if(isBatch){
                            //批量
                            if(operator == 1){
                                //读
                               readChooseData();
                            }else if(operator == 2){
                                //删除
                                deleteChooseData();
                            }
                        }else {
                            //单个
                            if (operator == 1) {
                               // In single mode ids holds exactly one id, so parsing it back gives
                               // the Integer that readOneData or deleteOneData looks for in list.
                               readOneData(Integer.parseInt(ids));
                            }else if(operator == 2){
                                //删除一个
                                deleteOneData(Integer.parseInt(ids));
                            }
                        }
                    }else{
                        //提示错误
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "未知错误，请求失败!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } finally {
                    pDialog.dismiss();
                }
            }
        });

    }

    /**
     * Finds the message by id, marks it read locally, refreshes the rows, then opens its detail
     * view. It stops at the first match, so at most one screen opens.
     */
    private void readOneData(Integer id) {
        for(int i=0;i<list.size();i++){
            Message message = list.get(i);
            if(id.equals(message.getId())){
                message.setStatus(1);
                notificationAdapter.notifyDataSetChanged();
                //打开详情
                Intent intent = new Intent(MessageCenterActivity.this, MessageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", message.getTitle());
                bundle.putString("time", DateUtil.timestampToString(message.getCtime()));
                bundle.putString("content", message.getContent());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Removes the row whose id matches and clears the selected flag at its old position; the
     * adapter is refreshed once after the loop.
     */
    private void deleteOneData(Integer id) {
        for(int i=0;i<list.size();i++){
            if(id.equals(list.get(i).getId())){
                notificationAdapter.getIsSelected().put(i,false);
                list.remove(list.get(i));
            }
        }
        notificationAdapter.notifyDataSetChanged();
    }

    /**
     * After a batch mark-read succeeds, sets status 1 on each picked message; these are the same
     * objects held in list, so the rows show them as read.
     */
    private void readChooseData() {
        for(int i=0;i<chooseDatas.size();i++){
                Message message = chooseDatas.get(i);
                message.setStatus(1);
        }
        // Clears every selected flag for the current positions before leaving edit mode, so no row
        // stays checked.
        for (int i=0;i< list.size();i++){
            notificationAdapter.getIsSelected().put(i, false);
        }
        chooseDatas.clear();
        // Leaves edit mode the same way the cancel button does: label back to "编辑", bottom bar
        // hidden, adapter out of edit mode.
        SwipeMenuListView.setIsIntecepte(true);
        btn_header_publish.setText("编辑");
        bootom_layout.setVisibility(View.GONE);
        notificationAdapter.setIsEdit(false);
        notificationAdapter.notifyDataSetChanged();
    }

    /**
     * After a batch delete succeeds, removes each picked message from list by object, then resets
     * selection and edit mode.
     */
    private void deleteChooseData() {
        for(int i=0;i<chooseDatas.size();i++){
            list.remove(chooseDatas.get(i));
        }
        // Deleting shifts later rows to lower positions, so flags are reset by the new positions
        // so that no stale check lands on a shifted row.
        for (int i=0;i< list.size();i++){
            notificationAdapter.getIsSelected().put(i, false);
        }
        chooseDatas.clear();
        SwipeMenuListView.setIsIntecepte(true);
        btn_header_publish.setText("编辑");
        bootom_layout.setVisibility(View.GONE);
        notificationAdapter.setIsEdit(false);
        notificationAdapter.notifyDataSetChanged();
    }
}
