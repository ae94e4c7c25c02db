/*
 * Takes a phone number and an SMS code, and then either binds the number to the account or
 * verifies the code, depending on the intent_type extra and the stored user info. The code button
 * sends an SMS request through SmsCodeController and moves the button through the states of
 * updateCodeButton. For bindType 1002 on an account that can bind a mobile, the next button calls
 * AccountBindController.bind directly. In all other cases it asks SmsCodeController to verify the
 * code, and on success it opens PasswordSettingActivity. Both controllers report to onEvent, which
 * posts a MobileBindResultTask. handleResult then branches on the type of the result object. The
 * phone field is watched by a PhoneNumberWatcher; setPhoneText clears formatPhoneText while it
 * rewrites the text itself.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.CountDownTimmerView;
import com.norveza.activity.viewport.LoadingDialog;
import com.norveza.activity.viewport.PhoneEditTextView;
import com.norveza.application.NorvezaApplication;
import com.norveza.callback.DataCallback;
import com.norveza.cont2.R;
import com.norveza.common.utils.FormValidator;
import com.norveza.controller.AccountBindController;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.SmsCodeController;
import com.norveza.database.dao.impl.UserInfoDao;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;
import com.norveza.model.net.response.BindResult;
import com.norveza.model.net.response.SmsCodeResult;
import com.norveza.model.net.response.VerifyResult;

public class AccountMobileBindActivity extends ActivityBase implements
		View.OnClickListener, View.OnFocusChangeListener, DataCallback {

	private CommonTitle title;
	private EditText codeEdit;
	/**
	 * phoneEdit, mobilePoint, bindType, loadingDialog and mobile are read by the static helpers in
	 * this class; mobile keeps the number sent in the last bind request so it can be saved on
	 * success.
	 */
	PhoneEditTextView phoneEdit;
	private CountDownTimmerView countDownView;
	private TextView bindNext;
	private SmsCodeController smsController;
	private AccountBindController bindController;
	private View mobileLayout;
	TextView mobilePoint;
	private TextView codePoint;
	/**
	 * bindType comes from the intent_type extra and stays 0 when there is no intent; 1002 enables
	 * the bind controller, and 1003 changes the title and selects password mode 100.
	 */
	int bindType;
	LoadingDialog loadingDialog;
	String mobile;

	public static void launch(Activity activity, int intentType) {
		Intent intent = new Intent(activity, AccountMobileBindActivity.class);
		intent.putExtra("intent_type", intentType);
		ActivityNavigator.startActivity(intent, activity);
	}

	/** 处理验证码、验证和绑定的返回结果 */
	static void handleResult(AccountMobileBindActivity activity, Object data) {
		// The branch is chosen by the runtime type of data; null or any other type matches no
		// branch, and nothing happens.
		if (data instanceof SmsCodeResult) {
			activity.hideLoading();
			SmsCodeResult codeResult = (SmsCodeResult) data;
			if (codeResult != null) {
				String message = codeResult.message;
				if (!TextUtils.isEmpty(message)) {
					activity.showToast(message);
				}
				// The SMS code is compared as the string "200": on a match, state 2 starts the
				// countdown, and any other code puts the button back to state 3 so it can be
				// clicked again.
				if ("200".equals(codeResult.code)) {
					activity.updateCodeButton(2);
				} else {
					activity.updateCodeButton(3);
				}
			}
		} else if (data instanceof VerifyResult) {
			VerifyResult verifyResult = (VerifyResult) data;
			activity.hideLoading();
			if (verifyResult != null) {
				// Here the code is parsed as an int, so a code that is not numeric throws
				// NumberFormatException. On 200 the password screen opens in mode 100 for bindType
				// 1003 and in mode 101 otherwise, with the number and the typed code; the message
				// toast is shown either way.
				if (Integer.parseInt(verifyResult.code) == 200) {
					PasswordSettingActivity.start(activity,
							activity.bindType == 1003 ? 100 : 101,
							activity.phoneEdit.getPhoneNumber(), activity.codeEdit.getText().toString());
				}
				String message = verifyResult.message;
				if (!TextUtils.isEmpty(message)) {
					activity.showToast(message);
				}
			}
		} else if (data instanceof BindResult) {
			activity.hideLoading();
			BindResult bindResult = (BindResult) data;
			if (bindResult != null) {
				// On success, the mobile and session fields are overwritten only when they are
				// non-empty, the account screen is marked to refresh, and CLEAR_TOP returns the
				// user to an AccountBindActivity already in the task.
				if (bindResult.code == 200) {
					UserInfo info = UserManager.getUserInfo(activity.getApplicationContext());
					if (info != null) {
						if (!TextUtils.isEmpty(activity.mobile)) {
							info.setMobile(activity.mobile);
						}
						if (!TextUtils.isEmpty(bindResult.session)) {
							info.setSession(bindResult.session);
						}
						UserInfoDao.getInstance().saveUserInfo(info);
					}
					AccountActivity.markRefreshOnResume();
					Intent intent = new Intent(activity, AccountBindActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityNavigator.startActivity(intent, activity);
				}
				String message = bindResult.message;
				if (!TextUtils.isEmpty(message)) {
					activity.showToast(message);
				}
			}
		}
	}

	/** 设置手机号文本，withDashes 为 true 时按 3-4-4 格式显示 */
	static void setPhoneText(AccountMobileBindActivity activity, String phone, boolean withDashes) {
		// With dashes, phone needs at least 7 characters: "13812345678" becomes "138-1234-5678".
		// formatPhoneText is false only while this method sets the text.
		activity.formatPhoneText = false;
		// Without dashes, phone is set as given and the cursor goes to its end; mobilePoint is
		// hidden only after a formatted number is shown.
		if (withDashes) {
			StringBuilder builder = new StringBuilder();
			builder.append(phone.substring(0, 3)).append("-")
					.append(phone.substring(3, 7)).append("-")
					.append(phone.substring(7));
			activity.phoneEdit.setText(builder.toString());
			activity.phoneEdit.setSelection(builder.length());
			activity.mobilePoint.setVisibility(View.INVISIBLE);
		} else {
			activity.phoneEdit.setText(phone);
			activity.phoneEdit.setSelection(phone.length());
		}
		// If phone is shorter than 7 characters, substring throws before this line, and
		// formatPhoneText stays false.
		activity.formatPhoneText = true;
	}

	/** 是否允许绑定 */
	private boolean isMobileBindable() {
		// canBindMobile is applied to freshly read user info, so the answer follows the current
		// stored state.
		return UserManager.canBindMobile(UserManager.getUserInfo(getApplicationContext(), true));
	}

	/** 隐藏进度条 */
	final void hideLoading() {
		MobileBindHideLoadingTask task = new MobileBindHideLoadingTask(this);
		NorvezaApplication.getHandler().post(task);
	}

	/** 显示进度条 */
	private void showLoading(String text) {
		// The dialog is created and made non-dismissible once; later calls only change its text,
		// as in "正在获取验证码" or "正在验证".
		if (!isFinishing()) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
				loadingDialog.setDismissible(false);
			}
			loadingDialog.show(text);
		}
	}

	/** 恢复获取验证码按钮 */
	static void resetCodeButton(AccountMobileBindActivity activity) {
		// State 3 restores the text and makes the button clickable again.
		activity.updateCodeButton(3);
	}

	@Override
	public final void onEvent(int event, Object data) {
		// Event -1 carries a result object to handleResult by way of the posted task; every other
		// event hides the loading dialog and shows a timeout toast.
		switch (event) {
		case -1:
			MobileBindResultTask task = new MobileBindResultTask(this, data);
			NorvezaApplication.getHandler().post(task);
			break;
		default:
			hideLoading();
			showToast("网络连接超时");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left) {
			ActivityNavigator.finishActivity(this);
		}
		// Before the SMS request (type 0, with bindType) goes out, the button is switched to state
		// 1, which disables it so it cannot be clicked twice.
		if (v == countDownView) {
			String phone = phoneEdit.getPhoneNumber();
			if ((FormValidator.checkMobile(phone, mobilePoint))) {
				updateCodeButton(1);
				showLoading("正在获取验证码");
				smsController.request(0, phone, Integer.valueOf(bindType));
			}
		} else if (v == bindNext) {
			String phone = phoneEdit.getPhoneNumber();
			String code = codeEdit.getText().toString();
			if (FormValidator.checkMobile(phone, mobilePoint)) {
				if (FormValidator.checkVerifyCode(code, codePoint)) {
					// Example: bindType 1002 with a bindable account binds with bind type 1 and
					// the code, while bindType 1003, or 1002 on an account that cannot bind, sends
					// verify request type 1 instead.
					if (bindType == 1002
							&& (isMobileBindable())) { // 绑定
						bindController.bind(phone, null, 1, code,
								null);
						mobile = phone;
						showLoading("正在绑定");
					} else {
						smsController.request(1, phone, code, Integer.valueOf(bindType));
						showLoading("正在验证");
					}
				}
			}
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_account_mobilebind);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves bindType at 0, which takes the verification path in onClick.
			bindType = intent.getIntExtra("intent_type", 0);
		}
		isMobileBindable();

		smsController = (SmsCodeController) ControllerFactory.createController(
				42, this);
		smsController.setCallback(this);
		// bindController exists only for 1002, and onClick calls bind only when bindType is 1002,
		// so it is never used while null.
		if (bindType == 1002) { // 手机绑定
			bindController = (AccountBindController) ControllerFactory.createController(
					70, this);
			bindController.setCallback(this);
		}
		title = (CommonTitle) findViewById(R.id.title);
		title.setLeftClickListener(this);
		phoneEdit = (PhoneEditTextView) findViewById(R.id.edit_mobile);
		codeEdit = (EditText) findViewById(R.id.edit_validation);
		countDownView = (CountDownTimmerView) findViewById(R.id.text_validation);

		bindNext = (TextView) findViewById(R.id.bind_next);
		mobilePoint = (TextView) findViewById(R.id.mobile_point);
		codePoint = (TextView) findViewById(R.id.verify_code_point);
		mobileLayout = findViewById(R.id.layout_mobile);

		countDownView.setOnClickListener(this);
		bindNext.setOnClickListener(this);
		// phoneWatcher is initialised at its declaration, which runs before onCreate, so it is
		// already non-null here.
		phoneEdit.addTextChangedListener(phoneWatcher);
		mobileLayout.setSelected(true);
		codeEdit.setSelected(false);
		phoneEdit.setOnFocusChangeListener(this);
		codeEdit.setOnFocusChangeListener(this);

		if (bindType == 1003) { // 手机找回密码
			title.setTitle(getString(R.string.findpassword_phone_find));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both are null-checked because bindController is created only for bindType 1002.
		if (smsController != null) {
			smsController.release();
		}
		if (bindController != null) {
			bindController.release();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		// Phone focus toggles the surrounding layout, while code focus toggles the code field
		// itself.
		case R.id.edit_mobile:
			mobileLayout.setSelected(hasFocus);
			break;
		case R.id.edit_validation:
			codeEdit.setSelected(hasFocus);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			ActivityNavigator.finishActivity(this);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * State 1 shows "获取中" and disables the button, 2 starts the timer and greys the background and
	 * text, and 3 resets the text and re-enables the button; any other value changes nothing.
	 */
	private void updateCodeButton(int status) {
		switch (status) {
		case 1:
			countDownView.setText("获取中");
			countDownView.setClickable(false);
			break;
		case 2:
			countDownView.startTimer();
			countDownView.setBackgroundResource(R.drawable.identify_code_n);
			countDownView.setTextColor(Color.parseColor("#b9b9b9"));
			break;
		case 3:
			countDownView.setText("获取验证码");
			countDownView.setClickable(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * formatPhoneText is false only while setPhoneText writes into the field.
	 */
	boolean formatPhoneText = true;
	private TextWatcher phoneWatcher = new PhoneNumberWatcher(this);

}
