/*
 * When the update dialog goes away, the mark on the more button is synced with the update check's
 * stored answer: shown while a newer version is known, set to GONE otherwise.
 */
package com.zalratec.activity;

import android.content.DialogInterface;
import android.view.View;

import com.norveza.cont2.R;
import com.zalratec.control.UpdateManager;

/** The update dialog closed: the more button shows the new-version mark. */
class UpdateDismissListener implements DialogInterface.OnDismissListener {
	final MainActivity activity;

	UpdateDismissListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.findViewById(R.id.moremenu_indicator).setVisibility(
				UpdateManager.getInstance(activity).hasNewVersion() ? View.VISIBLE : View.GONE);
	}
}
