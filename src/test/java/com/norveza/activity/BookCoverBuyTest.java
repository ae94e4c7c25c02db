/*
 * Drives the book cover's whole-book purchase under Robolectric. showCover hands the cover a
 * book/cover answer built by hand and waits for the pay button, then each test taps that button
 * and reads the newest dialog by view id. The first test checks the dialog, cancels it, feeds a
 * discounted answer and confirms, then expects the stub server to have the buy call and the dialog
 * to stay open with its message. The second test checks the login redirect and the offline
 * message.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norveza.cont2.R;
import com.norveza.controller.ActivityController;
import com.norveza.model.bean.BookCoverData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class BookCoverBuyTest extends AccountTestBase {

	/**
	 * A missing id or a view that is not a TextView ends the test with an exception rather than a
	 * failed assertion.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The cover as it shows a whole-book (payMode 1) answer of book/cover. */
	private static void showCover(BookCoverActivity cover, String discount, String price) throws Exception {
		JSONObject json = new JSONObject().put("bookId", "103").put("bookName", "江南旧梦").put("payMode", 1).put("payState", "0")
				.put("price", price).put("originalPrice", "3").put("discount", discount).put("bookHideState", "N")
				.put("coverHideState", 1).put("chapterId", "10301");
		// The bean goes straight to onEvent, so the cover fills its views from this JSON and not
		// from the stub server.
		cover.onEvent(-1, ActivityController.toBean(json, BookCoverData.class));
		// Tests tap the pay button right after this, so waiting until it is shown keeps them from
		// clicking a button the cover has not revealed yet.
		waitFor(() -> cover.findViewById(R.id.bookcover_bt_read_pay).isShown());
	}

	@Test
	public void book6_buyTheWholeBookStaysUnpaid() throws Exception {
		signIn("10001");
		BookCoverActivity cover = Robolectric.buildActivity(BookCoverActivity.class,
				new Intent(app, BookCoverActivity.class).putExtra("bookId", "103")).setup().get();
		showCover(cover, "", "3");
		// The same view is tapped again after the second showCover, so a refreshed cover must keep
		// using this button.
		View buy = cover.findViewById(R.id.bookcover_bt_read_pay);
		buy.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("购买：全本", text(dialog, R.id.buy_title_tv));
		assertEquals("江南旧梦", text(dialog, R.id.buy_bookname_tv));
		assertEquals("价格：3 书豆", text(dialog, R.id.buy_price_tv));
		dialog.findViewById(R.id.buy_cancel_tv).performClick();
		assertFalse(dialog.isShowing());

		// a discount: a new request at the discounted price
		showCover(cover, "8", "2.4");
		buy.performClick();
		Dialog second = ShadowDialog.getLatestDialog();
		assertEquals("价格：2.4 书豆", text(second, R.id.buy_price_tv));
		// The request the cover keeps already carries the signed-in user before anything is
		// confirmed.
		assertEquals("10001", cover.buyRequest.getUserId());
		second.findViewById(R.id.buy_ok_tv).performClick();
		// The refusal comes back later and is written into the dialog, which stays open, so the
		// text is polled.
		assertTrue(waitFor(() -> "余额不足".equals(text(second, R.id.buy_message_tv))));
		StubServer.Call call = StubServer.last("/api/book/buy");
		assertEquals("10001", call.params.get("uid"));
		assertEquals("103", call.params.get("bookId"));
		// 2.4 and not 3 is sent, showing that the second answer replaced the first price.
		assertEquals("2.4", call.params.get("price"));
		assertEquals("1", call.params.get("payMode"));
		assertTrue(second.isShowing());
	}

	@Test
	public void book6_offlineAndNotLoggedIn() throws Exception {
		BookCoverActivity cover = Robolectric.buildActivity(BookCoverActivity.class,
				new Intent(app, BookCoverActivity.class).putExtra("bookId", "103")).setup().get();
		showCover(cover, "", "3");
		cover.findViewById(R.id.bookcover_bt_read_pay).performClick();
		assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

		signIn("10001");
		cover.findViewById(R.id.bookcover_bt_read_pay).performClick();
		// The network drops after the dialog opens, so the check made on confirm gives the
		// reconnect message.
		setNetwork(0, null, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.buy_ok_tv).performClick();
		assertTrue(waitFor(() -> app.getString(R.string.retry_after_connect_network).equals(text(dialog, R.id.buy_message_tv))));
	}
}
