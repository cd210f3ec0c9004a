/*
 * Application subclass that serves as the app-wide holder for startup setup, the signed-in user
 * and a few persisted flags. onCreate configures the image loader, camera manager, map SDK and
 * push client, then initializes PrefUtils, which every preference read and write below goes
 * through. The logged-in user is stored in preferences as Gson JSON and cached in a field after
 * the first read. The login flag and the last opened version use their own keys. exitApp finishes
 * the activities registered through addActivity and ends the process, and the uncaught-exception
 * callback calls it too.
 */
package com.selrivan.qmdgbusiness;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selrivan.qmdgbusiness.bean.User;
import com.selrivan.qmdgbusiness.util.PrefUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zbar.lib.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

public class UserHolder extends Application implements Thread.UncaughtExceptionHandler {
	private String REGISTRATION_ID;
	private static UserHolder instance;
	private List<Activity> activities = new ArrayList<Activity>();
	private boolean isOpen = true;
	private User loginUser;
	private static final String PREF_LOGINSTATE = "isLogined";
	private static final String PREF_LOGINUSER = "loginuser";
	private static final String PREF_CURRENTVERSION = "currentVersion";

	/**
	 * Lazily creates the shared instance under a class lock; the second null check stops a thread
	 * that waited on the lock from constructing another one.
	 */
	public static UserHolder getInstance() {
		if (instance == null) {
			synchronized (UserHolder.class) {
				if (instance == null) {
					instance = new UserHolder();
				}
			}
		}
		return instance;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initImageloader();
		CameraManager.init(this);
		SDKInitializer.initialize(this);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// Push is initialized and then stopped at once, so the client is set up but not receiving
		// after launch.
		JPushInterface.stopPush(this);
		PrefUtils.init(this);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exitApp() {
		super.onTerminate();
		try {
			for (Activity activity : activities) {
				activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when finishing an activity throws, so the process ends with status 0
			// either way.
			System.exit(0);
		}
	}

	public String getREGISTRATION_ID() {
		return REGISTRATION_ID;
	}

	public void setREGISTRATION_ID(String rEGISTRATION_ID) {
		REGISTRATION_ID = rEGISTRATION_ID;
	}

	public User getLoginUser() {
		// Reads the stored JSON only while the cache is empty. When nothing is stored, or after
		// loginOut has stored the JSON null, Gson yields null and the read repeats on the next
		// call.
		if (loginUser == null) {
			String userStr = PrefUtils.getString(PREF_LOGINUSER, null);
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			loginUser = gson.fromJson(userStr, User.class);
		}
		return loginUser;
	}

	public void setLoginUser(User loginUser) {
		// Uses the same date pattern as getLoginUser so stored Date fields parse back.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		String userStr = gson.toJson(loginUser);
		PrefUtils.putString(PREF_LOGINUSER, userStr);
		this.loginUser = loginUser;
	}

	private void initImageloader() {
		DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.delayBeforeLoading(0).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(defaultDisplayImageOptions)
				.memoryCacheExtraOptions(480, 800) // max width, max height
				.threadPoolSize(5).build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	public Boolean isLogined() {
		Boolean isLogined = false;
		try {
			// Any exception from the preference read leaves the default false.
			isLogined = PrefUtils.getBoolean(PREF_LOGINSTATE, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLogined;
	}

	public void loginOut() {
		setLoginState(false);
		setLoginUser(null);
	}

	public void setLoginState(Boolean isLogined) {
		PrefUtils.putBoolean(PREF_LOGINSTATE, isLogined);
	}

	/**
	 * Remembers the version that has been opened.
	 */
	public void setIsHaveOpen(String currentVersion) {
		PrefUtils.putString(PREF_CURRENTVERSION, currentVersion);
	}

	/**
	 * Returns true if the given version differs from the last opened one.
	 */
	public boolean getIsFristOpen(String currentVersion) {
		// Defaults to 0.0.0 when no version was saved, so the first launch of, say, 1.2.0 returns
		// true until setIsHaveOpen("1.2.0") is called.
		String preVersion = PrefUtils.getString(PREF_CURRENTVERSION, "0.0.0");
		if (preVersion.equals(currentVersion)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		exitApp();
	}
}
