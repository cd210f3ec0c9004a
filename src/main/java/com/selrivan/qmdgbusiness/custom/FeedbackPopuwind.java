/*
 * Shows a centred notice popup whose text depends on the type fixed at construction. The popup
 * closes when its button is tapped or when a touch lands outside it.
 */
package com.selrivan.qmdgbusiness.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrivan.qmdgbusiness.R;

/**
 * 提示弹窗：type 0 通知已选人员领取物料，type 3 提现提示
 */
public class FeedbackPopuwind {
    private Context context;
    private int type;
    private PopupWindow popupWindow;

    public FeedbackPopuwind(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * 显示提示
     *
     * @param anchor 依附的view
     * @param num    已选择的人数
     */
    public void showNotificationPopWindow(View anchor, int num) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_feedback, null);
        TextView tv_notice = (TextView) view.findViewById(R.id.tv_notice);
        Button btn_know = (Button) view.findViewById(R.id.btn_know);

        // Type 0 puts the count into the text, so num 3 reports three chosen people. Type 3
        // ignores num. Any other type leaves the text set in the layout unchanged.
        switch (type) {
            case 0:
                tv_notice.setText("您已选择" + num + "人，请通知他们前往领取物料");
                break;
            case 3:
                tv_notice.setText("提现请登录网站进行操作");
                break;
            default:
                break;
        }

        // Wraps its content in both directions, unlike the list popups that fill the width;
        // focusable true also lets the back key close it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //有背景才能点外部关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);

        btn_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The anchor only supplies the window. Gravity.CENTER with offsets 0, 0 centres the popup
        // in that window.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
