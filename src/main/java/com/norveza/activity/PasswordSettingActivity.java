/*
 * Lets the user set a new password after phone verification, in one of two modes chosen by the
 * page-type extra: 100 resets a forgotten password, and 101 binds the phone number and password to
 * the signed-in account. onCreate reads the extras and picks the matching controller. The confirm
 * button validates the text, sends the request and shows a loading dialog. The controller answers
 * through onEvent, which posts handleResult to the application handler. On code 200, a reset opens
 * login, and a bind writes mobile, session and password into the stored user before returning to
 * the bind screen.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadingDialog;
import com.norveza.activity.viewport.PasswordInputFilter;
import com.norveza.application.NorvezaApplication;
import com.norveza.callback.DataCallback;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.FormValidator;
import com.norveza.controller.AccountBindController;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.FindPasswordController;
import com.norveza.controller.ActivityController;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.UserInfoDao;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;
import com.norveza.model.net.response.BindResult;
import com.norveza.model.response.bean.FindPasswordResult;
import com.umeng.analytics.MobclickAgent;

public class PasswordSettingActivity extends ActivityBase implements View.OnClickListener, DataCallback {
	private CommonTitle titleBar;
	private ImageView visibleToggle;
	private EditText passwordEdit;
	
	int pageType;
	String phoneNumber;
	private String verifyCode;
	private int accountType;
	
	private ActivityController controller;
	LoadingDialog loadingDialog;
	private TextView pwdHint;
	private boolean passwordVisible = false;
	String password;
	/**
	 * Packs exactly the extras onCreate reads. Account type is fixed at 1 here, so a bind started
	 * through this method always sends account type 1.
	 */
	public static void start(Activity activity, int pageType, String phoneNumber, String verifyCode) {
		Intent intent = new Intent(activity,PasswordSettingActivity.class);
		intent.putExtra("intent_page_type", pageType);
		intent.putExtra("intent_account_type", 1);
		intent.putExtra("intent_phone_number", phoneNumber);
		intent.putExtra("intent_phone_verify_code", verifyCode);
		ActivityNavigator.startActivity(intent, activity);
	}
	
	/**
	 * Every result branch and onEvent's error branch close the dialog this way, through the same
	 * application handler that handleResult runs on.
	 */
	final void postDismissLoading() {
		Runnable runnable = new DismissLoadingTask(this);
		NorvezaApplication.getHandler().post(runnable);
	}
	
	/**
	 * The cast depends on pageType: 100 expects a FindPasswordResult and 101 a BindResult, so the
	 * controller chosen in onCreate must produce the matching type. Any non-empty server message
	 * is shown, even on failure. Only code 200 moves on to the next screen.
	 */
	private void handleResult(Object result) {
		if (pageType == 100) {
			postDismissLoading();
			FindPasswordResult findResult = (FindPasswordResult) result;
			String message = findResult.message;
			if (!TextUtils.isEmpty(message)) {
				showToast(message);
			}
			if (findResult.code == 200) {
				LoginActivity.startLoginForResult(this, 200);
			}
		} else if (pageType == 101) {
			postDismissLoading();
			BindResult bindResult = (BindResult) result;
			String message = bindResult.message;
			if (!TextUtils.isEmpty(message)) {
				showToast(message);
			}
			if (bindResult.code == 200) {
				// Only non-empty values overwrite stored fields. If no user info is stored,
				// nothing is saved, but the bind screen still opens.
				UserInfo info = UserManager.getUserInfo(getApplicationContext());
				if (info != null) {
					if (!TextUtils.isEmpty(phoneNumber)) {
						info.setMobile(phoneNumber);
					}
					if (!TextUtils.isEmpty(bindResult.session)) {
						info.setSession(bindResult.session);
					}
					if (!TextUtils.isEmpty(password)) {
						info.setPassword(password);
					}
					UserInfoDao.getInstance().saveUserInfo(info);
				}
				// CLEAR_TOP brings back an AccountBindActivity already in the task and closes the
				// screens above it, this one included.
				AccountActivity.markRefreshOnResume();
				Intent intent = new Intent(this, AccountBindActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ActivityNavigator.startActivity(intent, this);
			}
		}
	}
	
	/**
	 * The dialog is built once and made non-dismissible, so the user cannot cancel it while a
	 * request is pending. Nothing is shown if the activity is already finishing.
	 */
	private void showLoading(String loadingTxt) {
		if (!this.isFinishing()) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
				loadingDialog.setDismissible(false);
			}
			loadingDialog.show(loadingTxt);
		}
	}
	
	@Override
	public void onEvent(int event, final Object result) {
		// -1 is the success event, and its result is handed on through the handler. Every other
		// event code is reported to the user as a network timeout.
		switch (event) {
			case -1:
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						handleResult(result);
					}
				};
				NorvezaApplication.getHandler().post(runnable);
				break;
			
			default:
				postDismissLoading();
				showToast("网络连接超时");
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_account_passwordsetting);
		
		Intent intent = getIntent();
		if (intent != null) {
			// pageType defaults to 0 when the extra is missing. accountType and verifyCode keep 0
			// and null when their extras are absent.
			pageType = intent.getIntExtra("intent_page_type", 0);
			phoneNumber = intent.getStringExtra("intent_phone_number");
			if (intent.hasExtra("intent_account_type")) {
				accountType = intent.getIntExtra("intent_account_type", 0);
			}
			if (intent.hasExtra("intent_phone_verify_code")) {
				verifyCode = intent.getStringExtra("intent_phone_verify_code");
			}
		}
		
		titleBar = (CommonTitle) findViewById(R.id.title);
		titleBar.setLeftClickListener(this);
		
		findViewById(R.id.complete_ok).setOnClickListener(this);
		passwordEdit = (EditText) this.findViewById(R.id.edit_password);
		visibleToggle = (ImageView) this.findViewById(R.id.img_visible);
		pwdHint = (TextView) findViewById(R.id.pwd_point);
		visibleToggle.setOnClickListener(this);
		
		if (pageType == 100) {
			// Factory ids 60 and 70 select the controllers, and each cast states the type that id
			// is expected to return.
			controller = (FindPasswordController) ControllerFactory.createController(60, this);
			MobclickAgent.onEvent(NorvezaApplication.getInstance(), "100");
		} else if (pageType == 101) {
			controller = (AccountBindController) ControllerFactory.createController(70, this);
			MobclickAgent.onEvent(NorvezaApplication.getInstance(), "78");
		}
		controller.setCallback(this);
		
		// The field starts masked, matching passwordVisible being false. PasswordInputFilter
		// limits what can be typed.
		passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		InputFilter[] f = { new PasswordInputFilter() };
		passwordEdit.setFilters(f);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
    	if (this.loadingDialog != null) {
    		loadingDialog.dismiss();
    	}
    	controller.release();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_visible :
			// Flips the visibility state. Swapping the transformation method moves the cursor to
			// the start, so the selection is put back at the end of any existing text.
			passwordVisible = passwordVisible ? false : true;
			int resId = passwordVisible ? R.drawable.password_visible : R.drawable.password_invisible;
			visibleToggle.setImageResource(resId);
			
			if (passwordVisible) {
				passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			String passwordText = passwordEdit.getText().toString();
			if (!TextUtils.isEmpty(passwordText)) {
				passwordEdit.setSelection(passwordText.length());
			}
			
		break;
		
		case R.id.title_left:
			ActivityNavigator.finishActivity(this);
			break;
			
		case R.id.complete_ok:
			MobclickAgent.onEvent(NorvezaApplication.getInstance(), "101");
			passwordText = passwordEdit.getText().toString();
			// checkPassword writes its complaint into pwdHint, and nothing is sent unless it
			// passes.
			boolean passed = FormValidator.checkPassword(passwordText, pwdHint);
			if (passed) {
				CommonUtils.hideSoftInput(getApplicationContext(), passwordEdit);
				if (pageType == 100) {
					// Request code 100 carries the phone number, the new password and the
					// verification code from the extras.
					controller.request(100, phoneNumber, passwordText, this.verifyCode);
					showLoading("正在找回密码");
				} else if (pageType == 101) {
					// The password is kept so that handleResult can store it in the user info, but
					// only after the bind succeeds.
					password = passwordText;
					((AccountBindController) controller).bind(phoneNumber, passwordText, accountType, this.verifyCode, null);
					showLoading("正在绑定");
					MobclickAgent.onEvent(NorvezaApplication.getInstance(), "79");
				}
			}
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through ActivityNavigator. All other keys get the default
		// handling.
		boolean ret = false;
		// Callback on pressing back
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.finishActivity(this);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
