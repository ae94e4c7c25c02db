/*
 * Screens extend it and call setContentLayout instead of setContentView. prepareFullScreen belongs
 * before that call, and applyFullScreen belongs after the window exists. Permission results that
 * reach the activity are passed on to PermissionRequester so its pending callback fires.
 */
package com.zalratec.activity;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norveza.activity.FragmentActivityBase;
import com.norveza.cont2.R;
import com.utils.permission.PermissionRequester;
import com.zalratec.utils.StatusBarUtils;

import java.lang.reflect.Field;

/**
 * Base of this version's screens, on the program's fragment activity base: the content layout with its @AutoFind views filled in, full
 * screen for the splash, and the status bar in the app colour unless a screen turns that default
 * style off.
 */
public class BaseActivity extends FragmentActivityBase {

	private boolean defaultStyleEnabled = true;

	protected void setDefaultStyleEnabled(boolean enabled) {
		defaultStyleEnabled = enabled;
	}

	/** Sets the layout and fills the @AutoFind fields; fitsSystemWindows keeps the content below the status bar. */
	protected void setContentLayout(int layoutResId, boolean fitsSystemWindows) {
		// setDefaultStyleEnabled(false) must come before setContentLayout to skip the colour.
		if (defaultStyleEnabled) {
			StatusBarUtils.setStatusBarColor(this, R.color.app_main_color);
		}
		setContentView(layoutResId);
		findViewById(android.R.id.content).setFitsSystemWindows(fitsSystemWindows);
		// Walks from the concrete class up to, but not including, BaseActivity, so annotated
		// fields in intermediate subclasses are filled too; a field whose id matches no view gets
		// null.
		for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				AutoFind find = field.getAnnotation(AutoFind.class);
				if (find != null) {
					try {
						// Needed to set private fields; an IllegalAccessException is rethrown as
						// an unchecked IllegalStateException.
						field.setAccessible(true);
						field.set(this, findViewById(find.id()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	protected void openActivity(Class<?> activityClass) {
		startActivity(new Intent(this, activityClass));
	}

	/** Before the content is set: no title and no status bar. */
	protected void prepareFullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** Once attached: the system bars stay hidden. */
	protected void applyFullScreen() {
		// IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionRequester.onRequestPermissionsResult(this, requestCode, grantResults);
	}
}
