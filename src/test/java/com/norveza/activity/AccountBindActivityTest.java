/*
 * Tests the binding page and the e-mail and Sina Weibo binding flows against the StubServer.
 * WeiboAuth.uid and token are static fields the Weibo binding reads; tests change them, and
 * resetWeibo restores 5002 after every test. The e-mail flow runs from the bind page to the mail
 * page and a server bind, then back to the bind page with CLEAR_TOP. The Weibo flow binds and
 * unbinds on the bind page itself. Results are read from page texts, toasts, the stored user and
 * the parameters the StubServer last received.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.norveza.cont2.R;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;
import com.sina.weibo.WeiboAuth;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class AccountBindActivityTest extends AccountTestBase {

	@After
	public void resetWeibo() {
		// Statics outlive a test, so values a test set would otherwise carry into the next one.
		WeiboAuth.uid = "5002";
		WeiboAuth.token = "wbtoken5002";
	}

	/** The binding page as the account page opens it. */
	private AccountBindActivity open() throws Exception {
		AccountBindActivity.openBindPage(host());
		return next(AccountBindActivity.class);
	}

	@Test
	public void acc14_theBindPageShowsEachAccountAndRefreshesOnResume() throws Exception {
		signIn("10002");
		// Built through a controller instead of opened, so the same instance can be paused and
		// resumed below.
		ActivityController<AccountBindActivity> shown = Robolectric.buildActivity(AccountBindActivity.class).setup();
		AccountBindActivity page = shown.get();
		assertEquals("您账户的安全级别为：中", text(page, R.id.account_bind_level_tips));
		assertEquals("138****0002", text(page, R.id.account_binner_bind_mobileshow));
		assertEquals("已绑定", text(page, R.id.account_binner_bind_mobile_bt));
		// The e-mail line stays hidden while this user has no e-mail.
		assertEquals(View.GONE, page.findViewById(R.id.account_binner_bind_emailshow).getVisibility());
		assertEquals("绑定", text(page, R.id.account_binner_bind_email_bt));
		assertEquals("微博小雨", text(page, R.id.account_binner_bind_sinashow));
		assertEquals("解绑", text(page, R.id.account_binner_bind_sina_bt));
		// The e-mail is set only on the device; pausing and resuming redraws the page from the
		// stored user, which changes the level text and the e-mail row.
		changeLocally(user -> user.setEmail("rain@example.com"));
		shown.pause().resume();
		assertEquals("您账户的安全级别为：高", text(page, R.id.account_bind_level_tips));
		assertEquals("rain@example.com", text(page, R.id.account_binner_bind_emailshow));
		assertEquals("已绑定", text(page, R.id.account_binner_bind_email_bt));
	}

	@Test
	public void acc15_bindAnEmailWithAPasswordAndReturnToTheBindPage() throws Exception {
		signIn("10002");
		tap(open(), R.id.account_binner_bind_email_bt);
		AccountMailBindActivity mail = next(AccountMailBindActivity.class);
		// The password field is shown for user 10002 here and hidden for 10001 in the next test;
		// the app decides which.
		assertEquals(View.VISIBLE, mail.findViewById(R.id.layout_bindmail_password).getVisibility());
		type(mail, R.id.edit_email, "rain@example.com");
		type(mail, R.id.edit_password, "rain123");
		tap(mail, R.id.bind_next);
		// The loading dialog is read while the bind is still running.
		assertEquals("正在绑定", dialogText());
		Intent back = nextStartedActivity();
		assertEquals(AccountBindActivity.class.getName(), back.getComponent().getClassName());
		// The return intent must carry CLEAR_TOP, not just name the bind page.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(toasted("绑定成功"));
		assertEquals("rain@example.com", UserManager.getUserInfo(app, true).getEmail());
		// The password typed on the mail page is sent with the bind call.
		assertEquals("rain123", StubServer.last("/api/user/bind").params.get("password"));
		// A bind page is built from the return intent to check that it shows the new e-mail.
		AccountBindActivity page = Robolectric.buildActivity(AccountBindActivity.class, back).setup().get();
		assertEquals("rain@example.com", text(page, R.id.account_binner_bind_emailshow));
		// The server now takes this e-mail and password as a login.
		assertLogsIn("rain@example.com", "rain123");
	}

	@Test
	public void acc15_wrongInputRefusalAndFailure() throws Exception {
		signIn("10001");
		// Stopped so that once the input passes the checks, the request fails with the timeout
		// toast.
		StubServer.stop();
		AccountMailBindActivity mail = Robolectric.buildActivity(AccountMailBindActivity.class).setup().get();
		assertEquals(View.GONE, mail.findViewById(R.id.layout_bindmail_password).getVisibility());
		// An empty field only sets the hint text; no request is made.
		tap(mail, R.id.bind_next);
		assertEquals("请输入邮箱账号", text(mail, R.id.mail_point));
		type(mail, R.id.edit_email, "reader.example.com");
		tap(mail, R.id.bind_next);
		assertEquals("邮箱格式错误，请重新输入", text(mail, R.id.mail_point));
		// No dialog means the malformed address started no request.
		assertNull(ShadowDialog.getLatestDialog());
		type(mail, R.id.edit_email, "rain@example.com");
		tap(mail, R.id.bind_next);
		assertTrue(toasted("网络连接超时"));
		// signIn starts the server again and switches to user 10002, whose page has the password
		// field.
		signIn("10002");
		mail = Robolectric.buildActivity(AccountMailBindActivity.class).setup().get();
		type(mail, R.id.edit_email, "reader@example.com");
		// Five characters fail the password check before any request.
		type(mail, R.id.edit_password, "12345");
		tap(mail, R.id.bind_next);
		assertEquals("请输入6-16位字母或数字", text(mail, R.id.pwd_point));
		type(mail, R.id.edit_password, "rain123");
		tap(mail, R.id.bind_next);
		// The server refuses this address, and the stored user's e-mail stays empty.
		assertTrue(toasted("该邮箱已被绑定"));
		assertEquals("", UserManager.getUserInfo(app, true).getEmail());
	}

	@Test
	public void acc16_bindSinaThenUnbindItKeepingTheNickname() throws Exception {
		signIn("10001");
		// Account 5009 is used so that the name and token stored by the bind can be told apart
		// from the default ones.
		WeiboAuth.uid = "5009";
		WeiboAuth.token = "wbtoken5009";
		AccountBindActivity page = open();
		tap(page, R.id.account_binner_bind_sina_bt);
		assertTrue(toasted("绑定成功"));
		assertEquals("微博用户5009", text(page, R.id.account_binner_bind_sinashow));
		assertEquals("解绑", text(page, R.id.account_binner_bind_sina_bt));
		assertEquals("wbtoken5009", UserManager.getUserInfo(app, true).getSinaKey());
		// The same button now unbinds, as its label changed after the bind.
		tap(page, R.id.account_binner_bind_sina_bt);
		assertEquals("正在解绑新浪微博", dialogText());
		assertTrue(toasted("解绑成功"));
		assertEquals(View.GONE, page.findViewById(R.id.account_binner_bind_sinashow).getVisibility());
		assertEquals("绑定", text(page, R.id.account_binner_bind_sina_bt));
		UserInfo user = UserManager.getUserInfo(app, true);
		assertEquals("", user.getSinaName());
		// Unbinding clears the Weibo name but leaves the nickname.
		assertEquals("读书人", user.getNickName());
		// The unbind call sends the token stored at bind time.
		assertEquals("wbtoken5009", StubServer.last("/api/user/unbind").params.get("sinaKey"));
	}

	@Test
	public void acc16_aGuestDoesNothingAndRefusalsAndFailuresToast() throws Exception {
		// No sign-in here: a guest's tap creates no dialog.
		AccountBindActivity page = open();
		tap(page, R.id.account_binner_bind_sina_bt);
		assertNull(ShadowDialog.getLatestDialog());
		signIn("10001");
		StubServer.stop();
		// With a signed-in user and the server stopped, the tap fails with the timeout toast.
		tap(page, R.id.account_binner_bind_sina_bt);
		assertTrue(toasted("网络连接超时"));
		StubServer.start(StubServer.PORT);
		// The running server refuses the Weibo account left in WeiboAuth as already bound to
		// another user.
		tap(page, R.id.account_binner_bind_sina_bt);
		assertTrue(toasted("该微博账号已绑定其他账号"));
		// With uid null the tap only toasts, and no bind is made.
		WeiboAuth.uid = null;
		tap(page, R.id.account_binner_bind_sina_bt);
		assertTrue(toasted("新浪微博授权未完成"));
		// None of these attempts stored a Weibo key.
		assertEquals("", UserManager.getUserInfo(app, true).getSinaKey());
	}
}
