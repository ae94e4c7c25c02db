/*
 * Tests the feedback page against the stub server. Sending posts the content and a contact, and
 * falls back to the signed-in user id when the contact box is empty. It shows a progress dialog
 * and a thanks toast, then clears the box and resets the counter. Blank text, no network, a failed
 * request and a null reply each toast and keep the typed text.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.norveza.cont2.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.FavoriteArea;
import stubserver.StubServer;

public class FeedBackActivityTest extends PayTestBase {

	private static void send(FeedBackActivity page, String content) {
		type(page, R.id.feedback_content_edit, content);
		tap(page, R.id.feedback_commit_text);
	}

	@Test
	public void fb1_feedbackIsSentWithTheUserIdForAnEmptyContactAndTheBoxIsCleared() throws Exception {
		StubServer.start(StubServer.PORT);
		signIn("10001");
		FeedBackActivity page = open(FeedBackActivity.class);
		type(page, R.id.feedback_content_edit, "书架加载太慢");
		// The counter shows the characters left: 250 minus the 6 typed gives 244, and clearing the
		// box returns it to 250.
		assertEquals("244", text(page, R.id.feedback_number_text));
		tap(page, R.id.feedback_commit_text);
		assertEquals("正在提交反馈", dialogText());
		assertTrue(toasted("感谢您的反馈，我们会尽快处理"));
		assertEquals("", text(page, R.id.feedback_content_edit));
		assertEquals("250", text(page, R.id.feedback_number_text));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		JSONObject received = StubServer.area(FavoriteArea.class).feedback().get(0);
		assertEquals("书架加载太慢", received.getString("content"));
		assertEquals("10001", received.getString("contact"));

		type(page, R.id.feedback_contact_edit, "qq 12345");
		// A 260-character text is cut to 250 before it is sent, and a filled contact box is sent
		// as typed.
		send(page, "x".repeat(260));
		assertTrue(waitFor(() -> StubServer.area(FavoriteArea.class).feedback().size() == 2));
		assertEquals(250, StubServer.area(FavoriteArea.class).feedback().get(1).getString("content").length());
		assertEquals("qq 12345", StubServer.area(FavoriteArea.class).feedback().get(1).getString("contact"));
	}

	@Test
	public void fb1_anEmptyTextNoNetworkAFailureAndANullReplyKeepTheText() throws Exception {
		FeedBackActivity page = open(FeedBackActivity.class);
		send(page, "   ");
		assertTrue(toasted("请输入反馈内容"));
		// Blank text is rejected before any dialog opens.
		assertEquals(null, ShadowDialog.getLatestDialog());

		// A Wi-Fi type with no name counts as no connection and gives the retry toast. With a
		// name, the request fails because this test never starts the server.
		setNetwork(ConnectivityManager.TYPE_WIFI, null, null);
		send(page, "闪退");
		assertTrue(toasted(page.getString(R.string.retry_after_connect_network)));
		setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI", null);
		tap(page, R.id.feedback_commit_text);
		assertTrue(toasted(page.getString(R.string.net_error_text)));
		// A null reply to onEvent toasts the failure and leaves the text in the box.
		page.onEvent(-1, null);
		assertTrue(toasted("提交失败"));
		assertEquals("闪退", text(page, R.id.feedback_content_edit));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
