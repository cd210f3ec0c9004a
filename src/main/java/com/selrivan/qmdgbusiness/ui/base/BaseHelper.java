/*
 * Static helpers that both activity bases and the fragment base call, so the expired-login
 * handling, version lookup and share popup live in one place. Each helper takes the calling
 * activity as its context and acts on it directly.
 */
package com.selrivan.qmdgbusiness.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.UserHolder;
import com.selrivan.qmdgbusiness.ui.LoginActivity;

/**
 * What the base activities and the base fragment share: the expired-login path, the version and
 * the share popup.
 */
class BaseHelper {

    /**
     * 登录失效：清除登录信息，回到登录页
     */
    static void error(Activity activity) {
        // Login data is cleared before LoginActivity starts, so the login screen opens without the
        // old session; only the calling activity is finished.
        UserHolder.getInstance().loginOut();
        Toast.makeText(activity.getApplicationContext(), "登录已失效，请重新登录!", Toast.LENGTH_SHORT).show();
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }

    static String getVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Callers get an empty string instead of an exception when the package lookup fails.
            return "";
        }
    }

    /**
     * 分享弹窗：分享项发出带标题、内容和链接的选择器，取消项关闭弹窗
     */
    static void showSharePopWindow(final Activity activity, View anchor, final String url,
                                   final String title, final String content, Bitmap thumb) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_share, null);
        // Full width, height wrapped to its content, and focusable so the popup receives key
        // events while it is open.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        view.findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                // The subject carries the title, and the body joins content and URL with one
                // space, so content "新任务" and url "u" send "新任务 u".
                intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
                activity.startActivity(Intent.createChooser(intent, "分享到"));
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // anchor only supplies the window; the popup appears at the bottom of that window, not
        // next to anchor.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
