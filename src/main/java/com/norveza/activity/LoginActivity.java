/*
 * Runs the login screen. It checks the account (an email or a mobile number) and a password of 6
 * to 16 characters, then asks a LoginController for a request of type 209 and receives the outcome
 * in onEvent. A successful login is posted to the application handler; failures hide the loading
 * dialog and show a toast. Up to three stored accounts can be picked from a drop-down popup that
 * is built on first use. The "loginType" extra is 200 or 201 from the static launch helpers, and
 * it decides which analytics event ids are sent and whether the register link is shown.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norveza.activity.adapter.LoginHistoryAdapter;
import com.norveza.activity.viewport.LoadingDialog;
import com.norveza.application.NorvezaApplication;
import com.norveza.callback.DataCallback;
import com.norveza.common.AccountHelper;
import com.norveza.common.utils.AccountValidator;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.LoginController;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.UserInfoDao;
import com.norveza.database.model.UserInfo;
import com.norveza.model.bean.result.LoginResponse;
import com.norveza.model.manager.UserManager;
import com.norveza.sina.SinaLoginHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends ActivityBase implements
		OnClickListener, OnFocusChangeListener, DataCallback {
	// 视图设置
	private View accountLayout; // 账号输入区域的选中状态
	private View passwordLayout; // 密码的选中状态
	private TextView accountPoint; // 提示状态
	private TextView passwordPoint; // 密码提示
	LoginController loginController;
	private LoginHistoryListener historyListener; // 登录历史记录的监听实例
	LoginHistoryAdapter historyAdapter; // 登录历史的适配器
	PopupWindow historyPopup; // 账号选择窗口实例
	LoadingDialog loadingView; // 加载框
	/**
	 * Defaults to 200 and is replaced in onCreate by the "loginType" extra; the launch helpers set
	 * only 200 or 201, and analytics branches test only these two values.
	 */
	int loginType = 200;

	// 视图设置
	private TextView registerText = null; // 注册按钮
	private TextView rightTitleText = null;// 右侧按钮找回密码
	EditText accountInput = null; // 登录输入框
	private EditText passwordInput = null; // 密码输入框
	private TextView okButton = null; // 完成按钮
	private ImageView visibleToggle = null; // 显示密码切换
	ImageView pullDownIcon = null; // 下拉图标
	public List<UserInfo> loginHistory = new ArrayList<UserInfo>(); // 登录历史列表
	/**
	 * Set through suppressNextPullDown; the next pull-down click only clears it and returns, so
	 * exactly one click is swallowed.
	 */
	boolean suppressPullDown = false; // 为 true 时忽略下一次下拉图标点击
	/**
	 * True while the password is masked; the first toggle click reveals it.
	 */
	private boolean passwordHidden = true; // 密码显示切换状态，true 时密码处于隐藏

	/**
	 * The dialog is created on first use and reused after that; it is made non-dismissible so the
	 * user cannot close it while the request runs.
	 */
	final void showLoading() { // 显示加载框
		if (loadingView == null) {
			loadingView = new LoadingDialog(this);
			loadingView.setDismissible(false);
		}
		loadingView.show("登录中，请稍候...");
	}

	// 跳转登录页的方法：正常登录，带转场动画
	public static void startLogin(Activity activity) {
		// Passes requestCode -1, and startActivityForResult delivers no result for a negative
		// request code, so this is a plain launch.
		Logger.e("LoginActivity", "正常登录页：来自：" + activity.getClass().getSimpleName());
		launchLoginActivity(activity, 200, -1);
	}

	// 跳转登录页的方法
	public static void startLoginForResult(Activity activity, int requestCode) {
		Logger.e("LoginActivity", "验证登录页：来自："
				+ activity.getClass().getSimpleName() + ", requestCode="
				+ requestCode);
		launchLoginActivity(activity, 201, requestCode);
	}

	/**
	 * 显示输入错误提示信息
	 */
	private void showError(TextView point, String tip) {
		// Does nothing when the view is null or the tip is empty, so any message already shown
		// stays on screen.
		if (point != null && !TextUtils.isEmpty(tip)) {
			point.setVisibility(View.VISIBLE);
			point.setTextColor(getResources().getColor(
					R.color.hint_error_color));
			point.setText(tip);
		}
	}

	// 从登录历史中删除账号
	static void removeHistoryAccount(LoginActivity activity, UserInfo info) {
		// The database row is deleted only if the account is in the in-memory list, but the
		// adapter is notified either way; when the list becomes empty, showHistory(false) switches
		// the icon back to the drop-down arrow.
		if (activity.loginHistory != null && activity.loginHistory.contains(info)) {
			UserInfoDao.getInstance().deleteUser(info.getUserId());
			activity.loginHistory.remove(info);
		}
		activity.historyAdapter.notifyDataSetChanged();
		if (activity.loginHistory == null || activity.loginHistory.size() == 0) {
			activity.showHistory(false);
		}
	}

	// 保存登录成功后返回的用户信息
	static void saveLoginUser(LoginActivity activity, LoginResponse response) {
		// Copies the response fields into a new UserInfo and saves it; the saved user is then read
		// back from UserManager, and that copy is what AccountHelper.updateLoginState receives.
		UserInfo info = new UserInfo();
		info.setUserId(response.userId);
		info.setEmail(response.email);
		info.setMobile(response.mobile);
		info.setNickName(response.nickName);
		info.setSinaName(response.sinaName);
		info.setSinaKey(response.sinaKey);
		info.setSession(response.session);
		UserManager.saveUserInfo(activity.getApplicationContext(), info);
		UserInfo savedInfo = UserManager.getUserInfo(NorvezaApplication.getInstance());
		AccountHelper.updateLoginState(NorvezaApplication.getInstance(), savedInfo, null, "yes");
	}

	/**
	 * 验证模式登录
	 */
	public static void startVerifyLogin(Activity activity) {
		Logger.e("LoginActivity", "验证登录页：来自：" + activity.getClass().getSimpleName());
		launchLoginActivity(activity, 201, -1);
	}

	/**
	 * CLEAR_TOP removes any activities stacked above an existing login screen in the task. The
	 * transition animation is set right after the start call so it applies to this launch.
	 */
	private static void launchLoginActivity(Activity activity, int type, int requestCode) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("loginType", type);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_bottom_out,
				R.anim.push_left_out);
	}

	// 选中登录历史中的账号
	static void selectHistoryAccount(LoginActivity activity, UserInfo info) {
		// getLoginAccount is not empty here, because onCreate admits into loginHistory only users
		// with a non-empty login account; the cursor is placed after the filled-in text.
		String loginAccount = info.getLoginAccount();
		if (activity.historyPopup != null) {
			activity.historyPopup.dismiss();
		}
		activity.accountInput.setText(loginAccount);
		activity.accountInput.setSelection(loginAccount.length());
		activity.showHistory(false);
	}

	/**
	 * 验证账户输入的是否正确
	 */
	private boolean checkAccount(String accountUser) {
		// Callers pass already-trimmed text, and the value is trimmed again before validation. A
		// valid account hides the hint with INVISIBLE, which keeps its layout space; empty input
		// and a bad format produce two different messages.
		boolean flag = false;
		if (!TextUtils.isEmpty(accountUser)
				&& !TextUtils.isEmpty(accountUser.trim())) { // 账号不为空

			if (AccountValidator.isEmail(accountUser.trim())
					|| AccountValidator.isMobileNumber(accountUser.trim())) { // 验证格式是否正确

				flag = true;
				accountPoint.setVisibility(View.INVISIBLE);

			} else {
				showError(accountPoint,
						getString(R.string.account_login_input_correct_account));
			}
		} else {
			showError(accountPoint,
					getString(R.string.account_login_account_name_empty));
		}
		return flag;
	}

	/**
	 * SINGLE_TOP together with CLEAR_TOP hands this intent to an existing instance through
	 * onNewIntent, where action 300 finishes the screen and opens the account page.
	 */
	public static void startRegisterResult(Activity activity) {
	    Intent localIntent = new Intent(activity, LoginActivity.class);
	    localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    localIntent.putExtra("action", 300);
	    ActivityNavigator.startActivity(localIntent, activity);
	}

	static void hideHistory(LoginActivity activity) {
		activity.showHistory(false);
	}

	static void suppressNextPullDown(LoginActivity activity) {
		activity.suppressPullDown = true;
	}

	private SinaLoginCallback sinaLoginHandler = new SinaLoginCallback(
			this);

	@Override
	public final void onEvent(int flag, Object result) {
		// Flag -1 with a LoginResponse posts the success work to the application handler; -200
		// reports a parse failure, and every other flag reports a network failure. The loading
		// dialog is hidden on both failure paths.
		switch (flag) {
		case -1: // 请求成功
			if (result != null && result instanceof LoginResponse) {
				NorvezaApplication.getHandler().post(new LoginSuccessRunnable(this, result));
			}
			break;
		case -200:
			hideLoading();
			this.showToast("解析异常");
			break;
		default:
			hideLoading();
			this.showToast("网络异常");
		}
	}

	/**
	 * Dismissal is posted to the application handler rather than done inline; onDestroy calls this
	 * as well.
	 */
	final void hideLoading() {
		HideLoadingRunnable hideLoadingTask = new HideLoadingRunnable(this);
		NorvezaApplication.getHandler().post(hideLoadingTask);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left: // 返回按钮

			ActivityNavigator.finishActivity(this);
			break;
		case R.id.img_visible: // 密码可见与不可见

			// passwordHidden starts true, so the first click shows plain text through
			// HideReturnsTransformationMethod. After the transformation is swapped, the cursor is
			// moved to the end of any text.
			if (passwordHidden) { // 点击后切到密码可见
				passwordHidden = false;
				visibleToggle.setImageResource(R.drawable.password_visible);
				passwordInput
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());

				if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
					passwordInput
							.setSelection(passwordInput.getText().toString()
									.length());
				}

			} else {
				passwordHidden = true;
				visibleToggle.setImageResource(R.drawable.password_invisible);
				passwordInput
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());

				if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
					passwordInput
							.setSelection(passwordInput.getText().toString()
									.length());
				}
			}
			break;
		case R.id.complete_ok: // 完成按钮
			boolean passwordFlag = false;
			// Both values are trimmed. The password is checked only after the account passes, and
			// its accepted length is 6 to 16 inclusive: "abc12" (5) shows the too-short message, a
			// 17-character value shows the too-long one.
			String passwordUser = passwordInput.getText().toString().trim();
			String accountUser = accountInput.getText().toString().trim();
			if (checkAccount(accountUser)) {
				if (TextUtils.isEmpty(passwordUser)
						|| TextUtils.isEmpty(passwordUser.trim())) { // 密码为空
					showError(passwordPoint,
							getString(R.string.account_login_account_password_empty));
				} else if (passwordUser.trim().length() < 6) {
					showError(passwordPoint, getString(R.string.password_too_short));
				} else if (passwordUser.trim().length() > 16) {
					showError(passwordPoint, getString(R.string.password_too_long));
				} else {
					passwordFlag = true;
					passwordPoint.setVisibility(View.INVISIBLE);
				}
				if (passwordFlag) { // 判断条件符合
					showLoading(); // 登录中，请稍候
					// The trimmed account and password go out as request 209, and the outcome
					// arrives in onEvent; the analytics id sent below depends on loginType.
					loginController.request(209, accountUser,passwordUser);
					if (loginType == 200) {
						MobclickAgent.onEvent(NorvezaApplication.getInstance(),
								"96");
					} else if (loginType == 201) {
						MobclickAgent.onEvent(NorvezaApplication.getInstance(),
								"105");
					}
				}
			}

			break;
		case R.id.login_title_right_text: // 右侧按钮找回密码
			if (loginType == 200) {
				MobclickAgent.onEvent(NorvezaApplication.getInstance(), "98");
			} else if (loginType == 201) {
				MobclickAgent.onEvent(NorvezaApplication.getInstance(), "107");
			}
			FindPasswordActivity.launch(this);
			break;
		case R.id.img_pullDown: // 下拉图标
			// A suppressed click clears the flag and leaves without opening the list.
			if (suppressPullDown) {
				suppressPullDown = false;
				break;
			}
			// The popup opens only when at least one stored account exists.
			if (loginHistory != null && loginHistory.size() > 0) {
				showHistory(true);
			}
			break;
		case R.id.login_with_sina: // 新浪登录按钮

			if (loginType == 200) {
				MobclickAgent.onEvent(NorvezaApplication.getInstance(), "97");
			} else if (loginType == 201) {
				MobclickAgent.onEvent(NorvezaApplication.getInstance(), "106");
			}
			SinaLoginHelper.login(this, false, sinaLoginHandler);
			break;
		case R.id.account_login_register:
			MobclickAgent.onEvent(LoginActivity.this, "108");
			Intent registerIntent = new Intent(this, MobileRegisterActivity.class);
            ActivityNavigator.startActivity(registerIntent, this);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login_norveza);

		
		// 登录逻辑控制
		loginController = (LoginController) ControllerFactory.createController(
				72, this);
		
		// The controller is created above with id 72; its callback is attached only after
		// loginType has been read from the intent.
		Intent actIntent = getIntent();
		
		if (actIntent != null) {
			// 获取登录类型，验证登录、正常登录
			loginType = actIntent.getIntExtra(
					"loginType",
					200);
		}
		
		// 设置回调
		loginController.setCallback(this);
		// 下拉列表历史记录的监听
		historyListener = new LoginHistoryListener(this);
		
		
		// 拿出所有保存在手机中的账号
		List<UserInfo> listuser = UserInfoDao.getInstance().getAllUsers();
		// Keeps the first three stored users, in DAO order, whose login account and user id are
		// both non-empty and whose user id is not "8000000". For example, with five stored users
		// of which one has id "8000000", the first three of the remaining four are kept.
		List<UserInfo> strusers = new ArrayList<UserInfo>();
		if (listuser != null && listuser.size() > 0) {
			for (UserInfo user : listuser) {
				boolean has = !TextUtils.isEmpty(user.getLoginAccount());
				if (!"8000000".equals(user.getUserId())
						&& has) {
					if (!TextUtils.isEmpty(user.getUserId())
							&& strusers.size() < 3) {
						strusers.add(user);
					}
				}
			}
		}
		loginHistory = strusers;
		

		// 设置视图实例
		accountLayout = findViewById(R.id.layout_account);
		passwordLayout = findViewById(R.id.layout_pwd);
		accountPoint = (TextView) findViewById(R.id.account_point);
		passwordPoint = (TextView) findViewById(R.id.pwd_point);
		registerText = (TextView) findViewById(R.id.account_login_register);
		rightTitleText = (TextView) findViewById(R.id.login_title_right_text);
		accountInput = (EditText) findViewById(R.id.edit_account);
		passwordInput = (EditText) findViewById(R.id.edit_password);
		okButton = (TextView) findViewById(R.id.complete_ok);
		visibleToggle = (ImageView) findViewById(R.id.img_visible);
		pullDownIcon = (ImageView) findViewById(R.id.img_pullDown);
		
		// 根据用户类型决定注册按钮显隐
		UserInfo user = UserManager.getUserInfo(getApplicationContext());
		Boolean isGuestUser = UserManager.isGuest(user);
		Logger.info("LoginActivity", "isGuestUser:" + isGuestUser + ",mLoginType="
				+ (loginType == 200 ? "正常登录" : "验证登录"));
		
		// Register is offered to guest users or in verify mode (201); otherwise it is hidden and
		// analytics event "104" is sent.
		if (isGuestUser == true || loginType == 201) {
			registerText.setVisibility(View.VISIBLE);
			registerText.setOnClickListener(this);

		} else {
			registerText.setVisibility(View.GONE);
			MobclickAgent.onEvent(NorvezaApplication.getInstance(), "104");
		}
		
		rightTitleText.setOnClickListener(this);
		okButton.setOnClickListener(this);
		visibleToggle.setOnClickListener(this);
		passwordInput.setOnFocusChangeListener(this);
		pullDownIcon.setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.login_with_sina).setOnClickListener(this);
		accountInput.setOnClickListener(this);
		accountInput.setOnFocusChangeListener(this);
		// The account field starts as the highlighted input, matching the account field's initial
		// focus.
		accountLayout.setSelected(true);
		passwordLayout.setSelected(false);
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 键盘初始为隐藏
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The controller is released first, then a dismissal of the loading dialog is posted.
		loginController.release();
		hideLoading();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each input highlights its own layout. Moving focus into the password field validates the
		// account at once, so an account error appears before the user submits.
		if (v.getId() == R.id.edit_account) {
			accountLayout.setSelected(hasFocus);
		} else if (v.getId() == R.id.edit_password) {
			passwordLayout.setSelected(hasFocus);
			if (hasFocus) {
				checkAccount(accountInput.getText().toString().trim());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 后退按钮
		// Back is consumed and the screen closes through ActivityNavigator instead of the default
		// handling.
		if (keyCode == event.KEYCODE_BACK) {
			ActivityNavigator.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.info("LoginActivity", "onNewIntent()");
		super.onNewIntent(intent);
		if (intent != null) {
			// Only action 300, sent by startRegisterResult, is acted on: this screen finishes and
			// the account page opens.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// 注册完成后直接跳转
			int action = intent.getIntExtra("action", -1);
			if (action == 300) {
				ActivityNavigator.finishActivity(this);
				Logger.info("LoginActivity", "onNewIntent() 注册完成，到我的账户页");
				AccountActivity.openAccountPage(this);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtils.hideSoftInput(this, accountInput); // 隐藏软键盘
		// The popup is dismissed on pause so it does not stay attached to a window that is no
		// longer in front.
		if (historyPopup != null) {
			historyPopup.dismiss();
		}
	}

	/**
	 * 显示登录历史下拉
	 */
	private void showHistory(boolean showPopupWindow) {
		if (showPopupWindow) {

			pullDownIcon.setImageResource(R.drawable.login_account_up);

			// The popup, its adapter and its listeners are built once. The adapter receives the
			// loginHistory list as it is at that moment, and removeHistoryAccount later edits that
			// same list. The empty BitmapDrawable background goes together with outside-touchable,
			// since on older platform versions a PopupWindow dismisses on an outside touch only
			// when it has a background.
			if (historyPopup == null) {
				View view = getLayoutInflater().inflate(
						R.layout.login_history_popupwindow, null);
				ListView listView = (ListView) view
						.findViewById(R.id.login_history_popwindow_listView);
				historyAdapter = new LoginHistoryAdapter(loginHistory,
						historyListener);
				listView.setAdapter(historyAdapter);
				historyPopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT, true);
				historyPopup.setTouchable(true);
				historyPopup.setOutsideTouchable(true);
				historyPopup.setFocusable(false);
				historyPopup.setBackgroundDrawable(new BitmapDrawable(
						getResources(), (Bitmap) null));
				historyPopup.setOnDismissListener(new PopupDismissListener(
						this));
				historyPopup.setTouchInterceptor(new PopupTouchInterceptor(
						this));
			}
			if (historyPopup != null) {

				// Shown under the account input, offset by 10dp converted to pixels.
				historyPopup.showAsDropDown(accountInput, 0, CommonUtils.dip2px(
						getApplicationContext(), 10.0F));
			}
		} else {
			// Hiding only restores the drop-down icon; the popup itself is dismissed elsewhere.
			pullDownIcon.setImageResource(R.drawable.login_account_drop_down);
		}
	}
}
