/*
 * Shows the user settings screen, with links to sub-screens and a badge when a newer version
 * exists. onCreate gets a controller from ControllerFactory and registers this activity as its
 * callback before the layout is set. initViews wires the click targets and asks the controller for
 * version info. The controller reports back through onEvent, which stores the UpdateInfo and
 * passes the work on to the handler as message 1. The stored info drives the badge and is
 * forwarded to the about screen.
 */
package com.norveza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.callback.DataCallback;
import com.norveza.common.FeatureUtils;
import com.norveza.common.UiHandler;
import com.norveza.common.util.StringUtil;
import com.norveza.controller.ActivityController;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.UserSettingController;
import com.norveza.cont2.R;
import com.norveza.model.bean.UpdateInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户信息&&设置Activity
 */
public class UserSettingActivity extends ActivityBase implements View.OnClickListener, DataCallback {
	private CommonTitle titleBar;
	private UserSettingController controller;
	/**
	 * The handler is built at field initialisation, so it exists before onCreate sends it message
	 * 0.
	 */
	UiHandler handler = new UserSettingHandler(this, this);
	private UpdateInfo updateInfo = null;
	/**
	 * 初始化组件
	 */
	public final void initViews() {
		titleBar = (CommonTitle) findViewById(R.id.title);
		titleBar.setLeftClickListener(this);
		findViewById(R.id.app_setting).setOnClickListener(this);
		findViewById(R.id.about_us).setOnClickListener(this);
		findViewById(R.id.Offer_Wall).setOnClickListener(this);
		findViewById(R.id.switch_number).setOnClickListener(this);
		findViewById(R.id.user_feed_back).setOnClickListener(this);
		// 版本信息
		controller.request(0, "");
	}
	
	@Override
	public final void onEvent(int action, Object obj) {
		// The result is cast to UpdateInfo whatever the action code is. Views are not touched
		// here: the handler is signalled instead.
		this.updateInfo = (UpdateInfo) obj;
		handler.sendEmptyMessage(1);
	}

	/**
	 * The badge shows only when info has arrived, its download URL is non-empty and its version is
	 * higher. For example, a current VERSION of "12" against "13" shows it, while "12" against
	 * "12" hides it.
	 */
	public final void updateNewVersionBadge() {
		int show = View.GONE;
		if (updateInfo != null) {
			if (StringUtil.isNotEmpty(updateInfo.getDownloadUrl())) {
				// Both versions are parsed as plain integers, so a non-numeric string throws
				// NumberFormatException.
				int oldVersion = Integer.valueOf(ActivityController.VERSION).intValue();
				int newVersion = Integer.valueOf(updateInfo.getVersion()).intValue();
				if (oldVersion < newVersion) {
					show = View.VISIBLE;
				}
			}
		}
		findViewById(R.id.has_new_version).setVisibility(show);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_left:
			ActivityNavigator.finishActivity(this);
			break;
		case R.id.app_setting:
			intent = new Intent(this, SoftwareSettingActivity.class);
			ActivityNavigator.startActivity(intent, this);
			MobclickAgent.onEvent(this, "89");
			break;
		case R.id.about_us:
			intent = new Intent(this, AboutNorvezaActivity.class);
			// The extra is null if the version request has not returned yet.
			intent.putExtra("AppUpdateInfo", updateInfo);
			ActivityNavigator.startActivity(intent, this);
			MobclickAgent.onEvent(this, "93");
			break;
		case R.id.user_feed_back:// 用户反馈
			intent = new Intent(this, FeedBackActivity.class);
			ActivityNavigator.startActivity(intent, this);
			break;
		case R.id.Offer_Wall:
			intent = new Intent(this, OfferWallTopActivity.class);
			ActivityNavigator.startActivity(intent, this);
			MobclickAgent.onEvent(this, "94");
			break;
		case R.id.switch_number:
			LoginActivity.startLogin(this);
			MobclickAgent.onEvent(this, "95");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The controller and its callback are set before super.onCreate, so they are ready before
		// any view work begins.
		controller = (UserSettingController) ControllerFactory.createController(36, this);
		controller.setCallback(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_setting);
		handler.sendEmptyMessage(0);
		// The offer wall row is shown or hidden on each create from FeatureUtils.
		if (FeatureUtils.isOfferWallEnabled(this)) {
			findViewById(R.id.ll_Offer_Wall).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_Offer_Wall).setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
