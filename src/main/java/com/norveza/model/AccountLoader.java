/*
 * Asks the controller that ControllerFactory creates for code 71 to fetch the current user, with
 * this object as its callback. onEvent acts only on code -1 carrying a VerifyResult whose status
 * is "200" and which holds a user. It then saves that user through UserManager and passes the
 * user's session to the Callback, if one was set before the answer arrived.
 */
package com.norveza.model;

import android.content.Context;

import com.norveza.callback.DataCallback;
import com.norveza.controller.ActivityController;
import com.norveza.controller.ControllerFactory;
import com.norveza.model.bean.VerifyResult;
import com.norveza.model.manager.UserManager;

/** 从服务器刷新当前用户并保存, 成功后回调新的 session. */
public class AccountLoader implements DataCallback {

	public interface Callback {
		void onGetToken(String tokenId);
	}

	private final Context context;
	private Callback callback;

	public AccountLoader(Context context) {
		this.context = context;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void load() {
		ActivityController controller = ControllerFactory.createController(71, context);
		controller.setCallback(this);
		controller.request(0);
	}

	@Override
	public void onEvent(int code, Object data) {
		VerifyResult result = code == -1 ? (VerifyResult) data : null;
		if (result != null && "200".equals(result.getStatus()) && result.getUserInfo() != null) {
			UserManager.saveUserInfo(context, result.getUserInfo());
			if (callback != null) {
				callback.onGetToken(result.getUserInfo().getSession());
			}
		}
	}
}
