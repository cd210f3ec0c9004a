/*
 * Shows one task passed in through the launching Intent: its header data, a status-dependent
 * action panel, and three tabs (details, sign-up list, evaluation) that are fragments sharing one
 * container. onCreate binds the views, wires click listeners, then loadData fills the header and,
 * depending on the task status, fires the network request that panel needs. Every request goes
 * through HttpUtil.post with a blocking ProgressDialog and treats code "1001" as success. Results
 * from the scanner activity, the popups, the fragments and the JSON callbacks all come back here
 * and move the shared Active object's status forward (4 to 6 to 7, or to 11). The on-screen panels
 * are then switched to match that status.
 */
package com.selrivan.qmdgbusiness.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.UserHolder;
import com.selrivan.qmdgbusiness.bean.Active;
import com.selrivan.qmdgbusiness.bean.Share;
import com.selrivan.qmdgbusiness.bean.Sign;
import com.selrivan.qmdgbusiness.custom.CustomSignListPopuwind;
import com.selrivan.qmdgbusiness.custom.CustomWuliaoListPopuwind;
import com.selrivan.qmdgbusiness.custom.FeedbackPopuwind;
import com.selrivan.qmdgbusiness.custom.RoundAngleImageview;
import com.selrivan.qmdgbusiness.ui.base.BaseFragmentActivity;
import com.selrivan.qmdgbusiness.ui.fragment.ActiveDetailFragment;
import com.selrivan.qmdgbusiness.ui.fragment.ActiveEvaluatelFragment;
import com.selrivan.qmdgbusiness.ui.fragment.ActiveSignlFragment;
import com.selrivan.qmdgbusiness.ui.fragment.AllTaskFragment;
import com.selrivan.qmdgbusiness.util.DateUtil;
import com.selrivan.qmdgbusiness.util.HttpUtil;
import com.selrivan.qmdgbusiness.util.LogUtil;
import com.selrivan.qmdgbusiness.util.StringUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Broadcast action that this activity's receiver listens for. It makes the red dot on the
     * sign-up tab visible again.
     */
    public static final String SIGN_RECEIVED_ACTION = "signfragment";
    private static final String TAG = LogUtil.makeLogTag(TaskDetailActivity.class);
    /**
     * Action panels inside the status area. loadData, onClick, the handler and the network
     * callbacks toggle their visibility so that the panel for the current task status is the one
     * on screen.
     */
    private LinearLayout ll_pull_select_meb, ll_saoma,ll_search_location,ll_employee_working, ll_pull_wuliao, ll_working_employee,
            ll_employee_working_pull, ll_select_meb, ll_state, ll_wuliao, ll_working, ll_submit_evaluate ,ll_working_finish,ll_complain;
    private ImageView iv_select_pull, iv_wuliao_pull, iv_employee_working_pull;
    private TextView tv_item, tv_selected_meb, tv_saoma,tv_evaluate, tv_confirm_meb, tv_saoma_meb, tv_work_time, tv_employee_num,
            tv_employee_working_num ,tv_keyword, tv_header_title;
    private TextView tv_state_title,tv_task_detail_title ,tv_company_name,tv_add_time,tv1_task_detail_sign_member,tv2_task_detail_sign_member,tv3_task_detail_sign_member,tv1_task_detail_price_member,tv2_task_detail_price_member;
    private EditText et_input_comment;
    private Button btn_header_back, btn_header_notification, btn_header_share,bt_detail, bt_sign, bt_evaluate,btn_submit;
    private RoundAngleImageview rai_task_item;
    private ActiveDetailFragment detailFragment;
    private ActiveSignlFragment signlFragment;
    private ActiveEvaluatelFragment evaluatelFragment;
    private CustomSignListPopuwind signListPopuwind;
    private CustomWuliaoListPopuwind wuliaoListPopuwind;
    /**
     * Sign entries the user picked in the sign-up fragment. They are re-read from
     * ActiveSignlFragment each time the pull-down is opened.
     */
    private List<Sign> chooseDatas = new ArrayList<Sign>();
    /**
     * Material list from the last materiallist response. It starts empty, so the material popup
     * does nothing until a response arrives.
     */
    private List<Sign> wuliaoDatas = new ArrayList<Sign>();
    private Context context;
    private FragmentManager fragmentManager;
    /**
     * The fragment showFragment made visible last. The instanceof checks in onClick and the
     * handler use it so that calls only reach the matching tab.
     */
    private Fragment currentFragment = null;
    /**
     * Task being shown. Tab clicks read its status, and updateWorkState and the handler change it
     * in place, so later clicks see the new status.
     */
    private Active mactive;
    private View v_sign_tips,v_evaluate_tips;
    /**
     * max_signCount starts at -1, which no list size can equal, so setData cannot finish the
     * material step until a scan result supplies the real count.
     */
    private int max_signCount = -1,
            aid,
            gid,
            uid,
            state = 0;
    /**
     * The share fields stay empty strings until requestShare succeeds. A share click before that
     * passes the empty values.
     */
    private String token,shareUrl = "", shareTitle = "", shareContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. fragmentManager and mactive must be set before initView, because
        // initView calls showFragment(0) and that bundles mactive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        context = this;
        fragmentManager = getSupportFragmentManager();
        // The launching Intent must carry a Serializable "active" extra. It also needs extras at
        // all, because getExtras() is dereferenced directly on the next line.
        mactive = (Active) getIntent().getSerializableExtra("active");
        state = getIntent().getExtras().getInt("state", 0);

        // Header buttons are looked up first, so initListener can attach listeners to them.
        initHead();
        initView();
        initListener();
        // loadData runs last because it writes into the views bound above and reads the logged-in
        // user's token.
        loadData();
    }

    @Override
    public void initHead() {
        // Binds the shared header bar and sets the title text.
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_notification = (Button) findViewById(R.id.btn_header_notification);
        btn_header_share = (Button) findViewById(R.id.btn_header_share);
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        tv_header_title.setText("任务");
    }

    @Override
    public void initView() {
        //动态注册
        registerMessageReceiver();

        ll_state = (LinearLayout) findViewById(R.id.ll_state);

        ll_pull_select_meb = (LinearLayout) findViewById(R.id.ll_pull_select_meb);
        ll_saoma = (LinearLayout) findViewById(R.id.ll_saoma);

        ll_pull_wuliao = (LinearLayout) findViewById(R.id.ll_pull_wuliao);

        ll_working = (LinearLayout) findViewById(R.id.ll_working);

        ll_select_meb = (LinearLayout) findViewById(R.id.ll_select_meb);
        tv_item = (TextView) findViewById(R.id.tv_item);
        tv_selected_meb = (TextView) findViewById(R.id.tv_selected_meb);
        // Both counters start at "0". The handler and setData replace them as picks and scans come
        // in.
        tv_selected_meb.setText("0");
        tv_confirm_meb = (TextView) findViewById(R.id.tv_confirm_meb);
        iv_select_pull = (ImageView) findViewById(R.id.iv_select_pull);

        ll_wuliao = (LinearLayout) findViewById(R.id.ll_wuliao);
        tv_saoma_meb = (TextView) findViewById(R.id.tv_saoma_meb);
        tv_saoma_meb.setText("0");
        tv_saoma = (TextView) findViewById(R.id.tv_saoma);
        iv_wuliao_pull = (ImageView) findViewById(R.id.iv_wuliao_pull);
        tv_keyword = (TextView) findViewById(R.id.tv_keyword);

        v_sign_tips = findViewById(R.id.v_sign_tips);
        // The "state" extra decides whether the sign-up tab starts with its tip dot. 0 hides it, 1
        // shows it, and any other value keeps the layout's default.
        if (state == 0) {
            v_sign_tips.setVisibility(View.GONE);
        } else if (state == 1) {
            v_sign_tips.setVisibility(View.VISIBLE);
        }

        v_evaluate_tips = findViewById(R.id.v_evaluate_tips);

        bt_detail = (Button) findViewById(R.id.bt_detail);
        // The details tab starts selected, matching the showFragment(0) call at the end of
        // initView.
        bt_detail.setSelected(true);
        bt_sign = (Button) findViewById(R.id.bt_sign);
        bt_evaluate = (Button) findViewById(R.id.bt_evaluate);
        ll_working_employee = (LinearLayout) findViewById(R.id.ll_working_employee);
        tv_employee_num = (TextView) findViewById(R.id.tv_employee_num);
        ll_employee_working = (LinearLayout) findViewById(R.id.ll_employee_working);
        ll_employee_working_pull = (LinearLayout) findViewById(R.id.ll_employee_working_pull);
        tv_employee_working_num = (TextView) findViewById(R.id.tv_employee_working_num);
        iv_employee_working_pull = (ImageView) findViewById(R.id.iv_employee_working_pull);
        ll_search_location = (LinearLayout) findViewById(R.id.ll_search_location);
        ll_working_finish = (LinearLayout) findViewById(R.id.ll_working_finish);
        
        rai_task_item = (RoundAngleImageview) findViewById(R.id.rai_task_item);
        tv_state_title = (TextView) findViewById(R.id.tv_state_title);
        tv_task_detail_title = (TextView) findViewById(R.id.tv_task_detail_title);
        tv_company_name = (TextView) findViewById(R.id.tv_company_name);
        tv_add_time = (TextView) findViewById(R.id.tv_add_time);
        tv1_task_detail_sign_member = (TextView) findViewById(R.id.tv1_task_detail_sign_member);
        tv2_task_detail_sign_member = (TextView) findViewById(R.id.tv2_task_detail_sign_member);
        tv3_task_detail_sign_member = (TextView) findViewById(R.id.tv3_task_detail_sign_member);
        tv1_task_detail_price_member = (TextView) findViewById(R.id.tv1_task_detail_price_member);
        tv2_task_detail_price_member = (TextView) findViewById(R.id.tv2_task_detail_price_member);
        
        ll_submit_evaluate = (LinearLayout) findViewById(R.id.ll_submit_evaluate);
        tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);

        ll_complain = (LinearLayout) findViewById(R.id.ll_complain);
        et_input_comment = (EditText) findViewById(R.id.et_input_comment);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        
        tv_work_time = (TextView) findViewById(R.id.tv_work_time);

        // Attaches the details fragment at once, so the container is never empty.
        showFragment(0);
    }

    @Override
    public void initListener() {
        // The activity is the single click listener. onClick tells the views apart by their id.
        btn_header_back.setOnClickListener(this);
        btn_header_notification.setOnClickListener(this);
        btn_header_share.setOnClickListener(this);
        iv_select_pull.setOnClickListener(this);

        iv_wuliao_pull.setOnClickListener(this);
        ll_select_meb.setOnClickListener(this);
        ll_pull_select_meb.setOnClickListener(this);
        ll_saoma.setOnClickListener(this);
        ll_pull_wuliao.setOnClickListener(this);
        ll_working_employee.setOnClickListener(this);
        tv_saoma.setOnClickListener(this);
        tv_confirm_meb.setOnClickListener(this);
        bt_detail.setOnClickListener(this);
        bt_sign.setOnClickListener(this);
        bt_evaluate.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        ll_submit_evaluate.setOnClickListener(this);
    }

    /**
     * Fills the header from mactive and configures the status panel. It also starts the requests
     * the current status needs: share info always, the material list for status 6, the employee
     * list for status 7.
     */
    @Override
    public void loadData() {
    	
    	  String keyword = mactive.getKeyword();
    	  // The raw keyword is passed through StringUtil.getKeyword. The result is shown only when
    	  // the task has no cover image.
    	  keyword = StringUtil.getKeyword(keyword);
          String cover = mactive.getCover();
          // gid starts as the task id. Every later request that sends "gid" uses this value unless
          // ComplainCallback replaces it.
          gid = mactive.getId();
          // Requires a logged-in user. The token is stored once and reused by every request made
          // from this screen.
          token = UserHolder.getInstance().getLoginUser().getToken();
          requestShare(mactive.getId());
          // add_time is an int timestamp. DateUtil turns it into text, and
          // StringUtil.getWorkStartTime trims that text before display.
          int addtime = mactive.getAdd_time();
          String addTime = DateUtil.timestampToString(addtime);
          addTime = StringUtil.getWorkStartTime(addTime);
          String companyName = mactive.getCompany();
          String count = String.valueOf(mactive.getQuota());
          int status = mactive.getStatus();
          String title = mactive.getTitle();
          float wage = mactive.getWage();
          
          // Picks the status panel from the task status. Any status other than 4, 6, 7, 8 and 11
          // leaves the layout's default visibilities. Only 6 and 7 trigger an extra request.
          switch (status) {
	        case 4:
	            ll_state.setBackgroundResource(R.drawable.task_state_recruiting_bg);
	            tv_state_title.setText(R.string.recruiting);
	            ll_complain.setVisibility(View.GONE);
	            break;
	        case 6:
	            ll_state.setBackgroundResource(R.drawable.task_state_receive_bg);
	            tv_state_title.setText(R.string.receive);
	            ll_wuliao.setVisibility(View.VISIBLE);
	            ll_select_meb.setVisibility(View.GONE);
	            ll_complain.setVisibility(View.GONE);
	            requestWuLiaoDatasList(token, gid);
	            break;
	        case 7:
	            ll_state.setBackgroundResource(R.drawable.task_state_working_bg);
	            tv_state_title.setText(R.string.working);
	            ll_wuliao.setVisibility(View.GONE);
	            ll_select_meb.setVisibility(View.GONE);
	            ll_complain.setVisibility(View.GONE);
	            ll_working.setVisibility(View.VISIBLE);
	            requestEmployeeList();
	            break;
	        case 8:
	            ll_state.setBackgroundResource(R.drawable.task_state_evaluate_bg);
	            tv_state_title.setText(R.string.evaluate);
	            ll_complain.setVisibility(View.GONE);
	            ll_wuliao.setVisibility(View.GONE);
	            ll_working.setVisibility(View.GONE);
	            ll_select_meb.setVisibility(View.GONE);
	            ll_working_employee.setVisibility(View.GONE);
	            ll_employee_working.setVisibility(View.GONE);
	            ll_working_finish.setVisibility(View.VISIBLE);
	            break;
	        // For status 11 the submit-evaluate row becomes a plain "completed" label. Its click
	        // listener is removed so that tapping it does nothing.
	        case 11:
	            ll_state.setBackgroundResource(R.drawable.task_state_finish_bg);
	            tv_state_title.setText(R.string.finish);
	            ll_complain.setVisibility(View.GONE);
	            ll_wuliao.setVisibility(View.GONE);
	            ll_working.setVisibility(View.GONE);
	            ll_select_meb.setVisibility(View.GONE);
	            ll_working_employee.setVisibility(View.GONE);
	            ll_employee_working.setVisibility(View.GONE);
	            ll_working_finish.setVisibility(View.GONE);
	            ll_submit_evaluate.setVisibility(View.VISIBLE);
	            tv_evaluate.setText("此任务已完成");
	            ll_submit_evaluate.setOnClickListener(null);
	            break;
           }
          
          // A null sign count is shown as "0" rather than the text "null".
          String signMember = null;
          if(mactive.getSign() != null){
           signMember = String.valueOf(mactive.getSign());
        }else{
        	signMember = "0";
		}
          
          // With no cover (null or empty), a bundled placeholder image and the keyword are shown.
          // Otherwise the image is loaded from the cover path and the keyword text is left unset.
          if (cover == null || cover.equals("")) {
        	  rai_task_item.setImageResource(R.drawable.task_item_img);
        	  tv_keyword.setText(keyword);
          } else {
        	  String url = "http://files.example" + cover + "!";
              ImageLoader.getInstance().displayImage(url, rai_task_item);
          }
          tv_add_time.setText("发布时间：" + addTime);
          tv_company_name.setText(companyName);
          tv2_task_detail_sign_member.setText(signMember);
          tv_task_detail_title.setText(title);
          // The wage is a float, so it is shown with its decimal part. For example, 80 becomes
          // "￥80.0".
          tv2_task_detail_price_member.setText("￥"+String.valueOf(wage));
          tv1_task_detail_price_member.setText("/人");
    }

    @Override
    public void onClick(View v) {
        // Dispatches every listened view by id. Tab buttons update the selected state and the
        // panel visibility and switch the fragment. The other cases delegate to popups,
        // activities, fragments or requests.
        switch (v.getId()) {
            case R.id.ll_pull_wuliao:
            	// The material popup opens only when the last material list is non-empty. It
            	// receives the handler so it can post messages back here.
            	if(wuliaoDatas.size()>0){
            		ll_wuliao.setSelected(true);
            		wuliaoListPopuwind = new CustomWuliaoListPopuwind(context,
                    		ll_pull_wuliao, handler, wuliaoDatas);
                	wuliaoListPopuwind.showWindow(v, context);
            	}
                break;
            case R.id.ll_saoma:
            case R.id.tv_saoma:
                // Starts the scanner with request code 0. onActivityResult handles the result
                // under that code, and the "name" extra identifies this caller to the scanner.
                Intent intent = new Intent(context, CaptureActivity.class);
                intent.putExtra("name", "TaskDetailActivity");
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_submit:
		    // The complaint text is trimmed before the 10-character check. For example, "  abc  "
		    // counts as 3 characters and is rejected without any request.
		    String content = et_input_comment.getText().toString().trim();
                		if(content.length()<10){
                			Toast.makeText(this, "内容不能少于10个字符", Toast.LENGTH_SHORT).show();
                			return;
                		}
                		
                		requestComplain(content); 
               
	           break;
            // The details tab hides the submit and complain rows first, then re-applies the panel
            // for status 11, 4 or 6. For any other status, only the hiding is done.
            case R.id.bt_detail:
                showFragment(0);
                bt_detail.setSelected(true);
                bt_sign.setSelected(false);
                bt_evaluate.setSelected(false);
                ll_submit_evaluate.setVisibility(View.GONE);
                ll_complain.setVisibility(View.GONE);
                if(11 == mactive.getStatus()){
                	ll_wuliao.setVisibility(View.GONE);
                    ll_working.setVisibility(View.GONE);
                    ll_select_meb.setVisibility(View.GONE);
                    ll_working_employee.setVisibility(View.GONE);
                    ll_employee_working.setVisibility(View.GONE);
                    ll_working_finish.setVisibility(View.GONE);
                    ll_submit_evaluate.setVisibility(View.VISIBLE);
                    tv_evaluate.setText("此任务已完成");
                    ll_submit_evaluate.setOnClickListener(null);
                }else{
                	if(mactive.getStatus()==4){
                    	ll_select_meb.setVisibility(View.VISIBLE);
                    	ll_wuliao.setVisibility(View.GONE);
                    	ll_submit_evaluate.setVisibility(View.GONE);
                    }else if(mactive.getStatus()==6){
                    	ll_select_meb.setVisibility(View.GONE);
                    	ll_wuliao.setVisibility(View.VISIBLE);
                    	ll_submit_evaluate.setVisibility(View.GONE);
                    }else{
                    	if(11 == mactive.getStatus()){
                    		ll_wuliao.setVisibility(View.GONE);
                            ll_working.setVisibility(View.GONE);
                            ll_select_meb.setVisibility(View.GONE);
                            ll_working_employee.setVisibility(View.GONE);
                            ll_employee_working.setVisibility(View.GONE);
                            ll_working_finish.setVisibility(View.GONE);
                            ll_submit_evaluate.setVisibility(View.VISIBLE);
                            tv_evaluate.setText("此任务已完成");
                            ll_submit_evaluate.setOnClickListener(null);
                        }
                    }
                    
                }
               
                break;
            case R.id.bt_sign:
                // Opening the sign-up tab clears its tip dot. A later SIGN_RECEIVED_ACTION
                // broadcast turns the dot on again.
                v_sign_tips.setVisibility(View.GONE);
                bt_detail.setSelected(false);
                bt_sign.setSelected(true);
                bt_evaluate.setSelected(false);
                ll_complain.setVisibility(View.GONE);
                showFragment(1);
                
                if(mactive.getStatus()==4){
                	ll_select_meb.setVisibility(View.VISIBLE);
                	ll_wuliao.setVisibility(View.GONE);
                	ll_submit_evaluate.setVisibility(View.GONE);
                }else if(mactive.getStatus()==6){
                	ll_select_meb.setVisibility(View.GONE);
                	ll_wuliao.setVisibility(View.VISIBLE);
                	ll_submit_evaluate.setVisibility(View.GONE);
                }else{
                	if(11 == mactive.getStatus()){
                		ll_wuliao.setVisibility(View.GONE);
                        ll_working.setVisibility(View.GONE);
                        ll_select_meb.setVisibility(View.GONE);
                        ll_working_employee.setVisibility(View.GONE);
                        ll_employee_working.setVisibility(View.GONE);
                        ll_working_finish.setVisibility(View.GONE);
                        ll_submit_evaluate.setVisibility(View.VISIBLE);
                        tv_evaluate.setText("此任务已完成");
                        ll_submit_evaluate.setOnClickListener(null);
                    }
                }
                
                break;
	            case R.id.bt_evaluate:
	            	  // Status 8 shows the submit-evaluate row. Status 11 shows it as the
	            	  // "completed" label with its listener removed. Any other status leaves the
	            	  // panels as they were before switching to the evaluation tab.
	            	  if(8 == mactive.getStatus()){
	            	  	ll_select_meb.setVisibility(View.GONE);
	            	  	ll_wuliao.setVisibility(View.GONE);
	            	  	ll_working_finish.setVisibility(View.GONE);
	            	  	ll_submit_evaluate.setVisibility(View.VISIBLE);
	            	  }else if(11 == mactive.getStatus()){
	            		  ll_wuliao.setVisibility(View.GONE);
	                      ll_working.setVisibility(View.GONE);
	                      ll_select_meb.setVisibility(View.GONE);
	                      ll_working_employee.setVisibility(View.GONE);
	                      ll_employee_working.setVisibility(View.GONE);
	                      ll_working_finish.setVisibility(View.GONE);
	                      ll_submit_evaluate.setVisibility(View.VISIBLE);
	                      tv_evaluate.setText("此任务已完成");
	                      ll_submit_evaluate.setOnClickListener(null);
	            	  }
	            	  ll_complain.setVisibility(View.GONE);
	            	  bt_detail.setSelected(false);
	            	  bt_sign.setSelected(false);
	            	  bt_evaluate.setSelected(true);
	            	  showFragment(2);
            	  break;
            case R.id.ll_pull_select_meb:
                // The selection list is only available while the sign-up tab is showing. The popup
                // opens only if at least one entry has been picked.
                if (currentFragment instanceof ActiveSignlFragment) {
                    chooseDatas = ((ActiveSignlFragment) currentFragment).getChooseSignData();
                    if (chooseDatas.size() > 0) {
                        ll_pull_select_meb.setSelected(true);
                        signListPopuwind = new CustomSignListPopuwind(context, ll_pull_select_meb, handler, chooseDatas);
                        signListPopuwind.showWindow(v, context);
                    }

                }
                break;
            case R.id.tv_confirm_meb:
                // Confirmation is handled by the sign-up fragment, which gets the handler to
                // report back. The handler's ActiveSignlFragment.SUCCESS case moves the task to
                // status 6.
                if (currentFragment instanceof ActiveSignlFragment) {
                    ((ActiveSignlFragment) currentFragment).confirmSelectedMeb(handler);
                }
                break;
            case R.id.ll_working_employee:
                // Passes the current gid to the employee list screen.
                Intent intent1 = new Intent(context, ActivityEmployeeList.class);
                intent1.putExtra("gid", gid);
                startActivity(intent1);
                break;
            case R.id.ll_submit_evaluate:
                // Submission goes through the evaluation fragment, and only while that tab is
                // current.
                if (currentFragment instanceof ActiveEvaluatelFragment) {
                    ((ActiveEvaluatelFragment) currentFragment).submitEvaluate(handler);
                }
                break;
            case R.id.btn_header_back:
            	// The refresh broadcast is sent before onBackPressed, while this activity still
            	// has a live context to send from.
            	Intent msgIntent = new Intent(AllTaskFragment.REFRESH_ACTION);
            	this.sendBroadcast(msgIntent);
                onBackPressed();
                break;
            case R.id.btn_header_share:
            	// The launcher icon is decoded again on every share click and used as the share
            	// thumbnail.
            	Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

            	 showSharePopWindow(btn_header_share,shareUrl,shareTitle,shareContent,thumb);
                break;
            case R.id.btn_header_notification:
            	// Resets the bell to its "no message" image. SignMessageReceiver switches it back
            	// when a new message broadcast arrives.
            	btn_header_notification.setBackgroundResource(R.drawable.no_msg_img);
                Intent intent2 = new Intent(TaskDetailActivity.this,MessageCenterActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * @param index 0:详情展示, 1:报名名单, 2:评价
     */
    private void showFragment(int index) {
        // Hides all existing tabs, then either adds the requested fragment (on its first use) or
        // shows it, so only one tab is visible. An index outside 0 to 2 hides everything and
        // leaves currentFragment unchanged.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        Bundle bundle = new Bundle();
        bundle.putSerializable("active", mactive);
        switch (index) {

            case 0:
                if (detailFragment == null) {
                    detailFragment = new ActiveDetailFragment();
                    transaction.add(R.id.fl_fragment_container, detailFragment);
                    // setArguments runs after add() but before commit(). The transaction applies
                    // only at commit, so the fragment has its arguments before it is attached.
                    detailFragment.setArguments(bundle);
                } else {
                    transaction.show(detailFragment);
                }
                currentFragment = detailFragment;
                break;
            case 1:
                if (signlFragment == null) {
                    signlFragment = new ActiveSignlFragment();
                    transaction.add(R.id.fl_fragment_container, signlFragment);
                    signlFragment.setArguments(bundle);
                } else {
                    transaction.show(signlFragment);
                }
                currentFragment = signlFragment;
                break;
            case 2:
                if (evaluatelFragment == null) {
                    evaluatelFragment = new ActiveEvaluatelFragment();
                    transaction.add(R.id.fl_fragment_container, evaluatelFragment);
                    evaluatelFragment.setArguments(bundle);
                   
                } else {
                    transaction.show(evaluatelFragment);
                   
                }
                currentFragment = evaluatelFragment;
                break;
        }
        // commit() is asynchronous. currentFragment is already updated even though the visible
        // switch happens slightly later.
        transaction.commit();
    }

    /**
     * 隐藏所有fragment
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments that have been created are hidden. Tabs never opened are still null and
        // are skipped.
        if (detailFragment != null) {
            transaction.hide(detailFragment);
        }
        if (signlFragment != null) {
            transaction.hide(signlFragment);
        }
        if (evaluatelFragment != null) {
            transaction.hide(evaluatelFragment);
        }
    }

    /**
     * 修改ActiveEvaluatelFragment里的评价员工adapter
     *
     * @param uids
     */
    public void updateEvaluateEmployeeState(ArrayList<Integer> uids) {
        // Updates are dropped if the evaluation tab is not the one showing.
        if (currentFragment instanceof ActiveEvaluatelFragment) {
            ((ActiveEvaluatelFragment) currentFragment).updateChooseUid(uids);
        }
    }
    
    /**
     * Stores the employee and task ids that requestComplain will send, then shows either the
     * complaint form (when chosen) or the submit-evaluate row. Both branches hide the other status
     * panels.
     */
    public void ComplainCallback(int uid, int gid, boolean isChoosed){
    	this.uid = uid;
    	this.gid = gid;
    	if(isChoosed){
    		ll_wuliao.setVisibility(View.GONE);
            ll_working.setVisibility(View.GONE);
            ll_select_meb.setVisibility(View.GONE);
            ll_working_employee.setVisibility(View.GONE);
            ll_employee_working.setVisibility(View.GONE);
            ll_working_finish.setVisibility(View.GONE);
            ll_submit_evaluate.setVisibility(View.GONE);
            ll_complain.setVisibility(View.VISIBLE);
    	}else{
    		ll_wuliao.setVisibility(View.GONE);
            ll_working.setVisibility(View.GONE);
            ll_select_meb.setVisibility(View.GONE);
            ll_working_employee.setVisibility(View.GONE);
            ll_employee_working.setVisibility(View.GONE);
            ll_working_finish.setVisibility(View.GONE);
            ll_complain.setVisibility(View.GONE);
            ll_submit_evaluate.setVisibility(View.VISIBLE);
    	}
    	
    }
    
    /**
     * Fetches share data for the task so the share button has a URL, title and content. The
     * request sends the task id with fixed client and type values.
     */
    private void requestShare(int gid) {
        // The dialog is shown before the request and dismissed in every callback path. On success,
        // the finally block dismisses it again after any earlier dismiss.
        final ProgressDialog pDialog = ProgressDialog.show(this, null, "正在请求中...");
        RequestParams params = new RequestParams();
        params.put("id", gid);
        params.put("client", 2);
        params.put("type", 1);
        HttpUtil.post("https://api.example/sms/share", params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");

                    // Code "1001" is success. Codes beginning with "2" are handed to the base
                    // class's error(). Any other code shows the server's msg.
                    if (code.equals("1001")) {
                        JSONObject data = response.getJSONObject("data");
                        Gson gson = new Gson();
                        // The "data" object is mapped onto Share by field names through Gson.
                        Share share = gson.fromJson(data.toString(),
                                new TypeToken<Share>() {
                                }.getType());
                        shareUrl = share.getUrl();
                        shareTitle = share.getTitle();
                        shareContent = share.getContent();
                        pDialog.dismiss();
                    } else if (code.startsWith("2")) {
                        error();
                    } else {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "未知错误，请重新登录!", Toast.LENGTH_LONG).show();
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    pDialog.dismiss();
                }
            }
        });
    }
    
    /**
     * Sends the complaint text together with the uid and gid stored by ComplainCallback and the
     * login token.
     */
    private void requestComplain(String content) {
        final ProgressDialog pDialog = ProgressDialog.show(this, null, "正在请求中...");
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("gid", gid);
        params.put("uid", uid);
        params.put("content", content);
        HttpUtil.post("https://api.example/feedback/complaint", params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");

                    // On success, the complaint form is swapped back for the submit-evaluate row
                    // and the server's message is shown.
                    if (code.equals("1001")) {
                    	ll_complain.setVisibility(View.GONE);
	                    ll_submit_evaluate.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
                                .show();
                    } else if (code.startsWith("2")) {
                        error();
                    } else {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "未知错误，请重新登录!", Toast.LENGTH_LONG).show();
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * 设置已选择簽到工人人数
     *
     * @param num
     */
    public void setSelectSignMeb(int num) {
        tv_selected_meb.setText(String.valueOf(num));
    }
    
    /**
     * Loads the scanned material entries for the task. The parsed list goes to setData, which may
     * complete the material step.
     */
    private void requestWuLiaoDatasList(String token, int gid) {
        final ProgressDialog pDialog = ProgressDialog.show(this, null, "正在请求中...");
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("gid", gid);
        HttpUtil.post("https://api.example/active/materiallist", params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");

                    if (code.equals("1001")) {
                        JSONArray data = response.getJSONArray("data");

                        // Date fields in the entries are parsed with the "yyyy-MM-dd HH:mm:ss"
                        // pattern. A date in any other format makes Gson throw while parsing.
                        Gson gson = new GsonBuilder()
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .create();
                        List<Sign> signs = gson.fromJson(data.toString(),
                                new TypeToken<List<Sign>>() {
                                }.getType());

                        setData(signs);
                    } else if (code.startsWith("2")) {
                        error();
                    } else {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "未知错误，请重新登录!", Toast.LENGTH_LONG).show();
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    pDialog.dismiss();
                }
            }
        });
    }
  //领取完毕请求网络
    private void receiveOver() {
        final ProgressDialog pDialog = ProgressDialog.show(this, null, "正在请求中...");
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("gid", gid);
        HttpUtil.post("https://api.example/active/materialover", params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");

                    if (code.equals("1001")) {
                    	updateWorkState();
                    } else {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "未知错误，请重新登录!", Toast.LENGTH_LONG).show();
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    pDialog.dismiss();
                }
            }
        });
    }
    
    /**
     * 更新活动状态
     */
    private void updateWorkState(){
        // Sets status 7 locally only. Tab clicks now treat the task as working, but no employee
        // list request is made here.
        mactive.setStatus(7);
    	ll_wuliao.setVisibility(View.GONE);
        ll_select_meb.setVisibility(View.GONE);
        ll_working.setVisibility(View.VISIBLE);
    	
        ll_state.setBackgroundResource(R.drawable.task_state_working_bg);
        tv_state_title.setText(R.string.working);
    }
    
    /**
     * Handles the scanner's result for request code 0. RESULT_OK carries "max_signCount" and
     * reloads the material list. Result code 2 ends material collection directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // RESULT_OK requires data with a "max_signCount" extra. That value is later
                    // compared with the material list size in setData.
                    max_signCount = data.getExtras().getInt("max_signCount");
                    requestWuLiaoDatasList(token, gid);
                }else if(resultCode == 2){
                	 receiveOver();
                }
                break;
        }
    }

    /**
     * 物料列表
     *
     * @param wuliaoDatas
     */
    private void setData(List<Sign> wuliaoDatas) {
        // Replaces the stored list, shows its size, and relabels the scan button to continue
        // scanning. When the size reaches max_signCount, the task moves to working. For example,
        // max_signCount 5 and 5 entries calls updateWorkState, while 4 entries does not.
        this.wuliaoDatas = wuliaoDatas;
        tv_saoma_meb.setText(String.valueOf(wuliaoDatas.size()));
        tv_saoma.setText("继续扫码");
        if (max_signCount == wuliaoDatas.size()) {
           updateWorkState();
        }
    }
    //员工列表请求网络
    private void requestEmployeeList() {
        // Counts the task's assigned employees across the five status groups in the response. It
        // then shows the working-employee row with that total.
        final ProgressDialog pDialog = ProgressDialog.show(context, null, "正在请求中...");
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("gid", gid);
        HttpUtil.post("https://api.example/active/assignlist", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                Toast.makeText(context.getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                Toast.makeText(context.getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    if (code.equals("1001")) {
                        JSONObject data = response.getJSONObject("data");
                        JSONArray noarrive_list = data.getJSONArray("noarrive");
                        JSONArray applywork_list = data.getJSONArray("applywork");
                        JSONArray working_list = data.getJSONArray("working");
                        JSONArray applyover_list = data.getJSONArray("applyover");
                        JSONArray paying_list = data.getJSONArray("paying");
                        // The total is the sum of the five arrays' lengths. For example, 2 + 1 + 3
                        // + 0 + 1 gives 7. A missing key throws JSONException and shows the
                        // generic error toast.
                        int totalNum = noarrive_list.length() + applywork_list.length() + working_list.length() + applyover_list.length() + paying_list.length();
                        setEmployState(totalNum);
                        pDialog.dismiss();
                        //更新工作状态
                        if(totalNum > 0){
	                        // A non-zero total posts message 4 with no delay. The handler runs it
	                        // after this callback returns and shows the working-employee row.
	                        handler.sendEmptyMessageDelayed(4, 0);
                        }
                    } else {
                        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        pDialog.dismiss();
                    }

                } catch (JSONException e) {
                    Toast.makeText(context.getApplicationContext(), "未知错误，请求失败!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * 隐藏物料和选择工人选项，显示工作中员工人数
     *
     * @param num
     */
    private void setEmployState(int num) {
        // Hides the material, selection and working panels and shows the employee count row with
        // the given number.
        ll_wuliao.setVisibility(View.GONE);
        ll_select_meb.setVisibility(View.GONE);
        ll_working.setVisibility(View.GONE);
        ll_working_employee.setVisibility(View.VISIBLE);
        tv_employee_num.setText(String.valueOf(num));
    }
    /**
     * Replaces the sign-up count shown in the header.
     */
    public void setSignNum(int num){
    	tv2_task_detail_sign_member.setText(String.valueOf(num));
    }
    /**
     * An inner class, so it can reach this activity's views. It handles only the two actions
     * registered in registerMessageReceiver.
     */
    public class SignMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A sign-up broadcast turns on the sign-up tab dot. A message broadcast swaps the bell
            // to its "new message" image.
            if(SIGN_RECEIVED_ACTION.equals(intent.getAction())) {
                v_sign_tips.setVisibility(View.VISIBLE);
            //通知
            }else if(MainActivity.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())){
            	btn_header_notification.setBackgroundResource(R.drawable.new_msg_img);
            }
        }
    }
    /**
     * 动态注册广播
     */
    public void registerMessageReceiver() {
        // A new receiver is created for each registration and kept in signMessageReceiver, so
        // onDestroy unregisters the same instance.
        signMessageReceiver = new SignMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SIGN_RECEIVED_ACTION);
        filter.addAction(MainActivity.MESSAGE_RECEIVED_ACTION);
        registerReceiver(signMessageReceiver, filter);
    }
    
    private SignMessageReceiver signMessageReceiver;
    
    @Override
    protected void onDestroy() {
    	// Unregistering before super.onDestroy() stops the receiver from touching views after the
    	// activity is gone.
    	unregisterReceiver(signMessageReceiver);
    	super.onDestroy();
    }
  //处理签到名单、物料列表等发来的消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what selects the action. 1 and -1 update the picked count from arg1. 2 ends
            // material collection. SUCCESS and 11 move the task's status. 4 shows the
            // working-employee row.
            switch (msg.what) {
                case 1://签到名单中选择已经签到
                    tv_selected_meb.setText(String.valueOf(msg.arg1));
                    // Case 1 expects the picked Sign under "sign" in the message data. It is
                    // forwarded only while the sign-up tab is current.
                    Sign sign = (Sign) msg.getData().get("sign");

                    if (currentFragment instanceof ActiveSignlFragment) {
                        ((ActiveSignlFragment) currentFragment).updateAdapter(sign);
                    }
                    break;
                case -1://全部取消，签到界面数量清0
                    // Case -1 shows arg1 as the new count and has the sign-up fragment clear its
                    // picks.
                    tv_selected_meb.setText(String.valueOf(msg.arg1));
                    if (currentFragment instanceof ActiveSignlFragment) {
                        ((ActiveSignlFragment) currentFragment).allDeleteUpdateAdapter();
                    }

                    break;
                case 2:
                	receiveOver();
                	break;
                case ActiveSignlFragment.SUCCESS:
                	// A successful confirmation shows arg1 in a feedback popup anchored to the
                	// confirm button. It then moves the task to status 6 and shows the material
                	// panel.
                	FeedbackPopuwind feedbackPopuwind = new FeedbackPopuwind(context, 0);
                	feedbackPopuwind.showNotificationPopWindow(tv_confirm_meb, msg.arg1);
                	mactive.setStatus(6);
                	ll_state.setBackgroundResource(R.drawable.task_state_receive_bg);
                	tv_state_title.setText(R.string.receive);
                	ll_select_meb.setVisibility(View.GONE);
                	ll_wuliao.setVisibility(View.VISIBLE);
                    break;
                case 4://显示工作中员工界面
                	ll_wuliao.setVisibility(View.GONE);
                	ll_select_meb.setVisibility(View.GONE);
                	ll_working.setVisibility(View.GONE);
                	ll_working_employee.setVisibility(View.VISIBLE);
                	break;
                case 11://显示已完成界面
                    // Moves the task to status 11. The submit-evaluate row becomes a "completed"
                    // label with its click listener removed, as in loadData.
                    mactive.setStatus(11);
                	ll_state.setBackgroundResource(R.drawable.task_state_finish_bg);
                    tv_state_title.setText(R.string.finish);
                    ll_wuliao.setVisibility(View.GONE);
                    ll_working.setVisibility(View.GONE);
                    ll_select_meb.setVisibility(View.GONE);
                    ll_working_employee.setVisibility(View.GONE);
                    ll_employee_working.setVisibility(View.GONE);
                	ll_working_finish.setVisibility(View.GONE);
	            	ll_submit_evaluate.setVisibility(View.VISIBLE);
	            	tv_evaluate.setText("此任务已完成");
	            	ll_submit_evaluate.setOnClickListener(null);
                	break;
            }
        }

    };


}
