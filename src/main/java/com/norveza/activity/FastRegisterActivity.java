/*
 * Screen offering two ways to register, by mobile phone or by mail. Each choice logs an analytics
 * event and then opens the matching registration screen through ActivityNavigator. The title's
 * left button and the back key both close the screen through ActivityNavigator.finishActivity
 * rather than the default back handling.
 */
package com.norveza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.cont2.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择注册方式界面
 */
public class FastRegisterActivity extends ActivityBase implements
		View.OnClickListener {
	private CommonTitle title = null;
	private RelativeLayout mobileRegisterLayout = null;
	private RelativeLayout mailRegisterLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fast_register);

		title = (CommonTitle) findViewById(R.id.title);
		title.setLeftClickListener(this);
		mobileRegisterLayout = (RelativeLayout) findViewById(R.id.mobile_register);
		mailRegisterLayout = (RelativeLayout) findViewById(R.id.mail_register);

		mobileRegisterLayout.setOnClickListener(this);
		mailRegisterLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			ActivityNavigator.finishActivity(this);
			break;
		case R.id.mobile_register:
			// The analytics event fires before navigation, once per tap on the option.
			MobclickAgent.onEvent(FastRegisterActivity.this, "109");
			Intent mobileIntent = new Intent(this, MobileRegisterActivity.class);
			ActivityNavigator.startActivity(mobileIntent, this);
			break;
		case R.id.mail_register:
			MobclickAgent.onEvent(FastRegisterActivity.this, "112");
			Intent mailIntent = new Intent(this, MailRegisterActivity.class);
			ActivityNavigator.startActivity(mailIntent, this);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here by returning true, so the navigator's finish path replaces the
		// system one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.finishActivity(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
