/*
 * List adapter for sign-up rows showing avatar, level badge, user name, credit and a selection
 * checkbox. Selection lives in a static position-to-boolean map, built from each Sign's status
 * when the adapter is constructed. getView only reads that map, so a changed entry shows once the
 * row is redrawn.
 */
package com.selrivan.qmdgbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.bean.Sign;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActiveSignAdapter extends BaseAdapter {

	private List<Sign> list = new ArrayList<Sign>();
	private int num = 0;
	private LayoutInflater mInflater;
	/**
	 * Static, so every instance shares it, and each new adapter replaces the map seen through
	 * getIsSelected.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private Context context;

	public ActiveSignAdapter(Context context, List<Sign> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		initData();
	}

	private void initData() {
		for (int i = 0; i < list.size(); i++) {
			// Status 1 starts unselected and status 3 selected; other statuses get no entry.
			// getView unboxes the entry for every position, so each row is expected to have one of
			// these two statuses.
			if (list.get(i).getStatus() == 1) {
				getIsSelected().put(i, false);
			} else if (list.get(i).getStatus() == 3) {
				getIsSelected().put(i, true);
			}
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Sign getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_fragment_sign, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.civ_userphoto = (ImageView) convertView
					.findViewById(R.id.civ_userphoto);
			viewHolder.iv_level = (ImageView) convertView
					.findViewById(R.id.iv_level);
			viewHolder.tv_userName = (TextView) convertView
					.findViewById(R.id.tv_userName);

			viewHolder.tv_credit = (TextView) convertView
					.findViewById(R.id.tv_credit);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Sign data = getItem(position);
		String imguri = data.getAvatar();
		// The stored avatar path is wrapped in a fixed image host prefix and a fixed suffix before
		// loading.
		imguri = "http://img-cdn.example" + imguri + "!avatar";
		String userName = data.getUname();
		int credit = data.getCredit();
		int level = data.getLevel();
		// Levels 1 to 6 map to their badge drawables; any other value clears the badge so a
		// recycled row does not show the previous user's level.
		switch (level) {
		case 1:
			viewHolder.iv_level.setImageResource(R.drawable.level_1);
			break;
		case 2:
			viewHolder.iv_level.setImageResource(R.drawable.level_2);
			break;
		case 3:
			viewHolder.iv_level.setImageResource(R.drawable.level_3);
			break;
		case 4:
			viewHolder.iv_level.setImageResource(R.drawable.level_4);
			break;
		case 5:
			viewHolder.iv_level.setImageResource(R.drawable.level_5);
			break;
		case 6:
			viewHolder.iv_level.setImageResource(R.drawable.level_6);
			break;
		default:
			viewHolder.iv_level.setImageDrawable(null);
			break;
		}
		ImageLoader.getInstance().displayImage(imguri, viewHolder.civ_userphoto);
		viewHolder.tv_userName.setText(userName);
		viewHolder.tv_credit.setText(String.valueOf(credit));

		// The checkbox state comes from the map, not the recycled view, and its label switches
		// between the cancel and choose texts to match.
		viewHolder.checkBox.setChecked(getIsSelected().get(position));
		if (viewHolder.checkBox.isChecked()) {
			viewHolder.checkBox.setText("取消");
		} else {
			viewHolder.checkBox.setText("选Ta");
		}
		return convertView;
	}

	static class ViewHolder {
		public CheckBox checkBox;
		public TextView tv_userName;
		public TextView tv_credit;
		public ImageView civ_userphoto;
		public ImageView iv_level;
	}

}
