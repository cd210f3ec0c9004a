/*
 * Shows the workers who took their materials in a popup list. A single finish button sends the
 * empty message what 2 to the caller's Handler and closes the popup. Nothing here changes the
 * list; it is only displayed. Closing by any means deselects the anchor view.
 */
package com.selrivan.qmdgbusiness.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.adapter.PopuwidowWuliaoAdapter;
import com.selrivan.qmdgbusiness.bean.Sign;

import java.util.List;

/**
 * 已领取物料人员列表弹窗
 */
public class CustomWuliaoListPopuwind {
    private Context context;
    private View anchor;
    private Handler handler;
    private List<Sign> list;
    private PopupWindow popupWindow;

    public CustomWuliaoListPopuwind(Context context, View anchor, Handler handler, List<Sign> list) {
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
        View view = LayoutInflater.from(context).inflate(R.layout.pop_wuliao_list, null);
        ListView lv_pop_wuliao = (ListView) view.findViewById(R.id.lv_pop_wuliao);
        Button btn_receive_finish = (Button) view.findViewById(R.id.btn_receive_finish);

        lv_pop_wuliao.setAdapter(new PopuwidowWuliaoAdapter(context, list));

        btn_receive_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //领取完毕
                handler.sendEmptyMessage(2);
                popupWindow.dismiss();
            }
        });

        // Focusable, with a transparent background and outside touches enabled, so a touch outside
        // or the back key also closes the popup, and in that case message 2 is not sent.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        // Fires both for the finish button and for an outside dismissal, so the anchor is
        // deselected on every close.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setSelected(false);
            }
        });

        //显示在底部栏的上方
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, v.getHeight());
    }
}
