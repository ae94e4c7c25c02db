/*
 * Tests the email password-recovery page by typing an address and pressing send. The success test
 * starts StubServer first, then expects the progress dialog, a toast naming the address, the login
 * page started for result with request code 200, and the address recorded in the server's
 * AccountArea. The failure test checks the local format message, a timeout toast while no server
 * runs, and the unregistered-address toast once it is up, with nothing started afterwards.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norveza.cont2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubserver.AccountArea;
import stubserver.StubServer;

public class FindPasswordByEmailActivityTest extends AccountTestBase {

	private static FindPasswordByEmailActivity send(FindPasswordByEmailActivity page, String email) {
		type(page, R.id.edit_findpwdbymail, email);
		tap(page, R.id.text_findpwdbymail_send);
		return page;
	}

	@Test
	public void acc10_recoveryMailIsSentAndLoginOpens() throws Exception {
		StubServer.start(StubServer.PORT);
		FindPasswordByEmailActivity page = Robolectric.buildActivity(FindPasswordByEmailActivity.class).setup().get();
		send(page, "reader@example.com");
		assertEquals("正在找回密码", dialogText());
		assertTrue(toasted("找回密码的邮件已发送至reader@example.com"));
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// The started-for-result entry only appears once the request returns, and each shadow call
		// takes it off the queue, so the one-element array keeps the entry the lambda polled.
		waitFor(() -> (started[0] = shadowOf(page).getNextStartedActivityForResult()) != null);
		ShadowActivity.IntentForResult login = started[0];
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(200, login.requestCode);
		assertEquals("[reader@example.com]", StubServer.area(AccountArea.class).mails().toString());
	}

	@Test
	public void acc10_badAddressUnknownAddressAndTimeout() throws Exception {
		FindPasswordByEmailActivity page = Robolectric.buildActivity(FindPasswordByEmailActivity.class).setup().get();
		send(page, "reader@");
		assertEquals("邮箱格式错误，请重新输入", text(page, R.id.mail_point));
		send(page, "reader@example.com");
		assertTrue(toasted("网络连接超时"));
		StubServer.start(StubServer.PORT);
		send(page, "nobody@example.com");
		assertTrue(toasted("该邮箱未注册"));
		assertNull(shadowOf(page).getNextStartedActivityForResult());
	}
}
