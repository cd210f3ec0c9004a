/*
 * Shows Sign records as popup rows of avatar, user name and credit, using the
 * item_popuwindow_wuliao row layout and a three-view holder. Rows are recycled through a
 * ViewHolder kept in each row's tag. Avatar images load through the shared ImageLoader singleton
 * from a URL built around the stored avatar path.
 */
package com.selrivan.qmdgbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.bean.Sign;
import com.selrivan.qmdgbusiness.custom.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PopuwidowWuliaoAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater mInflater;
	private List<Sign> signs = new ArrayList<>();
	
	public PopuwidowWuliaoAdapter(Context context,List<Sign> signs) {
		super();
		this.context = context;
		this.signs=signs;
		mInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list so the list view shows nothing; the other methods assume the
		// list is present.
		return signs==null?0:signs.size();
	}

	@Override
	public Sign getItem(int position) {
		return signs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
			if(convertView == null){
				// Inflated against the parent but not attached, so the parent's layout params
				// apply and the list view does the attaching.
				convertView = mInflater.inflate(R.layout.item_popuwindow_wuliao, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.civ_userphoto = (CircleImageView) convertView.findViewById(R.id.civ_userphoto);
				viewHolder.tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);
				viewHolder.tv_credit = (TextView) convertView.findViewById(R.id.tv_credit);
				// Later binds of this recycled row read the holder back from the tag instead of
				// searching the view tree again.
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Sign data =  signs.get(position);
		 String imguri = data.getAvatar();
		  // Prefix and suffix are fixed; only the middle comes from the record, e.g. "/b.jpg"
		  // gives prefix + "/b.jpg" + "!avatar".
		  imguri ="http://files.example" +imguri+"!avatar";
		  String uname = data.getUname();
		  // The int is turned into a String because setText(int) would look it up as a resource
		  // id.
		  String credit = String.valueOf(data.getCredit());
		  ImageLoader imageLoader = ImageLoader.getInstance();
		  imageLoader.displayImage(imguri, viewHolder.civ_userphoto);
		  viewHolder.tv_userName.setText(uname);
		  viewHolder.tv_credit.setText(credit);
		return convertView;
	}
	static class ViewHolder {
		public CircleImageView civ_userphoto;
		public TextView tv_userName;
		public TextView tv_credit;
	}


}
