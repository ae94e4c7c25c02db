/*
 * Password recovery by email: the user enters an address, FormValidator checks it, and a
 * FindPasswordController request is sent while a loading dialog is shown. The controller reports
 * back through onEvent, which first posts a runnable to the application handler to end the waiting
 * state. It then shows the server message and opens the login screen when the reported status is
 * 1. onCreate creates the controller with this activity as its callback, and onDestroy dismisses
 * the dialog and releases the controller.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadingDialog;
import com.norveza.application.NorvezaApplication;
import com.norveza.callback.DataCallback;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.FormValidator;
import com.norveza.common.utils.Logger;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.FindPasswordController;
import com.norveza.cont2.R;
import com.norveza.model.result.account.EmailFindResponse;
import com.umeng.analytics.MobclickAgent;

/**
 * <p>
 * 通过邮件找回密码界面
 * </p>
 * 
 */
public class FindPasswordByEmailActivity extends ActivityBase implements
		View.OnClickListener, DataCallback {

	private EditText emailInput;

	private TextView emailPoint;

	private CommonTitle title;

	private FindPasswordController findPasswordController;

	LoadingDialog loadingDialog;

	/**
	 * 启动类的入口
	 * 
	 * @param activity
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, FindPasswordByEmailActivity.class);
		ActivityNavigator.startActivity(intent, activity);
	}

	@Override
	public final void onEvent(int flag, Object object) {
		// The runnable is posted for every flag, success or not, so the waiting state ends on
		// every reply.
		FindPasswordResultRunnable runnable = new FindPasswordResultRunnable(this);
		NorvezaApplication.getHandler().post(runnable);
		switch (flag) {
		case -1:// 查询成功
			// A -1 flag carrying any other object type shows nothing beyond the posted runnable.
			if (object instanceof EmailFindResponse) {
				EmailFindResponse response = (EmailFindResponse) object;
				String message = response.message;
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
				// Status 1 leads on to login for a result with request code 200; any other status
				// leaves the user here with just the message.
				if (1 == response.status) {
					LoginActivity.startLoginForResult(this, 200);
				}
			}
			break;
		default:
			showToast("网络连接超时");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_account_findpasswordbyemail);

		title = (CommonTitle) findViewById(R.id.title);
		title.setLeftClickListener(this);
		findViewById(R.id.text_findpwdbymail_send).setOnClickListener(this);

		emailInput = (EditText) findViewById(R.id.edit_findpwdbymail);
		emailPoint = (TextView) findViewById(R.id.mail_point);

		findPasswordController = (FindPasswordController) ControllerFactory
				.createController(60, this);
		findPasswordController.setCallback(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			ActivityNavigator.finishActivity(this);
			break;
		case R.id.text_findpwdbymail_send:
			String email = emailInput.getText().toString();
			// checkEmail gets emailPoint as well as the text; after a valid address the point is
			// hidden here.
			if (FormValidator.checkEmail(email, emailPoint)) {
				emailPoint.setVisibility(View.INVISIBLE);
				MobclickAgent.onEvent(
						NorvezaApplication.getInstance(),
						"103");
				CommonUtils.hideSoftInput(getApplicationContext(), emailInput);
				findPasswordController.request(101, email);
				// The request is already sent at this point; when the activity is finishing, only
				// the dialog is skipped.
				if (isFinishing()) {
					return;
				}
				// The dialog is created once and reused for later sends.
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(this);
					loadingDialog.setDismissible(false);
				}
				loadingDialog.show("正在找回密码");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.finishActivity(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtils.hideSoftInput(this, emailInput);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("zs", "---FindPasswordByEmailActivity--onDestroy--");
		// The dialog exists only if a send was made, hence the null check before dismissing.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		findPasswordController.release();
	}
}
