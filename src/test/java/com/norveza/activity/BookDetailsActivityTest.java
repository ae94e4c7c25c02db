/*
 * Exercises the book-details screen and its two embedded tab pages, cover and catalog, against the
 * stub server and the local database. open starts details through BookDetailsActivity.launch and
 * takes the started activity. cover waits for the scroll view, and catalog switches tab and waits
 * for loading to end, so assertions read views only after the asynchronous answer is applied.
 * Purchases, bookmarks and download records are put into the stub's PayArea or the DAOs first, and
 * the cover is then opened again so that it loads with the new state.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.adapter.CatalogAdapter;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookInfoDao;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.model.manager.UserManager;
import com.norveza.reader.bean.BookParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PayArea;
import stubserver.StubServer;

public class BookDetailsActivityTest extends AccountTestBase {

	/** Book details as the app opens them (launch), showing the first tab. */
	private BookDetailsActivity open(String bookId) throws Exception {
		// launch gets host() as its starting context, and next returns the details activity
		// started from launch's intent, so book1 can read the bookId extra that launch set.
		BookDetailsActivity.launch(host(), bookId);
		return next(BookDetailsActivity.class);
	}

	/** The cover tab of the details, once its book is shown. */
	private static BookCoverActivity cover(BookDetailsActivity details) throws Exception {
		// The cover is the details screen's current embedded activity only while its tab is
		// selected; on the catalog tab this cast fails.
		BookCoverActivity cover = (BookCoverActivity) details.getCurrentActivity();
		// The scroll view appears once the book is filled in, so callers can read the cover's
		// texts straight after this returns.
		assertTrue(waitFor(() -> cover.findViewById(R.id.bookcover_scrollview).isShown()));
		return cover;
	}

	private BookCoverActivity cover(String bookId) throws Exception {
		return cover(open(bookId));
	}

	private static void key(Activity a, int code) {
		// Both halves of a key press are dispatched, as a device would send them, so a handler
		// reacting to either the down or the up event sees it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** The chapter the reader was started at, which must be the next screen started. */
	private String readerChapter() throws Exception {
		// The reader must be the very next started screen; any other start queued first fails this
		// check.
		Intent reader = nextStartedActivity();
		assertEquals(BookContentActivity.class.getName(), reader.getComponent().getClassName());
		// The chapter travels inside the serializable BookParams under the params extra, not as a
		// plain string extra.
		return ((BookParams) reader.getSerializableExtra("params")).getChapterId();
	}

	private void bookmark(String bookId, String chapterId) {
		BookMarkInfo mark = new BookMarkInfo();
		// The mark is keyed to the current user's id, so callers must be signed in first or
		// getUserInfo has no user to give.
		mark.setUserId(UserManager.getUserInfo(app).getUserId());
		mark.setBookId(bookId);
		mark.setChapterId(chapterId);
		mark.setBookType(9);
		// Saved straight through the DAO, so the next read tap or catalog load finds it without
		// the server.
		BookMarkDao.getInstance().saveBookMark(mark);
	}

	@Test
	public void book1_detailsOpenOnTheCoverTabsSwitchTitleRightOpensTheShelfBackGoesBack() throws Exception {
		StubServer.start(StubServer.PORT);
		BookDetailsActivity details = open("101");
		assertEquals("101", details.getIntent().getStringExtra("bookId"));
		// The cover's parent is the details activity itself, confirming the cover runs embedded in
		// it.
		assertSame(details, cover(details).getParent());
		// The selected tab's text takes this colour; later checks compare each tab's label against
		// it.
		int selected = app.getResources().getColor(R.color.bookditails_tab_text_f);
		assertEquals(selected, ((TextView) details.findViewById(R.id.bookdetails_tab_cover_tv)).getCurrentTextColor());

		details.findViewById(R.id.bookdetails_tab_catalog).performClick();
		assertTrue(details.getCurrentActivity() instanceof BookCatalogActivity);
		assertEquals(selected, ((TextView) details.findViewById(R.id.bookdetails_tab_catalog_tv)).getCurrentTextColor());
		details.findViewById(R.id.bookdetails_tab_cover).performClick();
		assertTrue(details.getCurrentActivity() instanceof BookCoverActivity);
		// Back on the cover, the container holds one child, so switching replaces the previous
		// tab's view instead of stacking it.
		assertEquals(1, ((ViewGroup) details.findViewById(R.id.bookdetails_act_container)).getChildCount());

		details.findViewById(R.id.title_right).performClick();
		assertEquals(BookShelfActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		key(details, KeyEvent.KEYCODE_BACK);
		assertTrue(details.isFinishing());
		// A new details screen is opened because the first is already finishing and cannot be
		// tested again.
		BookDetailsActivity again = open("101");
		again.findViewById(R.id.title_left).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void book2_coverShowsTheBookAndItsAuthorsOtherBooksAndGoesIntoTheHistory() throws Exception {
		StubServer.start(StubServer.PORT);
		BookCoverActivity cover = cover("109");
		assertEquals("青山传", text(cover, R.id.bookcover_tv_name));
		assertEquals("作者：周远", text(cover, R.id.bookcover_tv_author));
		assertEquals("类型：科幻", text(cover, R.id.bookcover_tv_type));
		assertEquals("字数：58字", text(cover, R.id.bookcover_tv_words));
		// The state icon is matched by the drawable resource it was created from, which the shadow
		// records.
		assertEquals(R.drawable.icon_bookcover_bookstate_end,
				shadowOf(((ImageView) cover.findViewById(R.id.bookcover_iv_state)).getDrawable()).getCreatedFromResId());
		// The cover image arrives after the texts, so it is polled separately.
		assertTrue(waitFor(() -> ((ImageView) cover.findViewById(R.id.bookcover_iv_cover)).getDrawable() != null));
		assertEquals("深空之中，人类最后的舰队启航。", text(cover, R.id.bookcover_tv_des));
		ViewGroup tags = (ViewGroup) cover.findViewById(R.id.bookcover_ll_tags);
		assertEquals("冒险", ((TextView) tags.getChildAt(0)).getText().toString());
		assertEquals("都市", ((TextView) tags.getChildAt(1)).getText().toString());
		assertEquals("第2章 转折", text(cover, R.id.bookcover_tv_chapter_name));
		ListView others = (ListView) cover.findViewById(R.id.bookcover_lv_otherbook);
		// The author's other books list holds five rows from the stub data.
		assertEquals(5, others.getAdapter().getCount());

		// saved as viewed, it heads the browsing history, which opens it again
		String me = UserManager.getUserInfo(app).getUserId();
		// The viewed book is written to the database after the cover shows, so its record is
		// polled before it is read.
		assertTrue(waitFor(() -> BookInfoDao.getInstance().getBookInfo("", "109", me) != null));
		BookInfo saved = BookInfoDao.getInstance().getBookInfo("", "109", me);
		assertEquals(1, saved.getBookHistoryState());
		assertEquals(1, saved.getSourceType());
		// A fresh history screen reads from the database, so it lists what the cover saved.
		BrowsingHistoryActivity history = Robolectric.buildActivity(BrowsingHistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.browsinghistory_history_lv);
		assertEquals("青山传", ((BookInfo) list.getAdapter().getItem(0)).getBookName());
		// Tapping the first row opens details for that book again, with 109 as its bookId extra.
		list.performItemClick(null, 0, 0);
		assertEquals("109", nextStartedActivity().getStringExtra("bookId"));
	}

	@Test
	public void book3_coverLinksOpenTheAuthorCategoryTagReaderCatalogAndOtherBooks() throws Exception {
		signIn("10001");
		BookDetailsActivity details = open("109");
		BookCoverActivity cover = cover(details);
		cover.findViewById(R.id.bookcover_tv_author).performClick();
		Intent author = nextStartedActivity();
		assertEquals(AuthorListActivity.class.getName(), author.getComponent().getClassName());
		// The author link passes an id and a name as keyword extras rather than a search text.
		assertEquals("a5", author.getStringExtra("keywordId"));
		assertEquals("周远", author.getStringExtra("keywordName"));
		cover.findViewById(R.id.bookcover_tv_type).performClick();
		Intent type = nextStartedActivity();
		assertEquals(SortDetailsActivity.class.getName(), type.getComponent().getClassName());
		assertEquals("3", type.getStringExtra("id"));
		assertEquals("科幻", type.getStringExtra("name"));
		((ViewGroup) cover.findViewById(R.id.bookcover_ll_tags)).getChildAt(1).performClick();
		Intent tag = nextStartedActivity();
		assertEquals(LabelListActivity.class.getName(), tag.getComponent().getClassName());
		assertEquals("4", tag.getStringExtra("keywordId"));
		assertEquals("都市", tag.getStringExtra("keywordName"));
		cover.findViewById(R.id.bookcover_newchapter).performClick();
		// The latest-chapter link opens the reader at the chapter whose name the cover shows.
		assertEquals("10902", readerChapter());

		ListView others = (ListView) cover.findViewById(R.id.bookcover_lv_otherbook);
		others.performItemClick(null, 0, 0);
		assertEquals("117", nextStartedActivity().getStringExtra("bookId"));
		// Position 4 is the fifth of the five other books; its closed cover gives a toast instead
		// of a start.
		others.performItemClick(null, 4, 0); // 149, its cover closed
		assertEquals(app.getString(R.string.error_bookswitch_coverisclose), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// The more-chapters link switches the details screen to its catalog tab instead of
		// starting a new screen.
		cover.findViewById(R.id.bookcover_tv_chapter_more).performClick();
		assertTrue(details.getCurrentActivity() instanceof BookCatalogActivity);
		// its answer is taken here, not by the handler of a later test
		assertTrue(waitFor(() -> !details.getCurrentActivity().findViewById(R.id.include_loading).isShown()));
	}

	/**
	 * Joins, in a fixed order and separated by a bar, the texts of whichever of the five price and
	 * button views are visible, so one string captures both what shows and what it says; for an
	 * unpaid 103 only the price and the two buttons are visible, giving 3书豆/本|免费试读|购买全本.
	 */
	private static String price(BookCoverActivity cover) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.bookcover_tv_price, R.id.bookcover_tv_oldprice, R.id.bookcover_tv_discounts,
				R.id.bookcover_bt_read_free, R.id.bookcover_bt_read_pay }) {
			if (cover.findViewById(id).getVisibility() == View.VISIBLE) {
				// The bar goes in only once something has been appended, so there is never a
				// leading separator.
				s.append(s.length() > 0 ? "|" : "").append(text(cover, id));
			}
		}
		return s.toString();
	}

	@Test
	public void book4_priceTextAndButtonsFollowThePayModeThePurchaseAndADownloadRecord() throws Exception {
		signIn("10001");
		// Each book here has its own pay setup in the stub data; 101 and 102 show a single read
		// button and no buy button.
		assertEquals("限时免费|阅读", price(cover("101")));
		assertEquals("0.5书豆/千字|阅读", price(cover("102")));
		assertEquals("3书豆/本|免费试读|购买全本", price(cover("103")));
		BookCoverActivity discounted = cover("114");
		// 114 shows current price, old price and discount together, the old one struck through
		// below.
		assertEquals("1.6书豆/本|2书豆/本|8折|免费试读|购买全本", price(discounted));
		TextView old = (TextView) discounted.findViewById(R.id.bookcover_tv_oldprice);
		assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		// Once the stub records the purchase, the reopened cover shows bought and download instead
		// of price and buy.
		StubServer.area(PayArea.class).addPurchase("10001", "103", "10301");
		assertEquals("已购买|下载全本", price(cover("103")));
		DownloadInfo paused = new DownloadInfo();
		paused.setUserId("10001");
		paused.setBookId("103");
		paused.setRecordType(1);
		paused.setDownloadStatus(2);
		paused.setDownloadPercent(37.5f);
		// A saved download record for this user and book turns the download button into a resume
		// text, with 37.5 percent shown as 37.
		DownloadInfoDao.getInstance().save(paused);
		assertEquals("已购买|37% 继续下载", price(cover("103")));
	}

	@Test
	public void book5_readOpensTheReaderAtTheBookmarkOrTheCoversChapterAfterALogin() throws Exception {
		StubServer.start(StubServer.PORT);
		BookDetailsActivity details = open("104");
		BookCoverActivity cover = cover(details);
		View read = cover.findViewById(R.id.bookcover_bt_read_free);
		// Without a user the read button opens login instead of the reader.
		read.performClick();
		Intent intent = nextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		logIn(login, "reader@example.com", "123456");
		assertTrue(waitFor(login::isFinishing));
		// the login's result comes back to the cover, which loads the book again for the user (the
		// ActivityGroup hands a page its result on a device; Robolectric keeps no target for a page's start)
		int asked = shadowOf(cover).getNextStartedActivityForResult().requestCode;
		// The cover starts login for a result with request code 100, and that code must come back
		// with the result.
		assertEquals(100, asked);
		// The result is handed over by hand, after which the cover asks for the book again with
		// the new user's id.
		cover.onActivityResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(waitFor(() -> "10001".equals(StubServer.last("/api/book/cover").params.get("userId"))));
		// Both the loading view going away and the read button showing are awaited, so the next
		// tap hits the reloaded cover.
		assertTrue(waitFor(() -> !cover.findViewById(R.id.include_loading).isShown() && read.isShown()));

		read.performClick();
		// With no bookmark the reader opens at the chapter the cover gives; after a bookmark is
		// saved it opens at the bookmarked chapter.
		assertEquals("10401", readerChapter());
		bookmark("104", "10403");
		read.performClick();
		assertEquals("10403", readerChapter());
	}

	@Test
	public void book8_addAndRemoveAFavouriteAndAFullFavouritesDialogOffersToManageThem() throws Exception {
		signIn("10001"); // four favourites of at most five
		BookCoverActivity cover = cover("107");
		View add = cover.findViewById(R.id.bookcover_bt_my_favority_add);
		View remove = cover.findViewById(R.id.bookcover_bt_my_favority_remove);
		add.performClick();
		// A progress dialog shows while the add request runs and is dismissed once it succeeds.
		assertEquals("添加收藏中，请稍候...", dialogText());
		assertTrue(toasted("收藏成功"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Add and remove swap visibility, so only one of them is on screen at a time.
		assertTrue(remove.isShown());
		assertFalse(add.isShown());
		remove.performClick();
		assertTrue(toasted("已取消收藏"));
		assertTrue(add.isShown());
		add.performClick();
		assertTrue(toasted("收藏成功"));

		// Re-adding 107 made five favourites, so adding 109 finds the list full and brings up an
		// alert instead of a toast.
		cover("109").findViewById(R.id.bookcover_bt_my_favority_add).performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
		AlertDialog full = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("添加收藏提示", shadowOf(full).getTitle().toString());
		// The positive button on the full alert opens the favourites screen to manage them.
		full.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MyFavoritActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		// 101 is already a favourite, so its cover opens with the remove button showing.
		assertTrue(cover("101").findViewById(R.id.bookcover_bt_my_favority_remove).isShown());
	}

	/** The catalog tab of the book's details once it has loaded, or failed to. */
	private BookCatalogActivity catalog(String bookId) throws Exception {
		BookDetailsActivity details = open(bookId);
		// The catalog is built only when its tab is tapped, so the cast reads the page that tap
		// created.
		details.findViewById(R.id.bookdetails_tab_catalog).performClick();
		BookCatalogActivity catalog = (BookCatalogActivity) details.getCurrentActivity();
		// The loading view goes away on success and on failure alike, so callers check which one
		// they got.
		assertTrue(waitFor(() -> !catalog.findViewById(R.id.include_loading).isShown()));
		return catalog;
	}

	@Test
	public void book9_catalogTabHighlightsTheBookmarkedChapterAndOpensTheReaderAtATappedOne() throws Exception {
		signIn("10001");
		bookmark("104", "10402");
		ListView list = (ListView) catalog("104").findViewById(R.id.bookdetails_catalog_listview);
		CatalogAdapter rows = (CatalogAdapter) list.getAdapter();
		// findPosition gives the row of the bookmarked chapter, and that row's text takes the
		// selected colour while the next row's does not.
		int marked = rows.findPosition("10402");
		assertEquals("第2章 星图", rows.getCatalog(marked).getChapterName());
		int f = app.getResources().getColor(R.color.bookditails_tab_text_f);
		assertEquals(f, ((TextView) rows.getView(marked, null, list)).getCurrentTextColor());
		assertFalse(f == ((TextView) rows.getView(marked + 1, null, list)).getCurrentTextColor());
		// Tapping the row after the bookmarked one opens the reader at that row's chapter, not at
		// the bookmark.
		list.performItemClick(null, marked + 1, 0);
		assertEquals("10403", readerChapter());

		for (String bookId : new String[] { "150", "149" }) { // hidden, its cover closed
			// The catalog is built directly with just a bookId; for a hidden or closed-cover book
			// it toasts and finishes itself.
			BookCatalogActivity gone = Robolectric.buildActivity(BookCatalogActivity.class,
					new Intent(app, BookCatalogActivity.class).putExtra("bookId", bookId)).setup().get();
			assertTrue(waitFor(gone::isFinishing));
			// 150 maps to the hidden message and 149 to the closed-cover message.
			assertEquals(app.getString(bookId.equals("150") ? R.string.error_bookswitch_ishide
					: R.string.error_bookswitch_coverisclose), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void book2_book8_book9_failuresShowTheErrorLayoutWhoseRetryNeedsANetworkAndReenableTheFavouriteButton()
			throws Exception {
		// No server is started, so the cover and then the catalog end in their error layouts.
		BookDetailsActivity details = open("101");
		BookCoverActivity cover = (BookCoverActivity) details.getCurrentActivity();
		assertTrue(waitFor(() -> cover.findViewById(R.id.include_error).isShown()));
		BookCatalogActivity catalog = catalog("101");
		assertTrue(catalog.findViewById(R.id.include_error).isShown());
		// Offline, a retry tap does not show the loading view, so no request is started.
		setNetwork(0, null, null);
		for (Activity page : new Activity[] { cover, catalog }) {
			page.findViewById(R.id.retry).performClick();
			assertFalse(page.findViewById(R.id.include_loading).isShown());
		}

		setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI", null);
		signIn("10001");
		// With the network back and a user signed in, the same retry views load the cover and the
		// catalog.
		cover.findViewById(R.id.retry).performClick();
		assertTrue(waitFor(() -> "青云剑录".equals(text(cover, R.id.bookcover_tv_name))));
		catalog.findViewById(R.id.retry).performClick();
		ListView list = (ListView) catalog.findViewById(R.id.bookdetails_catalog_listview);
		assertTrue(waitFor(() -> list.isShown() && list.getAdapter().getCount() > 0));

		// 101 is a favourite: a remove that fails keeps it and the button can be tapped again
		View remove = cover.findViewById(R.id.bookcover_bt_my_favority_remove);
		// With the server stopped, the remove request fails. The button stays unclickable while it
		// runs, then becomes clickable again after the network-error toast, and the progress
		// dialog closes.
		StubServer.stop();
		remove.performClick();
		assertFalse(remove.isClickable());
		assertTrue(toasted(app.getString(R.string.net_error_text)));
		assertTrue(remove.isClickable() && remove.isShown());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
