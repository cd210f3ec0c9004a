/*
 * Flattens a list of Category groups into one sectioned list, where each group contributes
 * getItemCount positions and its first position is a header. getItem and getItemViewType walk the
 * groups with a running start offset to map a flat position to a group and an index inside it.
 * getView then casts header items to String and the rest to Active. Headers get their own view
 * type and cannot be clicked. Task rows show title, hours, wage, a status badge and a tip icon
 * driven by a static visibility map.
 */
package com.selrivan.qmdgbusiness.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.bean.Active;
import com.selrivan.qmdgbusiness.custom.Category;
import com.selrivan.qmdgbusiness.custom.RoundAngleImageview;
import com.selrivan.qmdgbusiness.util.DateUtil;
import com.selrivan.qmdgbusiness.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Category> mListData;
	private static final int TYPE_ITEM = 1;
	/**
	 * Static map from flat position to whether the tip icon shows; shared by every instance and
	 * replaced by each new adapter.
	 */
	private static HashMap<Integer, Boolean> isVisibility;
	private static final int TYPE_CATEGORY_ITEM = 0;
	private Context mcontext;

	public CategoryAdapter(Context context, ArrayList<Category> pData) {
		mcontext = context;
		mListData = pData;
		mInflater = LayoutInflater.from(context);
		isVisibility = new HashMap<Integer, Boolean>();
		initData();
	}

	private void initData() {
		// Fills false for every flat position, headers included, using the count at construction
		// time. getView unboxes the entry for task rows, so positions added to the data later have
		// no entry.
		for (int i = 0; i < getCount(); i++) {
			getIsVisibility().put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsVisibility() {
		return isVisibility;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mListData != null) {
			for (Category category : mListData) {
				count += category.getItemCount();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (mListData != null && position >= 0 && position <= getCount()) {
			// Example with group sizes 3 and 4: position 4 is not below 3, so the offset becomes 3
			// and the second group's item 1 is returned.
			int categroyFirstIndex = 0;
			for (Category category : mListData) {
				int size = category.getItemCount();
				int categoryIndex = position - categroyFirstIndex;
				if (categoryIndex < size) {
					return category.getItem(categoryIndex);
				}
				categroyFirstIndex += size;
			}
		}
		return null;
	}

	@Override
	public int getItemViewType(int position) {
		if (mListData != null && position >= 0 && position <= getCount()) {
			int categroyFirstIndex = 0;
			for (Category category : mListData) {
				int size = category.getItemCount();
				int categoryIndex = position - categroyFirstIndex;
				// A position is a header only when it lands exactly on some group's start offset;
				// with sizes 3 and 4, positions 0 and 3 are headers and 1, 2, 4, 5 and 6 are task
				// rows.
				if (categoryIndex == 0) {
					return TYPE_CATEGORY_ITEM;
				}
				categroyFirstIndex += size;
			}
		}
		return TYPE_ITEM;
	}

	/**
	 * The two type values, 0 and 1, must stay below this count for ListView to recycle views by
	 * type.
	 */
	@Override
	public int getViewTypeCount() {
		// header and task item
		return 2;
	}

	/**
	 * Header rows cannot be clicked; because areAllItemsEnabled returns false, the list asks this
	 * for each position.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_CATEGORY_ITEM ? false : true;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case TYPE_CATEGORY_ITEM:
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.item_category_header, null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.tv_total);
			LinearLayout category_layout = (LinearLayout) convertView
					.findViewById(R.id.category_layout);
			String itemValue = (String) getItem(position);
			// A header value of "0" or empty hides the whole header layout instead of showing the
			// total.
			if (itemValue.equals("0") || itemValue.equals("")) {
				category_layout.setVisibility(View.GONE);
			} else {
				category_layout.setVisibility(View.VISIBLE);
				textView.setText(itemValue);
			}
			break;
		case TYPE_ITEM:
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_all_task, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_item_tilte = (TextView) convertView
						.findViewById(R.id.tv_item_tilte);
				viewHolder.tv_work_time = (TextView) convertView
						.findViewById(R.id.tv_work_time);
				viewHolder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				viewHolder.person_num = (TextView) convertView
						.findViewById(R.id.person_num);
				viewHolder.tv_keyword = (TextView) convertView
						.findViewById(R.id.tv_keyword);
				viewHolder.iv_tips_state = (ImageView) convertView
						.findViewById(R.id.iv_tips_state);
				viewHolder.item_img = (RoundAngleImageview) convertView
						.findViewById(R.id.item_img);
				viewHolder.state_imagview = (ImageView) convertView
						.findViewById(R.id.state_imagview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Log.e("CategoryAdapter", "position====" + position);
			if (getIsVisibility().get(position)) {
				viewHolder.iv_tips_state.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_tips_state.setVisibility(View.GONE);
			}
			Active active = (Active) getItem(position);
			String title = active.getTitle();
			String keyword = active.getKeyword();
			String cover = active.getCover();
			keyword = StringUtil.getKeyword(keyword);
			String workStart = DateUtil.timestampToString(active.getWork_time());
			workStart = StringUtil.getWorkStartTime(workStart);
			String workEnd = DateUtil.timestampToString(active.getWork_over());
			workEnd = StringUtil.getWorkOverTime(workEnd);
			String price = String.valueOf(active.getWage());
			String quota = String.valueOf(active.getQuota());
			int stateType = active.getStatus(); // 0 审核未通过 1 审核通过2 过期任务
												// 3新建任务 4 寻找团队 5 等待签约6 等待验号
												// 7已有团队 8 等待评价 9 雇主评价10 过期未完成11完成
			switch (stateType) {
			case 4:
				viewHolder.state_imagview
						.setImageResource(R.drawable.zhaomu_img);
				break;
			case 6:
				viewHolder.state_imagview
						.setImageResource(R.drawable.lingwuliao_img);
				break;
			case 7:
				viewHolder.state_imagview.setImageResource(R.drawable.doing_img);
				break;
			case 8:
				viewHolder.state_imagview
						.setImageResource(R.drawable.daipinjia_img);
				break;
			case 11:
				viewHolder.state_imagview
						.setImageResource(R.drawable.finshed_img);
				break;
			// Any status without a badge clears the image so a recycled row does not keep the
			// previous task's badge.
			default:
				viewHolder.state_imagview.setImageDrawable(null);
				break;
			}
			// A cover path is loaded from the fixed image host with a prefix and suffix added.
			// Without a cover, the placeholder shows with the keyword text. In the other case that
			// text is cleared for recycled rows.
			if (cover != null && !cover.equals("")) {
				ImageLoader
						.getInstance()
						.displayImage(
								"http://img-cdn.example" + cover
										+ "!avatar", viewHolder.item_img);
				viewHolder.tv_keyword.setText("");
			} else {
				viewHolder.item_img
						.setImageResource(R.drawable.task_item_img);
				viewHolder.tv_keyword.setText(keyword);
			}
			viewHolder.tv_item_tilte.setText(title);
			// Builds the hours line as a label, then start, space, dash, end. The price is a
			// currency sign before the wage, followed by a fixed per-person suffix.
			viewHolder.tv_work_time.setText("工作时间：" + workStart + " —" + workEnd);
			viewHolder.tv_price.setText("￥" + price);
			viewHolder.person_num.setText("/人");
			break;
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_item_tilte;
		TextView tv_work_time;
		TextView tv_price;
		TextView person_num;
		TextView tv_keyword;
		ImageView state_imagview;
		RoundAngleImageview item_img;
		ImageView iv_tips_state;
	}
}
