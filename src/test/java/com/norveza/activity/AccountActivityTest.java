/*
 * Tests the account page against the StubServer's users 10001, 10002 and 10003. It covers a guest
 * opening the page, the online session check on opening, the screen each row starts, and the
 * result of the pay page. Each test signs a user in through AccountTestBase and opens the page
 * with AccountActivity.openAccountPage from a bare host activity. The screen is then built from
 * the intent that call started, and texts and started intents are read from it. The expected
 * names, balances and binding states are the ones the StubServer holds for these users.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.norveza.common.RedDotManager;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.ConfigKey;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class AccountActivityTest extends AccountTestBase {

	/**
	 * Opens the page the way the app does, so the screen gets the app's own intent and extras.
	 */
	private AccountActivity open() throws Exception {
		AccountActivity.openAccountPage(host());
		return next(AccountActivity.class);
	}

	@Test
	public void acc1_aGuestGoesToLogin() throws Exception {
		AccountActivity.openAccountPage(host());
		// With no sign-in the user is a guest, and the first thing started is the login screen,
		// not the account page.
		assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void acc1_theOnlineCheckShowsAndKeepsTheServersUser() throws Exception {
		signIn("10003");
		// The nickname is changed only on the device, so the test can tell whether the page ends
		// up showing the server's value.
		changeLocally(user -> user.setNickName("旧名字"));
		AccountActivity page = open();
		// The check answers on a background thread, so the test waits until the name shown turns
		// into the server's; the stored user takes it too.
		assertTrue(waitFor(() -> text(page, R.id.account_top_username).equals("书虫")));
		assertEquals("书虫", UserManager.getUserInfo(app, true).getNickName());
		assertEquals("您还未绑定过任何账号", text(page, R.id.account_top_bindtips));
		assertEquals("账户安全级别：低", text(page, R.id.account_binner_bind_safe));
		assertEquals("12 书豆", text(page, R.id.account_binner_pay_balance));
		// The verify call sends the session signIn stored: "s" followed by the user id.
		assertEquals("s10003", StubServer.last("/api/user/verify").params.get("session"));
	}

	@Test
	public void acc1_anInvalidUserIsClearedAndLogsIn() throws Exception {
		signIn("10002");
		// The session no longer matches what the server holds for this user, so the check refuses
		// it.
		changeLocally(user -> user.setSession("logged-in-elsewhere"));
		AccountActivity page = open();
		// The rows are drawn from the stored user before the refusal arrives.
		assertEquals("账户安全级别：中", text(page, R.id.account_binner_bind_safe));
		assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		// After the refusal the stored user is replaced by a guest.
		assertTrue(UserManager.isGuest(UserManager.getUserInfo(app, true)));
	}

	@Test
	public void acc1_aNetworkFailureToastsAndKeepsTheRows() throws Exception {
		signIn("10001");
		// Stopped after signIn, so the user is stored but the online check fails.
		StubServer.stop();
		AccountActivity page = open();
		assertTrue(toasted("网络异常"));
		assertEquals("账户安全级别：高", text(page, R.id.account_binner_bind_safe));
		assertTrue(page.findViewById(R.id.account_binner_bind).hasOnClickListeners());
	}

	@Test
	public void acc2_eachRowOpensItsPageAndTitleLeftOrBackTheShelf() throws Exception {
		signIn("10001");
		AccountActivity page = open();
		// The favourites dot is shown before its row is tapped; the check after the loop shows the
		// tap hides it and records that in RedDotManager.
		assertEquals(View.VISIBLE, page.findViewById(R.id.account_my_favorit_red_point).getVisibility());
		// Each row id paired with the activity its click must start, including the title's right
		// button.
		Object[][] rows = { { R.id.account_top_show, MyAccountDataActivity.class }, { R.id.account_binner_bind, AccountBindActivity.class },
				{ R.id.account_binner_buyhistory, PurchaseHistoryActivity.class }, { R.id.account_binner_payhistory, RechargesActivity.class },
				{ R.id.account_recentlyViewed_tv, BrowsingHistoryActivity.class }, { R.id.account_my_favorit_layout, MyFavoritActivity.class },
				{ R.id.account_cancel_auto_buy, CancleBuyActivity.class }, { R.id.title_right, UserSettingActivity.class } };
		// Each tap's intent is taken before the next tap, so a row that starts nothing fails here
		// instead of passing with a later row's intent.
		for (Object[] row : rows) {
			tap(page, (Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), nextStartedActivity().getComponent().getClassName());
		}
		assertEquals(View.GONE, page.findViewById(R.id.account_my_favorit_red_point).getVisibility());
		assertFalse(RedDotManager.getInstance().isRedDotShown(ConfigKey.my_favorite_red_dot));
		// The pay row starts for a result, so it is checked apart; request code 0 is what
		// payReturnsOk answers.
		tap(page, R.id.account_binner_pay);
		ShadowActivity.IntentForResult pay = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals(0, pay.requestCode);
		// The title's left button and the back key must both start the shelf and finish the page.
		tap(page, R.id.title_left);
		assertEquals(BookShelfActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
		// A second page is opened because the first one is finishing.
		AccountActivity again = open();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(BookShelfActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void acc2_forALoggedOutUserTheRowsDoNothing() throws Exception {
		// A stored user with an id but a logged-out state: the page sends it to login and its rows
		// start nothing.
		UserInfo user = new UserInfo();
		user.setUserId("10001");
		user.setLoginState(UserInfo.LOGINSTATE_UNLOGIN);
		UserManager.saveUserInfo(app, user);
		AccountActivity page = open();
		assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		for (int row : new int[] { R.id.account_top_show, R.id.account_binner_bind, R.id.account_binner_pay, R.id.account_binner_buyhistory,
				R.id.account_binner_payhistory, R.id.account_recentlyViewed_tv, R.id.account_my_favorit_layout, R.id.account_cancel_auto_buy }) {
			tap(page, row);
		}
		// The login intent was taken above, so null here means none of the eight taps started an
		// activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The account page of the server's user userId after the pay page it opened returned RESULT_OK. */
	private AccountActivity payReturnsOk(String userId) throws Exception {
		signIn(userId);
		AccountActivity page = open();
		tap(page, R.id.account_binner_pay);
		// The result goes back with the pay intent the page itself started, so it arrives with the
		// page's own request code.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		return page;
	}

	@Test
	public void acc21_anOkResultForAnUnboundUserOffersTheBindPage() throws Exception {
		// User 10003 is the one the first test shows with no account bound; an OK result makes the
		// tip dialog appear, and its button opens the bind page.
		payReturnsOk("10003");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.binding_account).performClick();
		assertEquals(AccountBindActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void acc21_aBoundUserGetsNoTip() throws Exception {
		payReturnsOk("10002");
		// For user 10002 no dialog of any kind was created.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
