/*
 * Lists push messages for a message center, one row per Message. Each row shows a type icon and
 * label, the message title and a date, plus either an unread dot or, in edit mode, a selection
 * checkbox. Checkbox state comes from the isSelected map, keyed by position, rather than from the
 * views, so recycled rows show the right state. Callers switch edit mode with setIsEdit and read
 * or change selections through getIsSelected; both take effect the next time rows are bound.
 */
package com.selrivan.qmdgbusiness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.bean.Message;
import com.selrivan.qmdgbusiness.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息中心的适配器
 */
public class MessageCenterAdapter extends BaseAdapter {

    private ArrayList<Message> list=new ArrayList<Message>();
    private Context context;
    private LayoutInflater mInflater;

    //推送类型
    private final int MISSION=1;
    /**
     * push_type values that getView maps to an icon, a label and, for the last two, a title
     * colour.
     */
    private final int ACCOUNT=2;
    private final int SYSTEM=3;
    /**
     * Selection state is keyed by row position. initData puts false for each position present at
     * construction. getView reads an entry for every row it shows, so rows added later need an
     * entry too, or unboxing the null value fails.
     */
    private HashMap<Integer, Boolean> isSelected;
    private boolean isEdit=false;

    public MessageCenterAdapter(Context context,ArrayList<Message> list) {
        // Keeps the caller's list reference rather than a copy, so items the caller adds show up
        // without a new adapter.
        this.list=list;
        this.context=context;
        mInflater = LayoutInflater.from(context);
        isSelected = new HashMap<Integer, Boolean>();
        initData();
        setIsEdit(false);
    }
    //初始化数据
    private void initData()
    {
        for(int i=0;i<list.size();i++)
        {
            getIsSelected().put(i,false);
        }
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        // Returns the live map, so a caller's puts show on the next bind.
        return isSelected;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setIsEdit(boolean isEdit) {
        // Only stores the flag; rows switch between checkbox and unread dot when the list next
        // calls getView.
        this.isEdit = isEdit;
    }

    //获取数据的总条数
    @Override
    public int getCount() {
        return list.size();
    }

    //获取position位置的数据
    @Override
    public Message getItem(int position) {
        return list.get(position);
    }

    //获取position的id
    @Override
    public long getItemId(int position) {
        return position;
    }

    //获取每一项的view
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Message data = getItem(position);
        ViewHolder viewHolder=null;
        if (convertView==null) {
                // Inflating against parent without attaching gives the row the parent's layout
                // params.
                convertView= mInflater.inflate(R.layout.item_message_center,parent,false);
                viewHolder=new ViewHolder();
                viewHolder.itemImageview=(ImageView) convertView.findViewById(R.id.item_img);
                viewHolder.stateImageview=(ImageView) convertView.findViewById(R.id.state_imagview);
                viewHolder.title_textview=(TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.content_textview=(TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.datatime=(TextView) convertView.findViewById(R.id.tv_datatiem);
                viewHolder.checkBox=(CheckBox) convertView.findViewById(R.id.checkbox_image);

                convertView.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder) convertView.getTag();
        }
        // Edit mode hides the unread marker. Outside it, status 0 shows the red dot, and any other
        // status makes the marker INVISIBLE, so it still keeps its space.
        if(isEdit()) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.stateImageview.setVisibility(View.GONE);
        }
        else {
            viewHolder.checkBox.setVisibility(View.GONE);
            if(data.getStatus()==0) {
                viewHolder.stateImageview.setVisibility(View.VISIBLE);
                viewHolder.stateImageview.setImageResource(R.drawable.red_point);
            }
            else {
                viewHolder.stateImageview.setVisibility(View.INVISIBLE);
            }
        }
        int state=data.getPush_type();
        String title= data.getTitle();

        // Formats ctime through DateUtil with a pattern of two-digit year, month and day separated
        // by slashes.
        final String  datatiem= DateUtil.timestampToString(data.getCtime(),"yy/MM/dd");

        switch (state) {
            case MISSION: //任务消息
                viewHolder.itemImageview.setImageResource(R.drawable.task_item_img);
                viewHolder.title_textview.setText("[任务消息]");
                break;
            case ACCOUNT: //账户消息
                viewHolder.itemImageview.setImageResource(R.drawable.msg_account);
                viewHolder.title_textview.setTextColor(Color.parseColor("#ed9300"));
                viewHolder.title_textview.setText("[账户消息]");
                break;
            case SYSTEM: //系统消息
                viewHolder.itemImageview.setImageResource(R.drawable.msg_sys);
                viewHolder.title_textview.setTextColor(Color.parseColor("#030303"));
                viewHolder.title_textview.setText("[系统消息]");
                break;
        }
        viewHolder.content_textview.setText(title);
        viewHolder.datatime.setText(datatiem);
        // Set on every bind from this position's map entry, because the checkbox may be recycled
        // from another row.
        viewHolder.checkBox.setChecked(getIsSelected().get(position));
        return convertView;
    }

    static class ViewHolder {
        private ImageView itemImageview;//图标图片显示
        private ImageView stateImageview;//未读信息小红点
        private TextView title_textview;//标题内容显示
        private TextView content_textview;//消息详情内容显示
        private TextView  datatime;//时间显示
        private CheckBox checkBox;//checkBox
    }


}
