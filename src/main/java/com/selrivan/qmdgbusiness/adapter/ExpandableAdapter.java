/*
 * Feeds an expandable list whose groups are Group entries and whose children are Address entries.
 * childData holds one address list per group, at the same index as that group in groupData. Group
 * rows show the group name, a caption chosen by position, and an arrow that follows the expanded
 * state. Child rows show one address each. Views come from the system layout inflater and are
 * reused through holder objects kept in each view's tag.
 */
package com.selrivan.qmdgbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.bean.Address;
import com.selrivan.qmdgbusiness.bean.Group;

import java.util.ArrayList;
import java.util.List;

/*
 * 员工列表--附近扩展的布局适配器
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

	private int mHideGroupPos = -1;  //要隐藏的组位置
	private Context context;
	List<Group> groupData = new ArrayList<Group>();//组名称列表
	/**
	 * Needs an entry for every group position, because child counts and lookups index it directly
	 * with the group position.
	 */
	List<List<Address>> childData = new ArrayList<List<Address>>();//子列表数据

	public ExpandableAdapter(Context context,List<Group> groupData, List<List<Address>> childData) {
		this.context = context;
		this.groupData = groupData;
		this.childData = childData;
	}
	
	@Override
	public Address getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just the positions; group ids work the same way.
		return childPosition;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}
	@Override
	public View getChildView (int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		
		//缓存虚拟布局--------布局的动态加载
		ChildViewHolder childViewHolder;
		if (convertView == null) {
			// Inflated with a null parent; the holder set as the tag lets later binds skip
			// findViewById.
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_expandable_child, null);
			childViewHolder = new ChildViewHolder();
			childViewHolder.tv_address=(TextView)convertView.findViewById(R.id.tv_address);
			
			//把缓存添加到item.xml
			convertView.setTag(childViewHolder);
		}else{
			childViewHolder=(ChildViewHolder)convertView.getTag();
		}
		//取出对应数据
		Address adress=childData.get(groupPosition).get(childPosition);
		String address =adress.getAddress();
		childViewHolder.tv_address.setText(address);//地址
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder;
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_expandable_group, null);
			groupViewHolder = new GroupViewHolder();
			groupViewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_group_title);
			groupViewHolder.iv_direction = (ImageView) convertView
					.findViewById(R.id.iv_direction);
			groupViewHolder.tv_work_adress_item = (TextView) convertView
					.findViewById(R.id.tv_work_adress_item);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		Group group = getGroup(groupPosition);

		// Only the first two groups get a caption. The else branch sets empty text so that a
		// recycled view does not keep a caption from another group.
		if (groupPosition == 0) {
			groupViewHolder.tv_work_adress_item.setText("工作地点");
		} else if (groupPosition ==1) {
			groupViewHolder.tv_work_adress_item.setText("物料地点");
		} else {
			groupViewHolder.tv_work_adress_item.setText("");
		}
		groupViewHolder.tv_title.setText(group.getGroupName());

		// The arrow is swapped through the background resource: up when expanded, down when
		// collapsed.
		if (isExpanded) {
			groupViewHolder.iv_direction
					.setBackgroundResource(R.drawable.drop_up_img);
		} else {
			groupViewHolder.iv_direction
					.setBackgroundResource(R.drawable.drop_down_img);
		}
		return convertView;
	}

	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Group getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child reports selectable, so child clicks reach the list's listeners.
		return true;
	}

	class GroupViewHolder{TextView tv_title,tv_work_adress_item; ImageView iv_direction;}
	static class ChildViewHolder{TextView tv_address;}

	public void hideGroup(int groupPos) {
		this.mHideGroupPos = groupPos;
	}

}
