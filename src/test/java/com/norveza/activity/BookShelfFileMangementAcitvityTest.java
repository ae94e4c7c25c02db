/*
 * Tests the local import screen: folder browsing, the no-SD-card state, the four storage scans,
 * importing selected files, opening a file in the reader and the Wi-Fi help page. Before each test
 * a fixed tree is made under external storage, and each test opens the screen through
 * OpenLocalBooksTask as the shelf does, then reads the list's visible rows by name. Folders are
 * listed first with a trailing slash, and files other than txt, umd and epub are not shown.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.AppTestBase;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;
import com.norveza.reader.bean.BookParams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class BookShelfFileMangementAcitvityTest extends AppTestBase {

	private File root;
	/**
	 * Controller of the screen opened last, kept so a test can destroy it; each open call replaces
	 * it.
	 */
	private ActivityController<BookShelfFileMangementAcitvity> controller;

	/** top.txt, books/{a.txt, b.umd, c.epub, notes.doc, deep/d.txt}, empty/ */
	@Before
	public void makeStorage() throws Exception {
		// The five readable books give the smart scan its count of 5: top.txt, a.txt, d.txt, b.umd
		// and c.epub; notes.doc is never counted or listed.
		root = Environment.getExternalStorageDirectory();
		new File(root, "books/deep").mkdirs();
		new File(root, "empty").mkdirs();
		for (String name : new String[] { "top.txt", "books/a.txt", "books/b.umd", "books/c.epub", "books/notes.doc",
				"books/deep/d.txt" }) {
			new File(root, name).createNewFile();
		}
	}

	/** The local import screen, opened as the shelf's add dialog opens it. */
	private BookShelfFileMangementAcitvity open() throws Exception {
		// A shelf built with no intent is enough to run the task, which starts the import screen;
		// that started intent is then used to build the screen.
		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		new OpenLocalBooksTask(shelf).run();
		Intent intent = nextStartedActivity();
		controller = Robolectric.buildActivity(BookShelfFileMangementAcitvity.class, intent).setup();
		return controller.get();
	}

	private static ListView list(BookShelfFileMangementAcitvity screen) {
		// Pending main-looper work runs first so the list reflects the latest folder or scan
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) screen.findViewById(R.id.scan_listview);
	}

	/** The names the list shows, folders with a trailing "/". */
	private static List<String> rows(BookShelfFileMangementAcitvity screen) {
		ListView list = list(screen);
		List<String> names = new ArrayList<String>();
		// Only laid-out children are read, so rows the list has not created are left out.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_file_name)).getText().toString());
		}
		return names;
	}

	private static View row(BookShelfFileMangementAcitvity screen, String name) {
		List<String> names = rows(screen);
		// A name missing from the list gives index -1 and so no view.
		return list(screen).getChildAt(names.indexOf(name));
	}

	private static String text(BookShelfFileMangementAcitvity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void back(BookShelfFileMangementAcitvity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void local1_browseFoldersUpAndBack() throws Exception {
		BookShelfFileMangementAcitvity screen = open();
		assertEquals(root.getPath(), text(screen, R.id.scan_currentpath));
		assertEquals(List.of("books/", "empty/", "top.txt"), rows(screen));

		row(screen, "books/").performClick();
		assertEquals(new File(root, "books").getPath(), text(screen, R.id.scan_currentpath));
		assertEquals(List.of("deep/", "a.txt", "b.umd", "c.epub"), rows(screen));
		screen.findViewById(R.id.scan_currentpath_right_tv).performClick();
		assertEquals(List.of("books/", "empty/", "top.txt"), rows(screen));

		row(screen, "empty/").performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.hint_nofile).getVisibility());
		assertEquals(List.of(), rows(screen));
		back(screen);
		assertEquals(root.getPath(), text(screen, R.id.scan_currentpath));
		assertEquals(View.GONE, screen.findViewById(R.id.hint_nofile).getVisibility());
		assertEquals(3, rows(screen).size());

		// BACK climbs to the file system's root, and closes there.
		for (int i = 0; i < 30 && !screen.isFinishing(); i++) {
			back(screen);
		}
		assertTrue(screen.isFinishing());
		assertEquals("/", text(screen, R.id.scan_currentpath));
	}

	@Test
	public void local1_noSdCardShowsItsHintAndDisablesTheScan() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		BookShelfFileMangementAcitvity screen = open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.hint_nosdcard).getVisibility());
		assertFalse(screen.findViewById(R.id.title_right).isClickable());
	}

	@Test
	public void local2_eachScanFindsItsBooksUnderTheStorage() throws Exception {
		BookShelfFileMangementAcitvity screen = open();
		Dialog scanDialog = null;
		int[][] scans = { { R.id.view_dialog_smartscan_tv, 5 }, { R.id.view_dialog_txtscan_tv, 3 },
				{ R.id.view_dialog_umdscan_tv, 1 }, { R.id.view_dialog_epubscan_tv, 1 } };
		for (int[] scan : scans) {
			screen.findViewById(R.id.title_right).performClick();
			// The first dialog found is kept and checked as showing on every round, so the title
			// button must reshow that same dialog.
			scanDialog = scanDialog != null ? scanDialog : ShadowDialog.getLatestDialog();
			assertTrue(scanDialog.isShowing());
			scanDialog.findViewById(scan[0]).performClick();
			// The scan runs off the main thread, so the results title is awaited.
			assertTrue(waitFor(() -> "扫描结果".equals(text(screen, R.id.title_text))));
			assertEquals("已扫描到文件: " + scan[1] + "个", text(screen, R.id.scan_currentpath));
			List<String> found = rows(screen);
			assertEquals(scan[1], found.size());
			if (scan[0] == R.id.view_dialog_txtscan_tv) {
				assertEquals(List.of("a.txt", "d.txt", "top.txt"), found);
			} else if (scan[0] != R.id.view_dialog_smartscan_tv) {
				assertEquals(scan[0] == R.id.view_dialog_umdscan_tv ? "b.umd" : "c.epub", found.get(0));
			}
			back(screen);
			assertEquals("本地导入", text(screen, R.id.title_text));
			assertEquals(root.getPath(), text(screen, R.id.scan_currentpath));
		}
	}

	@Test
	public void local2_theScreenClosedDuringAScanTakesNoResult() throws Exception {
		BookShelfFileMangementAcitvity screen = open();
		screen.findViewById(R.id.title_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_txtscan_tv).performClick();
		for (Thread scan : Thread.getAllStackTraces().keySet()) {
			if (scan.getClass().getName().startsWith(BookShelfFileMangementAcitvity.class.getName() + "$")) {
				scan.join(5000);
			}
		}
		controller.destroy();
		// the scan's result reaches the main thread after the screen is gone
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isDestroyed());
	}

	@Test
	public void local3_importSelectedFilesAndCancelASelection() throws Exception {
		BookShelfFileMangementAcitvity screen = open();
		row(screen, "books/").performClick();
		row(screen, "a.txt").findViewById(R.id.item_file_check).performClick();
		row(screen, "c.epub").findViewById(R.id.item_file_check).performClick();
		View bottom = screen.findViewById(R.id.layout_scan_bottom);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		assertEquals("导入所选(2)", text(screen, R.id.sure_button));
		screen.findViewById(R.id.sure_button).performClick();
		assertEquals(View.GONE, bottom.getVisibility());
		List<String> imported = new ArrayList<String>();
		for (BookMarkInfo mark : BookMarkDao.getInstance().getAllBookMarks()) {
			imported.add(mark.getFilePath() + " " + mark.getBookType() + " " + mark.getBookName());
		}
		// Sorted so the check does not depend on the order the DAO returns.
		imported.sort(null);
		assertEquals(List.of(new File(root, "books/a.txt") + " 4 a", new File(root, "books/c.epub") + " 4 c"), imported);

		row(screen, "b.umd").findViewById(R.id.item_file_check).performClick();
		assertEquals("导入所选(1)", text(screen, R.id.sure_button));
		screen.findViewById(R.id.cancle_button).performClick();
		assertEquals(View.GONE, bottom.getVisibility());
		assertFalse(((android.widget.CheckBox) row(screen, "b.umd").findViewById(R.id.item_file_check)).isChecked());
		assertEquals(2, BookMarkDao.getInstance().getAllBookMarks().size());

		// Files already on the shelf are marked when the screen is opened again.
		screen = open();
		row(screen, "books/").performClick();
		for (String name : new String[] { "a.txt", "c.epub", "b.umd" }) {
			boolean onShelf = !"b.umd".equals(name);
			View row = row(screen, name);
			assertEquals(name, onShelf ? View.VISIBLE : View.GONE, row.findViewById(R.id.item_file_imported).getVisibility());
			assertEquals(name, onShelf ? View.GONE : View.VISIBLE, row.findViewById(R.id.item_file_check).getVisibility());
		}
	}

	@Test
	public void local4_tapAFileOpensItInTheReader() throws Exception {
		BookShelfFileMangementAcitvity screen = open();
		row(screen, "top.txt").performClick();
		Intent intent = nextStartedActivity();
		assertEquals(BookContentActivity.class.getName(), intent.getComponent().getClassName());
		BookParams params = (BookParams) intent.getSerializableExtra("params");
		assertEquals(new File(root, "top.txt").getPath(), params.getFilePath());
		assertEquals(4, params.getBookType());
		assertEquals("top", params.getBookName());
		BookContentActivity reader = Robolectric.buildActivity(BookContentActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(reader.isFinishing());
	}

	@Test
	public void local5_wifiIconOpensTheHelpPageFromTheAssets() throws Exception {
		UserInfo user = new UserInfo();
		user.setUserId("10001");
		user.setSession("s1");
		user.setUserState(UserInfo.USERSTATE_PASSED);
		UserManager.saveUserInfo(app, user);
		BookShelfFileMangementAcitvity screen = open();
		screen.findViewById(R.id.title_right_wifi_iv).performClick();
		Intent intent = nextStartedActivity();
		assertEquals(WebKitActivity.class.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra("TargetUrl");
		assertEquals("file:///android_asset/h5/shuqilaiwifi.html", url);
		WebKitActivity web = Robolectric.buildActivity(WebKitActivity.class, intent).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.webkit_webview);
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(url));
		String page = new String(app.getAssets().open("h5/shuqilaiwifi.html").readAllBytes(), "UTF-8");
		assertTrue(page.contains("WIFI传书"));
	}
}
