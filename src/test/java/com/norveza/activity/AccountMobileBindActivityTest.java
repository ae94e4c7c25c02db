/*
 * Tests the mobile binding page: asking for an SMS code, the countdown on its button, and the two
 * ways a bind finishes. The page is launched with a type number, which it sends as the SMS
 * request's type parameter. A user without a mobile, coming from the bind page, binds at once. A
 * user with a mobile has the code checked first and then binds through the password page. The
 * StubServer records every request and keeps the code it sent to each phone, which getCode types
 * back in.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.norveza.cont2.R;
import com.norveza.database.model.UserInfo;
import com.norveza.logic.account.AccountService;
import com.norveza.model.manager.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import stubserver.StubServer;

public class AccountMobileBindActivityTest extends AccountTestBase {

	/** The mobile page of the given type as the app opens it. */
	private AccountMobileBindActivity open(int type) throws Exception {
		// 1003 and 1002 are passed as they stand; the first test shows the page sending its type
		// unchanged.
		AccountMobileBindActivity.launch(host(), type);
		return next(AccountMobileBindActivity.class);
	}

	@Test
	public void acc11_smsCodeFormatsTheNumberAndCountsDownOn200() throws Exception {
		// Started here because this test uses no signIn.
		StubServer.start(StubServer.PORT);
		AccountMobileBindActivity page = open(1003);
		type(page, R.id.edit_mobile, "13800000001");
		// The field shows 11 digits grouped 3-4-4 with dashes, while the request below sends them
		// without.
		assertEquals("138-0000-0001", text(page, R.id.edit_mobile));
		View button = page.findViewById(R.id.text_validation);
		tap(page, R.id.text_validation);
		assertEquals("正在获取验证码", dialogText());
		// This label shows while the code request is running.
		assertEquals("获取中", text(page, R.id.text_validation));
		assertTrue(toasted("验证码已发送，请注意查收"));
		assertEquals("1003", StubServer.last("/api/sms/send").params.get("type"));
		assertEquals("13800000001", StubServer.last("/api/sms/send").params.get("phone"));
		// After a successful send the button counts down and cannot be clicked.
		assertTrue(text(page, R.id.text_validation).endsWith("秒后重新获取"));
		assertFalse(button.isClickable());
		// 61 s of looper time lets the countdown run out, after which the label and clickability
		// come back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", text(page, R.id.text_validation));
		assertTrue(button.isClickable());
	}

	@Test
	public void acc11_badNumberRefusalAndFailure() throws Exception {
		AccountMobileBindActivity page = open(1003);
		// Seven digits fail the number check, so no request is made.
		type(page, R.id.edit_mobile, "2380000");
		tap(page, R.id.text_validation);
		assertEquals("手机号码格式错误，请重新输入", text(page, R.id.mobile_point));
		// A valid number, but the server is not running yet, so the request times out.
		type(page, R.id.edit_mobile, "13900000009");
		tap(page, R.id.text_validation);
		assertTrue(toasted("网络连接超时"));
		StubServer.start(StubServer.PORT);
		tap(page, R.id.text_validation);
		// The restarted server refuses this number.
		assertTrue(toasted("该手机号未注册"));
		assertEquals("获取验证码", text(page, R.id.text_validation));
		// After both failures the button has its first label back, is clickable, and has no
		// countdown.
		assertTrue(page.findViewById(R.id.text_validation).isClickable());
	}

	@Test
	public void acc12_directBindSavesTheMobileAndReturnsToTheBindPage() throws Exception {
		StubServer.start(StubServer.PORT);
		// No signIn: the user is the one AccountService.init stores.
		AccountService.getInstance().init(app); // the device's own account, without a mobile
		AccountBindActivity bindPage = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
		tap(bindPage, R.id.account_binner_bind_mobile_bt);
		AccountMobileBindActivity page = next(AccountMobileBindActivity.class);
		getCode(page, "13900000002");
		tap(page, R.id.bind_next);
		assertEquals("正在绑定", dialogText());
		Intent back = nextStartedActivity();
		assertEquals(AccountBindActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(toasted("绑定成功"));
		UserInfo user = UserManager.getUserInfo(app, true);
		assertEquals("13900000002", user.getMobile());
		// After the bind the stored session is "s" followed by the user id, the form the
		// StubServer gives sessions.
		assertEquals("s" + user.getUserId(), user.getSession());
	}

	@Test
	public void acc12_aUserWithAMobileVerifiesTheCodeThenBindsWithANewPassword() throws Exception {
		StubServer.start(StubServer.PORT);
		UserInfo reader = new UserInfo();
		reader.setUserId("10001");
		reader.setSession("s10001");
		reader.setMobile("13800000001");
		UserManager.saveUserInfo(app, reader);
		AccountMobileBindActivity page = open(1002);
		getCode(page, "13900000003");
		tap(page, R.id.bind_next);
		assertEquals("正在验证", dialogText());
		PasswordSettingActivity setting = next(PasswordSettingActivity.class);
		// The password page gets its page type through this extra, and 101 is what the app passes
		// here.
		assertEquals(101, setting.getIntent().getIntExtra("intent_page_type", 0));
		type(setting, R.id.edit_password, "newpass1");
		tap(setting, R.id.complete_ok);
		assertEquals("正在绑定", dialogText());
		assertEquals(AccountBindActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertEquals("13900000003", UserManager.getUserInfo(app, true).getMobile());
		// The bind call sends the password typed on the password page.
		assertEquals("newpass1", StubServer.last("/api/user/bind").params.get("password"));
	}

	@Test
	public void acc12_badOrWrongCodeAndFailure() throws Exception {
		UserInfo device = new UserInfo();
		device.setUserId("10002");
		device.setSession("s10002");
		UserManager.saveUserInfo(app, device);
		AccountMobileBindActivity page = open(1002);
		type(page, R.id.edit_mobile, "13900000004");
		// Two digits fail the code check before any request.
		type(page, R.id.edit_validation, "12");
		tap(page, R.id.bind_next);
		assertEquals("验证码格式错误，请重新输入", text(page, R.id.verify_code_point));
		// Six digits pass the check, but with the server down the request times out.
		type(page, R.id.edit_validation, "123456");
		tap(page, R.id.bind_next);
		assertTrue(toasted("网络连接超时"));
		StubServer.start(StubServer.PORT);
		// The same code sent to the running server is refused, as it sent no code to this phone.
		tap(page, R.id.bind_next);
		assertTrue(toasted("验证码错误或已失效"));
		// After these failures the stored user can still bind a mobile.
		assertTrue(UserManager.canBindMobile(UserManager.getUserInfo(app, true)));
	}
}
