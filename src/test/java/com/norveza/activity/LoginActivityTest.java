/*
 * Tests the login page against StubServer: account and password login, the local check on each
 * field, server refusals and failures, the drop-down of stored accounts, and Weibo login.
 * openForResult starts the page the way a caller would, through startLoginForResult, and builds it
 * from the captured intent so the finished page's result code can be read. assertLoggedInAndClosed
 * waits for the page to finish with RESULT_OK and reloads the current user to check its id and
 * logged-in state. The static Weibo uid and token are put back after each test because some tests
 * change them.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norveza.cont2.R;
import com.norveza.database.dao.impl.UserInfoDao;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;
import com.sina.weibo.WeiboAuth;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class LoginActivityTest extends AccountTestBase {

	@After
	public void resetWeibo() {
		// These are the values the first Weibo test relies on: uid 5002 logs in as user 10002 with
		// token wbtoken5002.
		WeiboAuth.uid = "5002";
		WeiboAuth.token = "wbtoken5002";
	}

	/** The login page as a caller opens it for a result (as the cover page does with 100). */
	private LoginActivity openForResult(int requestCode) {
		Activity caller = host();
		LoginActivity.startLoginForResult(caller, requestCode);
		// Checking the request code here means every test that opens the page this way also proves
		// startLoginForResult passes the code through.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
	}

	private static void assertLoggedInAndClosed(LoginActivity login, String userId) throws Exception {
		assertTrue(waitFor(login::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		UserInfo user = UserManager.getUserInfo(login, true);
		assertEquals(userId, user.getUserId());
		assertTrue(UserManager.isLoggedIn(login));
	}

	@Test
	public void acc3_logInSavesTheUserAndReturnsOkToTheCaller() throws Exception {
		StubServer.start(StubServer.PORT);
		LoginActivity login = openForResult(100);
		// The spaces around the account must be trimmed before sending, as the last assertion
		// reads back from the server's record of the login call.
		logIn(login, " reader@example.com ", "123456");
		assertEquals("登录中，请稍候...", dialogText());
		assertLoggedInAndClosed(login, "10001");
		assertEquals("13800000001", UserManager.getUserInfo(app).getMobile());
		assertEquals("reader@example.com", StubServer.last("/api/user/login").params.get("account"));
	}

	@Test
	public void acc3_eachWrongInputShowsItsMessageAndSendsNothing() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each row is account, password, the hint view that should show the message and the
		// expected string resource; blank, five-character and seventeen-character passwords bound
		// the accepted length.
		Object[][] cases = { { " ", "123456", R.id.account_point, R.string.account_login_account_name_empty },
				{ "reader", "123456", R.id.account_point, R.string.account_login_input_correct_account },
				{ "13800000001", " ", R.id.pwd_point, R.string.account_login_account_password_empty },
				{ "13800000001", "12345", R.id.pwd_point, R.string.password_too_short },
				{ "13800000001", "12345678901234567", R.id.pwd_point, R.string.password_too_long } };
		for (Object[] c : cases) {
			logIn(login, (String) c[0], (String) c[1]);
			assertEquals(login.getString((Integer) c[3]), text(login, (Integer) c[2]));
		}
		// No dialog having appeared shows that none of the five cases reached the request step.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void acc3_refusalsShowTheServersMessageAndFailuresTheirToasts() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The server is not running yet, so this first attempt ends in the network-failure toast.
		logIn(login, "reader@example.com", "123456");
		assertTrue(toasted("网络异常"));

		StubServer.start(StubServer.PORT);
		logIn(login, "reader@example.com", "654321");
		assertTrue(toasted("密码错误"));
		logIn(login, "13900000000", "123456");
		assertTrue(toasted("账号不存在"));

		// a server line that answers with something other than JSON
		login.getSharedPreferences("config", 0).edit().putString("standby_server", "127.0.0.1:8642/img/cover1.png?at=").commit();
		logIn(login, "reader@example.com", "123456");
		assertTrue(toasted("解析异常"));
		assertFalse(login.isFinishing());
		assertTrue(UserManager.isGuest(UserManager.getUserInfo(app)));
	}

	@Test
	public void acc4_pickOrDeleteOneOfUpToThreeStoredAccounts() throws Exception {
		// Six users with login times 100 down to 95; the drop-down shows three rows, row 0 being
		// 10001 and row 1 the email of 10002, so the two newest users, with neither mobile nor
		// email, are not among the rows.
		String[][] stored = { { "8000000", "", "" }, { "10009", "", "" }, { "10001", "13800000001", "" },
				{ "10002", "", "rain@example.com" }, { "10003", "13800000003", "" }, { "10004", "13800000004", "" } };
		for (int i = 0; i < stored.length; i++) {
			UserInfo u = new UserInfo();
			u.setUserId(stored[i][0]);
			u.setMobile(stored[i][1]);
			u.setEmail(stored[i][2]);
			u.setLoginTime(100 - i);
			UserInfoDao.getInstance().saveUserInfo(u);
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.img_pullDown);
		ListView list = login.historyPopup.getContentView().findViewById(R.id.login_history_popwindow_listView);
		ListAdapter rows = list.getAdapter();
		assertEquals(3, rows.getCount());
		assertTrue(login.historyPopup.isShowing());

		rows.getView(1, null, list).performClick();
		assertEquals("rain@example.com", text(login, R.id.edit_account));
		assertFalse(login.historyPopup.isShowing());

		// After deleting row 0 the same adapter counts two, so 10004 is not pulled in to fill the
		// freed place.
		rows.getView(0, null, list).findViewById(R.id.login_history_delete).performClick();
		assertNull(UserInfoDao.getInstance().getUserInfo("10001"));
		assertEquals(2, rows.getCount());
	}

	@Test
	public void acc5_sinaLoginLogsInTheBoundUserOrANewOne() throws Exception {
		StubServer.start(StubServer.PORT);
		LoginActivity login = openForResult(100);
		tap(login, R.id.login_with_sina);
		assertLoggedInAndClosed(login, "10002");
		assertEquals("微博小雨", UserManager.getUserInfo(app).getSinaName());
		assertEquals("wbtoken5002", StubServer.last("/api/user/login").params.get("token"));

		// a Weibo user that no account is bound to yet gets one of its own
		WeiboAuth.uid = "6001";
		WeiboAuth.token = "wbtoken6001";
		login = openForResult(100);
		tap(login, R.id.login_with_sina);
		// Only finishing is awaited for the new user; its id is taken from the stored user, and
		// the third login must land on that same account.
		assertTrue(waitFor(login::isFinishing));
		UserInfo user = UserManager.getUserInfo(app, true);
		assertEquals("微博用户6001", user.getSinaName());
		assertEquals("wbtoken6001", user.getSinaKey());
		login = openForResult(100);
		tap(login, R.id.login_with_sina);
		assertLoggedInAndClosed(login, user.getUserId());
	}

	@Test
	public void acc5_cancelledOrRefusedSinaLoginToasts() throws Exception {
		StubServer.start(StubServer.PORT);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With a null uid the page toasts before any request, so the server records no login call.
		WeiboAuth.uid = null;
		tap(login, R.id.login_with_sina);
		assertTrue(toasted("新浪微博登录未完成"));
		assertNull(StubServer.last("/api/user/login"));

		WeiboAuth.uid = "6001";
		WeiboAuth.token = "";
		tap(login, R.id.login_with_sina);
		assertTrue(toasted("新浪微博授权失败，请重试"));
		assertFalse(login.isFinishing());
	}
}
