/*
 * A broadcast receiver that ignores the intent and refreshes the footer's clock. The code that
 * registers it chooses the broadcast, and the receiver holds the view until it is unregistered.
 */
package com.norveza.activity.viewport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 每分钟刷新页脚时间
 */
class TimeTickReceiver extends BroadcastReceiver {

	private final BookContentBottomView view;

	TimeTickReceiver(BookContentBottomView view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		view.updateTime();
	}
}
