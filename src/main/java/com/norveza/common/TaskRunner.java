/*
 * Runs a task on a fresh thread or posts it to the application handler. The activity overload uses
 * runOnUiThread, which runs the task at once when the caller is already on that UI thread.
 */
package com.norveza.common;

import android.app.Activity;

import com.norveza.application.NorvezaApplication;

/**
 * 执行任务: on a new worker thread or on the main thread.
 */
public class TaskRunner {

	public static void run(Runnable task, boolean inBackground) {
		if (inBackground) {
			new Thread(task).start();
		} else {
			NorvezaApplication.getHandler().post(task);
		}
	}

	/** runs a task that opens a screen from the activity, on its UI thread */
	public static void run(Activity activity, Runnable task) {
		activity.runOnUiThread(task);
	}
}
