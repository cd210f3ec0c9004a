/*
 * Shows the details of one activity passed in the fragment arguments under "active". Once the host
 * activity exists, it binds the views, attaches list listeners, then posts the login token and the
 * activity id to the show endpoint. A reply with code "1001" is parsed with Gson into a fresh
 * Active plus two address lists. setData turns these into formatted times, text fields and a
 * two-group expandable list. Tapping an address row opens LookOverLocationActivity with that
 * address, looked up in the groupData and childData lists that setData rebuilds.
 */
package com.selrivan.qmdgbusiness.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.UserHolder;
import com.selrivan.qmdgbusiness.adapter.ExpandableAdapter;
import com.selrivan.qmdgbusiness.bean.Active;
import com.selrivan.qmdgbusiness.bean.Address;
import com.selrivan.qmdgbusiness.bean.Group;
import com.selrivan.qmdgbusiness.ui.LookOverLocationActivity;
import com.selrivan.qmdgbusiness.ui.base.BaseFragment;
import com.selrivan.qmdgbusiness.util.DateUtil;
import com.selrivan.qmdgbusiness.util.HttpUtil;
import com.selrivan.qmdgbusiness.util.LogUtil;
import com.selrivan.qmdgbusiness.util.StringUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDetailFragment extends BaseFragment {

	private static final String TAG = LogUtil.makeLogTag(ActiveDetailFragment.class);

	
	/**
	 * Shown by requestData for the length of one request; the failure callbacks and the finally
	 * block of onSuccess dismiss it.
	 */
	protected ProgressDialog pDialog;

	/**
	 * Sent as the gid request parameter; copied from active in loadData.
	 */
	private int gid;
	/**
	 * Starts as the argument object, then setData replaces it with the copy parsed from the server
	 * reply.
	 */
	private Active active;

	private TextView tv_work_time;
	private TextView tv_attention;
	private TextView tv_sign_end__time;
	private TextView tv_task_desribe;
	private ExpandableListView expandableList;
	/**
	 * Parallel to childData: entry i of childData holds the address rows of group i, and the
	 * child-click handler relies on both lists being rebuilt together.
	 */
	private List<Group> groupData = new ArrayList<Group>();
	private List<List<Address>> childData = new ArrayList<List<Address>>();

	private String workTime;
	private String workOver;
	private String signEndTime;

	private ExpandableAdapter expandableAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_active_detail, container, false);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Precondition: the arguments must carry a Serializable Active under "active", or loadData
		// fails when it reads the id.
		active = (Active) getArguments().getSerializable("active");
		// Views must be bound before listeners attach to them and before a reply reaches setData,
		// which writes to them.
		initView();
		initListener();
		loadData();
	}

	@Override
	public void initView() {
		// Views are looked up through the host activity, so the fragment's layout must already be
		// attached to it, which holds by onActivityCreated.
		tv_work_time =(TextView) getActivity().findViewById(R.id.tv_work_time);
		tv_attention = (TextView) getActivity().findViewById(R.id.tv_attention);
		tv_sign_end__time = (TextView) getActivity().findViewById(R.id.tv_sign_end__time);
		tv_task_desribe = (TextView) getActivity().findViewById(R.id.tv_task_desribe);
		expandableList = (ExpandableListView) getActivity().findViewById(R.id.elv);
	}

	@Override
	public void loadData() {
		gid = active.getId();
		// Requires a logged-in user in UserHolder, whose token goes with the request.
		String token = UserHolder.getInstance().getLoginUser().getToken();
		requestData(token, gid);
	}

	@Override
	public void initListener() {
		expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {

			}
		});

		expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				// Selecting the group that just collapsed positions the list at that group's
				// header.
				expandableList.setSelectedGroup(groupPosition);

				
			}
		});
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(getActivity(), LookOverLocationActivity.class);
				// Positions index straight into childData, which is the data given to the adapter;
				// for example group 1, child 0 is the first material address.
				Address address = childData.get(groupPosition).get(childPosition);
				Bundle bundle = new Bundle();
				bundle.putSerializable("address", address);
				intent.putExtras(bundle);
				startActivity(intent);
				// Returning false reports the click as not consumed by this listener.
				return false;
			}
		});

	}

	/**
	 * 请求活动详情数据
	 * */
	public void requestData(String token, int gid) {
		// The dialog is shown before the post, so the callbacks have a dialog to dismiss.
		pDialog = ProgressDialog.show(getActivity(), null, "正在请求中...");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("gid", gid);

		String url = "https://api.business.example/active/show";

		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				// The fragment may have been detached while the request was in flight; without an
				// activity there is no context for the toast, so the callback stops here.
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

					// Both keys are required; a missing one throws JSONException, which ends in
					// the generic failure toast below.
					String code = response.getString("code");
					String msg = response.getString("msg");
					// Only "1001" carries data; "1002" and "1003" show fixed toasts, codes
					// starting with "2" go to error(), and any other code shows the server's msg.
					if (code.equals("1001")) {

						
						JSONObject data = response.getJSONObject("data");
						JSONArray workAddressList = data.getJSONArray("work_group");
						JSONArray materialAddressList = data.getJSONArray("material_group");

						// Dates in the reply are parsed with the pattern yyyy-MM-dd HH:mm:ss; the
						// whole data object becomes an Active, while its two arrays are parsed
						// separately into address lists.
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						Active active = gson.fromJson(data.toString(),new TypeToken<Active>() {}.getType());
						List<Address> workAddress = gson.fromJson(workAddressList.toString(),new TypeToken<List<Address>>() {}.getType());
						List<Address> materialAddress = gson.fromJson(materialAddressList.toString(),new TypeToken<List<Address>>() {}.getType());
						setData(active, workAddress,materialAddress);

					} else if (code.equals("1002")) {
						Toast.makeText(getActivity().getApplicationContext(),"没有数据!", Toast.LENGTH_SHORT).show();
					} else if (code.equals("1003")) {
						Toast.makeText(getActivity().getApplicationContext(),"参数错误!", Toast.LENGTH_SHORT).show();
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
					// Runs on every path through onSuccess, including after a JSONException.
					pDialog.dismiss();
				}
			}
		});

	}

	private void setData(Active actives,List<Address> workAddress,List<Address> materialAddress) {
		// The parameter replaces the field, so every read below uses the server's object rather
		// than the argument one.
		this.active = actives;
		String remind = active.getRemind();
		// Each timestamp passes through DateUtil and then StringUtil; the working range is shown
		// as the start text, " -", then the end text.
		String work_time = DateUtil.timestampToString(active.getWork_time());
		String work_over = DateUtil.timestampToString(active.getWork_over());
		String sign_end = DateUtil.timestampToString(active.getSign_end());
		String desrive_info = active.getInfo();

		workTime = StringUtil.getChinaWorkTime(work_time);
		workOver = StringUtil.getWorkOverTime(work_over);
		signEndTime = StringUtil.getChinaWorkTime(sign_end);
		
		tv_work_time.setText(workTime+" -" + workOver);
		tv_sign_end__time.setText(signEndTime);
		tv_attention.setText(remind);
		tv_task_desribe.setText(desrive_info);
		// Clearing first stops a repeated reply from appending a second pair of groups.
		groupData.clear();
		childData.clear();
		// Exactly two groups are built: index 0 for work addresses and index 1 for material
		// addresses; an empty server array gives a group with no children.
		for (int i = 0; i < 2; i++) {
			
			Group group = new Group();
		    List<Address> list = new ArrayList<Address>();
			if(i==0){
				group.setGroupName("查看所有工作地点");
				for (int j = 0; j < workAddress.size(); j++) {
					// Only address, lat and lng are copied into the new Address, so other fields
					// of the parsed object do not reach the list or the location screen.
					Address adress = new Address();
					adress.setAddress(workAddress.get(j).getAddress());
					adress.setLat(workAddress.get(j).getLat());
					adress.setLng(workAddress.get(j).getLng());
					list.add(adress);
				}	
				
			}else{
				group.setGroupName("查看所有物料地点");
				for (int j = 0; j < materialAddress.size(); j++) {
					Address adress = new Address();
					adress.setAddress(materialAddress.get(j).getAddress());
					adress.setLat(materialAddress.get(j).getLat());
					adress.setLng(materialAddress.get(j).getLng());
					list.add(adress);
				}	
			}
			groupData.add(group);
			childData.add(list);
		}
	
		// A new adapter is built on each call; setGroupIndicator(null) removes the default expand
		// indicator.
		expandableAdapter = new ExpandableAdapter(getActivity(), groupData,childData);
		expandableList.setAdapter(expandableAdapter);
		expandableList.setGroupIndicator(null);
	}	

}
