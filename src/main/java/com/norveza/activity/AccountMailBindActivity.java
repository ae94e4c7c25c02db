/*
 * Lets the user bind an email address to the current account, and also a password when the stored
 * user info does not have one yet. A click on the next button validates the input and shows a
 * blocking loading dialog. It then copies the values into the email and password fields and passes
 * them to an AccountBindController. The controller reports back through onEvent. onEvent posts a
 * MailBindResultTask or hides the dialog through the application handler. The static helpers take
 * the activity instance and let that task write the result into the stored UserInfo and return to
 * AccountBindActivity.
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
import com.norveza.activity.viewport.EmailAutoCompleteTextView;
import com.norveza.activity.viewport.LoadingDialog;
import com.norveza.activity.viewport.PasswordInputFilter;
import com.norveza.application.NorvezaApplication;
import com.norveza.callback.DataCallback;
import com.norveza.cont2.R;
import com.norveza.common.utils.FormValidator;
import com.norveza.controller.AccountBindController;
import com.norveza.controller.ControllerFactory;
import com.norveza.database.dao.impl.UserInfoDao;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;
import com.norveza.model.net.response.BindResult;
import com.umeng.analytics.MobclickAgent;

public class AccountMailBindActivity extends ActivityBase implements
		View.OnClickListener, View.OnFocusChangeListener, DataCallback {
	private EmailAutoCompleteTextView emailEdit;
	private EditText passwordEdit;
	private TextView bindNext;
	private ImageView lockImage;
	private boolean passwordVisible = false;
	private CommonTitle title;
	private View passwordLayout;
	private AccountBindController bindController;
	private TextView mailPoint;
	private TextView pwdPoint;
	/**
	 * email and password hold the values from the last bind click, and password stays null when no
	 * password was required; saveBindInfo reads both after the result arrives.
	 */
	LoadingDialog loadingDialog;
	String email;
	String password;

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, AccountMailBindActivity.class);
		ActivityNavigator.startActivity(intent, activity);
	}

	/** 返回账号绑定页面 */
	static void openAccountBind(AccountMailBindActivity activity) {
		// With FLAG_ACTIVITY_CLEAR_TOP, an AccountBindActivity already in the task is brought
		// forward and the activities above it, this one included, are finished.
		Intent intent = new Intent(activity, AccountBindActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ActivityNavigator.startActivity(intent, activity);
	}

	/** 保存绑定后的用户信息 */
	static void saveBindInfo(AccountMailBindActivity activity, BindResult result) {
		// Only non-empty values overwrite the stored ones, so a bind without a password keeps the
		// old password; if no UserInfo is returned nothing is saved, and result must not be null
		// since its session is read.
		UserInfo info = UserManager.getUserInfo(activity.getApplicationContext(), true);
		if (info != null) {
			if (!TextUtils.isEmpty(activity.email)) {
				info.setEmail(activity.email);
			}
			if (!TextUtils.isEmpty(activity.password)) {
				info.setPassword(activity.password);
			}
			if (!TextUtils.isEmpty(result.session)) {
				info.setSession(result.session);
			}
			UserInfoDao.getInstance().saveUserInfo(info);
		}
	}

	/** 是否需要输入密码 */
	private boolean needsPassword() {
		// The user info is read again on each call, so onCreate (row visibility) and onClick
		// (validation) each check the current stored state.
		return !UserManager.hasPassword(UserManager.getUserInfo(getApplicationContext(), true));
	}

	/** 隐藏进度条 */
	final void hideLoading() {
		MailBindHideLoadingTask task = new MailBindHideLoadingTask(this);
		// Hiding is deferred to the application handler rather than done on the caller's thread;
		// the dismissal itself happens in MailBindHideLoadingTask.
		NorvezaApplication.getHandler().post(task);
	}

	@Override
	public final void onEvent(int event, Object data) {
		// Events that arrive once the activity is finishing are dropped. Event -1 carries the
		// result data, and any other event is treated as a network timeout.
		if (!isFinishing()) {
			switch (event) {
			case -1:
				MailBindResultTask task = new MailBindResultTask(this, data);
				NorvezaApplication.getHandler().post(task);
				break;
			default:
				hideLoading();
				showToast("网络连接超时");
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// There is no return after finishing; the later branches compare v with other views, so a
		// title click runs nothing else.
		if (v.getId() == R.id.title_left) {
			ActivityNavigator.finishActivity(this);
		}
		if (v == lockImage) {
			passwordVisible = !passwordVisible;
			int resId = passwordVisible ? R.drawable.password_visible
					: R.drawable.password_invisible;
			lockImage.setImageResource(resId);
			// HideReturnsTransformationMethod shows the text in plain form and
			// PasswordTransformationMethod masks it again.
			if (passwordVisible)
				passwordEdit
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			else
				passwordEdit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			// Changing the transformation method moves the cursor, so it is put back at the end;
			// this is skipped for empty text.
			String passwordText = passwordEdit.getText().toString();
			if (!TextUtils.isEmpty(passwordText)) {
				passwordEdit.setSelection(passwordText.length());
			}

		} else if (v == bindNext) {
			String email = emailEdit.getText().toString();
			if (FormValidator.checkEmail(email, mailPoint)) {
				// password stays null when the account already has one, and bind then receives
				// null in its place.
				String password = null;
				if (needsPassword()) {
					password = passwordEdit.getText().toString();
					if (!FormValidator.checkPassword(password, pwdPoint)) {
						return;
					}
				}
				if (!isFinishing()) {
					// The dialog is created once and reused; making it non-dismissible keeps the
					// user from cancelling it while the bind request is pending.
					if (loadingDialog == null) {
						loadingDialog = new LoadingDialog(this);
					}
					loadingDialog.setDismissible(false);
					loadingDialog.show("正在绑定");
				}
				// The values are stored before the request starts, so they are in place when
				// saveBindInfo runs on the result.
				this.email = email;
				this.password = password;
				bindController.bind(email, password, 2, null, null);
				MobclickAgent.onEvent(NorvezaApplication.getInstance(), "81");
			}
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_account_mailbind);
		// The factory is asked for controller type 70, and the result is cast to
		// AccountBindController; registering this as callback routes its results to onEvent.
		bindController = (AccountBindController) ControllerFactory.createController(
				70, this);
		bindController.setCallback(this);

		title = (CommonTitle) findViewById(R.id.title);
		title.setLeftClickListener(this);

		emailEdit = (EmailAutoCompleteTextView) findViewById(R.id.edit_email);
		lockImage = (ImageView) findViewById(R.id.img_lock_see);
		passwordEdit = (EditText) findViewById(R.id.edit_password);
		bindNext = (TextView) findViewById(R.id.bind_next);
		passwordLayout = findViewById(R.id.layout_bindmail_password);
		pwdPoint = (TextView) findViewById(R.id.pwd_point);
		mailPoint = (TextView) findViewById(R.id.mail_point);

		// The password row and its hint are shown only when needsPassword is true, matching the
		// check onClick applies before binding.
		if (needsPassword()) {
			passwordLayout.setVisibility(View.VISIBLE);
			pwdPoint.setVisibility(View.VISIBLE);
		} else {
			passwordLayout.setVisibility(View.GONE);
			pwdPoint.setVisibility(View.GONE);
		}
		bindNext.setOnClickListener(this);
		lockImage.setOnClickListener(this);
		emailEdit.setOnFocusChangeListener(this);
		passwordEdit.setOnFocusChangeListener(this);

		// The email field starts out selected; onFocusChange keeps the selected state in step with
		// focus after this.
		emailEdit.setSelected(true);
		passwordLayout.setSelected(false);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new PasswordInputFilter();
		// The single PasswordInputFilter replaces whatever filters passwordEdit had.
		passwordEdit.setFilters(filters);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The controller created in onCreate is released here.
		bindController.release();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Password focus toggles the surrounding layout's selected state, while email focus
		// toggles the email field itself.
		if (v.getId() == R.id.edit_password) {
			passwordLayout.setSelected(hasFocus);
		} else if (v.getId() == R.id.edit_email) {
			emailEdit.setSelected(hasFocus);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back finishes through ActivityNavigator and reports the key as handled; every other key
		// goes to ActivityBase.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			ActivityNavigator.finishActivity(this);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// loadingDialog is null until the first bind click, so it is checked before dismissing.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

}
