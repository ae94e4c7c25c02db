/*
 * Tests the favourites page against StubServer with user 10001, who has four favourites.
 * favourites starts the server, signs in, builds the page and waits in assertListed until the
 * adapter holds the count and the top text reports it; controller and list are kept in fields so
 * later steps can pause, resume and read rows. The tests cover opening details or a title search,
 * a reload on resume, the error and empty views for a guest, and removal by long press or by the
 * edit mode's delete mark.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.norveza.cont2.R;
import com.norveza.model.bean.FavoritItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class MyFavoritActivityTest extends PayTestBase {

	private ActivityController<MyFavoritActivity> controller;
	private ListView list;

	/** The reader's favourites page as the account page opens it, once its list of count books has come. */
	private MyFavoritActivity favourites(int count) throws Exception {
		StubServer.start(StubServer.PORT);
		signIn("10001");
		controller = Robolectric.buildActivity(MyFavoritActivity.class, new Intent(app, MyFavoritActivity.class)).setup();
		list = controller.get().findViewById(R.id.my_favorit_lv);
		assertListed(count);
		return controller.get();
	}

	private void assertListed(int count) throws Exception {
		// The adapter can still be null right after setup, so it is checked before its count is
		// read.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
		assertEquals("共收藏" + count + "本书", text(controller.get(), R.id.act_my_favorit_top_text));
	}

	private FavoritItem item(int position) {
		return (FavoritItem) list.getAdapter().getItem(position);
	}

	@Test
	public void fav1_theListOnceWithItsCountAndATapOpensDetailsOrSearchesTheTitle() throws Exception {
		favourites(4);
		assertEquals("105", item(1).getBookId());
		list.performItemClick(null, 1, 1);
		assertEquals("105", started(BookDetailsActivity.class).getStringExtra("bookId"));
		// a book no longer in the store is searched by its title
		list.performItemClick(null, 0, 0);
		assertEquals("已下架的旧书", started(BookSearchResultActivity.class).getStringExtra("keyword"));

		// back on the page, the list is loaded anew, each book once
		controller.pause().resume();
		// Two calls in total, one from setup and one from the resume; assertListed then shows the
		// rows were replaced, not appended, since the count stays four.
		assertTrue(waitFor(() -> StubServer.calls().stream().filter(c -> c.path.equals("/api/favorites")).count() == 2));
		assertListed(4);
	}

	@Test
	public void fav1_aFailureShowsTheErrorViewAndARefusalTheEmptyOneWithTheStore() throws Exception {
		MyFavoritActivity page = open(MyFavoritActivity.class);
		asGuest();
		assertErrorThenEmpty(page, R.id.act_my_favorit_null);
		assertTrue(toasted("请先登录"));
		tap(page, R.id.act_my_favorit_goshucheng);
		started(MainActivityGroup.class);
	}

	@Test
	public void fav2_aLongPressAndConfirmRemovesTheFavourite() throws Exception {
		favourites(4);
		// Position 1 holds book 105, which the server then records as the removed book id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> !confirm.isShowing()));
		assertListed(3);
		assertTrue(toasted("已取消收藏"));
		assertEquals("105", StubServer.last("/api/favorites").params.get("bookId"));
		assertEquals("remove", StubServer.last("/api/favorites").params.get("action"));
		controller.pause().resume();
		assertListed(3);
	}

	@Test
	public void fav2_editModeRemovesWithTheMarkAndBackLeavesIt() throws Exception {
		MyFavoritActivity page = favourites(4);
		tap(page, R.id.title_right);
		assertEquals("完成", text(page, R.id.title_right));
		// Row 2 holds book 103; its view is built straight from the adapter to reach the delete
		// mark.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.favorit_delete).getVisibility());
		row.findViewById(R.id.favorit_delete).performClick();
		assertListed(3);
		assertTrue(waitFor(() -> "103".equals(StubServer.last("/api/favorites").params.get("bookId"))));

		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("管理", text(page, R.id.title_right));
		assertFalse(page.isFinishing());
		controller.pause().resume();
		assertListed(3);
	}
}
