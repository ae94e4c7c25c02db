/*
 * Drives the book shelf screen through Robolectric, covering its grid, taps, deletion, menus,
 * back-key exit, bookmark sync, update prompt, file hand-over and the update download service.
 * Each test saves a user and bookmarks through UserManager and BookMarkDao, opens the shelf the
 * way BookShelfActivity.launch does, then acts on views and reads started intents, dialogs, toasts
 * and popups through Robolectric shadows. Tests that talk to the server start StubServer first and
 * count its recorded calls. Shared state lives in the session JSON, which is reset after every
 * test, and in the shelfScreen controller, which each openShelf call replaces.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norveza.AppTestBase;
import com.norveza.cont2.R;
import com.norveza.controller.Loading;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;
import com.norveza.model.manager.UserSessionHolder;
import com.norveza.reader.bean.BookParams;
import com.norveza.service.UpdateService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipFile;

import stubserver.ShelfArea;
import stubserver.StubServer;

/**
 * Grid positions in these tests follow one layout: three cells come before the books, the first of
 * them not visible, then the books newest first from position 3, then the add tile last. So two
 * books give a count of 6, with the add tile at 5.
 */
public class BookShelfActivityTest extends AppTestBase {

	/**
	 * Resets the session data after each test so a URL map set by one test, as in the web-book tap
	 * test, cannot change the pages another test opens.
	 */
	@After
	public void clearSession() {
		UserSessionHolder.setSessionData(new JSONObject());
	}

	/** The stand-in's user 10001, saved as the app saves a logged-in user. */
	private void login() {
		// The user is marked logged in and passed so the shelf treats taps and syncs as a
		// signed-in user's; the session value is what the sync test later expects the server to
		// receive.
		UserInfo user = new UserInfo();
		user.setUserId("10001");
		user.setSession("s10001");
		user.setLoginState(UserInfo.LOGINSTATE_LOGINED);
		user.setUserState(UserInfo.USERSTATE_PASSED);
		UserManager.saveUserInfo(app, user);
	}

	private void addBook(int type, String bookId, String name, String path) {
		BookMarkInfo book = new BookMarkInfo();
		// The owner is whichever user UserManager holds at the time of the call, so calling this
		// after login ties the bookmark to user 10001.
		book.setUserId(UserManager.getUserInfo(app).getUserId());
		book.setBookType(type);
		book.setBookId(bookId);
		book.setBookName(name);
		book.setFilePath(path);
		BookMarkDao.getInstance().saveBookMark(book, true);
	}

	private File textFile(String name) throws Exception {
		// Writes a short UTF-8 chapter into the app's files directory so the reader has real text
		// to open; a file of the same name is overwritten.
		File file = new File(app.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write("第一章 开始\n很久以前。\n".getBytes("UTF-8"));
		out.close();
		return file;
	}

	/**
	 * Controller of the shelf opened last, kept so tests can pause, resume or destroy it.
	 */
	private ActivityController<BookShelfActivity> shelfScreen;

	/** The shelf as BookShelfActivity.launch starts it. */
	private BookShelfActivity openShelf() throws Exception {
		// A bare host activity lets launch build its intent exactly as the app does, and the shelf
		// is then built from that captured intent rather than from a hand-made one.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BookShelfActivity.launch(host);
		shelfScreen = Robolectric.buildActivity(BookShelfActivity.class, shadowOf(host).getNextStartedActivity());
		// Window focus is given as well, as a shown screen would have it, before the activity is
		// returned.
		return shelfScreen.setup().windowFocusChanged(true).get();
	}

	private static GridView grid(BookShelfActivity shelf) {
		return (GridView) shelf.findViewById(R.id.bookshelf_main_gridview);
	}

	private static String cellText(BookShelfActivity shelf, int position) {
		GridView grid = grid(shelf);
		// A fresh cell is built through the adapter with no recycled view, so the text reflects
		// the adapter's data now rather than what the grid last laid out; cells that are not
		// visible, such as position 0, yield null.
		View cell = grid.getAdapter().getView(position, null, grid);
		return cell.getVisibility() == View.VISIBLE ? ((TextView) cell.findViewById(R.id.item_bookshelf_name)).getText().toString() : null;
	}

	private static void tap(BookShelfActivity shelf, int position) {
		GridView grid = grid(shelf);
		// The item id passed equals the position, matching how these tests index cells.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static String started(Intent intent) {
		// Null-safe, so a check that nothing was started can compare against null.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static View dialogView(int id) {
		// Reads from whichever dialog was shown last, so callers must act on a dialog before
		// another one opens.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private static void idle() {
		// Runs the tasks already posted to the main looper, letting clicks whose work is posted
		// take effect before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private long syncs() {
		// Counts every bookmark sync request StubServer has recorded so far, letting a test wait
		// until the count reaches an expected number.
		return StubServer.calls().stream().filter(c -> c.path.equals("/api/bookmarks/sync")).count();
	}

	/**
	 * With two books the grid holds 6 cells: 3 before the books, the newer book at 3, the older at
	 * 4 and the add tile at 5. A book saved after opening appears only once the screen resumes,
	 * entering at position 3 and raising the count to 7.
	 */
	@Test
	public void shelf1_gridShowsLeadingCellsBooksAndAddTileReloadedOnResume() throws Exception {
		login();
		addBook(4, null, "山居小记", textFile("a.txt").getPath());
		addBook(1, "102", "北境刀客", null);
		BookShelfActivity shelf = openShelf();
		assertEquals(6, grid(shelf).getAdapter().getCount());
		assertNull(cellText(shelf, 0));
		assertEquals("北境刀客", cellText(shelf, 3));
		assertEquals("山居小记", cellText(shelf, 4));
		assertEquals("添加书籍", cellText(shelf, 5));
		assertEquals("我的书架", ((TextView) shelf.findViewById(R.id.title_text)).getText().toString());
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.title_left_red_point).getVisibility());
		// The help popup is shown when the shelf first opens; its first text line is checked by
		// prefix only.
		PopupWindow help = shadowOf(app).getLatestPopupWindow();
		assertTrue(help.isShowing());
		assertTrue(((TextView) ((ViewGroup) help.getContentView()).getChildAt(0)).getText().toString().startsWith("点击右上角添加书籍"));

		addBook(1, "103", "江南旧梦", null);
		// Pausing and resuming reloads the bookmarks, which is how the newly saved book reaches
		// the grid.
		shelfScreen.pause().resume();
		assertEquals("江南旧梦", cellText(shelf, 3));
		assertEquals(7, grid(shelf).getAdapter().getCount());
	}

	@Test
	public void shelf2_tapOpensTheReaderWithTheBookmarkAndWebBooksTheirPages() throws Exception {
		login();
		String path = textFile("b.txt").getPath();
		// Books are saved with types 10, 7 and 4 in that order, so newest first puts the local
		// type-4 book at 3, the type-7 book at 4 and the type-10 book at 5.
		addBook(10, "104", "星河旅人", null);
		addBook(7, "105", "雪夜茶话", "http://books.example/105.html");
		addBook(4, null, "山居小记", path);
		UserSessionHolder.setSessionData(new JSONObject().put("urls", new JSONObject().put("4", "reader.host/web/reader?x=1")));
		BookShelfActivity shelf = openShelf();
		tap(shelf, 3);
		ShadowActivity.IntentForResult started = shadowOf(shelf).getNextStartedActivityForResult();
		// The reader is started for a result with request code 1001, the route by which the shelf
		// later hears about an unreadable book.
		assertEquals(1001, started.requestCode);
		assertEquals(BookContentActivity.class.getName(), started(started.intent));
		BookParams params = (BookParams) started.intent.getSerializableExtra("params");
		assertEquals(path, params.getFilePath());
		assertEquals(4, params.getBookType());
		assertEquals("10001", params.getUserId());
		// Building the reader from the same intent checks that the params it carries are enough
		// for it to open without finishing.
		BookContentActivity reader = Robolectric.buildActivity(BookContentActivity.class, started.intent).setup().get();
		assertFalse(reader.isFinishing());

		tap(shelf, 4);
		// Web books ask for confirmation first; the page opens only after the positive button and
		// an idle pass.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent page = shadowOf(shelf).getNextStartedActivity();
		assertEquals(WebKitActivity.class.getName(), started(page));
		assertEquals("http://books.example/105.html", page.getStringExtra("TargetUrl"));

		tap(shelf, 5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("http://reader.host/web/reader?x=1&bid=104&sourceid=null&chapterid=null&type=1",
				shadowOf(shelf).getNextStartedActivity().getStringExtra("TargetUrl"));
	}

	/**
	 * With no login, the type-1 book at position 4 sends the user to LoginActivity while the local
	 * book at 3 still opens in the reader. After a download state of 0 is reported for book 101, a
	 * tap at position 3 starts nothing.
	 */
	@Test
	public void shelf2_loggedOutUserLogsInFirstExceptForLocalBooksAndWaitingDownloadsIgnoreTaps() throws Exception {
		addBook(1, "101", "青云剑录", null);
		addBook(4, null, "山居小记", textFile("c.txt").getPath());
		BookShelfActivity shelf = openShelf();
		tap(shelf, 4);
		// getNextStartedActivity consumes the intent it returns, so each check sees only the start
		// caused by the tap just before it.
		assertEquals(LoginActivity.class.getName(), started(shadowOf(shelf).getNextStartedActivity()));
		tap(shelf, 3);
		assertEquals(BookContentActivity.class.getName(), started(shadowOf(shelf).getNextStartedActivity()));

		shelf.onDownloadStateChanged("1", "101", 0, 0f);
		tap(shelf, 3);
		assertNull(shadowOf(shelf).getNextStartedActivity());
	}

	/**
	 * Long-pressing position 3, the newer local book, opens the delete dialog titled with the
	 * book's name and with the delete-file box ticked by default. Confirming removes the bookmark,
	 * moves the other book to 3 and the add tile to 4, and deletes the file.
	 */
	@Test
	public void shelf4_longPressDeletesTheBookAndItsFile() throws Exception {
		login();
		File file = textFile("d.txt");
		addBook(1, "101", "青云剑录", null);
		addBook(4, null, "山居小记", file.getPath());
		BookShelfActivity shelf = openShelf();
		GridView grid = grid(shelf);
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 3);
		assertEquals("山居小记", ((TextView) dialogView(R.id.del_dialog_title)).getText().toString());
		assertEquals("确定删除所选的书籍吗？", ((TextView) dialogView(R.id.del_dialog_disInfo)).getText().toString());
		assertTrue(((CheckBox) dialogView(R.id.view_dialog_bottom_bookshelf_sel_checkbox)).isChecked());
		dialogView(R.id.view_dialog_bottom_bookshelf_del_confirm_tv).performClick();
		idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("青云剑录", cellText(shelf, 3));
		assertEquals("添加书籍", cellText(shelf, 4));
		// The file's removal is awaited with waitFor rather than assumed done after the idle pass.
		assertTrue(waitFor(() -> !file.exists()));
		assertEquals(1, BookMarkDao.getInstance().getBookMarks("10001").size());
	}

	/**
	 * On an empty shelf book management only toasts and stays out of edit mode. With two books,
	 * taps in edit mode toggle selection and the delete label's count follows them: 2, then 1,
	 * then 0 with the button disabled. Unticking the delete-file box removes only the bookmark,
	 * keeps the file and returns the title to the shelf's own.
	 */
	@Test
	public void shelf4_editModeSelectsAndKeepsTheFileWhenUntickedEmptyShelfToasts() throws Exception {
		login();
		BookShelfActivity shelf = openShelf();
		shelf.findViewById(R.id.title_left).performClick();
		// menuRow reads from the popup opened by the title's left button, so that button is
		// clicked first.
		menuRow(shelf, R.id.item_bookshelf_bookManagement_tv).performClick();
		idle();
		assertEquals(app.getString(R.string.shelf_no_book_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(shelf.isEditMode);

		File file = textFile("e.txt");
		addBook(4, null, "山居小记", file.getPath());
		addBook(10, "104", "星河旅人", null);
		// Resuming reloads the grid: the type-10 book, saved last, is now at 3 and the local book
		// at 4.
		shelfScreen.pause().resume();
		menuRow(shelf, R.id.item_bookshelf_bookManagement_tv).performClick();
		assertEquals("书籍管理", ((TextView) shelf.findViewById(R.id.title_text)).getText().toString());
		TextView delete = (TextView) shelf.findViewById(R.id.shelf_del_sel_tv);
		tap(shelf, 3);
		tap(shelf, 4);
		assertEquals("删除所选(2)", delete.getText().toString());
		tap(shelf, 3);
		assertEquals("删除所选(1)", delete.getText().toString());
		tap(shelf, 4);
		assertEquals("删除所选(0)", delete.getText().toString());
		assertFalse(delete.isEnabled());
		// Reselects only the local book at 4, so the dialog concerns a book that has a file and
		// shows the delete-file box.
		tap(shelf, 4);
		delete.performClick();
		CheckBox withFile = (CheckBox) dialogView(R.id.view_dialog_bottom_bookshelf_sel_checkbox);
		assertEquals(View.VISIBLE, withFile.getVisibility());
		withFile.performClick();
		dialogView(R.id.view_dialog_bottom_bookshelf_del_confirm_tv).performClick();
		// Once only one bookmark is left the deletion has finished, so the file can be checked.
		assertTrue(waitFor(() -> BookMarkDao.getInstance().getBookMarks("10001").size() == 1));
		assertTrue(file.exists());
		assertEquals("我的书架", ((TextView) shelf.findViewById(R.id.title_text)).getText().toString());

		// a type-10 book is a web page: no file to delete
		GridView grid = grid(shelf);
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 3);
		assertEquals(View.GONE, dialogView(R.id.view_dialog_bottom_bookshelf_sel_checkbox).getVisibility());
	}

	private static View menuRow(BookShelfActivity shelf, int id) {
		// The row is read straight from the shelf's moreMenu popup, reachable because the test
		// shares the activity's package.
		return shelf.moreMenu.getContentView().findViewById(id);
	}

	/**
	 * On an empty shelf position 3 is the add tile, so the first round opens the add dialog by
	 * tapping it; the other rounds open it from the title's right button. Each row must start its
	 * screen and close the dialog.
	 */
	@Test
	public void shelf5_addBookDialogOpensStoreLocalImportAndWifiTransfer() throws Exception {
		login();
		BookShelfActivity shelf = openShelf();
		int[] rows = { R.id.item_bookshelf_hotbookrecommend_tv, R.id.item_bookshelf_localLoad_tv1, R.id.item_bookshelf_wifiTransfer_tv1 };
		Class<?>[] screens = { MainActivityGroup.class, BookShelfFileMangementAcitvity.class, FTPTransferActivity.class };
		for (int i = 0; i < rows.length; i++) {
			if (i == 0) {
				tap(shelf, 3);
			} else {
				shelf.findViewById(R.id.title_right).performClick();
				// Advances the main looper by 400 ms so the dialog from the title button is
				// showing before it is read.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(rows[i]).performClick();
			idle();
			assertEquals(screens[i].getName(), started(shadowOf(shelf).getNextStartedActivity()));
			assertFalse(dialog.isShowing());
		}
	}

	/**
	 * Each menu row starts its screen and closes the menu, and the MENU key reopens it for the
	 * next row; one more MENU press closes it. Then the book bag row hides when its config switch
	 * is off, and a guest's account row leads to login.
	 */
	@Test
	public void shelf6_moreMenuRowsOpenTheirScreens() throws Exception {
		login();
		BookShelfActivity shelf = openShelf();
		shelf.findViewById(R.id.title_left).performClick();
		PopupWindow menu = shelf.moreMenu;
		assertTrue(menu.isShowing());
		// Opening the menu also shows a help popup, which is the latest popup rather than the menu
		// itself.
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing()); // its help overlay
		int[] rows = { R.id.item_bookshelf_account_tv, R.id.item_bookshelf_recentlyViewed_tv, R.id.item_bookshelf_purchaseHistory_tv,
				R.id.item_bookshelf_localLoad_tv, R.id.item_bookshelf_offlineManagement_tv, R.id.item_bookshelf_mybookbag_tv,
				R.id.item_bookshelf_feedback_tv };
		Class<?>[] screens = { AccountActivity.class, BrowsingHistoryActivity.class, PurchaseHistoryActivity.class,
				BookShelfFileMangementAcitvity.class, BookDownloadActivity.class, MyBookBagActivity.class, FeedBackActivity.class };
		for (int i = 0; i < rows.length; i++) {
			menu.getContentView().findViewById(rows[i]).performClick();
			idle();
			assertEquals(screens[i].getName(), started(shadowOf(shelf).getNextStartedActivity()));
			assertFalse(menu.isShowing());
			shelf.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			assertTrue(menu.isShowing());
		}
		shelf.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(menu.isShowing());

		// the book bag row follows its switch; a guest's account row goes to login
		app.getSharedPreferences("config", 0).edit().putBoolean("myBookBag", false).commit();
		UserManager.clearUserInfo(app);
		shelf.findViewById(R.id.title_left).performClick();
		assertEquals(View.GONE, menu.getContentView().findViewById(R.id.item_bookshelf_mybookbag_tv).getVisibility());
		menu.getContentView().findViewById(R.id.item_bookshelf_account_tv).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), started(shadowOf(shelf).getNextStartedActivity()));
	}

	/**
	 * Opening a logged-in shelf sends one sync. BACK first leaves edit mode with no toast, then
	 * shows the exit toast without finishing; only once canExit turns true does a third BACK
	 * finish the shelf, sending a second sync and scheduling an alarm. Destroying the shelf also
	 * finishes the other screen opened earlier.
	 */
	@Test
	public void shelf7_backLeavesEditModeThenToastsThenExitsWithItsExitWork() throws Exception {
		StubServer.start(StubServer.PORT);
		login();
		addBook(1, "102", "北境刀客", null);
		BookShelfActivity shelf = openShelf();
		// A second screen kept open to check that the shelf's destruction finishes it too.
		Activity other = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		assertTrue(waitFor(() -> syncs() == 1));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		shelf.findViewById(R.id.title_left).performClick();
		menuRow(shelf, R.id.item_bookshelf_bookManagement_tv).performClick();
		shelf.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(shelf.isEditMode);
		assertEquals(View.GONE, shelf.findViewById(R.id.bookshelf_bottom_lin).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());

		shelf.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(app.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(shelf.isFinishing());
		// The third BACK is sent only after canExit turns true, so the finishing press is made in
		// the state the exit depends on.
		assertTrue(waitFor(() -> shelf.canExit));
		shelf.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(shelf.isFinishing());
		assertTrue(waitFor(() -> syncs() == 2));
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		shelfScreen.destroy();
		assertTrue(other.isFinishing());
	}

	/**
	 * A guest shelf sends no sync within half a second. A logged-in shelf sends its one local
	 * bookmark, 102, with the session s10001, and the server's book 101 is merged in: the grid
	 * then holds two books (count 6), the server keeps two marks for user 10001, and the local
	 * copy of 101 gains that user id and chapter 10102. The merged book is accepted at position 3
	 * or 4.
	 */
	@Test
	public void shelf8_bookmarksAreMergedWithTheServersAndGuestsSendNothing() throws Exception {
		StubServer.start(StubServer.PORT);
		BookShelfActivity guestShelf = openShelf();
		// A fixed sleep, because the absence of a call cannot be awaited.
		Thread.sleep(500);
		assertEquals(0, syncs());
		guestShelf.finish();

		login();
		addBook(1, "102", "北境刀客", null);
		BookShelfActivity shelf = openShelf();
		assertTrue(waitFor(() -> "青云剑录".equals(cellText(shelf, 3)) || "青云剑录".equals(cellText(shelf, 4))));
		assertEquals(6, grid(shelf).getAdapter().getCount());
		JSONArray sent = new JSONArray(StubServer.last("/api/bookmarks/sync").params.get("marks"));
		assertEquals(1, sent.length());
		assertEquals("102", sent.getJSONObject(0).getString("bookId"));
		assertEquals("s10001", StubServer.last("/api/bookmarks/sync").params.get("session"));
		JSONArray kept = StubServer.area(ShelfArea.class).marks("10001");
		assertEquals(2, kept.length());
		BookMarkInfo merged = BookMarkDao.getInstance().getBookMark("101");
		assertEquals("10001", merged.getUserId());
		assertEquals("10102", merged.getChapterId());
	}

	/** Starts the app as a user does, the stand-in server answering the given version; then the shelf. */
	private BookShelfActivity startWithServerVersion(String version) throws Exception {
		// The version is set before Loading starts so its update check reads it; the started
		// activity is asserted, then the shelf is opened separately.
		StubServer.area(ShelfArea.class).update.put("version", version);
		Robolectric.buildActivity(com.norveza.controller.Loading.class).setup();
		assertNotNull(nextStartedActivity());
		return openShelf();
	}

	/**
	 * Server version "1.5.0" gives no prompt within 2 s, while "140700" gives one after more than
	 * 500 ms and within 1100 ms of looper time. Accepting it starts UpdateService with the package
	 * URL on the configured server address, and the shelf stays open.
	 */
	@Test
	public void shelf9_newerServerVersionPromptsAndUpdateNowStartsTheDownload() throws Exception {
		StubServer.start(StubServer.PORT);
		startWithServerVersion("1.5.0");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		BookShelfActivity shelf = startWithServerVersion("140700");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals("更新提示", shadowOf(prompt).getTitle().toString());
		assertEquals("修复了一些问题", shadowOf(prompt).getMessage().toString());
		assertEquals("取消", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent service;
		// Other services may have been started earlier, so started services are drained until
		// UpdateService's intent is found.
		do {
			service = shadowOf(app).getNextStartedService();
		} while (service != null && !UpdateService.class.getName().equals(started(service)));
		assertEquals("http://" + app.getString(R.string.server_address) + "/files/app.apk", service.getStringExtra("url"));
		assertFalse(shelf.isFinishing());
	}

	/**
	 * A text file given through ACTION_VIEW resolves to Loading; on a first run Loading leads to
	 * the guide, whose enter button opens the shelf, and the shelf then starts the reader with
	 * that file's path. A later start with a missing file opens the shelf without a filePath extra
	 * and shows a toast.
	 */
	@Test
	public void shelf10_fileHandedOverByAnotherAppOpensInTheReader() throws Exception {
		login();
		File book = new File(Environment.getExternalStorageDirectory(), "Book.txt");
		// The file is written in the app's directory and then moved to external storage, where
		// another app would hand it over from.
		textFile("Book.txt").renameTo(book);
		// as a file manager hands a file over: no extras, the app found by the package manager
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "text/plain");
		ActivityInfo target = app.getPackageManager().resolveActivity(view, 0).activityInfo;
		assertEquals(Loading.class.getName(), target.name);
		// Setting the resolved class makes the test start the same activity the package manager
		// picked.
		view.setClassName(target.packageName, target.name);
		// a first run goes through the guide, whose enter button opens the shelf with the file
		Robolectric.buildActivity(Loading.class, view).setup();
		NewbieGuideActivity guide = Robolectric.buildActivity(NewbieGuideActivity.class, nextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(R.id.viewpager)).getChildAt(0);
		// The enter button is on the page at index 3, so the pager is moved there before the
		// click.
		pager.setCurrentItem(3);
		pager.findViewById(R.id.clickto_enter_button).performClick();
		Robolectric.buildActivity(BookShelfActivity.class, nextStartedActivity()).setup();
		Intent reader = nextStartedActivity();
		assertEquals(BookContentActivity.class.getName(), started(reader));
		assertEquals(book.getPath(), ((BookParams) reader.getSerializableExtra("params")).getFilePath());

		// a returning start goes straight to the shelf; a missing file only toasts
		Intent missing = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(book.getParent(), "none.txt")));
		// Only a data Uri is set here, with no type, and it still resolves to Loading.
		assertEquals(Loading.class.getName(), app.getPackageManager().resolveActivity(missing, 0).activityInfo.name);
		Robolectric.buildActivity(Loading.class, missing.setClassName(target.packageName, target.name)).setup();
		Intent shelf = nextStartedActivity();
		assertEquals(BookShelfActivity.class.getName(), started(shelf));
		assertNull(shelf.getStringExtra("filePath"));
		assertEquals("关联打开文件不存在,请检查路径.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The reader's finishWithBook result is handed to the shelf, and the shelf answers with a
	 * delete dialog for the unreadable book; confirming leaves only the other bookmark, now at
	 * position 3.
	 */
	@Test
	public void shelf11_readerReportsAnUnreadableBookAndTheShelfOffersToDeleteIt() throws Exception {
		login();
		addBook(1, "101", "青云剑录", null);
		addBook(4, null, "山居小记", textFile("f.txt").getPath());
		BookShelfActivity shelf = openShelf();
		tap(shelf, 3);
		ShadowActivity.IntentForResult started = shadowOf(shelf).getNextStartedActivityForResult();
		BookContentActivity reader = Robolectric.buildActivity(BookContentActivity.class, started.intent).setup().get();
		reader.finishWithBook((BookParams) started.intent.getSerializableExtra("params"));
		// receiveResult delivers the reader's result code and data as if the reader had returned
		// to the shelf.
		shadowOf(shelf).receiveResult(started.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
		assertEquals("书籍格式有误", ((TextView) dialogView(R.id.del_dialog_title)).getText().toString());
		assertEquals("书籍格式有误无法阅读，是否删除该书籍？", ((TextView) dialogView(R.id.del_dialog_disInfo)).getText().toString());
		dialogView(R.id.view_dialog_bottom_bookshelf_del_confirm_tv).performClick();
		assertTrue(waitFor(() -> BookMarkDao.getInstance().getBookMarks("10001").size() == 1));
		assertEquals("青云剑录", cellText(shelf, 3));
	}

	/**
	 * UpdateService downloads the package from StubServer, shows notification 1234 while working,
	 * starts the installer on the saved file, cancels the notification and stops itself; the
	 * package's version.txt must read 140623.
	 */
	@Test
	public void svc2_updateServiceDownloadsThePackageAndOpensTheInstaller() throws Exception {
		StubServer.start(StubServer.PORT);
		String url = "http://" + app.getString(R.string.server_address) + "/files/app.apk";
		Intent start = new Intent().putExtra("url", url);
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
		// started without idling the main looper, so the notification is read before the download's end can cancel it
		service.onStartCommand(start, 0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(1234));
		Intent installer = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer's data Uri holds a file path, so the downloaded package can be opened as a
		// zip to check its content.
		ZipFile apk = new ZipFile(new File(installer.getData().getPath()));
		assertEquals("140623", new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes(), "UTF-8"));
		apk.close();
		assertNull(shadowOf(notifications).getNotification(1234));
		assertTrue(shadowOf(service).isStoppedBySelf());

		// a sticky restart brings no intent
		UpdateService restarted = Robolectric.buildService(UpdateService.class).create().get();
		// A null intent is the sticky-restart case, and the test expects the service to stop
		// itself on it.
		restarted.onStartCommand(null, 0, 2);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}
}
