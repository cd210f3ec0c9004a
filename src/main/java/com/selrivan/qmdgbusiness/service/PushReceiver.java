/*
 * Handles push broadcasts from the JPush SDK in two ways: a custom message is rebroadcast with
 * MainActivity's action so an open screen can receive it, and a tapped notification opens
 * AllTaskActivity for the task named in its extras. Other actions are ignored.
 */
package com.selrivan.qmdgbusiness.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selrivan.qmdgbusiness.ui.AllTaskActivity;
import com.selrivan.qmdgbusiness.ui.MainActivity;
import com.selrivan.qmdgbusiness.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收推送服务的广播：自定义消息转发给打开的界面，点击通知打开对应任务
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = LogUtil.makeLogTag(PushReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            msgIntent.putExtra(MainActivity.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
            msgIntent.putExtra(MainActivity.KEY_EXTRAS, bundle.getString(JPushInterface.EXTRA_EXTRA));
            context.sendBroadcast(msgIntent);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            try {
                // The notification extras must be a JSON object with integer gid and state;
                // otherwise a JSONException is logged and no screen opens.
                JSONObject extras = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                Intent taskIntent = new Intent(context, AllTaskActivity.class);
                taskIntent.putExtra("Tag", "SystemMsgActivity");
                taskIntent.putExtra("gid", extras.getInt("gid"));
                taskIntent.putExtra("state", extras.getInt("state"));
                // Needed because the receiver's context is not an Activity, so the activity must
                // start in a new task.
                taskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(taskIntent);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
