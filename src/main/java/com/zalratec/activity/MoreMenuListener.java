/*
 * Maps each index from MoreMenuDialog to one action on MainActivity or one screen to start. The
 * index order must match the menu's item order, and an unknown index does nothing.
 */
package com.zalratec.activity;

import android.content.Intent;

import com.norveza.activity.ActivityNavigator;
import com.norveza.activity.BookDownloadActivity;
import com.norveza.activity.BookShelfFileMangementAcitvity;
import com.norveza.activity.BrowsingHistoryActivity;
import com.norveza.activity.UserSettingActivity;
import com.zalratec.view.MoreMenuDialog;

/**
 * The more menu's items by index: view mode, cache manage (the downloads list), read record
 * (recently viewed), import local (the local files), lock or unlock, settings.
 */
class MoreMenuListener implements MoreMenuDialog.OnItemClickListener {
	final MainActivity activity;

	MoreMenuListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(int index) {
		switch (index) {
		case 0:
			// The shelf fragment registers itself when it attaches; until then, switching the view
			// mode is skipped.
			if (activity.bookShelfFragment != null) {
				activity.bookShelfFragment.switchViewMode();
			}
			break;
		case 1:
			// The downloads list opens through BookDownloadActivity.start; the other screens open
			// through ActivityNavigator.
			BookDownloadActivity.start(activity);
			break;
		case 2:
			ActivityNavigator.startActivity(new Intent(activity, BrowsingHistoryActivity.class), activity);
			break;
		case 3:
			ActivityNavigator.startActivity(new Intent(activity, BookShelfFileMangementAcitvity.class), activity);
			break;
		case 4:
			activity.toggleLock();
			break;
		case 5:
			ActivityNavigator.startActivity(new Intent(activity, UserSettingActivity.class), activity);
			break;
		default:
			break;
		}
	}
}
