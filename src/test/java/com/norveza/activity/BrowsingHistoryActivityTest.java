/*
 * Tests of the browsing-history screen over books saved directly through BookInfoDao with a user
 * id, source type and history state. They check which saved books appear and in what order, what
 * tapping a row opens for each source type, the empty view and its store button, and clearing the
 * history behind a confirm dialog.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.AppTestBase;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookInfoDao;
import com.norveza.database.model.BookInfo;
import com.norveza.model.manager.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BrowsingHistoryActivityTest extends AppTestBase {

	/** A book whose cover the user opened, saved the way the cover page saves it. */
	private void viewed(String bookId, int sourceType, int historyState, String userId) {
		BookInfo book = new BookInfo();
		book.setUserId(userId);
		book.setBookId(bookId);
		// The name and source id are built from the book id, so the tests can look for "书32" or
		// "src32".
		book.setBookName("书" + bookId);
		book.setBookAuthorName("作者");
		book.setSourceId("src" + bookId);
		book.setSourceType(sourceType);
		book.setBookHistoryState(historyState);
		BookInfoDao.getInstance().saveOrUpdateBookInfo(book);
	}

	private BrowsingHistoryActivity open() {
		return Robolectric.buildActivity(BrowsingHistoryActivity.class, new Intent(app, BrowsingHistoryActivity.class))
				.setup().get();
	}

	private static ListView list(BrowsingHistoryActivity screen) {
		// Runs queued main-looper work before the list is looked up, so rows loaded by posted
		// tasks are there.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) screen.findViewById(R.id.browsinghistory_history_lv);
	}

	private static void tap(BrowsingHistoryActivity screen, int position) {
		ListView list = list(screen);
		// The position is passed as both the position and the id, together with the row's child
		// view.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void local6_recentlyViewedBooksOpenTheirDetailsOrSourcePage() throws Exception {
		String me = UserManager.getUserInfo(app).getUserId();
		// Books 1 to 32 belong to the current user with history state 1, and only book 32 has
		// source type 2. Book 40 has history state 0, and book 41 belongs to another user.
		for (int i = 1; i <= 32; i++) {
			viewed(String.valueOf(i), i == 32 ? 2 : 1, 1, me);
		}
		viewed("40", 1, 0, me);
		viewed("41", 1, 1, "someone-else");
		BrowsingHistoryActivity screen = open();
		ListView list = list(screen);
		// Only the current user's books with state 1 are listed, newest saved first, and at most
		// 30 of them. Of 32 books, book 32 is row 0 and book 3 is row 29, so books 1 and 2 are
		// left out.
		assertEquals(30, list.getAdapter().getCount());
		assertEquals("书32", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		assertEquals("书3", ((BookInfo) list.getAdapter().getItem(29)).getBookName());

		// Row 1 is book 31 with source type 1, and it opens the details page.
		tap(screen, 1);
		Intent details = nextStartedActivity();
		assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("31", details.getStringExtra("bookId"));

		// Row 0 is book 32 with source type 2. It asks for confirmation first, and then opens a
		// web page whose URL carries the book id and the source id.
		tap(screen, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent source = nextStartedActivity();
		assertEquals(WebKitActivity.class.getName(), source.getComponent().getClassName());
		String url = source.getStringExtra("TargetUrl");
		assertTrue(url, url.contains("&bid=32&sourceid=src32&"));
	}

	@Test
	public void local6_emptyHistoryShowsTheEmptyViewWhoseButtonOpensTheStore() throws Exception {
		// With nothing saved, the empty view shows, the list is gone and the button opens the
		// store host.
		BrowsingHistoryActivity screen = open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.act_purchasehistory_null).getVisibility());
		assertEquals(View.GONE, list(screen).getVisibility());
		screen.findViewById(R.id.act_purchasehistory_goshucheng).performClick();
		assertEquals(MainActivityGroup.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void local7_clearHistoryAfterConfirming() throws Exception {
		String me = UserManager.getUserInfo(app).getUserId();
		viewed("1", 1, 1, me);
		viewed("2", 1, 1, me);
		BrowsingHistoryActivity screen = open();
		screen.findViewById(R.id.title_right).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancelling closes the dialog and leaves both books in the history.
		dialog.findViewById(R.id.view_dialog_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, BookInfoDao.getInstance().getBrowsingHistory(me).size());

		screen.findViewById(R.id.title_right).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Confirming deletes the user's history and switches the screen to the empty view.
		dialog.findViewById(R.id.view_dialog_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0, BookInfoDao.getInstance().getBrowsingHistory(me).size());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.act_purchasehistory_null).getVisibility());
		assertEquals(View.GONE, list(screen).getVisibility());
	}
}
