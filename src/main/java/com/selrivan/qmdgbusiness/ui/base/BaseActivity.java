/*
 * Base for the app's plain activities: it registers each instance with UserHolder on creation and
 * passes the expired-login, version and share actions to BaseHelper. Subclasses call the four init
 * hooks from their own onCreate, after setContentView.
 */
package com.selrivan.qmdgbusiness.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.selrivan.qmdgbusiness.UserHolder;

/**
 * Base of the app's activities: each registers itself with UserHolder so exitApp can finish it.
 */
public abstract class BaseActivity extends Activity {
    /**
     * Progress dialog slot that subclasses create and dismiss around their server requests.
     */
    protected ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserHolder.getInstance().addActivity(this);
    }

    public abstract void initHead();

    public abstract void initView();

    public abstract void initListener();

    public abstract void loadData();

    /**
     * 登录过期
     */
    public void error() {
        BaseHelper.error(this);
    }

    public String getVersion() {
        // Version name from the package manager, or "" if the lookup fails.
        return BaseHelper.getVersion(this);
    }

    public void showSharePopWindow(View anchor, String url, String title, String content, Bitmap thumb) {
        BaseHelper.showSharePopWindow(this, anchor, url, title, content, thumb);
    }
}
