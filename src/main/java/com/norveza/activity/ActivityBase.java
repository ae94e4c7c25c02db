/*
 * Base activity for every screen in this package. On create and resume it registers the activity
 * with ActivityLifecycleHelper, and on pause it marks the activity inactive. It sends a stats
 * report on restored or requested starts and sets up logging. It offers a thread-independent
 * toast, a shared waiting dialog for id 0 and a long MENU press that opens the options menu. Pause
 * and resume are also forwarded to PageTracker and MobclickAgent.
 */
package com.norveza.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.norveza.application.ActivityLifecycleHelper;
import com.norveza.common.AppConstants;
import com.norveza.common.StatsReporter;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.controller.ActivityController;
import com.norveza.model.manager.UserManager;
import com.norveza.statistics.PageTracker;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有activity的父activity
 */
public abstract class ActivityBase extends Activity {
	Toast toast;

	/** 显示Toast信息 */
	public final void showToast(String s) {
		// runOnUiThread runs ToastTask at once on the UI thread, or posts it from any other
		// thread, so subclasses call showToast from callback code.
		runOnUiThread(new ToastTask(this, s));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityLifecycleHelper.onActivityActive(this);
		// Reports when the activity is restored from saved state or when StatsReporter asks for
		// it. getUserInfo must not return null here.
		if (savedInstanceState != null || StatsReporter.needReport()) {
			StatsReporter.report(this, ActivityController.VERSION, "1", "3", UserManager.getUserInfo(this).getUserId(), UserManager.getUserInfo(this).getSession());
		}

		// The logger is initialised on each create with this activity and the fixed LOG_TAG.
		Logger.init(this, AppConstants.LOG_TAG);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// An activity hosted inside a parent builds the dialog with the parent as context;
			// dialog id 0 is the only one handled here, and other ids go to the default
			// implementation.
			if (getParent() != null) {
				ProgressDialog pb = new ProgressDialog(getParent());
				pb.setMessage(getString(R.string.hint_waiting));
				dialog = pb;
			} else {
				ProgressDialog pb = new ProgressDialog(this);
				pb.setMessage(getString(R.string.hint_waiting));
				dialog = pb;
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Tracking the first MENU press lets the framework deliver onKeyLongPress, which opens
		// the options menu.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			event.startTracking();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		System.out.println("onkeylongpress");
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}

		// The key is always passed on to the superclass, including after the menu has been opened.
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		PageTracker.onPagePause(this);
		MobclickAgent.onPause(this);
		ActivityLifecycleHelper.onActivityInactive();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The activity is registered again on resume because onPause marks it inactive.
		ActivityLifecycleHelper.onActivityActive(this);
		PageTracker.onPageResume(this);
		MobclickAgent.onResume(this);
	}

}
