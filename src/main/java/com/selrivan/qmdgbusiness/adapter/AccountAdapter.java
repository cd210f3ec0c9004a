/*
 * List adapter that shows one MAccount per row, filling a recycled item_my_account view with cover
 * image, title, working hours and amount. The list passed in is held by reference, so count and
 * items follow its current contents.
 */
package com.selrivan.qmdgbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.bean.MAccount;
import com.selrivan.qmdgbusiness.custom.RoundAngleImageview;
import com.selrivan.qmdgbusiness.util.DateUtil;
import com.selrivan.qmdgbusiness.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter {

	private ArrayList<MAccount> accounts = new ArrayList<MAccount>();
	private Context context;
	private LayoutInflater minflater;

	public AccountAdapter(Context context, ArrayList<MAccount> accounts) {
		this.context = context;
		this.accounts = accounts;
		minflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public MAccount getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates the row and caches its child views in a ViewHolder tag only for a fresh row;
		// recycled rows reuse the tag.
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.item_my_account, null);
			viewHolder = new ViewHolder();
			viewHolder.item_img = (RoundAngleImageview) convertView.findViewById(R.id.item_img);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			viewHolder.tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MAccount mAccount = getItem(position);
		String keyword = mAccount.getKeyword();
		keyword = StringUtil.getKeyword(keyword);
		String imguri = mAccount.getCover();
		String title = mAccount.getTitle();
		Integer start_time = mAccount.getWork_time();
		Integer end_time = mAccount.getWork_over();
		// Both timestamps are formatted, then trimmed by StringUtil, then joined as start, space,
		// dash, end.
		String work_time = DateUtil.timestampToString(start_time);
		String work_over = DateUtil.timestampToString(end_time);
		work_time = StringUtil.getWorkStartTime(work_time);
		work_over = StringUtil.getWorkOverTime(work_over);
		String time = work_time + " -" + work_over;
		String money = mAccount.getMoney();
		// An empty cover shows the bundled placeholder with the keyword over it. Otherwise the
		// keyword is cleared, so a recycled row does not keep text from an earlier item, and the
		// image is loaded by the shared ImageLoader.
		if (imguri.equals("")) {
			viewHolder.item_img.setImageResource(R.drawable.task_item_img);
			viewHolder.tv_keyword.setText(keyword);
		} else {
			viewHolder.tv_keyword.setText("");
			ImageLoader.getInstance().displayImage(imguri, viewHolder.item_img);
		}
		viewHolder.tv_title.setText(title);
		viewHolder.tv_time.setText(time);
		viewHolder.tv_money.setText(money);
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		private RoundAngleImageview item_img;
		private TextView tv_title;
		private TextView tv_time;
		private TextView tv_money;
		private TextView tv_keyword;
	}
}
