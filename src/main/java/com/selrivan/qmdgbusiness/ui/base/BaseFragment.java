/*
 * Base for support fragments, with the same init hooks and expired-login path as the activity
 * bases but without UserHolder registration.
 */
package com.selrivan.qmdgbusiness.ui.base;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments.
 */
public abstract class BaseFragment extends Fragment {
    protected ProgressDialog pDialog;

    public abstract void initView();

    public abstract void initListener();

    public abstract void loadData();

    /**
     * 登录过期
     */
    public void error() {
        // Requires the fragment to be attached, since getActivity() is passed straight to the
        // helper.
        BaseHelper.error(getActivity());
    }
}
