/*
 * Shows the chosen sign-ups in a popup list and reports every change to the caller's Handler. The
 * list is the caller's own and is edited in place. Deleting a row sends what 1 with the remaining
 * count and the removed Sign. Cancel-all empties the list and sends what -1 with count 0. Any
 * dismissal deselects the anchor view.
 */
package com.selrivan.qmdgbusiness.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.adapter.PopuwidowSignAdapter;
import com.selrivan.qmdgbusiness.bean.Sign;

import java.util.List;

/**
 * 已选择的报名人员列表弹窗：可逐个删除或全部取消
 */
public class CustomSignListPopuwind {
    private Context context;
    private View anchor;
    private Handler handler;
    private List<Sign> list;
    private PopupWindow popupWindow;
    private PopuwidowSignAdapter adapter;

    public CustomSignListPopuwind(Context context, View anchor, Handler handler, List<Sign> list) {
        this.context = context;
        this.anchor = anchor;
        this.handler = handler;
        this.list = list;
    }

    /**
     * 显示弹窗
     *
     * @param v       依附的view
     * @param context
     */
    public void showWindow(View v, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_sign_list, null);
        ListView lv_pop_sign = (ListView) view.findViewById(R.id.lv_pop_sign);
        Button btn_cancel_all = (Button) view.findViewById(R.id.btn_cancel_all);

        // The adapter is subclassed so that each row's delete view calls deleteSign. The listener
        // is set again each time a row is built or reused, so it carries that row's current
        // position.
        adapter = new PopuwidowSignAdapter(context, list) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSign(position);
                    }
                });
                return row;
            }
        };
        lv_pop_sign.setAdapter(adapter);

        btn_cancel_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //全部取消
                list.clear();
                adapter.notifyDataSetChanged();
                // what -1 with arg1 0 tells the handler the whole selection was cleared; unlike a
                // single delete, this message carries no Sign.
                Message message = handler.obtainMessage();
                message.what = -1;
                message.arg1 = 0;
                handler.sendMessage(message);
                popupWindow.dismiss();
            }
        });

        // Focusable true, together with the background drawable and setOutsideTouchable, lets a
        // touch outside or the back key close the popup without sending any message.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        // Runs on every dismissal, whichever way it happens, so the anchor loses its selected look
        // whenever the popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setSelected(false);
            }
        });

        //显示在底部栏的上方
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, v.getHeight());
    }

    /**
     * 删除一个已选择的人员
     *
     * @param position
     */
    private void deleteSign(int position) {
        // remove returns the deleted Sign so it can be sent back. arg1 is the count left
        // afterwards: with 3 chosen and one deleted, arg1 is 2. When the list becomes empty the
        // popup also closes.
        Sign sign = list.remove(position);
        adapter.notifyDataSetChanged();

        Message message = handler.obtainMessage();
        message.what = 1;
        message.arg1 = list.size();
        Bundle bundle = new Bundle();
        bundle.putSerializable("sign", sign);
        message.setData(bundle);
        handler.sendMessage(message);

        //全部删除后关闭
        if (list.isEmpty()) {
            popupWindow.dismiss();
        }
    }
}
