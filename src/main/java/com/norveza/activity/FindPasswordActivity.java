/*
 * Entry screen for password recovery that branches to two flows: by phone, through
 * AccountMobileBindActivity launched with a request code, or by email, through
 * FindPasswordByEmailActivity. Each branch logs an analytics event against the application
 * instance before it navigates. The static launch method is how other screens open this one.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.application.NorvezaApplication;
import com.norveza.cont2.R;
import com.umeng.analytics.MobclickAgent;

/**
 * <p>
 * 找回密码入口界面，目前有手机验证码找回密码和邮件找回密码
 * </p>
 * 
 */
public class FindPasswordActivity extends ActivityBase implements
		View.OnClickListener {
	private CommonTitle title;

	/**
	 * 启动类的入口
	 * 
	 * @param activity
	 */
	public static void launch(Activity activity) {
		// Opening goes through ActivityNavigator instead of a direct startActivity call.
		Intent intent = new Intent(activity, FindPasswordActivity.class);
		ActivityNavigator.startActivity(intent, activity);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_account_findpassword);

		title = (CommonTitle) findViewById(R.id.title);
		title.setLeftClickListener(this);

		findViewById(R.id.findpassword_by_phone).setOnClickListener(this);
		findViewById(R.id.findpassword_by_email).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			ActivityNavigator.finishActivity(this);
			break;
		case R.id.findpassword_by_phone:
			// 手机找回密码
			MobclickAgent.onEvent(
					NorvezaApplication.getInstance(),
					"99");
			// The bind screen is opened with 1003 as its second argument and this activity as the
			// caller.
			AccountMobileBindActivity.launch(this,
					1003);
			break;
		case R.id.findpassword_by_email:
			// 通过邮箱找回密码
			MobclickAgent.onEvent(
					NorvezaApplication.getInstance(),
					"102");
			FindPasswordByEmailActivity.launch(this);
			
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the screen closes through the navigator's finish path, the
		// same as the title button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.finishActivity(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
