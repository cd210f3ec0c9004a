/*
 * Runs a one-shot version check each time the service is started. It posts to the version endpoint
 * and compares the returned version name with the installed one. If they differ, it queues the
 * returned URL in the system DownloadManager. Both failure callbacks and the success callback end
 * with stopSelf, so the service does not outlive the request.
 */
package com.selrivan.qmdgbusiness.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.selrivan.qmdgbusiness.util.HttpUtil;
import com.selrivan.qmdgbusiness.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查新版本，有新版本时用系统下载管理器下载安装包
 */
public class UpdateService extends Service {
    private static final String TAG = LogUtil.makeLogTag(UpdateService.class);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkVersion();
        // Not restarted by the system if killed; the next check waits for the next start.
        return START_NOT_STICKY;
    }

    /**
     * 请求服务器最新版本
     */
    private void checkVersion() {
        RequestParams params = new RequestParams();
        params.put("client", 2);
        HttpUtil.post("https://api.service.example/admin/version", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(TAG, "检查版本失败");
                stopSelf();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "检查版本失败");
                stopSelf();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());
                    String code = response.getString("code");
                    // Only code 1001 with a data object is acted on; any other code just lets the
                    // finally block stop the service.
                    if (code.equals("1001")) {
                        JSONObject data = response.getJSONObject("data");
                        String version = data.getString("version");
                        String url = data.getString("url");
                        // Plain string equality: any version name that differs from the installed
                        // one, newer or not, starts a download.
                        if (!version.equals(getVersionName())) {
                            download(url, version);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Runs even after a JSONException; a download that was already enqueued
                    // carries on in DownloadManager after the service stops.
                    stopSelf();
                }
            }
        });
    }

    /**
     * 当前安装的版本号
     */
    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 加入系统下载队列
     */
    private void download(String url, String version) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("新版本下载 " + version);
        // Gives the download the APK MIME type; the download id returned by enqueue is not kept.
        request.setMimeType("application/vnd.android.package-archive");
        downloadManager.enqueue(request);
    }
}
