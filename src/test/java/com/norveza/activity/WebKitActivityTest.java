/*
 * Tests WebKitActivity, the in-app browser for book source pages, together with the
 * JavaScriptInterface it registers under the name anSQForWebJS. startAs saves a user, marks the
 * app running and initialises AccountService against StubServer, so the activity's user check and
 * the parameters it appends to the URL see that account; expire later blanks the stored session.
 * Robolectric's WebView neither fetches nor runs pages, so page() downloads the last loaded URL
 * itself, regex helpers pull bridge-call arguments, link targets and titles out of the HTML, and
 * tests call the bridge or the WebViewClient directly as the page would. Checks cover loading,
 * login redirects, the toolbar, the confirm prompt, TXT downloads, bookmarks, history and the
 * custom URL schemes.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norveza.AppTestBase;
import com.norveza.application.NorvezaApplication;
import com.norveza.common.AppConstants;
import com.norveza.common.FeatureUtils;
import com.norveza.common.UrlBuilder;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.dao.impl.TxtDownloadDao;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.logic.account.AccountService;
import com.norveza.model.manager.UserManager;
import com.norveza.reader.bean.BookParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

public class WebKitActivityTest extends AppTestBase {

	/** The running app (Loading's start-up, user/init on the stand-in server) of a user with this id and session. */
	private void startAs(String userId, String session) throws Exception {
		NorvezaApplication.markRunning();
		UserInfo user = new UserInfo();
		user.setUserId(userId);
		user.setSession(session);
		// The user is saved before AccountService.init runs, so start-up works with this id and
		// session.
		UserManager.saveUserInfo(app, user);
		StubServer.start(StubServer.PORT);
		AccountService.getInstance().init(app);
	}

	/** The stored user's session is gone: the account has expired. */
	private void expire() {
		UserInfo user = UserManager.getUserInfo(app);
		user.setSession("");
		UserManager.saveUserInfo(app, user);
	}

	private WebKitActivity open(String url) {
		// The page to show travels in the TargetUrl extra.
		Intent intent = new Intent(app, WebKitActivity.class).putExtra("TargetUrl", url);
		return Robolectric.buildActivity(WebKitActivity.class, intent).setup().get();
	}

	/** Logged-in user 10001 on the source page of book 101 (source s1), as the history and the reader build it. */
	private WebKitActivity openReader() throws Exception {
		startAs("10001", "s10001");
		return open(UrlBuilder.buildSourceUrl("101", "s1", app));
	}

	/** The page the WebView was given, fetched from its URL. */
	private static String page(WebKitActivity a) throws Exception {
		// The URL points at StubServer, so the page is fetched over HTTP as the WebView would;
		// "\A" as delimiter makes next() return the whole stream as one token, and an empty body
		// would throw NoSuchElementException.
		try (InputStream in = new URL(shadowOf(a.webView).getLastLoadedUrl()).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	private static String match(String html, String regex) {
		Matcher m = Pattern.compile(regex).matcher(html);
		// The regex doubles as the failure message, so a missing match fails the test instead of
		// returning null; group 1 is returned.
		assertTrue(regex, m.find());
		return m.group(1);
	}

	/** The arguments of the page's call of the bridge method. */
	private static JSONArray args(String html, String method) throws Exception {
		// Everything between the parentheses of the first call is wrapped in brackets and parsed
		// as a JSON array; [^)]* stops at the first closing parenthesis, so the arguments must not
		// contain one.
		return new JSONArray("[" + match(html, "anSQForWebJS\\." + method + "\\(([^)]*)\\)") + "]");
	}

	/** Where the page's link with this text leads. */
	private static String href(String html, String text) {
		// The attribute's "&amp;" is turned back into "&" so the result is the URL the WebView
		// would be handed; the link text goes into the regex unescaped.
		return match(html, "<a href=\"([^\"]*)\">" + text + "</a>").replace("&amp;", "&");
	}

	private static JavaScriptInterface bridge(WebKitActivity a) {
		// ShadowWebView keeps each interface added with addJavascriptInterface under its name.
		return (JavaScriptInterface) shadowOf(a.webView).getJavascriptInterface("anSQForWebJS");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static void swipe(WebKitActivity a, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// A down then a move on the same x, here 200 px up (300 to 100); the direction of the move
		// decides whether the title bar hides or shows, and no ACTION_UP is sent.
		a.webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		a.webView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
	}

	private static void download(WebKitActivity a, JSONArray args) throws Exception {
		// The page's four arguments are passed in order; the third names the file and the fourth
		// is its size in bytes.
		bridge(a).downLoadTxtBook(args.getString(0), args.getString(1), args.getString(2), args.getLong(3));
		idle();
	}

	private static boolean downloaded(JSONArray args) throws Exception {
		// Done means the file named after the third argument has the length given by the fourth,
		// and the TXT record found by the second and first arguments has status 4.
		File file = new File(AppConstants.txtFilePath, args.getString(2) + ".txt");
		return waitFor(() -> file.length() == args.getLong(3)
				&& TxtDownloadDao.getInstance().getTxtDownload(args.getString(1), args.getString(0)).getDownloadStatus() == 4);
	}

	@Test
	public void web1_pageLoadsWithCommonParamsJsAndStorageThenShowsProgressTitleAndErrors() throws Exception {
		WebKitActivity a = openReader();
		ShadowWebView web = shadowOf(a.webView);
		// The activity appends the user's id, session and the app version 140623 to the URL it was
		// given.
		assertEquals(UrlBuilder.buildSourceUrl("101", "s1", app) + "&uid=10001&session=s10001&ver=140623",
				web.getLastLoadedUrl());
		assertTrue(a.webView.getSettings().getJavaScriptEnabled());
		assertTrue(a.webView.getSettings().getDomStorageEnabled());
		assertNotNull(bridge(a));

		String title = match(page(a), "<title>(.*)</title>");
		assertEquals("青云剑录 第1章 山门初见", title);
		// Progress below 100 shows the bar at that value; 100 hides it.
		web.getWebChromeClient().onProgressChanged(a.webView, 40);
		assertEquals(View.VISIBLE, a.progressBar.getVisibility());
		assertEquals(40, a.progressBar.getProgress());
		web.getWebChromeClient().onReceivedTitle(a.webView, title);
		web.getWebChromeClient().onProgressChanged(a.webView, 100);
		assertEquals(View.GONE, a.progressBar.getVisibility());
		assertEquals(title, a.titleText.getText().toString());

		// -2 is WebViewClient.ERROR_HOST_LOOKUP; any received error swaps the WebView for the
		// error view.
		web.getWebViewClient().onReceivedError(a.webView, -2, "net::ERR_NAME_NOT_RESOLVED", web.getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.errorView.getVisibility());
		assertEquals(View.GONE, a.webView.getVisibility());
	}

	@Test
	public void web1_invalidOrExpiredUserGoesToLoginAndThePageCloses() throws Exception {
		// an unknown session: start-up gives the device a new user, neither checked nor bound
		startAs("10001", "s-unknown");
		// Both rounds, an unknown session and then a blanked one, must start login for result with
		// request code 201 and finish the page before a WebView is made.
		for (int i = 0; i < 2; i++) {
			WebKitActivity a = open(UrlBuilder.buildSourceUrl("101", "s1", app));
			ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
			assertEquals(201, login.requestCode);
			assertTrue(a.isFinishing());
			assertNull(a.webView);
			// a checked user whose session is gone has expired
			UserManager.getUserInfo(app).setUserState(UserInfo.USERSTATE_PASSED);
			expire();
		}
	}

	@Test
	public void web2_toolbarGoesBackRefreshesStopsOpensDownloadsAndTheTitleBarSlides() throws Exception {
		// The download hint is set so the bubble shows until the download list has been opened.
		FeatureUtils.setDownloadHint(app, true);
		WebKitActivity a = openReader();
		ShadowWebView web = shadowOf(a.webView);
		assertEquals(View.VISIBLE, visibility(a, R.id.bubble_hint));

		// the reader followed the page's link to the next chapter: back returns through the history
		web.pushEntryToHistory(web.getLastLoadedUrl());
		// Two history entries give back something to return to, so back calls goBack once and
		// keeps the page open.
		web.pushEntryToHistory(href(page(a), "下一章"));
		tap(a, R.id.webkit_bootom_pre);
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(a.isFinishing());

		tap(a, R.id.webkit_bootom_refresh);
		assertEquals(1, web.getReloadInvocations());
		// onPageStarted marks the page as loading, so the same button now stops rather than
		// reloads and the reload count stays 1.
		web.getWebViewClient().onPageStarted(a.webView, web.getLastLoadedUrl(), null);
		tap(a, R.id.webkit_bootom_refresh); // stops the loading page instead
		assertEquals(1, web.getReloadInvocations());

		// Opening the download list hides the bubble and clears the stored hint, so it stays off
		// on later pages.
		tap(a, R.id.webkit_bootom_download);
		assertEquals(BookDownloadActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, visibility(a, R.id.bubble_hint));
		assertFalse(FeatureUtils.hasDownloadHint(app));

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) a.titleBar.getLayoutParams();
		int height = a.titleBar.getHeight();
		assertTrue(height > 0);
		// Swiping up slides the title bar out by setting its top margin to minus its height;
		// swiping down brings it back to 0, each checked once the animation flag clears.
		swipe(a, 300, 100);
		assertTrue(waitFor(() -> !a.titleBarShown && !a.animating));
		assertEquals(-height, params.topMargin);
		swipe(a, 100, 300);
		assertTrue(waitFor(() -> a.titleBarShown && !a.animating));
		assertEquals(0, params.topMargin);

		// at the start of the history back closes the page
		tap(a, R.id.webkit_bootom_pre);
		assertTrue(a.isFinishing());
	}

	@Test
	public void web3_sourcePageOpensOnlyAfterTheConfirmPrompt() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String url = UrlBuilder.buildSourceUrl("102", "s2", app);
		// openSourcePage only shows a confirm dialog; the negative button starts nothing, the
		// positive one opens the URL in this activity.
		WebKitActivity.openSourcePage(host, url);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		WebKitActivity.openSourcePage(host, url);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent intent = nextStartedActivity();
		assertEquals(WebKitActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("TargetUrl"));
	}

	@Test
	public void web4_agreementLinkOpensThePageWithoutUserCheckOrBottomBar() throws Exception {
		MailRegisterActivity register = Robolectric.buildActivity(MailRegisterActivity.class).setup().get();
		// Before start-up the agreement link uses the app's built-in address.
		tap(register, R.id.proxy_text2);
		assertEquals("http://t.novel.example/i.php?ct=def&ac=bank", nextStartedActivity().getStringExtra("TargetUrl"));

		// after start-up the server's slot 10 names the agreement page on the app's server
		startAs("10001", "s-unknown");
		tap(register, R.id.proxy_text2);
		Intent intent = nextStartedActivity();
		assertEquals("http://" + app.getString(R.string.server_address) + "/web/page?name=agreement",
				intent.getStringExtra("TargetUrl"));
		WebKitActivity a = Robolectric.buildActivity(WebKitActivity.class, intent).setup().get();
		// The agreement page starts no login and does not finish, unlike the source page without a
		// valid user.
		assertNull(shadowOf(app).getNextStartedActivity()); // no login
		assertFalse(a.isFinishing());
		// The bottom toolbar is collapsed to zero height for this page.
		assertEquals(0, a.findViewById(R.id.webkit_bootom).getLayoutParams().height);
		assertEquals("用户协议", match(page(a), "<title>(.*)</title>"));
	}

	@Test
	public void web5_pageDownloadStartsTheTxtAndShowsTheDownloadsToastAndAgainAsksToRedownload() throws Exception {
		WebKitActivity a = openReader();
		JSONArray args = args(page(a), "downLoadTxtBook");
		download(a, args);
		assertEquals(View.VISIBLE, visibility(a, R.id.view_webkit_toast_jump));
		assertEquals(View.VISIBLE, visibility(a, R.id.bubble_hint));
		assertTrue(downloaded(args));
		// The jump toast hides after three seconds of looper time, which idleFor advances.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, visibility(a, R.id.view_webkit_toast_jump));
		tap(a, R.id.webkit_bootom_download); // the download list has been seen

		// Asking again for the same finished book shows the redownload prompt instead; cancel
		// hides it and the file is still fetched only once.
		download(a, args);
		assertEquals(View.VISIBLE, visibility(a, R.id.view_webkit_toast_redown));
		tap(a, R.id.view_webkit_toast_redown_cancle);
		assertEquals(View.GONE, visibility(a, R.id.view_webkit_toast_redown));
		assertEquals(1, StubServer.calls().stream().filter(c -> c.path.equals("/files/txt/101.txt")).count());

		download(a, args);
		// Confirming the redownload shows the jump toast and bubble again and fetches the file a
		// second time.
		tap(a, R.id.view_webkit_toast_redown_ok);
		assertEquals(View.GONE, visibility(a, R.id.view_webkit_toast_redown));
		assertEquals(View.VISIBLE, visibility(a, R.id.view_webkit_toast_jump));
		assertEquals(View.VISIBLE, visibility(a, R.id.bubble_hint));
		assertTrue(waitFor(() -> StubServer.calls().stream().filter(c -> c.path.equals("/files/txt/101.txt")).count() == 2));
		assertTrue(downloaded(args));
	}

	@Test
	public void web5_withoutSdCardItToastsAndOnAMobileNetworkItAsksFirst() throws Exception {
		WebKitActivity a = openReader();
		JSONArray args = args(page(a), "downLoadTxtBook");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		download(a, args);
		// With no SD card the download only toasts and creates no TXT record.
		assertEquals("SD卡不可用,请检查...", ShadowToast.getTextOfLatestToast());
		assertNull(TxtDownloadDao.getInstance().getTxtDownload("101", args.getString(0)));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE", "3gnet");
		// On a mobile network a confirm dialog comes first and no record exists until it is
		// accepted.
		download(a, args);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(TxtDownloadDao.getInstance().getTxtDownload("101", args.getString(0)));
		dialog.findViewById(R.id.dialog_confirm_tv).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(downloaded(args));
	}

	@Test
	public void web6_readBookOpensTheReaderAtThePagesChapterAndGetBookMarkAnswersTheStoredMark() throws Exception {
		// The reader page's next-chapter link opens the second chapter, whose readBook call
		// carries chapter 10102.
		WebKitActivity a = open(href(page(openReader()), "下一章"));
		String html = page(a);
		JSONArray read = args(html, "readBook");
		bridge(a).readBook(read.getString(0), read.getString(1), read.getString(2), read.getString(3), read.getString(4),
				read.getString(5));
		Intent reader = nextStartedActivity();
		assertEquals(BookContentActivity.class.getName(), reader.getComponent().getClassName());
		BookParams params = (BookParams) reader.getSerializableExtra("params");
		// Web books open in the reader as book type 8, carrying the page's book, chapter and
		// source with the user's id.
		assertEquals(8, params.getBookType());
		assertEquals("101/10102/s1/青云剑录/10001", params.getBookId() + "/" + params.getChapterId() + "/"
				+ params.getSourceId() + "/" + params.getBookName() + "/" + params.getUserId());

		JSONArray get = args(html, "getBookMark");
		// No stored bookmark gives an empty string, not a JSON object.
		assertEquals("", bridge(a).getBookMark(get.getString(0), get.getString(1)));
		// the reader keeps a type-8 bookmark of the web book
		BookMarkInfo mark = new BookMarkInfo();
		mark.setUserId("10001");
		mark.setBookId("101");
		mark.setSourceId("s1");
		mark.setBookType(8);
		mark.setChapterId("10102");
		mark.setChapterName("第2章 旧剑有灵");
		mark.setBookReadByte(120);
		mark.setPercent(50);
		BookMarkDao.getInstance().saveBookMark(mark);
		JSONObject answer = new JSONObject(bridge(a).getBookMark(get.getString(0), get.getString(1)));
		// The answer maps bookReadByte to start, gives end as 0, and names the source as src.
		assertEquals("101/10102/120/0/第2章 旧剑有灵/s1", answer.getString("bookId") + "/" + answer.getString("chapterId")
				+ "/" + answer.getLong("start") + "/" + answer.getString("end") + "/" + answer.getString("chapterName") + "/"
				+ answer.getString("src"));
		assertEquals(50, answer.getDouble("percent"), 0);

		expire();
		// Once the session is blanked the stored bookmark is no longer returned.
		assertEquals("", bridge(a).getBookMark(get.getString(0), get.getString(1)));
	}

	@Test
	public void web7_saveScanHistoryRecordsTheWebBookShownInTheBrowsingHistory() throws Exception {
		WebKitActivity a = openReader();
		JSONArray args = args(page(a), "saveScanHistory");
		bridge(a).saveScanHistory(args.getString(0), args.getString(1), args.getString(2), args.getString(3),
				args.getString(4));

		BrowsingHistoryActivity history = Robolectric.buildActivity(BrowsingHistoryActivity.class).setup().get();
		ListView list = history.findViewById(R.id.browsinghistory_history_lv);
		assertEquals(1, list.getAdapter().getCount());
		BookInfo book = (BookInfo) list.getAdapter().getItem(0);
		// The saved history row is book 101 with source type 2, history state 1, pay state 1 and
		// price 0.0.
		assertEquals("101 青云剑录 2 1 1 0.0", book.getBookId() + " " + book.getBookName() + " " + book.getSourceType() + " "
				+ book.getBookHistoryState() + " " + book.getBookPayState() + " " + book.getBookPrice());
		// tapping it reopens the page it was viewed on (LOCAL-6)
		shadowOf(list).performItemClick(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(UrlBuilder.buildSourceUrl("101", "s1", app), nextStartedActivity().getStringExtra("TargetUrl"));
	}

	@Test
	public void web8_onJSActionShowsThePagesSourceUrl() throws Exception {
		WebKitActivity a = openReader();
		JSONArray args = args(page(a), "onJSAction");
		// onJSAction answers with a fixed string and toasts the sourceUrl taken from its second,
		// JSON argument; the activity's own sourceUrl field is left null.
		assertEquals("lileinihao", bridge(a).onJSAction(args.getInt(0), args.getString(1)));
		idle();
		assertEquals("来源：" + new JSONObject(args.getString(1)).getString("sourceUrl"), ShadowToast.getTextOfLatestToast());
		assertNull(a.sourceUrl);
	}

	@Test
	public void web9_saveBookMarkSchemeSavesAType10BookmarkAndTheCloseSchemeClosesThePage() throws Exception {
		WebKitActivity a = openReader();
		String html = page(a);
		WebViewClient client = shadowOf(a.webView).getWebViewClient();
		String mark = href(html, "加入书架");
		// The add-to-shelf link uses a scheme the client handles itself (returns true), saving a
		// type-10 bookmark whose last field, 33, becomes the percent.
		assertTrue(client.shouldOverrideUrlLoading(a.webView, mark));
		BookMarkInfo saved = BookMarkDao.getInstance().getBookMark("s1", "101", "10001", 10);
		assertEquals("青云剑录 第1章 山门初见 10101 33.0", saved.getBookName() + " " + saved.getChapterName() + " "
				+ saved.getChapterId() + " " + saved.getPercent());
		// The stored file path is the source URL with the chapter id inserted before "&type".
		assertEquals(UrlBuilder.buildSourceUrl("101", "s1", app).replace("&type", "&chapterid=10101&type"),
				saved.getFilePath());
		// a page that sends seven fields, without the percent, saves its bookmark as well
		assertTrue(client.shouldOverrideUrlLoading(a.webView, mark.substring(0, mark.lastIndexOf(':'))));
		assertEquals(0, BookMarkDao.getInstance().getBookMark("s1", "101", "10001", 10).getPercent(), 0);
		// an account that is no longer valid saves none
		expire();
		assertTrue(client.shouldOverrideUrlLoading(a.webView, mark));
		// With an expired account the scheme is still consumed, but the stored percent stays 0, so
		// nothing new was saved.
		assertEquals(0, BookMarkDao.getInstance().getBookMark("s1", "101", "10001", 10).getPercent(), 0);

		// An ordinary chapter link returns false, leaving the WebView to load it, while the close
		// scheme returns true and finishes the page.
		assertFalse(client.shouldOverrideUrlLoading(a.webView, href(html, "下一章")));
		assertFalse(a.isFinishing());
		assertTrue(client.shouldOverrideUrlLoading(a.webView, href(html, "关闭")));
		assertTrue(a.isFinishing());
	}
}
