/*
 * Covers the screen that sets a new password after a phone code. It is reached either from the
 * find-password chooser or through PasswordSettingActivity.start with a request code, phone and
 * code. A reset uses up the code on the stub, sends the user to login for request 200 and leaves
 * only the new password valid. A bind the server refuses must close its dialog, a short password
 * is caught on the page itself, and a missing server ends in a timeout toast.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norveza.cont2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class PasswordSettingActivityTest extends AccountTestBase {

	@Test
	public void acc13_resetByPhoneThenOnlyTheNewPasswordLogsIn() throws Exception {
		StubServer.start(StubServer.PORT);
		FindPasswordActivity chooser = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		tap(chooser, R.id.findpassword_by_phone);
		AccountMobileBindActivity phone = next(AccountMobileBindActivity.class);
		getCode(phone, "13800000001");
		tap(phone, R.id.bind_next);
		PasswordSettingActivity setting = next(PasswordSettingActivity.class);
		type(setting, R.id.edit_password, "newpass1");
		tap(setting, R.id.complete_ok);
		assertEquals("正在找回密码", dialogText());
		assertTrue(toasted("密码已重设，请重新登录"));
		ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(200, started.requestCode);

		// the code is used up
		tap(setting, R.id.complete_ok);
		assertTrue(toasted("验证码错误或已失效"));

		// The login screen is built from the intent the setting screen started, so it sees
		// whatever extras the reset put on it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		logIn(login, "13800000001", "123456");
		assertTrue(toasted("密码错误"));
		logIn(login, "13800000001", "newpass1");
		assertTrue(waitFor(login::isFinishing));
	}

	@Test
	public void acc12_aRefusedBindClosesItsLoadingDialog() throws Exception {
		signIn("10002");
		PasswordSettingActivity.start(host(), 101, "13900000005", "654321");
		PasswordSettingActivity setting = next(PasswordSettingActivity.class);
		type(setting, R.id.edit_password, "newpass1");
		tap(setting, R.id.complete_ok);
		assertEquals("正在绑定", dialogText());
		assertTrue(toasted("验证码错误或已失效"));
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	@Test
	public void acc13_badPasswordAndFailure() throws Exception {
		// No StubServer is started here, so the request made with the valid password fails.
		PasswordSettingActivity.start(host(), 100, "13800000001", "123456");
		PasswordSettingActivity setting = next(PasswordSettingActivity.class);
		type(setting, R.id.edit_password, "abc");
		tap(setting, R.id.complete_ok);
		assertEquals("请输入6-16位字母或数字", text(setting, R.id.pwd_point));
		type(setting, R.id.edit_password, "newpass1");
		tap(setting, R.id.complete_ok);
		assertTrue(toasted("网络连接超时"));
	}
}
