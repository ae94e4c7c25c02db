/*
 * Static helpers that pair every start and finish with a slide transition: push_left for forward
 * and push_right for closing. The transition is always set on host(...), so an embedded page uses
 * its parent's window. openActivity chooses between the offer-wall screen and the book details by
 * state.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;

import com.norveza.cont2.R;

/**
 * 界面跳转: starts and closes screens with the slide animations. A page inside the book-store tab
 * host (an ActivityGroup) starts its screens through that parent.
 */
public class ActivityNavigator {

	/**
	 * A singleton instance; every method is static and no state is held.
	 */
	private static final ActivityNavigator instance = new ActivityNavigator();

	private ActivityNavigator() {
	}

	public static ActivityNavigator getInstance() {
		return instance;
	}

	/** the activity that owns the window: the tab host for a page inside it */
	private static Activity host(Activity activity) {
		// getParent is non-null only for an activity embedded in an ActivityGroup, so a top-level
		// screen is its own host.
		return activity.getParent() != null ? activity.getParent() : activity;
	}

	public static void startActivity(Intent intent, Activity from) {
		Activity host = host(from);
		// overridePendingTransition must follow startActivity to apply to this transition.
		host.startActivity(intent);
		host.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Started on the caller itself, so the result comes back to it; a page inside the tab host
	 * is routed through its parent by the framework.
	 */
	public static void startForResult(Intent intent, int requestCode, Activity from) {
		from.startActivityForResult(intent, requestCode);
		host(from).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public static void finishActivity(Activity activity) {
		activity.finish();
		// Called after finish, as Android requires for the closing transition to apply.
		host(activity).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 打开焦点图的目标: state 1 is an offer-wall item (id, package name, "from" list), any other
	 * state a book (id).
	 */
	public static void openActivity(Activity from, String id, String packageName, String source, int state) {
		// E.g. state 1 with id "12" opens the offer-wall item screen, while state 0 or 2 passes
		// only the id to BookDetailsActivity.launch, ignoring the package name and source.
		if (state == 1) {
			Intent intent = new Intent(from, OfferWallItemActivity.class);
			intent.putExtra("itemid", id);
			intent.putExtra("packagename", packageName);
			intent.putExtra("from", source);
			startActivity(intent, from);
		} else {
			BookDetailsActivity.launch(from, id);
		}
	}
}
