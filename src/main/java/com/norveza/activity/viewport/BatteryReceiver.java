/*
 * Battery-change receiver that turns level and scale from the intent into a fraction and hands it
 * to the footer view twice: once multiplied by 100 and once unchanged.
 */
package com.norveza.activity.viewport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电量变化时刷新页脚的电池图标和百分比
 */
class BatteryReceiver extends BroadcastReceiver {

	private final BookContentBottomView view;

	BatteryReceiver(BookContentBottomView view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// For example, level 45 and scale 100 give 0.45, so 45.0 and 0.45 are passed; a scale of 0
		// or less gives 0.
		float fraction = scale > 0 ? (float) level / scale : 0f;
		view.setBatteryLevel(fraction * 100);
		view.setBatteryPercent(fraction);
	}
}
