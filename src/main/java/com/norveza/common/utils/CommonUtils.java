/*
 * Stateless device helpers for network state, unit conversion, storage, the soft keyboard, screen
 * size, MD5 hashing, and small steps run at startup, before a page refresh and on pause.
 */
package com.norveza.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norveza.activity.FragmentActivityBase;
import com.norveza.application.NorvezaApplication;
import com.norveza.common.AppConstants;
import com.norveza.model.net.NetworkUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 设备相关的工具方法
 */
public class CommonUtils {

	public static boolean isNetworkAvailable(Context context) {
		// Network type -1 from NetworkUtils counts as no connection, and every other type as
		// available.
		return NetworkUtils.getNetworkType(context) != -1;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 is 4.5, giving 5
		// rather than a truncated 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A null view, for example when no view has focus, leaves the keyboard as it is.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** hides the keyboard of the focused view of the activity */
	public static void hideSoftInput(Activity activity) {
		hideSoftInput(activity, activity.getCurrentFocus());
	}

	/** md5, 32 lower-case hex digits */
	public static String hash(String text) {
		try {
			// The hash is taken over the UTF-8 bytes, so the same text gives the same digest on
			// every device.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// Signum 1 keeps the number positive. %032x pads with leading zeros, so a digest that
			// begins with zero bytes still gives 32 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Checked exceptions from the digest or the encoding are rethrown unchecked, so
			// callers never handle them.
			throw new IllegalStateException(e);
		}
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getScreenWidth() {
		// System metrics cover the whole device screen, unlike getDisplayParam, which asks the
		// activity's window manager.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/** the metrics of the activity's display, for the reader's page layout */
	public static DisplayMetrics getDisplayParam(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/** 启动完成后: creates the app folders on the SD card */
	public static void prepare(Context context) {
		// Only when external storage is mounted. mkdirs also creates missing parents and does
		// nothing if the folder exists.
		if (isSdCardAvailable()) {
			new File(AppConstants.imageDir).mkdirs();
			new File(AppConstants.txtFilePath).mkdirs();
		}
	}

	/** 切换页面刷新前: tells the user when there is no network for the page's request */
	public static void prepareRefresh(FragmentActivityBase activity) {
		// Only shows a message; the refresh itself is left to the caller.
		if (!isNetworkAvailable(activity)) {
			activity.showMessage("网络不可用，请检查网络设置");
		}
	}

	public static void onActivityPause(Activity activity) {
		hideSoftInput(activity);
	}

	/** true when the app was exited and a screen comes up without the start page */
	public static boolean shouldExit(Activity activity) {
		// Depends only on the application's running flag.
		return !NorvezaApplication.isRunning();
	}
}
