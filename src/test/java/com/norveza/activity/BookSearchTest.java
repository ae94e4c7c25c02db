/*
 * Covers the store's search tab and the search result page against the stub server and the search
 * history database. openSearch builds MainActivityGroup, taps the search tab and drains the main
 * looper so the embedded search page exists. rankList and rankPage reach into the views of the
 * pager's pages, popup and pick read and tap the history and suggestion popup, and startedKeyword
 * takes the next started activity and checks it is the result page. The result-page tests work
 * through the WebView shadow's last loaded URL and its JavaScript bridge, and fetch the served
 * page to check its markup.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norveza.AppTestBase;
import com.norveza.activity.adapter.BookSearchParentAdapter;
import com.norveza.common.HelpGuideManager;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.ConfigKey;
import com.norveza.database.dao.impl.SearchHistoryDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

public class BookSearchTest extends AppTestBase {

	/** The store opened on its search tab. */
	static BookSearchParentActivity openSearch() {
		MainActivityGroup group = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
		group.findViewById(R.id.main_tab_search).performClick();
		// Idling the main looper runs what the tab tap posted, so the current activity is the
		// search page by the time it is cast.
		idle();
		return (BookSearchParentActivity) group.getCurrentActivity();
	}

	private static void idle() {
		// Runs every task waiting on the main looper, which Robolectric otherwise leaves queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView rankList(BookSearchParentActivity search, int tab) {
		ViewPager pager = (ViewPager) search.findViewById(R.id.search_content_viewpaper);
		// getItem gives the pager's page for that tab, whose view must already be made or getView
		// returns null and the lookup fails.
		return (ListView) ((BookSearchParentAdapter) pager.getAdapter()).getItem(tab).getView()
				.findViewById(R.id.search_rankinglist);
	}

	private static View rankPage(BookSearchParentActivity search, int tab) {
		// The list's parent is the page layout that also holds the error, retry and loading views.
		return (View) rankList(search, tab).getParent();
	}

	/** The keywords the history and suggestion popup lists now, or null when it is not showing. */
	private List<String> popup() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// Another popup, such as the help guide's, can be the latest one, so only a showing popup
		// whose content is a list counts.
		if (popup == null || !popup.isShowing() || !(popup.getContentView() instanceof ListView)) {
			return null;
		}
		ListView list = (ListView) popup.getContentView();
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is the keyword text itself, so the cast to String holds for
			// history and suggestion rows alike.
			words.add((String) list.getAdapter().getItem(i));
		}
		return words;
	}

	private void pick(String keyword) {
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// The keyword must be listed; otherwise indexOf gives -1, and with no popup showing
		// popup() returns null and this throws.
		list.performItemClick(null, popup().indexOf(keyword), 0);
	}

	private String startedKeyword() throws Exception {
		Intent next = nextStartedActivity();
		assertEquals(BookSearchResultActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("keyword");
	}

	@Test
	public void search1_keywordOpensTheResultPageAndIsStoredTheBoxClearsAndTheHelpShows() throws Exception {
		StubServer.start(StubServer.PORT);
		BookSearchParentActivity search = openSearch();
		// Gaining window focus is what brings up the help guide over the search page.
		search.onWindowFocusChanged(true);
		assertTrue(HelpGuideManager.getInstance().isShowing(ConfigKey.view_help_shenma_search));
		shadowOf(app).getLatestPopupWindow().getContentView().performClick(); // a tap closes it
		assertFalse(HelpGuideManager.getInstance().isShowing(ConfigKey.view_help_shenma_search));
		EditText box = (EditText) search.findViewById(R.id.edit_searchbox);

		// With the box empty the magnifier only toasts; nothing is started.
		search.findViewById(R.id.search_magnifyng).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		box.setText("林墨");
		search.findViewById(R.id.search_magnifyng).performClick();
		assertEquals("林墨", startedKeyword());
		box.setText("江南");
		// The keyboard's search action searches just as the magnifier does.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("江南", startedKeyword());
		// History lists the newest keyword first.
		assertEquals(Arrays.asList("江南", "林墨"), SearchHistoryDao.getInstance().findKeywords(""));

		search.onActivityResult(1, 0, null); // back from the result page
		// Delivering the result empties the box.
		assertEquals("", box.getText().toString());
		box.setText("青云");
		search.findViewById(R.id.bt_clear_searchbar).performClick();
		assertEquals("", box.getText().toString());
	}

	@Test
	public void search2_popupListsStoredKeywordsAndTheServersSuggestionsAndAPickSearches() throws Exception {
		StubServer.start(StubServer.PORT);
		SearchHistoryDao.getInstance().saveKeyword("青山");
		Thread.sleep(5); // a later search time
		SearchHistoryDao.getInstance().saveKeyword("北境");
		BookSearchParentActivity search = openSearch();
		EditText box = (EditText) search.findViewById(R.id.edit_searchbox);
		box.performClick();
		// Tapping the box lists the stored keywords, the later saved first.
		assertEquals(Arrays.asList("北境", "青山"), popup());

		box.requestFocus();
		box.setText("青山");
		// Typing asks the server for suggestions, which arrive later, so the popup is polled until
		// one of them is there.
		assertTrue(waitFor(() -> popup() != null && popup().contains("青山传")));
		// the stored keyword, then the names and authors on the server that hold the text
		assertEquals(Arrays.asList("青山", "青山传", "青山梦", "青山行", "青山歌"), popup());
		// The suggest call carries the typed text as its keyword.
		assertEquals("青山", StubServer.last("/api/search/suggest").params.get("keyword"));

		// A picked suggestion is put in the box, searched and stored in the history.
		pick("青山梦");
		assertEquals("青山梦", startedKeyword());
		assertEquals("青山梦", box.getText().toString());
		// findKeywords filters by the given text, so the picked word comes back for a part of it.
		assertEquals("青山梦", SearchHistoryDao.getInstance().findKeywords("梦").get(0));
	}

	@Test
	public void search3_rankListsShowTwentyAtATimeWithBadgesOpenBooksAndSwipeTheSearchBar() throws Exception {
		StubServer.start(StubServer.PORT);
		BookSearchParentActivity search = openSearch();
		ListView list = rankList(search, 0);
		// The first page holds 20 rows.
		assertTrue(waitFor(() -> BookStoreTest.rows(list).size() == 20));
		assertTrue(list.getHeight() > 200); // the tab strip leaves the lists their room
		assertEquals("青云剑录", BookStoreTest.rows(list).get(0));
		for (int i = 0; i < 4; i++) {
			TextView badge = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_book_rank);
			assertEquals(i < 3 ? View.VISIBLE : View.GONE, badge.getVisibility());
			// Only the first three rows show a badge, numbered from 1; for i = 3 the badge is gone
			// and empty.
			assertEquals(i < 3 ? String.valueOf(i + 1) : "", badge.getText().toString());
		}
		// scrolled to the end: the other six, and the footer says all are loaded
		list.setSelection(list.getCount() - 1);
		// setSelection moves to the last row; the listener is then called by hand with the idle
		// state, as at the end of a scroll, which loads the next page.
		idle();
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener")).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The 20 first-page rows plus the 6 remaining make 26.
		assertEquals(26, BookStoreTest.rows(list).size());
		// The footer is the adapter's last row, after the books.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("已加载全部", ((TextView) footer.findViewById(R.id.footer_content)).getText().toString());

		list.performItemClick(null, 1, 0);
		Intent details = nextStartedActivity();
		assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
		// Row 1 is the second book, so details open with 102.
		assertEquals("102", details.getStringExtra("bookId"));

		// the other tabs: their own ranks
		search.findViewById(R.id.sliding_tvman).performClick();
		assertTrue(waitFor(() -> BookStoreTest.rows(rankList(search, 1)).equals(Arrays.asList("青云剑录", "北境刀客", "星河旅人"))));
		search.findViewById(R.id.sliding_tvwoman).performClick();
		assertTrue(waitFor(() -> BookStoreTest.rows(rankList(search, 2)).equals(Arrays.asList("江南旧梦", "雪夜茶话", "时光信笺"))));
		search.findViewById(R.id.sliding_tvall).performClick();
		// The all tab fills a full first page of 20 like the first tab.
		assertTrue(waitFor(() -> BookStoreTest.rows(rankList(search, 3)).size() == 20));

		// a swipe up hides the search bar, a swipe down shows it again
		swipe(rankList(search, 3), -100);
		assertTrue(waitFor(() -> !search.isEnabled()));
		swipe(rankList(search, 3), 100);
		assertTrue(waitFor(() -> search.isEnabled()));

		// the next open shows the cached list while the server is away
		StubServer.stop();
		// A new search screen still lists 20 rows with the server stopped, so the list comes from
		// what was stored on the earlier load.
		assertEquals(20, BookStoreTest.rows(rankList(openSearch(), 0)).size());
	}

	private static void swipe(ListView list, float dy) {
		// One gesture: down at y 300, a move by dy 50 ms later, and up at the same point 100 ms
		// after the down, all at x 50.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
	}

	@Test
	public void search3_r4_rankListsShowTheErrorViewAndRetryOnlyWhileTheNetworkIsUp() throws Exception {
		BookSearchParentActivity search = openSearch();
		// With no server the first tab ends in its error view.
		assertTrue(waitFor(() -> rankPage(search, 0).findViewById(R.id.include_error).getVisibility() == View.VISIBLE));
		setNetwork(0, null, null);
		rankPage(search, 0).findViewById(R.id.retry).performClick();
		// Offline, a retry does not show the loading view, so no request is started.
		assertFalse(rankPage(search, 0).findViewById(R.id.include_loading).getVisibility() == View.VISIBLE);

		StubServer.start(StubServer.PORT);
		setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI", null);
		rankPage(search, 0).findViewById(R.id.retry).performClick();
		// With the server and Wi-Fi up, the same retry loads the first 20 and hides the error
		// view.
		assertTrue(waitFor(() -> BookStoreTest.rows(rankList(search, 0)).size() == 20));
		assertEquals(View.GONE, rankPage(search, 0).findViewById(R.id.include_error).getVisibility());
	}

	@Test
	public void search3_aRankPageWhoseViewIsMadeAgainListsItsBooksFromTheFirstPage() throws Exception {
		StubServer.start(StubServer.PORT);
		BookSearchParentActivity search = openSearch();
		ViewPager pager = (ViewPager) search.findViewById(R.id.search_content_viewpaper);
		List<List<String>> shown = new ArrayList<List<String>>();
		// Each tab is made current in turn so that its page exists and has loaded before its rows
		// are recorded.
		for (int tab = 0; tab < 4; tab++) {
			pager.setCurrentItem(tab);
			ListView list = rankList(search, tab);
			assertTrue(waitFor(() -> BookStoreTest.rows(list).size() > 0));
			shown.add(BookStoreTest.rows(list));
		}
		// the whole list scrolled into view, then the page put away and back
		ListView all = rankList(search, 3);
		all.setSelection(all.getCount() - 1);
		idle();
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(all, "mOnScrollListener")).onScrollStateChanged(all,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The all tab holds 30 after its second page loads, against the 20 recorded for it.
		assertEquals(30, BookStoreTest.rows(all).size());
		for (int tab = 0; tab < 4; tab++) {
			int i = tab;
			// After each page's view is made again, its list must match the first page recorded
			// earlier, so the all tab goes from 30 back to 20.
			recreateView(((BookSearchParentAdapter) pager.getAdapter()).getItem(tab));
			assertTrue(waitFor(() -> BookStoreTest.rows(rankList(search, i)).equals(shown.get(i))));
		}
	}

	private BookSearchResultActivity openResult(String keyword) {
		Intent intent = new Intent(app, BookSearchResultActivity.class).putExtra("keyword", keyword);
		return Robolectric.buildActivity(BookSearchResultActivity.class, intent).setup().get();
	}

	private static String loaded(BookSearchResultActivity result) {
		// The shadow records the URL the WebView was last asked to load, which the tests compare
		// instead of rendered content.
		return shadowOf((WebView) result.findViewById(R.id.search_result_webview)).getLastLoadedUrl();
	}

	@Test
	public void search4_resultPageLoadsTheServersSearchPageRetriesAndBackCloses() throws Exception {
		StubServer.start(StubServer.PORT);
		BookSearchResultActivity result = openResult("沈青");
		WebView web = (WebView) result.findViewById(R.id.search_result_webview);
		// The search page needs JavaScript and DOM storage both turned on.
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(web.getSettings().getDomStorageEnabled());
		// The URL is the configured server address with the keyword percent-encoded as UTF-8.
		String url = "http://" + app.getString(R.string.server_address) + "/web/search?keyword=%E6%B2%88%E9%9D%92";
		assertEquals(url, loaded(result));
		// The page is fetched from the stub server over HTTP, since the shadow WebView renders
		// nothing; the page is also the assertion message.
		String page = fetch(url);
		assertTrue(page, page.contains("共找到2本书"));
		assertTrue(page, page.contains("anSQForWebJS_SERP.openAppBookCover('103')\">江南旧梦</a>"));
		assertTrue(page, page.contains("anSQForWebJS_SERP.openAppBookCover('105')\">雪夜茶话</a>"));

		// A load error reported through the WebView client swaps the page for the error layout.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url);
		assertEquals(View.VISIBLE, result.findViewById(R.id.include_error).getVisibility());
		// Blanking the page first means the retry has to load the search URL again for the check
		// to pass.
		web.loadUrl("about:blank");
		result.findViewById(R.id.retry).performClick();
		assertEquals(url, loaded(result));
		assertEquals(View.GONE, result.findViewById(R.id.include_error).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());

		// Back on this page finishes it rather than stepping back through the WebView's history.
		result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(result.isFinishing());
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// readAllBytes reads the whole body, decoded as UTF-8; try-with-resources closes the
			// stream.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void search5_searchAgainHidesTheKeyboardStoresAndReloadsAndAPopupPickSearches() throws Exception {
		StubServer.start(StubServer.PORT);
		BookSearchResultActivity result = openResult("沈青");
		EditText box = (EditText) result.findViewById(R.id.edit_searchbox);
		InputMethodManager imm = (InputMethodManager) result.getSystemService(Context.INPUT_METHOD_SERVICE);
		box.requestFocus();
		shadowOf(result).setCurrentFocus(box); // the host answers getCurrentFocus() from this
		imm.showSoftInput(box, 0);
		box.setText("苏白");
		// its suggestions come before the search, so they can't come after those of the next words
		assertTrue(waitFor(() -> popup() != null));
		result.findViewById(R.id.search_magnifyng).performClick();
		// A new search hides the soft keyboard that was shown for the box.
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertTrue(loaded(result).endsWith("keyword=%E8%8B%8F%E7%99%BD"));
		// Only the new keyword is stored; the keyword the page opened with is not.
		assertEquals(Arrays.asList("苏白"), SearchHistoryDao.getInstance().findKeywords(""));

		box.setText("寒星");
		assertTrue(waitFor(() -> popup() != null && popup().contains("寒星谣")));
		// Picking from the popup here reloads the page in place rather than starting another
		// screen.
		pick("寒星谣");
		assertTrue(loaded(result).endsWith("keyword=%E5%AF%92%E6%98%9F%E8%B0%A3"));
		assertEquals("寒星谣", box.getText().toString());
		assertEquals("寒星谣", SearchHistoryDao.getInstance().findKeywords("").get(0));
	}

	@Test
	public void search5_emptyKeywordToastsAndWithoutANetworkThePageDoesNotReload() throws Exception {
		BookSearchResultActivity result = openResult("沈青");
		String first = loaded(result);
		EditText box = (EditText) result.findViewById(R.id.edit_searchbox);
		// A single space counts as empty, so the box's text is trimmed before the check.
		box.setText(" ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		setNetwork(0, null, null);
		box.setText("苏白");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Offline the page keeps its first URL, yet the keyword is still stored.
		assertEquals(first, loaded(result));
		assertEquals(Arrays.asList("苏白"), SearchHistoryDao.getInstance().findKeywords(""));
	}

	@Test
	public void web10_resultPageBridgeOpensBookDetailsAndTheSourcePageAfterConfirming() throws Exception {
		StubServer.start(StubServer.PORT);
		BookSearchResultActivity result = openResult("沈青");
		Object bridge = shadowOf((WebView) result.findViewById(R.id.search_result_webview))
				.getJavascriptInterface("anSQForWebJS_SERP");
		String source = "http://" + app.getString(R.string.server_address) + "/web/reader?x=1&bid=103&sourceid=&type=1";
		// The page writes the URL's ampersands as &amp; inside the link markup, so the expected
		// text is escaped the same way.
		assertTrue(fetch(loaded(result)).contains("anSQForWebJS_SERP.openUrlByAppWebkit('" + source.replace("&", "&amp;") + "')"));

		for (String method : new String[] { "openAppBookCover", "openUrlByAppWebkit" }) {
			// Both bridge methods carry JavascriptInterface, without which page scripts cannot
			// call them.
			assertTrue(bridge.getClass().getMethod(method, String.class).isAnnotationPresent(JavascriptInterface.class));
		}
		// the page calls the bridge on a thread of its own
		Thread js = new Thread(() -> ReflectionHelpers.callInstanceMethod(bridge, "openAppBookCover",
				ReflectionHelpers.ClassParameter.from(String.class, "103")));
		js.start();
		// join makes the bridge call finish before the test looks for the started activity.
		js.join();
		Intent details = nextStartedActivity();
		assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("103", details.getStringExtra("bookId"));

		js = new Thread(() -> ReflectionHelpers.callInstanceMethod(bridge, "openUrlByAppWebkit",
				ReflectionHelpers.ClassParameter.from(String.class, source)));
		js.start();
		js.join();
		// The confirmation dialog shows up after the call returns, so it is polled.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent page = nextStartedActivity();
		assertEquals(WebKitActivity.class.getName(), page.getComponent().getClassName());
		// Confirming opens the in-app web screen with the source URL, unescaped, as TargetUrl.
		assertEquals(source, page.getStringExtra("TargetUrl"));
	}
}
