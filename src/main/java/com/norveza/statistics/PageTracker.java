/*
 * Keys a static map by simple class name, storing the elapsedRealtime of each resume; a pause
 * removes the entry and logs the elapsed milliseconds. Activities and fragments share the same
 * synchronized start and end pair.
 */
package com.norveza.statistics;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;

import com.norveza.common.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面统计: logs how long each screen or tab page stayed in front, by class name.
 */
public class PageTracker {

	private static final Map<String, Long> resumeTimes = new HashMap<String, Long>();

	private static synchronized void start(Object page) {
		resumeTimes.put(page.getClass().getSimpleName(), SystemClock.elapsedRealtime());
	}

	private static synchronized void end(Object page) {
		String name = page.getClass().getSimpleName();
		// Removing the entry counts each resume once; a pause without a matching resume finds null
		// and logs nothing. Two pages with the same simple name share one entry.
		Long start = resumeTimes.remove(name);
		if (start != null) {
			Logger.debug("PageTracker", name + " " + (SystemClock.elapsedRealtime() - start) + "ms");
		}
	}

	public static void onPageResume(Activity activity) {
		start(activity);
	}

	public static void onPagePause(Activity activity) {
		end(activity);
	}

	public static void onFragmentResume(Fragment fragment) {
		start(fragment);
	}

	public static void onFragmentPause(Fragment fragment) {
		end(fragment);
	}
}
