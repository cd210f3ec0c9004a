/*
 * Shows the merchant's account screen: a balance handed in by the caller, and a paged,
 * pull-to-refresh list of transaction records fetched from the server. onCreate binds the views,
 * wires the listeners and then loads the data. Pulling down resets to the first page, and reaching
 * the last item asks for the next one; both go through requestAccountData. The page and count_page
 * fields carry paging state between those calls and the asynchronous response handler. That
 * handler either replaces or extends the shared datas list before setData redraws it.
 */
package com.selrivan.qmdgbusiness.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.UserHolder;
import com.selrivan.qmdgbusiness.adapter.AccountAdapter;
import com.selrivan.qmdgbusiness.bean.MAccount;
import com.selrivan.qmdgbusiness.custom.FeedbackPopuwind;
import com.selrivan.qmdgbusiness.ui.base.BaseActivity;
import com.selrivan.qmdgbusiness.util.HttpUtil;
import com.selrivan.qmdgbusiness.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的账户详情
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener , PullToRefreshBase.OnLastItemVisibleListener {
	
	private static final String TAG = LogUtil.makeLogTag(MyAccountActivity.class);
	
	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_publish;
	
	private TextView tv_withdraw_cash;	//提现
	private TextView tv_faq;			//常见问题
	private TextView tv_num;			//笔数
	private TextView tv_money;			//金额
	
	private PullToRefreshListView my_account_listview;
	
	/**
	 * Every loaded page is collected here. setData hands this list to the adapter once and
	 * afterwards only notifies it, so the list is cleared and appended to rather than replaced.
	 */
	private ArrayList<MAccount> datas = new ArrayList<MAccount>();
	private AccountAdapter accountAdapter;
	
	private Context context;
	
	/**
	 * The 1-based page number sent with the next request, advanced before a load-more and stepped
	 * back if that request fails.
	 */
	private  int page = 1;
	/**
	 * The total page count from the last successful response. It is 0 until one arrives, so a
	 * last-item event before then only shows the last-page toast.
	 */
	private int count_page = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		context = this;
		initHead();
		initView();
		initListener();
		loadData();
	}
	
	@Override
	public void initHead() {
		btn_header_back = (Button)findViewById(R.id.btn_header_back);
		btn_header_title = (Button)findViewById(R.id.btn_header_title);
		btn_header_publish = (Button)findViewById(R.id.btn_header_publish);
		btn_header_title.setText("我的账户");
		btn_header_publish.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		tv_withdraw_cash = (TextView)findViewById(R.id.tv_withdraw_cash);
		tv_faq = (TextView)findViewById(R.id.tv_faq);
		tv_num = (TextView)findViewById(R.id.tv_num);
		tv_money = (TextView)findViewById(R.id.tv_money);
		
		my_account_listview = (PullToRefreshListView)findViewById(R.id.lv_my_account);
	}
	
	@Override
	public void initListener() {
		
		tv_withdraw_cash.setOnClickListener(this);
		tv_faq.setOnClickListener(this);
		btn_header_back.setOnClickListener(this);
		my_account_listview.setOnLastItemVisibleListener(this);
		my_account_listview.setOnRefreshListener(this);
		
	}

	@Override
	public void loadData() {
		// The balance comes from the launching Intent as a string and is shown without formatting
		// or any server lookup.
		String money = getIntent().getStringExtra("money");
		tv_money.setText(money);
		requestAccountData();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_withdraw_cash:	//提现
			// Opens a popup anchored to the withdraw text instead of starting a withdrawal screen.
			FeedbackPopuwind feedbackPopuwind = new FeedbackPopuwind(context, 3);
			feedbackPopuwind.showNotificationPopWindow(tv_withdraw_cash, 0);
			break;
		case R.id.tv_faq:	//常见问题
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("title", "常见问题");
			intent.putExtra("url", "http://wap.service.example/faq/b_finance");
			startActivity(intent);
			break;
		case R.id.btn_header_back:
			onBackPressed();
			break;
		}
		
	}

	@Override
	public void onLastItemVisible() {
		// Example: with page_count 3, the first two last-item events request pages 2 and 3, and
		// the third finds 3 >= 3 and only shows the toast.
		if(page>=count_page){
			Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
		}else{
			page++;
			requestAccountData();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Pull-down restarts at page 1, so the success handler clears datas before adding the
		// fresh first page.
		page = 1;
		requestAccountData();
	}
	
	/**
	 * 获取账户交易记录
	 */
	private void requestAccountData() {
		// A progress dialog covers each request, and both failure callbacks and the success
		// handler's finally dismiss it.
		pDialog = ProgressDialog.show(this, null, "正在请求中...");
		RequestParams params = new RequestParams();  
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("page", page);
		HttpUtil.post("https://api.service.example/admin/finance", params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				
				pDialog.dismiss();
				my_account_listview.onRefreshComplete();
				// Page was advanced before the request, so a failure steps it back; page 1 is
				// never decremented. Example: a failed page 2 leaves page at 1, and the next
				// last-item event asks for page 2 again.
				if (page > 1) page--;
				Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				
				pDialog.dismiss();
				my_account_listview.onRefreshComplete();
				if (page > 1) page--;
				Toast.makeText(getApplicationContext(), "服务器请求失败，请稍候重试!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
				try {
					Log.e(TAG,response.toString());
					// getString throws if code or msg is absent, sending the response to the catch
					// block's generic error toast.
					String code = response.getString("code");
					String msg = response.getString("msg");
					// "1001" is success; codes starting with "2" go to the inherited error(); any
					// other code shows the server's msg.
					if (code.equals("1001")) {
						JSONObject data = response.getJSONObject("data");
						JSONArray jsonArray = data.getJSONArray("list");
						JSONObject pages = data.getJSONObject("page");
						// Refreshed on each success, so the next onLastItemVisible compares
						// against the latest total.
						count_page = pages.getInt("page_count");
						Gson gson = new Gson();
						ArrayList<MAccount> accounts = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<MAccount>>(){}.getType());
						// The first page replaces earlier records, and later pages append, so the
						// list grows by one page per successful load-more.
						if(page == 1)
						{
							datas.clear();
						}
						datas.addAll(accounts);
						setData(datas);
						my_account_listview.onRefreshComplete();

					}else if(code.startsWith("2")){
						
						MyAccountActivity.this.error();
						my_account_listview.onRefreshComplete();
					}else{
						
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						my_account_listview.onRefreshComplete();
					}
				} catch (Exception e) {
					my_account_listview.onRefreshComplete();
					Toast.makeText(getApplicationContext(), "未知错误，请重试!", Toast.LENGTH_SHORT).show();
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}finally{
					
					pDialog.dismiss();
				}
			}
		});
	}
	
	private void setData(ArrayList<MAccount> mAccounts){
		// Shows how many records are loaded so far, not a server total. After pages 1 and 2 it is
		// the sum of both list lengths.
		tv_num.setText(String.valueOf(mAccounts.size()));
		// The adapter is created and attached on the first successful load only; later calls just
		// notify it that datas changed.
		if(accountAdapter==null){
			accountAdapter = new AccountAdapter(this, mAccounts);
			my_account_listview.setAdapter(accountAdapter);
		}else{
			
			accountAdapter.notifyDataSetChanged();
		}
	}	
	
}
