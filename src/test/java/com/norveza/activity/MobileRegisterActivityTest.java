/*
 * Tests mobile registration started from the login page. After a code is requested and its button
 * stops being clickable, registering starts an intent carrying action 300; delivering it to the
 * login page with newIntent finishes that page and opens the account page, and the new number can
 * then log in with its password. The second test covers the password hint, a timeout with no
 * server, a number already in use, a sent code, and a wrong code that leaves the user a guest.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norveza.cont2.R;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

public class MobileRegisterActivityTest extends AccountTestBase {

	@Test
	public void acc6_registerWithMobileSavesTheUserAndOpensTheAccountPage() throws Exception {
		StubServer.start(StubServer.PORT);
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		tap(login.get(), R.id.account_login_register);
		MobileRegisterActivity register = next(MobileRegisterActivity.class);
		getCode(register, "13900000001");
		assertFalse(register.findViewById(R.id.text_validation).isClickable());
		type(register, R.id.edit_password, "abc123");
		tap(register, R.id.mobile_register_ok);
		assertEquals("正在注册", dialogText());

		// The intent the register page starts is fed back into the still-running login page
		// through its controller, which is how the action 300 handling is reached.
		Intent back = nextStartedActivity();
		assertEquals(300, back.getIntExtra("action", 0));
		UserInfo user = UserManager.getUserInfo(app, true);
		assertEquals("13900000001", user.getMobile());
		assertTrue(UserManager.isLoggedIn(app));
		login.newIntent(back);
		assertTrue(login.get().isFinishing());
		assertEquals(AccountActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

		// the new account logs in with its password
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(again, "13900000001", "abc123");
		assertTrue(waitFor(again::isFinishing));
	}

	@Test
	public void acc6_badInputATakenNumberAndAWrongCodeAreRefused() throws Exception {
		MobileRegisterActivity register = Robolectric.buildActivity(MobileRegisterActivity.class).setup().get();
		type(register, R.id.edit_mobile, "13900000001");
		type(register, R.id.edit_validation, "123456");
		type(register, R.id.edit_password, "abc");
		tap(register, R.id.mobile_register_ok);
		assertEquals("请输入6-16位字母或数字", text(register, R.id.pwd_point));
		type(register, R.id.edit_password, "abc123");
		tap(register, R.id.mobile_register_ok);
		assertTrue(toasted("网络连接超时"));

		StubServer.start(StubServer.PORT);
		type(register, R.id.edit_mobile, "13800000001");
		tap(register, R.id.text_validation);
		assertTrue(toasted("该手机号已被使用"));
		assertTrue(register.findViewById(R.id.text_validation).isClickable());
		type(register, R.id.edit_mobile, "13900000001");
		tap(register, R.id.text_validation);
		assertTrue(toasted("验证码已发送，请注意查收"));
		// Types whichever of two six-digit codes differs from the one the server issued for this
		// number, so the code is wrong whatever the server generated.
		type(register, R.id.edit_validation, smsCode("13900000001").equals("123456") ? "654321" : "123456");
		tap(register, R.id.mobile_register_ok);
		assertTrue(toasted("验证码错误或已失效"));
		assertTrue(UserManager.isGuest(UserManager.getUserInfo(app)));
	}
}
