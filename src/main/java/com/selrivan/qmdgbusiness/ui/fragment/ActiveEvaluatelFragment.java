/*
 * Lists the employees of one activity for rating. On creation it reads the "active" argument, then
 * posts the activity id and login token to the cmtlist endpoint. The parsed Employee list goes to
 * a TobeEvaluatedAdapter, which is also given this fragment. The rating bar stores the chosen
 * score, and updateChooseUid replaces the id list. The public submitEvaluate joins those ids,
 * posts them with the activity id and score to the comment endpoint, and on success sends what =
 * 11 to the caller's Handler.
 */
package com.selrivan.qmdgbusiness.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.UserHolder;
import com.selrivan.qmdgbusiness.adapter.TobeEvaluatedAdapter;
import com.selrivan.qmdgbusiness.bean.Active;
import com.selrivan.qmdgbusiness.bean.Employee;
import com.selrivan.qmdgbusiness.custom.CustomListView;
import com.selrivan.qmdgbusiness.custom.RatingBarView;
import com.selrivan.qmdgbusiness.ui.WebViewActivity;
import com.selrivan.qmdgbusiness.ui.base.BaseFragment;
import com.selrivan.qmdgbusiness.util.HttpUtil;
import com.selrivan.qmdgbusiness.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveEvaluatelFragment extends BaseFragment {

	private static final String TAG = LogUtil.makeLogTag(ActiveEvaluatelFragment.class);

	/**
	 * Holds this fragment so setData can pass it to the adapter constructor from inside the
	 * response callback.
	 */
	private Fragment currentFragment;
	/**
	 * Host activity captured in onActivityCreated; submitEvaluate shows its progress dialog on it.
	 */
	private Context context;
	private int gid;
	private Active active;
	private TextView tv_look_detail;
	private RatingBarView custom_ratingbar;
	private CustomListView lv_employee_evaluate_list;

	private TobeEvaluatedAdapter adapter;

	/**
	 * Last score from the rating bar; 0 means nothing has been rated yet and blocks submission.
	 */
	private int score=0;
	/**
	 * Ids joined into the uids parameter; starts empty and is replaced as a whole by
	 * updateChooseUid.
	 */
	private ArrayList<Integer> uids=new ArrayList<Integer>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_active_evaluate, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		currentFragment = this;
		// Precondition: the arguments must hold a Serializable Active under "active"; its id is
		// read at once into gid.
		active = (Active) getArguments().getSerializable("active");
		gid=active.getId();
		initView();
		initListener();
		loadData();
	}

	@Override
	public void initView() {
		tv_look_detail = (TextView) getActivity().findViewById(R.id.tv_look_detail);
		custom_ratingbar = (RatingBarView) getActivity().findViewById(R.id.custom_ratingbar);
		lv_employee_evaluate_list = (CustomListView) getActivity().findViewById(R.id.lv_employee_evaluate_list);
	}

	@Override
	public void loadData() {
		requestEmployeeList();
	}

	@Override
	public void initListener() {

		tv_look_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),WebViewActivity.class);
				intent.putExtra("title", "查看详情");
				intent.putExtra("url", "http://wap.business.example/faq/b_commend");
				startActivity(intent);

			}
		});
		
		custom_ratingbar.setOnRatingListener(new RatingBarView.OnRatingListener() {
			@Override
			public void onRating(Object bindObject, int ratingScore) {
				// Only stores the score; nothing is sent until submitEvaluate runs.
				score=ratingScore;
			}
		});
	}

	/**
	 * 请求员工列表数据
	 * */
	private void requestEmployeeList() {
		// Shown before the post so the callbacks can dismiss it.
		pDialog = ProgressDialog.show(getActivity(), null, "正在请求中...");

		RequestParams params = new RequestParams();
		params.put("gid", gid);
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());

		String url = "https://api.business.example/active/cmtlist";

		HttpUtil.post(url,params, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
						// A detached fragment has no activity for the toast, so the callback stops
						// here.
						if (getActivity() == null) return;
						pDialog.dismiss();
						Toast.makeText(getActivity().getApplicationContext(),"服务器请求失败!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						if (getActivity() == null) return;
						pDialog.dismiss();
						Toast.makeText(getActivity().getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						if (getActivity() == null) return;
						try {
							Log.e(TAG, response.toString());

							// A missing key throws JSONException and ends in the generic failure
							// toast.
							String code = response.getString("code");
							String msg = response.getString("msg");

							// Only "1001" carries the list; codes starting with "2" go to error(),
							// and any other code shows the server's msg.
							if (code.equals("1001")) {
								JSONArray datas = response.getJSONArray("data");
								Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
								// Gson builds the list from the data array; an empty array gives
								// an empty list, so the adapter has no rows.
								ArrayList<Employee> employeeList= gson.fromJson(datas.toString(), new TypeToken<ArrayList<Employee>>() {}.getType());
								setData(employeeList);
								
							} else if (code.startsWith("2")) {
								error();
							} else {
								Toast.makeText(getActivity().getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(getActivity().getApplicationContext(),"未知错误，请求失败!", Toast.LENGTH_SHORT).show();
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
						} finally {
							// Runs on every path through onSuccess, including after a
							// JSONException.
							pDialog.dismiss();
						}
					}
				});
	}

	private void setData(ArrayList<Employee> employeeList) {
		
		// Both branches build a new adapter and set it on the list; the second branch also calls
		// notifyDataSetChanged on the new adapter.
		if (adapter == null) {
			adapter = new TobeEvaluatedAdapter(getActivity(), currentFragment, employeeList);
			lv_employee_evaluate_list.setAdapter(adapter);// 绑定适配器到列表
		} else {
			adapter = new TobeEvaluatedAdapter(getActivity(), currentFragment, employeeList);
			lv_employee_evaluate_list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it are seen by
	 * getUids.
	 */
	public void updateChooseUid(ArrayList<Integer>  uids){
		this.uids=uids;
	}
	
	/**
	 * Joins ids with commas and no spaces: [7] gives "7", and [7, 12, 30] gives "7,12,30"; an
	 * empty list returns the initial value unchanged.
	 */
	private String getUids(){
		String uid="";
		
		for (int i = 0; i < uids.size(); i++) {
			
			// The single-element branch gives the same result as the i == 0 branch would.
			if(uids.size()==1){
				uid=String.valueOf(uids.get(i));
			}else{
				if(i==0){
					uid=String.valueOf(uids.get(i));
				}else{
					uid=uid+",";
					uid=uid+String.valueOf(uids.get(i));
				}
			}
			
		}
		return uid;
	}
		
	
	/***
	 * 提交评价
	 * */
	public void submitEvaluate(final Handler handler) {
		
		// A score of 0 means the rating bar never reported a rating, so no request is sent.
		if(score==0){
			Toast.makeText(getActivity(), "请先打分", Toast.LENGTH_SHORT).show();
		}else{
		    String uids = getUids();
			// Uses the context captured in onActivityCreated for the dialog.
			pDialog =ProgressDialog.show(context, null, "正在请求中...");
			RequestParams params = new RequestParams();
			params.put("gid", gid);
			params.put("point", score);
			// If no ids were supplied, this is the joined value of an empty list.
			params.put("uids", uids);
			
			String url = "https://api.business.example/active/comment";
			HttpUtil.post(url,params, new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
							if (getActivity() == null) return;
							pDialog.dismiss();
							Toast.makeText(getActivity(), "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
							if (getActivity() == null) return;
							pDialog.dismiss();
							Toast.makeText(getActivity(), "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
							if (getActivity() == null) return;
							try {
								Log.e(TAG, response.toString());

								String code = response.getString("code");
								String msg = response.getString("msg");
								if (code.equals("1001")) {
									Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
									Message message = new Message();
									message.what = 11;
									// what = 11 tells the caller's Handler that the server
									// accepted the comment; what the Handler does next is up to
									// the caller.
									handler.sendMessage(message);
								} else if (code.startsWith("2")) {
									error();
								} else {
									pDialog.dismiss();
									Toast.makeText(getActivity(), msg,Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								pDialog.dismiss();
								Toast.makeText(getActivity(), "未知错误，请重新登录!", Toast.LENGTH_LONG).show();
								Log.e(TAG, e.getMessage());
								e.printStackTrace();
							} finally {
								// Runs on every path through onSuccess, so the dialog is dismissed
								// after success and after error() as well.
								pDialog.dismiss();
							}
						}
					});
		}
	}
}
