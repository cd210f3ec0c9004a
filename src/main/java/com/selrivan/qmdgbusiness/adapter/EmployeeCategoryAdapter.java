/*
 * Shows employees in a flat list split into categories, where each category contributes a header
 * row followed by its employee rows. getCount, getItem and getItemViewType walk the categories in
 * order to map a flat position into one category. Each category's item 0 is read as its label
 * string and its remaining items as Employee objects. getView binds header rows by label, adding
 * bulk buttons under two of the labels, and binds employee rows by status, wiring per-employee
 * yes/no buttons and a map link. Actions go back to the hosting ActivityEmployeeList through
 * startWorkingSubmit and overWorkingSubmit, and the map link opens EmployMapLocationActivity with
 * the whole employee list plus the tapped employee.
 */
package com.selrivan.qmdgbusiness.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.bean.Employee;
import com.selrivan.qmdgbusiness.custom.CircleImageView;
import com.selrivan.qmdgbusiness.custom.EmployeeCategory;
import com.selrivan.qmdgbusiness.ui.ActivityEmployeeList;
import com.selrivan.qmdgbusiness.ui.EmployMapLocationActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class EmployeeCategoryAdapter extends BaseAdapter {
	/* 根据条目类型分别布局 */
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;

	/**
	 * Categories in display order; the flat position space is their item counts laid end to end,
	 * header entries included.
	 */
	private ArrayList<EmployeeCategory> mListData;
	private LayoutInflater mInflater;
	private ActivityEmployeeList mcontext;
	/**
	 * Full employee list, handed whole to the map screen alongside whichever employee was tapped.
	 */
	private ArrayList<Employee> employees = new ArrayList<Employee>();

	public EmployeeCategoryAdapter(ActivityEmployeeList currentActivity,ArrayList<EmployeeCategory> pData, ArrayList<Employee> pEmployees) {
		this.mcontext=currentActivity;
		this.employees = pEmployees;
		this.mListData = pData;
		this.mInflater = LayoutInflater.from(currentActivity);
	}

	@Override
	public int getCount() {
		// Each category's getItemCount already covers its header entry, so the sum counts header
		// rows and employee rows alike; a null category list gives 0.
		int result = 0;
		if (mListData != null) {
			for (EmployeeCategory gdata : mListData) {
				result += gdata.getItemCount();
			}
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		Object result = null;
		if ((mListData != null) && (position >= 0) && (position <= getCount())) {
			// Tracks the flat index of each category's first row. Example with counts 3 and 2 and
			// position 4: the first category gives index 4, which is not under 3, so the offset
			// grows to 3; the second category gives index 1 and returns its item 1. Running past
			// the last category leaves null.
			int categroyFirstIndex = 0;
			for (EmployeeCategory gdata : mListData) {
				int size = gdata.getItemCount();
				int categoryIndex = position - categroyFirstIndex;
				if (categoryIndex < size) {
					result = gdata.getItem(categoryIndex);
					break;
				}
				categroyFirstIndex += size;
			}
		}
		return result;
	}

	@Override
	public int getItemViewType(int position) {
		// A position is a header only when it lands exactly on some category's first flat index.
		// With counts 3 and 2, positions 0 and 3 are headers and 1, 2 and 4 are employee rows.
		// Anything else, including a null category list, reports TYPE_ITEM.
		int result = TYPE_ITEM;
		if ((mListData != null) && (position >= 0) && (position <= getCount())) {
			int categroyFirstIndex = 0;
			for (EmployeeCategory gdata : mListData) {
				int size = gdata.getItemCount();
				int categoryIndex = position - categroyFirstIndex;
				if (categoryIndex == 0) {
					result = TYPE_CATEGORY_ITEM;
					break;
				}
				categroyFirstIndex += size;
			}
		}
		return result;
	}

	@Override
	public int getViewTypeCount() {
		return mListData.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The row type decides which layout is inflated when convertView is null and whether a
		// holder is read from a recycled view.
		int type = getItemViewType(position);
		switch (type) {
			case TYPE_CATEGORY_ITEM:
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_employ_header, null);
				}
				// Header rows keep no holder, so their two text views are looked up on every bind.
				TextView tv_header = (TextView) convertView.findViewById(R.id.tv_header);
				final TextView tv_header_operation =(TextView) convertView.findViewById(R.id.tv_header_operation);
				// For a header position getItem returns the category's label string, and that
				// label picks the caption and whether the bulk button shows.
				String itemValue = (String) getItem(position);
				if(itemValue.equals("申请开始")){
					tv_header.setText("申请开始");
					tv_header_operation.setVisibility(View.VISIBLE);
					tv_header_operation.setText("全部开始");
					// This listener always reads the category at index 0 of mListData.
					tv_header_operation.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String uids = "";
							int gid = 0;
							if(mListData.get(0).getItemCount() != 0){
								// Starts at 1 to skip the label at item 0 and joins the uids with
								// commas, e.g. items [label, uid 3, uid 5] give "3,5". gid ends as
								// the last employee's gid. A category holding only its label still
								// submits an empty string with gid 0.
								for(int i = 1 ;i < mListData.get(0).getItemCount();i++){
									Employee e = (Employee) mListData.get(0).getItem(i);
									gid = e.getGid();
									if(mListData.get(0).getItemCount() == 1){
										uids += e.getUid();
									}else if (mListData.get(0).getItemCount() > 1){
										if(i==1){
											uids += e.getUid();
										}else{
											uids += ",";
											uids += e.getUid();
										}
									}
								}
								mcontext.startWorkingSubmit(uids,gid,1);
							}
						}
					});
				}
				else if(itemValue.equals("已开始")){
					tv_header.setText("已开始");
					tv_header_operation.setVisibility(View.GONE);
				}
				else if(itemValue.equals("申请结束")){
					tv_header.setText("申请结束");
					tv_header_operation.setVisibility(View.VISIBLE);
					tv_header_operation.setText("全部结束");
					// Same joining as the bulk start button, but over the category at index 2 and
					// sent through overWorkingSubmit.
					tv_header_operation.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String uids = "";
							int gid = 0;
							if(mListData.get(2).getItemCount() != 0){
								for(int i = 1 ;i < mListData.get(2).getItemCount();i++){
									Employee e = (Employee) mListData.get(2).getItem(i);
									gid = e.getGid();
									if(mListData.get(2).getItemCount() == 1){
										uids += e.getUid();
									}else if (mListData.get(2).getItemCount() > 1){
										if(i==1){
											uids += e.getUid();
										}else{
											uids += ",";
											uids += e.getUid();
										}
									}
								}
								mcontext.overWorkingSubmit(uids, gid, 1);
							}
						}
					});
				}
				else if(itemValue.equals("已结束")){
					tv_header_operation.setVisibility(View.GONE);
					tv_header.setText("已结束");
				}
				else if(itemValue.equals("未到达")){
					tv_header.setText("未到达");
					tv_header_operation.setVisibility(View.GONE);
				}
				break;
			case TYPE_ITEM:
				// Employee rows cache their child views in a ViewHolder stored as the view's tag,
				// so recycled rows skip the lookups.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_employee, null);
					viewHolder = new ViewHolder();
					viewHolder.tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);
					viewHolder.tv_credit = (TextView) convertView.findViewById(R.id.tv_credit);
					viewHolder.tv_operation = (TextView) convertView.findViewById(R.id.tv_operation);
					viewHolder.tv_yes = (TextView) convertView.findViewById(R.id.tv_yes);
					viewHolder.item_child_operation = (LinearLayout) convertView.findViewById(R.id.item_child_operation);
					viewHolder.ll_search_location = (LinearLayout)convertView.findViewById(R.id.ll_search_location);
					viewHolder.ll_no = (LinearLayout) convertView.findViewById(R.id.ll_no);
					viewHolder.ll_yes = (LinearLayout) convertView.findViewById(R.id.ll_yes);
					viewHolder.civ_userphoto = (CircleImageView) convertView.findViewById(R.id.civ_userphoto);
					viewHolder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
					viewHolder.tv_search_location = (TextView) convertView.findViewById(R.id.tv_search_location);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				final Employee employee = (Employee) getItem(position);//获取employee数据
				String imguri = employee.getAvatar();
				// The stored avatar value is wrapped with a fixed host prefix and a fixed suffix
				// before ImageLoader loads it into the round image view.
				imguri = "http://avatar-files.example" + imguri+"!avatar";
				String nick = employee.getUname();
				String integral = String.valueOf(employee.getCredit());

				ImageLoader.getInstance().displayImage(imguri,viewHolder.civ_userphoto);

				viewHolder.tv_userName.setText(nick);
				viewHolder.tv_credit.setText(integral);
				
				final String uid = String.valueOf(employee.getUid());
				final int gid = employee.getGid();
				int st = employee.getStatus();
				// Status picks the state icon and which controls show; for the two request
				// statuses tv_yes also gets its caption.
				switch (st) {
				case 4: //未到达
					viewHolder.iv_state.setVisibility(View.INVISIBLE);
					viewHolder.tv_operation.setVisibility(View.INVISIBLE);

					viewHolder.tv_search_location.setVisibility(View.GONE);
					break;
				
                 case  5:   //用户申请开始    显示开始按钮
                	viewHolder.iv_state.setVisibility(View.VISIBLE);
					viewHolder.tv_operation.setVisibility(View.VISIBLE);

					viewHolder.tv_search_location.setVisibility(View.GONE);
					viewHolder.tv_yes.setText("同意开始");
					viewHolder.iv_state.setImageResource(R.drawable.apply_start_icon);
					break;
				case  7:  //用户开始
					viewHolder.iv_state.setVisibility(View.VISIBLE);
					viewHolder.tv_operation.setVisibility(View.VISIBLE);
					// The GONE set here overrides the VISIBLE just above, so for status 7 the
					// operation toggle is hidden and only the location link shows.
					viewHolder.tv_operation.setVisibility(View.GONE);
					viewHolder.tv_search_location.setVisibility(View.VISIBLE);
					viewHolder.iv_state.setImageResource(R.drawable.started_icon);
					break;
				case  8:   //用户申请结束    显示结束按钮
					viewHolder.iv_state.setVisibility(View.VISIBLE);
					viewHolder.tv_operation.setVisibility(View.VISIBLE);

					viewHolder.tv_search_location.setVisibility(View.GONE);
					viewHolder.tv_yes.setText("同意结束");
					viewHolder.iv_state.setImageResource(R.drawable.apply_over_icon);
					break;
				case  10: //用户结束
					viewHolder.iv_state.setVisibility(View.VISIBLE);
					viewHolder.tv_operation.setVisibility(View.INVISIBLE);

					viewHolder.tv_search_location.setVisibility(View.GONE);
					viewHolder.iv_state.setImageResource(R.drawable.over_icon);
				     break;

				}
				final LinearLayout ll = viewHolder.item_child_operation;
				// Every bind collapses the operation panel first, so a recycled row does not carry
				// over another row's expanded state; tv_operation then toggles it between GONE and
				// VISIBLE.
				ll.setVisibility(View.GONE);
				viewHolder.tv_operation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(ll.getVisibility()==View.GONE){
							ll.setVisibility(View.VISIBLE);
						}else{
							ll.setVisibility(View.GONE);
						}
					}
				});

				// A second pass over the status wires the click targets. uid and gid are captured
				// as finals, so each listener submits for the employee bound when it was set;
				// ll_yes sends flag 1 and ll_no sends flag 2.
				switch (st) {

				case 5:
					viewHolder.ll_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mcontext.startWorkingSubmit(uid,gid,2);
                        }
                    });
					viewHolder.ll_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mcontext.startWorkingSubmit(uid,gid,1);
                        }
                    });

                    // Puts the full employee list and this employee into the bundle as
                    // serializable extras, then starts the map screen from the host activity.
                    viewHolder.ll_search_location.setOnClickListener(new View.OnClickListener() {

                        @Override
						      public void onClick(View view) {
        					Intent intent = new Intent(mcontext,EmployMapLocationActivity.class);
        					Bundle bundle = new Bundle();
        					bundle.putSerializable("employees",employees);
        					bundle.putSerializable("currentEmployee",employee);
        					intent.putExtras(bundle);
        					mcontext.startActivity(intent);
                        }
                    });

                    ll.setVisibility(View.GONE);
					break;
				case 7:

                    // For status 7 the location action sits on tv_search_location instead of the
                    // ll_search_location container.
                    viewHolder.tv_search_location.setOnClickListener(new View.OnClickListener() {


                        @Override
						      public void onClick(View view) {
        					Intent intent = new Intent(mcontext,EmployMapLocationActivity.class);
        					Bundle bundle = new Bundle();
        					bundle.putSerializable("employees",employees);
        					bundle.putSerializable("currentEmployee",employee);
        					intent.putExtras(bundle);
        				    mcontext.startActivity(intent);
                        }
                    });
                    break;
				case 8:
					// End requests use the same yes/no flag pairing as start requests but go
					// through overWorkingSubmit.
					viewHolder.ll_no.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mcontext.overWorkingSubmit(uid, gid,2);
						}
					});
                    viewHolder.ll_yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mcontext.overWorkingSubmit(uid, gid,1);
						}
					});

                    viewHolder.ll_search_location.setOnClickListener(new View.OnClickListener() {

                        @Override
						      public void onClick(View view) {

        					Intent intent = new Intent(mcontext,EmployMapLocationActivity.class);
        					Bundle bundle = new Bundle();
        					bundle.putSerializable("employees",employees);
        					bundle.putSerializable("currentEmployee",employee);
        					intent.putExtras(bundle);
        				    mcontext.startActivity(intent);
                        }
                    });

                    ll.setVisibility(View.GONE);
                    break;
				default:
					break;
				}
				
				break;
			default:
				break;
			}
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because isEnabled turns header rows off.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows report disabled, so list item clicks only reach employee rows.
		return (getItemViewType(position) != TYPE_CATEGORY_ITEM);
	}

	/**
	 * Holds the child views of an employee row; header rows do not use it.
	 */
	static class ViewHolder {
		private TextView tv_userName, tv_credit,tv_operation,tv_yes; // 左边的姓名,积分
		private LinearLayout ll_search_location;
		private CircleImageView civ_userphoto;
		private LinearLayout item_child_operation;
		private TextView tv_search_location;
		private LinearLayout ll_no,ll_yes;
		private ImageView iv_state; //状态图标显示
	}

}
