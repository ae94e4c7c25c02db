/*
 * Robolectric tests that drive the store's host activity, its four book-square pager pages and the
 * column "more" screen against StubServer. They check which activity each tap starts and with
 * which extras, what each list shows, and how many requests reached the server. The helpers go
 * from the host through its current activity to the pager adapter's fragments and their lists, and
 * they look the views up again on each call, so recreated views are found too. Tests that leave
 * StubServer stopped, or stop it and open the store again, check the error layout or what the
 * cached data shows without a server.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.AppTestBase;
import com.norveza.activity.adapter.BookSquareAdapter;
import com.norveza.activity.viewport.RecommendGallery;
import com.norveza.cont2.R;
import com.norveza.database.model.BookInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

public class BookStoreTest extends AppTestBase {

	/**
	 * Tab-strip title views in pager order, so SQUARE_TABS[i] switches the square to page i;
	 * checkColumnPage and the error-layout test index it by tab number.
	 */
	private static final int[] SQUARE_TABS = { R.id.sliding_tvrecommend, R.id.sliding_tvman, R.id.sliding_tvwoman,
			R.id.sliding_tvlimitfree };

	private MainActivityGroup openStore() {
		// Each call builds a new host taken through its whole start-up lifecycle, so a second call
		// in the same test sees only what the first instance left behind, such as cached lists.
		return Robolectric.buildActivity(MainActivityGroup.class, new Intent(app, MainActivityGroup.class)).setup().get();
	}

	private static BookSquareActivity square(MainActivityGroup group) {
		return (BookSquareActivity) group.getCurrentActivity();
	}

	/** The book square's page i (0 精品, 1 男生, 2 女生, 3 限免). */
	private static Fragment squarePage(MainActivityGroup group, int i) {
		ViewPager pager = (ViewPager) square(group).findViewById(R.id.slidingview_top_viewpager);
		// The fragment is read from the adapter rather than from the pager's child views, so a
		// page can be named by its number whichever page is showing.
		return ((BookSquareAdapter) pager.getAdapter()).getItem(i);
	}

	/** The root view of the book square's page i. */
	private static View page(MainActivityGroup group, int i) {
		return squarePage(group, i).getView();
	}

	private static ListView list(MainActivityGroup group, int i) {
		// Only the free page (3) uses its own list id; the other three pages share
		// act_recommend_list.
		return (ListView) page(group, i).findViewById(i == 3 ? R.id.act_free_list : R.id.act_recommend_list);
	}

	/** The names of the list's rows (header and footer views left out). */
	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		// Checking for a null adapter on every pass lets waitFor poll a list that has not been
		// given data yet: the result is an empty list, not an exception.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Header and footer items are not BookInfo and are skipped. Column titles and "more"
			// rows are BookInfo items, so they appear in the result, as store3's expected list
			// shows.
			if (list.getAdapter().getItem(i) instanceof BookInfo) {
				names.add(((BookInfo) list.getAdapter().getItem(i)).getBookName());
			}
		}
		return names;
	}

	private static void idle() {
		// Runs the main-looper tasks that are already queued, so posted work such as toasts and
		// tab switches is done before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list's load-more footer, as the list shows it after its rows. */
	private static View footer(ListView list) {
		// With a footer added, the adapter's last position is the footer, and a header-and-footer
		// adapter hands back the footer view itself. A click on the returned view therefore
		// reaches the list's own footer listener.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private String startedClass() throws Exception {
		Intent next = nextStartedActivity();
		// Null when no activity was started, so a test can assert that a tap opened nothing.
		return next == null ? null : next.getComponent().getClassName();
	}

	private long calls(String path, String param, String value) {
		// Compares with value.equals, so a request that lacks the parameter is never counted.
		return StubServer.calls().stream().filter(c -> c.path.equals(path) && value.equals(c.params.get(param))).count();
	}

	@Test
	public void store1_shelfOpensTheStoreWhoseTabsSwitchPagesWithTheirTitleBars() throws Exception {
		StubServer.start(StubServer.PORT);
		// Before the offer-wall flags are set, the square's right title button stays invisible.
		assertEquals(View.INVISIBLE, square(openStore()).findViewById(R.id.title_right).getVisibility());
		// commit writes the flags at once, so activities built after this line read them.
		app.getSharedPreferences("config", 0).edit().putBoolean("offerWallEnabled", true)
				.putBoolean("offerWallUpdate", true).commit();

		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		shelf.findViewById(R.id.title_right).performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.item_bookshelf_hotbookrecommend_tv).performClick();
		Intent intent = nextStartedActivity();
		assertEquals(MainActivityGroup.class.getName(), intent.getComponent().getClassName());
		// The host is built from the intent the shelf's dialog sent, not from a fresh one.
		MainActivityGroup group = Robolectric.buildActivity(MainActivityGroup.class, intent).setup().get();

		int[] tabs = { R.id.main_tab_square, R.id.main_tab_rank, R.id.main_tab_sort, R.id.main_tab_search };
		List<Class<?>> pages = Arrays.asList(BookSquareActivity.class, RankActivity.class, SortActivity.class,
				BookSearchParentActivity.class);
		// Going from tab 3 down to tab 0 makes every click a switch away from the tab selected
		// before it. For i = 3, tabs[(3 + 1) % 4] is the square tab that was selected on opening;
		// for the other values of i it is the tab clicked on the previous pass. The loop ends back
		// on the square.
		for (int i = 3; i >= 0; i--) {
			group.findViewById(tabs[i]).performClick();
			idle();
			Activity page = group.getCurrentActivity();
			assertEquals(pages.get(i), page.getClass());
			// Each tab's page is an embedded activity whose parent is the host itself.
			assertSame(group, page.getParent());
			assertTrue(group.findViewById(tabs[i]).isSelected());
			assertFalse(group.findViewById(tabs[(i + 1) % 4]).isSelected());
			ImageView right = (ImageView) page.findViewById(R.id.title_right);
			assertEquals(View.VISIBLE, right.getVisibility());
			// the search page learns of news from the offer wall's date
			assertTrue(waitFor(() -> shadowOf(right.getDrawable()).getCreatedFromResId() == R.drawable.bg_icon_offerwall_red_selector));
			// Every page's title bar opens the shelf on the left and the offer wall's top page on
			// the right.
			page.findViewById(R.id.title_left).performClick();
			assertEquals(BookShelfActivity.class.getName(), startedClass());
			right.performClick();
			assertEquals(OfferWallTopActivity.class.getName(), startedClass());
		}

		// BACK reaches the page first, which leaves it to the host
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(group.isFinishing());
	}

	@Test
	public void store2_squareTabsSwitchByTapAndSwipeAndTheCarouselPausesAwayFromTabZero() throws Exception {
		StubServer.start(StubServer.PORT);
		MainActivityGroup group = openStore();
		BookSquareActivity square = square(group);
		ViewPager pager = (ViewPager) square.findViewById(R.id.slidingview_top_viewpager);
		// Waiting for the first page's rows makes sure its carousel exists before it is looked up.
		assertTrue(waitFor(() -> rows(list(group, 0)).size() > 0));
		RecommendGallery gallery = (RecommendGallery) page(group, 0).findViewById(R.id.recommend_larger_project_gallery);
		assertTrue(pager.getHeight() > 200); // the tab strip leaves the pages their room

		square.findViewById(R.id.sliding_tvman).performClick();
		assertEquals(1, pager.getCurrentItem());
		// The selected tab's title turns white and the others keep slidingview_top_title.
		assertEquals(Color.WHITE, ((TextView) square.findViewById(R.id.sliding_tvman)).getCurrentTextColor());
		assertEquals(app.getResources().getColor(R.color.slidingview_top_title),
				((TextView) square.findViewById(R.id.sliding_tvrecommend)).getCurrentTextColor());
		// The carousel's private autoScroll flag is read by reflection; it is off while the pager
		// is away from page 0.
		assertFalse((Boolean) ReflectionHelpers.getField(gallery, "autoScroll"));
		assertTrue(waitFor(() -> rows(list(group, 1)).contains("热血江湖")));

		pager.setCurrentItem(2); // a swipe to the next page
		// The title colour follows a page change made through the pager too, not only a tap on a
		// title.
		assertEquals(Color.WHITE, ((TextView) square.findViewById(R.id.sliding_tvwoman)).getCurrentTextColor());
		assertTrue(waitFor(() -> rows(list(group, 2)).contains("浪漫时光")));

		square.findViewById(R.id.sliding_tvlimitfree).performClick();
		assertTrue(waitFor(() -> rows(list(group, 3)).size() > 0));

		square.findViewById(R.id.sliding_tvrecommend).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertTrue((Boolean) ReflectionHelpers.getField(gallery, "autoScroll"));
		// One request each for the boys' and girls' pages across the whole test, so going back to
		// page 0 does not fetch them again.
		assertEquals(1, calls("/api/store/page", "name", "man"));
		assertEquals(1, calls("/api/store/page", "name", "woman"));
	}

	@Test
	public void store3_featuredColumnsOpenMoreAndDetailsAndShowFromTheCacheNextTime() throws Exception {
		StubServer.start(StubServer.PORT);
		ListView list = list(openStore(), 0);
		// Two columns, each made of a title row, four books and a "more" row; "时光信笺" appears in
		// both. Because the carousel header takes list position 0, row k of this list sits at
		// position k + 1.
		List<String> columns = Arrays.asList("主编力荐", "青云剑录", "江南旧梦", "星河旅人", "时光信笺", "查看更多书籍", "新书速递", "苍龙歌",
				"银灯传", "时光信笺", "雪夜茶话", "查看更多书籍");
		assertTrue(waitFor(() -> rows(list).equals(columns)));

		// list position 0 is the carousel header
		list.performItemClick(null, 1, 0);
		Intent more = nextStartedActivity();
		assertEquals(MoreRecommengActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("11", more.getStringExtra("columnId"));
		assertEquals("主编力荐", more.getStringExtra("title"));
		assertEquals("#d9534f", more.getStringExtra("color"));
		// Position 12 is row 11, the second column's "查看更多书籍", which opens that column with its
		// own title.
		list.performItemClick(null, 12, 0);
		more = nextStartedActivity();
		assertEquals("12", more.getStringExtra("columnId"));
		assertEquals("新书速递", more.getStringExtra("title"));

		// Position 2 is row 1, "青云剑录", which opens details for book 101.
		list.performItemClick(null, 2, 0);
		Intent details = nextStartedActivity();
		assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("101", details.getStringExtra("bookId"));
		// R1: a hidden book and a closed cover open nothing
		list.performItemClick(null, 8, 0);
		idle();
		assertEquals(app.getString(R.string.error_bookswitch_ishide), ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 9, 0);
		idle();
		assertEquals(app.getString(R.string.error_bookswitch_coverisclose), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		StubServer.stop();
		// The server is down, so this host can only show cached columns. Once loading stops, the
		// featured page shows no error layout over the cache, while the girls' page in store6
		// does.
		MainActivityGroup again = openStore();
		idle();
		assertEquals(columns, rows(list(again, 0)));
		assertTrue(waitFor(() -> !shown(page(again, 0), R.id.include_loading)));
		assertFalse(shown(page(again, 0), R.id.include_error));
	}

	@Test
	public void store4_focusCarouselAdvancesAndOpensItsTargetsAndTheNoticeBarCloses() throws Exception {
		StubServer.start(StubServer.PORT);
		// Turning on ads and the offer wall adds the offer wall's saved items to the carousel.
		app.getSharedPreferences("config", 0).edit().putBoolean("adEnabled", true).putBoolean("offerWallEnabled", true)
				.commit();
		String images = "http://" + app.getString(R.string.server_address) + "/img/";
		// Two offer-wall items, and only item 0 gets an id ("5"), so item 1 opens nothing.
		app.getSharedPreferences("offerwall", 0).edit().putInt("offerwallCount", 2).putString("id_0", "5")
				.putString("url_0", images + "cover2.png").putString("url_1", images + "cover1.png").commit();
		MainActivityGroup group = openStore();
		assertTrue(waitFor(() -> rows(list(group, 0)).size() > 0));
		View page = page(group, 0);
		TextView notice = (TextView) page.findViewById(R.id.recommend_notice_textview);
		assertTrue(waitFor(() -> notice.getText().toString().startsWith("限免书单每周五更新")));
		RecommendGallery gallery = (RecommendGallery) page.findViewById(R.id.recommend_larger_project_gallery);
		// Five indicator dots: three books from the server and the two offer-wall items.
		assertEquals(5, ((android.view.ViewGroup) page
				.findViewById(R.id.recommend_larger_project_gallery_focus_indicator_container)).getChildCount());
		// the server's image (or the image loader's disc copy of it)
		assertTrue(waitFor(() -> ((BitmapDrawable) ((ImageView) gallery.getSelectedView()).getDrawable()).getBitmap() != null));

		// the carousel moves on by itself (every 5 s of real time)
		int first = gallery.getSelectedItemPosition();
		long start = System.currentTimeMillis();
		// Real time has to pass for the carousel to move, so each pass sleeps 100 ms and also
		// advances the main looper by 100 ms. The wait gives up after 8 s.
		while (gallery.getSelectedItemPosition() == first && System.currentTimeMillis() - start < 8000) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		// Exactly one step forward.
		assertEquals(first + 1, gallery.getSelectedItemPosition());

		// first is a multiple of 5: items 0..2 are the server's books, 3 and 4 the offer wall's
		gallery.performItemClick(null, first, 0);
		Intent details = nextStartedActivity();
		assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("101", details.getStringExtra("bookId"));
		// first + 3 is offer-wall item 0, which opens its item page with id "5".
		gallery.performItemClick(null, first + 3, 0);
		Intent offer = nextStartedActivity();
		assertEquals(OfferWallItemActivity.class.getName(), offer.getComponent().getClassName());
		assertEquals("5", offer.getStringExtra("itemid"));
		gallery.performItemClick(null, first + 4, 0); // no id
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// The close button hides the whole notice bar.
		page.findViewById(R.id.recommend_notice_closedbut).performClick();
		assertFalse(shown(page, R.id.recommend_notice_layout));
	}

	@Test
	public void store4_aNoticeFailingBeforeThePageIsMadeAgainLeavesTheNextLoadsTheirNotices() throws Exception {
		// No server has been started, so page 0 ends on its error layout.
		MainActivityGroup group = openStore();
		assertTrue(waitFor(() -> shown(page(group, 0), R.id.include_error)));
		// the retried page's request waits in the stand-in server (its answers hold StubServer's lock)
		// while the network goes, so its reply comes and the notices fail
		StubServer.start(StubServer.PORT);
		// Holding the StubServer class lock keeps the server's reply from being sent. The test
		// waits until the retry's request is recorded and then takes the network down, so the page
		// data arrives only after the lock is released.
		synchronized (StubServer.class) {
			page(group, 0).findViewById(R.id.retry).performClick();
			assertTrue(waitFor(() -> calls("/api/store/page", "name", "recommend") == 1));
			setNetwork(0, null, null);
		}
		assertTrue(waitFor(() -> !shown(page(group, 0), R.id.include_loading)));
		// Gives the notice request time to run and fail while there is no network.
		Thread.sleep(300); // the notice request finds no network
		setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI", null);
		// The notice request never reached the server.
		assertNull(StubServer.last("/api/store/notices"));

		// With the network back, the page's new view requests the notices again and shows them, so
		// the earlier failure does not block later loads.
		recreateView(squarePage(group, 0));
		assertTrue(waitFor(() -> ((TextView) page(group, 0).findViewById(R.id.recommend_notice_textview)).getText().toString()
				.startsWith("限免书单每周五更新")));
	}

	/** A boys' or girls' page: its column rows, the column's "more" row and one of its books. */
	private void checkColumnPage(int tab, List<String> rows, String columnId, String title) throws Exception {
		StubServer.start(StubServer.PORT);
		MainActivityGroup group = openStore();
		// Switches the square to the tab's page and waits for exactly the expected rows.
		square(group).findViewById(SQUARE_TABS[tab]).performClick();
		assertTrue(waitFor(() -> rows(list(group, tab)).equals(rows)));
		ListView list = list(group, tab);
		// These lists have no carousel header. Position 5 is row 5, the "查看更多书籍" row, and it opens
		// the column whose id and title are the page's first row.
		list.performItemClick(null, 5, 0);
		Intent more = nextStartedActivity();
		assertEquals(MoreRecommengActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(columnId, more.getStringExtra("columnId"));
		assertEquals(title, more.getStringExtra("title"));
		// Position 1 is a book row.
		list.performItemClick(null, 1, 0);
		Intent details = nextStartedActivity();
		assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
		// Stopping the server leaves the caller's next open with cached data only.
		StubServer.stop();
	}

	@Test
	public void store5_boysColumnsOpenMoreAndDetailsAndShowFromTheCache() throws Exception {
		List<String> rows = Arrays.asList("热血江湖", "青云剑录", "北境刀客", "星河旅人", "时光信笺", "查看更多书籍");
		checkColumnPage(1, rows, "21", "热血江湖");
		MainActivityGroup again = openStore();
		// The boys' page is read without switching tabs, and its cached rows are there once queued
		// tasks have run.
		idle();
		assertEquals(rows, rows(list(again, 1)));
	}

	@Test
	public void store6_girlsColumnsOpenMoreAndDetailsAndAFailureShowsTheErrorOverTheCache() throws Exception {
		List<String> rows = Arrays.asList("浪漫时光", "江南旧梦", "雪夜茶话", "时光信笺", "青云剑录", "查看更多书籍");
		checkColumnPage(2, rows, "31", "浪漫时光");
		MainActivityGroup again = openStore();
		square(again).findViewById(R.id.sliding_tvwoman).performClick();
		// The cached rows are there as soon as the tab is selected, before the failed refresh
		// shows the error layout over them.
		assertEquals(rows, rows(list(again, 2)));
		assertTrue(waitFor(() -> shown(page(again, 2), R.id.include_error)));
	}

	/** The store opened on its free page, once the page's first 20 books are listed. */
	private MainActivityGroup openFreePage() throws Exception {
		StubServer.start(StubServer.PORT);
		MainActivityGroup group = openStore();
		square(group).findViewById(R.id.sliding_tvlimitfree).performClick();
		// The first page holds 20 books.
		assertTrue(waitFor(() -> rows(list(group, 3)).size() == 20));
		return group;
	}

	@Test
	public void store7_limitedFreeBooksPageWithLoadMoreAndTheCachedFirstPageIsNotShownTwice() throws Exception {
		MainActivityGroup group = openFreePage();
		ListView list = list(group, 3);
		assertEquals("北境刀客", rows(list).get(0));
		// The free list has no header, so position 0 is row 0, "北境刀客", with book id 102.
		list.performItemClick(null, 0, 0);
		assertEquals("102", nextStartedActivity().getStringExtra("bookId"));
		// Position 20 comes just after the 20 books, where the load-more footer is.
		list.performItemClick(null, 20, 0); // the footer row opens nothing
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		footer(list).performClick();
		// Page 2 adds 5 books (20 to 25); the next footer tap asks for page 3, which brings the
		// no-data layout.
		assertTrue(waitFor(() -> rows(list).size() == 25));
		footer(list).performClick();
		assertTrue(waitFor(() -> shown(page(group, 3), R.id.nodata_layout)));
		// Page 3 is requested only once.
		assertEquals(1, calls("/api/books", "page", "3"));
		// the no-data text stands below the listed books, not over them
		assertTrue(page(group, 3).findViewById(R.id.nodata_layout).getTop() >= list.getBottom());

		// the next open shows the cached first page, then the server's in its place
		MainActivityGroup again = openStore();
		square(again).findViewById(R.id.sliding_tvlimitfree).performClick();
		// The cached first page is shown as soon as the tab is selected.
		assertEquals(20, rows(list(again, 3)).size());
		assertTrue(waitFor(() -> list(again, 3).getFooterViewsCount() == 1));
		// Still 20 after the footer is back, so the server's first page replaces the cached one
		// instead of being added to it. Page 1 is requested twice in all, once for each open.
		assertEquals(20, rows(list(again, 3)).size());
		assertEquals(2, calls("/api/books", "page", "1"));
	}

	@Test
	public void store7_theFreePageWhoseViewIsMadeAgainKeepsItsBooksAndLoadsMore() throws Exception {
		MainActivityGroup group = openFreePage();
		// After its view is made again, the page still holds its 20 books, and the footer goes on
		// to page 2 (25 rows).
		recreateView(squarePage(group, 3));
		assertEquals(20, rows(list(group, 3)).size());
		footer(list(group, 3)).performClick();
		assertTrue(waitFor(() -> rows(list(group, 3)).size() == 25));
	}

	@Test
	public void store_r4_squarePagesShowTheErrorLayoutAndRetryOnlyWhileTheNetworkIsUp() throws Exception {
		// No server has been started, so every page ends on its error layout.
		MainActivityGroup group = openStore();
		for (int tab = 0; tab < 4; tab++) {
			square(group).findViewById(SQUARE_TABS[tab]).performClick();
			int t = tab;
			assertTrue(waitFor(() -> shown(page(group, t), R.id.include_error)));
		}
		setNetwork(0, null, null);
		for (int tab = 0; tab < 4; tab++) {
			page(group, tab).findViewById(R.id.retry).performClick();
			// With the network down, a retry does not even show the loading layout.
			assertFalse(shown(page(group, tab), R.id.include_loading));
		}

		StubServer.start(StubServer.PORT);
		setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI", null);
		for (int tab = 0; tab < 4; tab++) {
			int t = tab;
			page(group, tab).findViewById(R.id.retry).performClick();
			// With the network up, a retry shows the loading layout at once and then replaces it
			// and the error layout with rows.
			assertTrue(shown(page(group, tab), R.id.include_loading));
			assertTrue(waitFor(() -> rows(list(group, t)).size() > 0));
			assertFalse(shown(page(group, tab), R.id.include_error));
			assertFalse(shown(page(group, tab), R.id.include_loading));
		}
	}

	/** The intent of the featured page's first column header. */
	private Intent moreIntent() throws Exception {
		MainActivityGroup group = openStore();
		assertTrue(waitFor(() -> rows(list(group, 0)).size() > 0));
		// Position 1 is the first column's title row, just after the carousel header.
		list(group, 0).performItemClick(null, 1, 0);
		return nextStartedActivity();
	}

	@Test
	public void more1_columnBooksPageWithLoadMoreUnderTheColumnsTitleAndColour() throws Exception {
		StubServer.start(StubServer.PORT);
		MoreRecommengActivity more = Robolectric.buildActivity(MoreRecommengActivity.class, moreIntent()).setup().get();
		View title = more.findViewById(R.id.title);
		assertEquals("主编力荐", ((TextView) title.findViewById(R.id.title_text)).getText().toString());
		// The title text and the title bar's colour come from the "title" and "color" extras.
		assertEquals(Color.parseColor("#d9534f"), ((ColorDrawable) title.getBackground()).getColor());
		ListView list = (ListView) more.findViewById(R.id.more_recommend_list);
		assertTrue(waitFor(() -> rows(list).size() == 20));
		footer(list).performClick();
		// The second page adds 4 books (20 to 24) and the footer is removed; page 2 is requested
		// once.
		assertTrue(waitFor(() -> rows(list).size() == 24));
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(1, calls("/api/books", "page", "2"));

		list.performItemClick(null, 0, 0);
		Intent details = nextStartedActivity();
		assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("101", details.getStringExtra("bookId"));
	}

	@Test
	public void more1_r4_errorLayoutAndRetryOnlyWhileTheNetworkIsUp() throws Exception {
		StubServer.start(StubServer.PORT);
		// The intent is taken while the server runs, and the server is then stopped so that the
		// screen built from it fails to load.
		Intent intent = moreIntent();
		StubServer.stop();
		MoreRecommengActivity more = Robolectric.buildActivity(MoreRecommengActivity.class, intent).setup().get();
		View root = more.getWindow().getDecorView();
		assertTrue(waitFor(() -> shown(root, R.id.include_error)));
		setNetwork(0, null, null);
		more.findViewById(R.id.retry).performClick();
		// With the network down, a retry does not show the loading layout.
		assertFalse(shown(root, R.id.include_loading));

		StubServer.start(StubServer.PORT);
		setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI", null);
		more.findViewById(R.id.retry).performClick();
		// With the server and network back, a retry shows the loading layout at once and then
		// lists the first 20 books.
		assertTrue(shown(root, R.id.include_loading));
		ListView list = (ListView) more.findViewById(R.id.more_recommend_list);
		assertTrue(waitFor(() -> rows(list).size() == 20));
		assertFalse(shown(root, R.id.include_error));
	}
}
