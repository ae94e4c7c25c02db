/*
 * Drives the recharge-card form on the UI thread: code 3 sets up the views, 2 submits the card, 1
 * shows the result and 4 reports a network error.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.os.Message;

import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;
import com.norveza.cont2.R;

/**
 * 充值卡界面Handler：1 显示充值结果，2 提交卡号密码，3 初始化，4 提交失败
 */
class PayFormHandler extends UiHandler {
	private final PayFormActivity activity;

	PayFormHandler(PayFormActivity activity, DataCallback callback) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.onPayResult();
			break;
		case 2:
			// Card number and password travel in the message Bundle under "card_no" and "card_pw";
			// mode, pay type and item come from the activity's current state.
			Bundle data = msg.getData();
			activity.payManager.requestCardPay(activity.modeId, activity.payType.getId(), activity.payItem.getId(),
					data.getString("card_no"), data.getString("card_pw"));
			break;
		case 3:
			activity.initViews();
			break;
		case 4:
			// Shows a dialog with two false flags and the network error text.
			activity.showDialog(false, false, activity.getString(R.string.net_error_text));
			break;
		}
	}
}
