/*
 * Base for fragment-hosting activities. It reports the activity as active or inactive to
 * ActivityLifecycleHelper, forwards resume and pause to the analytics agent, and may send a stats
 * report on create. It also supplies a progress dialog for dialog id 0, opens the options menu on
 * a long MENU press, and offers showMessage to show a toast from any thread.
 */
package com.norveza.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.norveza.application.ActivityLifecycleHelper;
import com.norveza.common.AppConstants;
import com.norveza.common.StatsReporter;
import com.norveza.common.utils.Logger;
import com.norveza.controller.ActivityController;
import com.norveza.model.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

public abstract class FragmentActivityBase extends FragmentActivity {
	
	
	Toast toast;
		
	/** 
	 * toast显示 
	 * @param msg 
	 */  
	public final void showMessage(final String msg) {
		// runOnUiThread runs the task at once when already on the UI thread and posts it
		// otherwise, so callers on worker threads can use this.
		runOnUiThread(new ToastTask(this, msg));
	}
	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityLifecycleHelper.onActivityActive(this);
		// A report goes out whenever the activity is being recreated from saved state, or when
		// StatsReporter says one is due.
		if (savedInstanceState != null || StatsReporter.needReport()) {
			StatsReporter.report(this, ActivityController.VERSION, "1", "3",
					UserManager.getUserInfo(this).getUserId(),
					UserManager.getUserInfo(this).getSession());
		}
		// Logger用于记录日志
		Logger.init(this, AppConstants.LOG_TAG);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			// When this activity is embedded in a parent, the dialog is built on the parent so it
			// attaches to the window that is actually shown.
			if (getParent() != null)
				dialog = new ProgressDialog(getParent());
			else {
				dialog = new ProgressDialog(this);
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Tracking the first MENU press is what lets onKeyLongPress fire for it. The repeats go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		System.out.println("onkeylongpress");
		// Only MENU opens the options menu; the super call still runs for every key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		ActivityLifecycleHelper.onActivityInactive();
	}

	@Override
	protected void onResume() {
		// onActivityActive runs in onCreate and again here, paired with onActivityInactive in onPause.
		ActivityLifecycleHelper.onActivityActive(this);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
