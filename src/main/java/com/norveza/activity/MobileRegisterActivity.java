/*
 * Registers an account by mobile number in two requests. The code button asks SmsCodeController
 * for a code; the submit button validates every field and sends a signed request through
 * RegisterController. Both controllers report to onEvent, which moves to the UI thread and lets
 * handleResult tell the replies apart by type. A successful registration stores the user as logged
 * in, flags the account page for refresh and returns to the login page.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.CountDownTimmerViewRegister;
import com.norveza.activity.viewport.LoadingDialog;
import com.norveza.activity.viewport.PasswordInputFilter;
import com.norveza.activity.viewport.PhoneEditTextView;
import com.norveza.callback.DataCallback;
import com.norveza.common.AccountHelper;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.FormValidator;
import com.norveza.cont2.R;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.RegisterController;
import com.norveza.controller.SmsCodeController;
import com.norveza.database.model.UserInfo;
import com.norveza.model.bean.result.RegisterResponse;
import com.norveza.model.net.response.SmsCodeResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 手机号注册：手机号、短信验证码和登录密码。注册成功后保存为已登录用户，回到登录页并转到我的账户。
 */
public class MobileRegisterActivity extends ActivityBase implements View.OnClickListener, DataCallback {
	/** 短信验证码的用途：注册 */
	private static final int SMS_TYPE_REGISTER = 1001;
	private PhoneEditTextView phoneEdit;
	private EditText codeEdit;
	private EditText passwordEdit;
	/**
	 * Its countdown starts only after the server accepts a code request.
	 */
	private CountDownTimmerViewRegister codeButton;
	/**
	 * Each hint view is passed to FormValidator together with the check for its own field.
	 */
	private TextView mobilePoint;
	private TextView codePoint;
	private TextView pwdPoint;
	private SmsCodeController smsController;
	private RegisterController registerController;
	private LoadingDialog loadingDialog;
	/**
	 * Keeps the number from the submitted request, because the register reply fields used below do
	 * not include it.
	 */
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mobile_register);
		((CommonTitle) findViewById(R.id.title)).setLeftClickListener(this);
		phoneEdit = (PhoneEditTextView) findViewById(R.id.edit_mobile);
		codeEdit = (EditText) findViewById(R.id.edit_validation);
		passwordEdit = (EditText) findViewById(R.id.edit_password);
		codeButton = (CountDownTimmerViewRegister) findViewById(R.id.text_validation);
		mobilePoint = (TextView) findViewById(R.id.mobile_point);
		codePoint = (TextView) findViewById(R.id.verify_code_point);
		pwdPoint = (TextView) findViewById(R.id.pwd_point);
		// Filters password input while typing; the value is also trimmed when submitted.
		passwordEdit.setFilters(new InputFilter[] { new PasswordInputFilter() });
		codeButton.setOnClickListener(this);
		findViewById(R.id.mobile_register_ok).setOnClickListener(this);

		smsController = (SmsCodeController) ControllerFactory.createController(42, this);
		// Both controllers call back into this activity, so onEvent receives replies of either
		// type.
		smsController.setCallback(this);
		registerController = (RegisterController) ControllerFactory.createController(413, this);
		registerController.setCallback(this);
	}

	@Override
	public void onClick(View v) {
		// Read once before the switch; the title button does not use it.
		String phone = phoneEdit.getPhoneNumber();
		switch (v.getId()) {
		case R.id.title_left:
			ActivityNavigator.finishActivity(this);
			break;
		case R.id.text_validation:
			// No request is sent unless the number passes; the code request carries
			// SMS_TYPE_REGISTER.
			if (FormValidator.checkMobile(phone, mobilePoint)) {
				showLoading("正在获取验证码");
				smsController.request(0, phone, Integer.valueOf(SMS_TYPE_REGISTER));
			}
			break;
		case R.id.mobile_register_ok:
			String code = codeEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString().trim();
			// The && stops at the first field that fails, so later checks do not run for that tap.
			if (FormValidator.checkMobile(phone, mobilePoint) && FormValidator.checkVerifyCode(code, codePoint)
					&& FormValidator.checkPassword(password, pwdPoint)) {
				CommonUtils.hideSoftInput(this, passwordEdit);
				showLoading("正在注册");
				// Saved only after validation passes, so it always matches the number sent in this
				// request.
				mobile = phone;
				// 与邮箱注册相同的签名：时间戳同时参与 key 的计算
				long timestamp = System.currentTimeMillis();
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				// One timestamp value feeds both the key hash and the timestamp field, so the two
				// always match.
				params.add(new BasicNameValuePair("key", CommonUtils.hash("YOUR_REGISTER_SECRET_KEY" + timestamp)));
				params.add(new BasicNameValuePair("timestamp", String.valueOf(timestamp)));
				params.add(new BasicNameValuePair("type", "1"));
				params.add(new BasicNameValuePair("account", phone));
				params.add(new BasicNameValuePair("password", password));
				params.add(new BasicNameValuePair("code", code));
				registerController.request(0, params);
			}
			break;
		}
	}

	private void showLoading(String text) {
		// Created on the first request and reused afterwards, each time with new text.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setDismissible(false);
		}
		loadingDialog.show(text);
	}

	@Override
	public void onEvent(final int code, final Object data) {
		// Controller callbacks may arrive off the UI thread, so handling is posted to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleResult(code, data);
			}
		});
	}

	/** 验证码应答 code "200" 开始倒计时；注册应答 code "200" 保存用户并转到我的账户，否则提示服务器信息 */
	private void handleResult(int code, Object data) {
		// A reply that arrives after the page starts closing is dropped, so no toast or navigation
		// follows.
		if (isFinishing()) {
			return;
		}
		// Every request is preceded by showLoading, so the dialog exists by the time any reply
		// arrives.
		loadingDialog.dismiss();
		// -1 marks success; any other code is reported as a timeout without looking at data.
		if (code != -1) {
			showToast("网络连接超时");
		} else if (data instanceof SmsCodeResult) {
			SmsCodeResult result = (SmsCodeResult) data;
			if (!TextUtils.isEmpty(result.message)) {
				showToast(result.message);
			}
			// The message toast shows regardless of outcome; the countdown starts only on code
			// "200".
			if ("200".equals(result.code)) {
				codeButton.startTimer();
			}
		} else if (data instanceof RegisterResponse) {
			RegisterResponse result = (RegisterResponse) data;
			// A null code fails equals and falls through to the error toast.
			if ("200".equals(result.code)) {
				UserInfo info = new UserInfo();
				info.setUserId(result.userId);
				info.setNickName(result.nickName);
				info.setGender(result.gender);
				info.setSession(result.session);
				info.setMobile(mobile);
				AccountHelper.updateLoginState(this, info, null, "yes");
				// The account page is flagged to reload on resume, because the login state just
				// changed.
				AccountActivity.markRefreshOnResume();
				showToast("注册成功");
				LoginActivity.startRegisterResult(this);
			} else {
				// A fixed text is used when the server sends no message.
				showToast(TextUtils.isEmpty(result.message) ? "注册失败" : result.message);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Both controllers created in onCreate are released here, after the dialog is closed.
		smsController.release();
		registerController.release();
	}
}
