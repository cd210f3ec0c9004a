/*
 * Lists employees to be evaluated; each row has an avatar, level badge, name, credit, and two
 * check boxes for reward and complaint. Per-position check state lives in two static maps keyed by
 * list index, filled with true for every index at construction. getView sets each box from the
 * maps. The click listeners flip the maps, report to the hosting TaskDetailActivity, and call
 * notifyDataSetChanged so rows redraw from the maps. A reward box turned off adds the employee's
 * uid to a list passed whole to the activity; turning it back on removes that uid.
 */
package com.selrivan.qmdgbusiness.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.bean.Employee;
import com.selrivan.qmdgbusiness.custom.CircleImageView;
import com.selrivan.qmdgbusiness.ui.TaskDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TobeEvaluatedAdapter extends BaseAdapter {
    private Activity context;
    /**
     * Static, so all instances share these fields and each new adapter replaces them; the static
     * getters return the maps of the adapter built most recently.
     */
    private static HashMap<Integer, Boolean> isSelected;
    private static HashMap<Integer, Boolean> isSelected_complain;
    private LayoutInflater mInflater;
    private List<Employee> list = new ArrayList<Employee>();
    private int num =0;
    private ArrayList<Integer> uid=new ArrayList<Integer>();
    private Fragment fragment;


    /**
     * context must be a TaskDetailActivity, because both click listeners cast it to call back.
     */
    public TobeEvaluatedAdapter(Activity context, Fragment f,List<Employee> list) {
        this.list = list;
        this.fragment= f;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        isSelected = new HashMap<Integer, Boolean>();
        isSelected_complain = new HashMap<Integer, Boolean>();
        // 初始化数据

        initData();
    }

    // 初始化isSelected和isSelected_complain的数据
    private void initData() {
        // Keys cover positions 0 to size-1 at construction only; items added to the list later get
        // no entry.
        for (int i = 0; i < list.size(); i++) {
            getIsSelected().put(i, true);
            getIsSelected_complain().put(i, true);
        }
    }

    public static HashMap<Integer, Boolean> getIsSelected_complain() {
        return isSelected_complain;
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Employee getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_evaluate_activtiy, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.civ_userphoto = (CircleImageView) convertView.findViewById(R.id.civ_userphoto);
            viewHolder.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
            viewHolder.tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);
            viewHolder.tv_credit = (TextView) convertView.findViewById(R.id.tv_credit);
            viewHolder.cb_reward = (CheckBox) convertView.findViewById(R.id.cb_reward);
            viewHolder.cb_complaint = (CheckBox) convertView.findViewById(R.id.cb_complaint);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Employee data = getItem(position);
        String imguri = data.getAvatar();
        imguri = "http://files.example" + imguri + "!avatar";
        String userName = data.getUname();
        int credit = data.getCredit();
        int level=data.getLevel();
        // Only levels 1 to 6 set an image; any other level leaves iv_level showing whatever it
        // had.
        switch (level){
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
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(imguri, viewHolder.civ_userphoto);
        viewHolder.tv_userName.setText(userName);
        // Wrapped in valueOf because setText(int) would be treated as a string resource id.
        viewHolder.tv_credit.setText(String.valueOf(credit));


        // get(position) is unboxed, so it relies on initData having filled this position.
        viewHolder.cb_reward.setChecked(getIsSelected().get(position));
        viewHolder.cb_complaint.setChecked(getIsSelected_complain().get(position));


        // The label is recomputed from the map-driven checked state on each bind. The
        // notifyDataSetChanged in the listeners is what updates the text after a click.
        if (viewHolder.cb_complaint.isChecked()) {
            viewHolder.cb_complaint.setText("投诉");}else
        {      viewHolder.cb_complaint.setText("取消");
        }
        if (viewHolder.cb_reward.isChecked()) {
            viewHolder.cb_reward.setText("奖励");}else
        {      viewHolder.cb_reward.setText("取消");
        }

        // Listeners are set on every bind, so a recycled row's boxes act on the position and
        // employee of the current bind, not an earlier one.
        viewHolder.cb_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map value true means checked. For example, a row starts checked; the first
                // click stores false and adds uid 12; the second click stores true and removes 12,
                // leaving the list empty.
                if(isSelected.get(position)){
                    isSelected.put(position,false);
                    uid.add(data.getUid());
                    ((TaskDetailActivity)context).updateEvaluateEmployeeState(uid);
                  }else{
                    isSelected.put(position,true);
                    // The Integer cast selects List.remove(Object), which removes the uid value;
                    // remove(int) would treat the uid as an index.
                    uid.remove((Integer) data.getUid());
                    ((TaskDetailActivity)context).updateEvaluateEmployeeState(uid);
                }
                notifyDataSetChanged();
            }
        });
        viewHolder.cb_complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No uid list here: each click reports only this employee's uid and gid. It passes
                // true when the box goes from checked to unchecked, and false when it returns to
                // checked.
                if(isSelected_complain.get(position)){
                    isSelected_complain.put(position,false);
                    ((TaskDetailActivity)context).ComplainCallback( data.getUid(),data.getGid(),true);
                   }else{
                    isSelected_complain.put(position,true);
                    ((TaskDetailActivity)context).ComplainCallback( data.getUid(),data.getGid(),false);
                }
                // Rebinding redraws the boxes and labels from the updated map.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class ViewHolder {
        public CircleImageView civ_userphoto;
        public  ImageView iv_level;
        public TextView tv_userName;
        public TextView tv_credit;
        public CheckBox cb_reward;
        public CheckBox cb_complaint;
    }

}
