/*
 * Keeps a static registry of activities. onActivityActive makes an activity current and adds it to
 * a weak set, and onActivityInactive clears current. exitAll finishes every remaining activity.
 * getExceptionHandler wraps the default handler so crashes are logged with the current activity.
 * All the changing methods lock on the class.
 */
package com.norveza.application;

import android.app.Activity;
import android.util.Log;

import com.norveza.common.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 跟踪活动的Activity: every screen that came to life (held weakly), and the one in front. exitAll
 * finishes them all; the crash handler logs the crash with the screen in front and passes it on
 * to the system handler.
 */
public class ActivityLifecycleHelper {

	/**
	 * Weak keys let finished activities be garbage-collected without being removed explicitly.
	 */
	private static final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
	private static Activity current;

	public static synchronized void onActivityActive(Activity activity) {
		current = activity;
		activities.add(activity);
	}

	public static synchronized void onActivityInactive() {
		current = null;
	}

	public static synchronized void exitAll() {
		// Loops over a copy, so changes to the set while activities finish cannot break the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
		current = null;
	}

	public static Thread.UncaughtExceptionHandler getExceptionHandler() {
		// Read when this method is called, so the returned handler forwards to whatever default
		// handler was set before it.
		final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
		return new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// current is read without the lock and may be null.
				Logger.e("Crash", "crash in " + current + ": " + Log.getStackTraceString(ex));
				if (systemHandler != null) {
					systemHandler.uncaughtException(thread, ex);
				}
			}
		};
	}
}
