package com.selrivan.qmdgbusiness.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Every request of the app goes through one AsyncHttpClient. The system property api.server
 * (for example http://127.0.0.1:8080), when set, replaces the scheme and host of each URL.
 */
public class HttpUtil {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(serverUrl(url), params, handler);
    }

    private static String serverUrl(String url) {
        String server = System.getProperty("api.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }
}
