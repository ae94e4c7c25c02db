/*
 * Sends one activity report per calendar day. needReport compares today's date, formatted as
 * yyyyMMdd in the device time zone, with the day stored in the "stats" preferences. report stores
 * today's date before starting a background POST whose reply is not read.
 */
package com.norveza.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.application.NorvezaApplication;
import com.norveza.controller.ActivityController;

import org.apache.http.message.BasicNameValuePair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 活跃用户统计: POST "stats" once a day, fire and forget. The day is marked when the report
 * starts, so screens opened meanwhile do not send it again.
 */
public class StatsReporter {

	private static final String PREFS = "stats";
	private static final String KEY_DAY = "reportDay";

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	private static SharedPreferences prefs() {
		return NorvezaApplication.getInstance().getSharedPreferences(PREFS, 0);
	}

	/** 今天是否还没有上报 */
	public static boolean needReport() {
		// Returns true until report has stored the current formatted date.
		return !today().equals(prefs().getString(KEY_DAY, ""));
	}

	public static void report(Context context, final String version, final String p1, final String p2,
			final String userId, final String session) {
		// Marking the day first means a failed request is not retried until the next day.
		prefs().edit().putString(KEY_DAY, today()).commit();
		// The application context is captured, so the thread keeps no reference to the calling
		// activity.
		final Context appContext = context.getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("ver", version));
				params.add(new BasicNameValuePair("p1", p1));
				params.add(new BasicNameValuePair("p2", p2));
				params.add(new BasicNameValuePair("uid", userId));
				params.add(new BasicNameValuePair("session", session));
				ActivityController.callApi(appContext, true, "stats", params);
			}
		}.start();
	}
}
