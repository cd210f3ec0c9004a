/*
 * Fills task list rows from Active records: title, a work-time range, wage, a status badge, and
 * either a cover image or, with no cover, a keyword over a placeholder image. Start and end
 * timestamps pass through DateUtil and then StringUtil helpers before being joined into one
 * "start-end" line. Rows are recycled through a ViewHolder in the view tag. Each bind therefore
 * resets every view it touches: it hides the tips icon, picks or clears the badge, and either
 * clears or sets the keyword.
 */
package com.selrivan.qmdgbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.bean.Active;
import com.selrivan.qmdgbusiness.custom.RoundAngleImageview;
import com.selrivan.qmdgbusiness.util.DateUtil;
import com.selrivan.qmdgbusiness.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TaskAdapter extends BaseAdapter {
	private Context mcontext;
	private List<Active> mListData;
	private LayoutInflater mInflater;

	/**
	 * listData must not be null, since getCount calls size on it with no check; the list is kept
	 * by reference.
	 */
	public TaskAdapter(Context context, List<Active> listData) {
			super();
			this.mcontext = context;
			this.mListData = listData;
			mInflater = LayoutInflater.from(context);
		}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Active getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_all_task, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_item_tilte = (TextView) convertView.findViewById(R.id.tv_item_tilte);
				viewHolder.tv_work_time = (TextView) convertView.findViewById(R.id.tv_work_time);
				viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.person_num = (TextView) convertView.findViewById(R.id.person_num);
				viewHolder.tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword);
				viewHolder.iv_tips_state = (ImageView) convertView.findViewById(R.id.iv_tips_state);
				viewHolder.item_img = (RoundAngleImageview) convertView.findViewById(R.id.item_img);
				viewHolder.state_imagview=(ImageView) convertView.findViewById(R.id.state_imagview);

				// Stored so that recycled rows can fetch their views from the tag rather than
				// looking them up again.
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
		// Hidden on every bind, so no row shows the tips icon, recycled or not.
		viewHolder.iv_tips_state.setVisibility(View.GONE);
		Active data = getItem(position);
			String img_uri = data.getCover();
			String title = data.getTitle();
			String keyword = data.getKeyword();
			keyword = StringUtil.getKeyword(keyword);
			// Start and end are converted separately by DateUtil and trimmed by different
			// StringUtil helpers, then joined in the work-time text.
			String workStart = DateUtil.timestampToString(data.getWork_time());
			workStart = StringUtil.getWorkStartTime(workStart);
			String workEnd = DateUtil.timestampToString(data.getWork_over());
			workEnd = StringUtil.getWorkOverTime(workEnd);
			// Converted to text because setText(int) would be read as a resource id.
			String price = String.valueOf(data.getWage());
			String rest_num = String.valueOf(data.getQuota());
			int stateType =data.getStatus();
			// Only statuses 4, 6, 7, 8 and 11 set a badge. Any other value clears the image a
			// recycled row showed.
			switch (stateType){
                case 4:
                    viewHolder.state_imagview.setImageResource(R.drawable.zhaomu_img);
					break;
				case 6:
					viewHolder.state_imagview.setImageResource(R.drawable.lingwuliao_img);
					break;
				case 7:     //进行中
					viewHolder.state_imagview.setImageResource(R.drawable.doing_img);
					break;
				case 8:     //带评价
					viewHolder.state_imagview.setImageResource(R.drawable.daipinjia_img);
					break;
				case 11:     //已结束
					viewHolder.state_imagview.setImageResource(R.drawable.finshed_img);
					break;
				default:
					viewHolder.state_imagview.setImageDrawable(null);
					break;
			}
			viewHolder.tv_item_tilte.setText(title);
			viewHolder.tv_work_time.setText("工作时间："+workStart+"-"+workEnd);
			viewHolder.tv_price.setText("￥"+price);
			// The per-person unit text is the same for every row.
			viewHolder.person_num.setText("/人");
			// Null and empty covers both take the else branch. For example, cover "" shows the
			// placeholder and the keyword. Cover "/c.jpg" loads prefix + "/c.jpg" + "!avatar" and
			// blanks the keyword, so a recycled row never keeps an old keyword beside a cover.
			if(img_uri != null && !img_uri.equals("")){
				ImageLoader imageLoader = ImageLoader.getInstance();
				img_uri ="http://files.example" +img_uri+"!avatar";
				imageLoader.displayImage(img_uri, viewHolder.item_img);
				viewHolder.tv_keyword.setText("");
			}else{
				viewHolder.item_img.setImageResource(R.drawable.task_item_img);
				viewHolder.tv_keyword.setText(keyword);
			}


		return convertView;
	}
	static class ViewHolder {
		TextView tv_item_tilte;
		TextView tv_work_time;
		TextView tv_price;
		TextView person_num;
		TextView tv_keyword;
		ImageView iv_tips_state;
		RoundAngleImageview item_img;
		ImageView state_imagview;
	}

}
