/*
 * Drives the book-package download engine, the TXT download manager and the screens that use them
 * (shelf, cover, downloads list, shelf menu) against the StubServer, checking database rows, files
 * on disk, the byte ranges the server recorded and listener events. Package tests share Hold, a
 * listener that parks the download thread at a chosen state so a test can stop it or read the UI
 * mid-download. They also share helpers that read a book's row status through DownloadManager.
 * Each test signs in or starts the server itself. clearDownloads then resets both engine
 * singletons and deletes the bookbag, package cache and TXT folders, so every test starts from new
 * engines and empty storage.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.common.AppConstants;
import com.norveza.common.FeatureUtils;
import com.norveza.common.StorageConfig;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.dao.impl.DatabaseHelperManager;
import com.norveza.database.dao.impl.TxtDownloadDao;
import com.norveza.database.model.BookCataLog;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.TxtDownload;
import com.norveza.download.core.DownloadService;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.download.listener.DownloadListener;
import com.norveza.model.bean.BookCoverData;
import com.norveza.model.manager.DownloadManager;
import com.norveza.model.manager.TxtDownloadManager;
import com.norveza.reader.bean.BookParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.DownloadArea;
import stubserver.StubServer;

/**
 * The downloads: the book package engine (DL-1) from the shelf (SHELF-3) and the cover (BOOK-7), the
 * TXT downloads list (DL-2) and engine (DL-3), and offline management (DL-4), against the stand-in.
 */
public class DownloadsTest extends AccountTestBase {

	/**
	 * Every package and TXT row in these tests is keyed by this user id, so all helpers query with
	 * it.
	 */
	private static final String USER = "10001";

	/** Each package event as "bookId state percent". */
	private final List<String> events = new CopyOnWriteArrayList<String>();

	/**
	 * Resetting the two static instance fields drops the engines this test used, together with the
	 * listeners and tasks it attached to them, before the folders are wiped.
	 */
	@After
	public void clearDownloads() throws Exception {
		ReflectionHelpers.setStaticField(DownloadService.class, "instance", null);
		ReflectionHelpers.setStaticField(TxtDownloadManager.class, "instance", null);
		for (String dir : new String[] { StorageConfig.BOOKBAG_ROOT, AppConstants.rootPath + "download", AppConstants.txtFilePath }) {
			if (new File(dir).exists()) {
				// Reverse ordering puts each child path ahead of its parent, since a child
				// compares greater than its parent, so each directory is already empty when it is
				// deleted; delete's result is ignored.
				Files.walk(new File(dir).toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
			}
		}
	}

	/** Holds the download's thread at the first event of a state that comes with some bytes, until released. */
	private static class Hold implements DownloadListener {
		/**
		 * The download state whose first event carrying bytes gets held.
		 */
		final int state;
		/**
		 * reached opens once the event thread is blocked; released is what that thread waits on.
		 */
		final CountDownLatch reached = new CountDownLatch(1);
		final CountDownLatch released = new CountDownLatch(1);

		Hold(int state) {
			this.state = state;
			DownloadService.getInstance().addListener(this);
		}

		@Override
		public void onDownloadStateChanged(String userId, String bookId, int s, float percent) {
			// Only the first matching event with percent above zero blocks, because reached is
			// already at zero for later ones. The wait is capped at five seconds, so a test that
			// never calls release cannot hold the thread for good.
			if (s == state && percent > 0 && reached.getCount() > 0) {
				reached.countDown();
				try {
					released.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}

		/**
		 * Fails the test if no held event has arrived within five seconds.
		 */
		void await() throws InterruptedException {
			assertTrue(reached.await(5, TimeUnit.SECONDS));
		}

		void release() {
			// The listener is removed before the latch opens, so the thread fires no further
			// events into this Hold once it goes on.
			DownloadService.getInstance().removeListener(this);
			released.countDown();
		}
	}

	/**
	 * -9 is this helper's own value for "no task row", used by the assertions below.
	 */
	private static int status(String bookId) {
		DownloadInfo task = DownloadManager.getInstance().getDownloadInfo(USER, bookId);
		return task == null ? -9 : task.getDownloadStatus();
	}

	/**
	 * Writes the status straight through the DAO, past the engine, to recreate rows left behind by
	 * a killed process; it throws if the book has no row.
	 */
	private static void setStatus(String bookId, int status) {
		DownloadInfo task = DownloadManager.getInstance().getDownloadInfo(USER, bookId);
		task.setDownloadStatus(status);
		DownloadInfoDao.getInstance().update(task);
	}

	private static void start(String bookId) {
		// The callback is empty, so results show up only as row status and listener events.
		DownloadManager.getInstance().startDownload(USER, bookId, null, (code, data) -> { });
	}

	/** Starts the book's package download as the app does, and pauses it (as the shelf does) after its first bytes. */
	private static void pausedDownload(String bookId) throws Exception {
		// Hold(1) blocks the thread at the first state-1 event that has bytes, so stopDownload
		// arrives while the package is partly written. After release the thread sees the stop and
		// the row settles at status 2.
		Hold hold = new Hold(1);
		start(bookId);
		hold.await();
		DownloadService.getInstance().stopDownload(USER, bookId);
		hold.release();
		assertTrue(waitFor(() -> status(bookId) == 2));
	}

	/**
	 * The byte ranges the stub server's download area has been asked for; tests clear it so they
	 * see only the requests that follow.
	 */
	private static List<String> ranges() {
		return StubServer.area(DownloadArea.class).ranges;
	}

	/** The byte ranges of the book's thread rows, as the stand-in records them. */
	private static Set<String> rangesOf(String bookId, boolean unfinishedOnly) {
		Set<String> out = new HashSet<String>();
		for (DownloadInfo part : DownloadInfoDao.getInstance().getAllDownloadThreadInfo(USER, bookId)) {
			// With unfinishedOnly set, only thread rows with downLength 0 (parts that got no
			// bytes) are kept. Entries use the same "bookId start-end" form as the server's
			// recorded ranges, so the two sets compare directly.
			if (!unfinishedOnly || part.getDownLength() == 0) {
				out.add(bookId + " " + part.getPosStart() + "-" + part.getPosEnd());
			}
		}
		return out;
	}

	/** Each chapter of books.json unzipped as BOOKBAG_ROOT/<bookId>/chapters/<chapterId>.txt. */
	private static void assertUnzipped(String bookId) throws Exception {
		// Expected chapter ids and texts come from the server's book JSON, and each file must
		// match its text exactly as UTF-8.
		JSONArray chapters = StubServer.book(bookId).getJSONArray("chapters");
		for (int i = 0; i < chapters.length(); i++) {
			File file = new File(StorageConfig.BOOKBAG_ROOT + "/" + bookId + "/chapters/" + chapters.getJSONObject(i).getString("chapterId") + ".txt");
			assertEquals(chapters.getJSONObject(i).getString("text"), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		}
		// After unzipping, the catalog file must exist and the downloaded zip must be gone.
		assertTrue(new File(StorageConfig.BOOKBAG_ROOT + "/" + bookId + "/chapters/chapterinfo.xml").isFile());
		assertFalse(new File(AppConstants.rootPath + "download/" + bookId + ".zip").exists());
	}

	/** The reader the intent opens shows the book from the package's files, asking the server for no chapter. */
	private static void assertReadsFromFiles(Intent intent, String bookId) throws Exception {
		BookContentActivity reader = Robolectric.buildActivity(BookContentActivity.class, intent).setup().get();
		assertEquals(bookId, reader.readerController.getBookParams().getBookId());
		String first = StubServer.book(bookId).getJSONArray("chapters").getJSONObject(0).getString("text");
		// Polls the controller's private text field until it holds the first chapter's text.
		assertTrue(waitFor(() -> ReflectionHelpers.<String>getField(reader.readerController, "text").contains(first)));
		// No chapter request reached the server, so the text came from the unzipped files.
		assertNull(StubServer.last("/api/book/chapter"));
	}

	private static void idle() {
		// Runs every task queued on the main looper, so UI updates posted by listener callbacks
		// land before cells or buttons are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dl1_packageComesInRangedPartsPausesResumesFromItsBytesThenUnzipsAndDropsTheCatalog() throws Exception {
		signIn(USER);
		BookCataLog chapter = new BookCataLog();
		chapter.setUserId(USER);
		chapter.setBookId("101");
		chapter.setChapterId("10101");
		// A catalog row for book 101 is stored first, so the test can check that finishing the
		// download deletes it.
		DatabaseHelperManager.getHelper(app).getRuntimeExceptionDao(BookCataLog.class).create(chapter);
		// Records every package event as "bookId state percent" for the checks on order and
		// percent below.
		DownloadService.getInstance().addListener((userId, bookId, state, percent) -> events.add(bookId + " " + state + " " + percent));
		pausedDownload("101");

		DownloadInfo task = DownloadManager.getInstance().getDownloadInfo(USER, "101");
		List<DownloadInfo> parts = DownloadInfoDao.getInstance().getAllDownloadThreadInfo(USER, "101");
		// The package is split into three thread rows, and the server got one range request per
		// row. The cache file is sized to the package length held in the main row's posEnd.
		assertEquals(3, parts.size());
		assertEquals(rangesOf("101", false), new HashSet<String>(ranges()));
		assertEquals(new File(AppConstants.rootPath + "download/101.zip").length(), task.getPosEnd());
		// Only one part has bytes, because Hold blocked the thread at the first event that carried
		// any.
		assertEquals(1, parts.stream().filter(p -> p.getDownLength() > 0).count());
		assertTrue(task.getDownloadPercent() > 0 && task.getDownloadPercent() < 100);
		// The pause event reports the same percent that the main row stores.
		assertTrue(events.contains("101 2 " + task.getDownloadPercent()));

		// the resume asks only for the parts that have no bytes yet
		Set<String> missing = rangesOf("101", true);
		// Clearing the recorded ranges leaves only the resume's requests for the next comparison.
		ranges().clear();
		start("101");
		assertTrue(waitFor(() -> status("101") == 5));
		assertEquals(missing, new HashSet<String>(ranges()));
		assertUnzipped("101");
		assertEquals(0, DatabaseHelperManager.getHelper(app).getRuntimeExceptionDao(BookCataLog.class).queryForEq("book_id", "101").size());
		// While unzipping, the engine reports state 3 at 99.99 percent. Only the final state-5
		// event reaches 100.0, and the loop checks that every earlier event stayed below it.
		assertTrue(events.stream().anyMatch(e -> e.startsWith("101 3 99.99")));
		assertEquals("101 5 100.0", events.get(events.size() - 1));
		for (String e : events.subList(0, events.size() - 1)) {
			assertTrue(e, Float.parseFloat(e.split(" ")[2]) < 100);
		}
	}

	@Test
	public void dl1_rowsLeftRunningByAKilledProcessArePausedOnRestartAndGoOn() throws Exception {
		signIn(USER);
		pausedDownload("101");
		// Book 102 is held at its first state-3 event. Stopping it there settles its row at 4,
		// while book 101 stays paused at 2.
		Hold unzipping = new Hold(3);
		start("102");
		unzipping.await();
		DownloadService.getInstance().stopDownload(USER, "102");
		unzipping.release();
		assertTrue(waitFor(() -> status("102") == 4));
		// a killed process leaves its rows downloading and unzipping
		setStatus("101", 1);
		setStatus("102", 3);
		DownloadInfoDao.getInstance().clear();
		assertEquals(2, status("101"));
		assertEquals(4, status("102"));

		Set<String> missing = rangesOf("101", true);
		ranges().clear();
		start("101");
		start("102");
		assertTrue(waitFor(() -> status("101") == 5 && status("102") == 5));
		// The expected set holds only book 101's empty parts. Equality therefore also shows that
		// book 102 asked for no range at all: its package was already whole and only the unzip was
		// repeated.
		assertEquals(missing, new HashSet<String>(ranges()));
		assertUnzipped("101");
		assertUnzipped("102");
	}

	@Test
	public void dl1_aBrokenCacheRebuildsTheRowsAndAnUnknownBookFails() throws Exception {
		signIn(USER);
		pausedDownload("101");
		// Truncating the cache to 10 bytes makes it disagree with the stored thread rows.
		RandomAccessFile cache = new RandomAccessFile(AppConstants.rootPath + "download/101.zip", "rw");
		cache.setLength(10);
		cache.close();
		ranges().clear();
		start("101");
		assertTrue(waitFor(() -> status("101") == 5));
		// The engine asks for all three ranges again and rebuilds its rows, and rangesOf reads
		// those new rows.
		assertEquals(3, ranges().size());
		assertEquals(rangesOf("101", false), new HashSet<String>(ranges()));
		assertUnzipped("101");

		// This test adds no listener before this point, so events.get(0) is the first event for
		// book 999, which the server does not know.
		DownloadService.getInstance().addListener((userId, bookId, state, percent) -> events.add(bookId + " " + state));
		int[] code = new int[1];
		DownloadManager.getInstance().startDownload(USER, "999", null, (c, data) -> code[0] = c);
		// The unknown book reports code -102 to the callback and ends with a state -1 event, after
		// a first state-0 event.
		assertTrue(waitFor(() -> code[0] == -102 && events.contains("999 -1")));
		assertEquals("999 0", events.get(0));
	}

	/**
	 * Kept so tests can pause and resume the shelf, which makes it reload its grid.
	 */
	private ActivityController<BookShelfActivity> shelfScreen;

	private BookShelfActivity openShelf() {
		shelfScreen = Robolectric.buildActivity(BookShelfActivity.class);
		return shelfScreen.setup().get();
	}

	/** The shelf once its start-up sync has merged the server's bookmarks (its update check follows the sync). */
	private BookShelfActivity openSyncedShelf() throws Exception {
		BookShelfActivity shelf = openShelf();
		// The updates request follows the start-up sync, so seeing it means the server's bookmarks
		// have been merged.
		assertTrue(waitFor(() -> StubServer.last("/api/book/updates") != null));
		return shelf;
	}

	private void addBook(String bookId, String name) {
		BookMarkInfo book = new BookMarkInfo();
		book.setUserId(USER);
		book.setBookType(1);
		book.setBookId(bookId);
		book.setBookName(name);
		book.setDownloadFlag(2);
		// deleteFlag is set by reflection since no setter is used. The bookmark has type 1 and
		// download flag 2, and saveBookMark adds it for USER.
		ReflectionHelpers.setField(book, "deleteFlag", 1);
		BookMarkDao.getInstance().saveBookMark(book, true);
	}

	private static View cell(BookShelfActivity shelf, int position) {
		GridView grid = (GridView) shelf.findViewById(R.id.bookshelf_main_gridview);
		// Builds a fresh view from the adapter instead of reading the grid's laid-out children, so
		// it shows the adapter's current data even without a layout pass.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static String cellText(BookShelfActivity shelf, int position, int id) {
		return ((TextView) cell(shelf, position).findViewById(id)).getText().toString();
	}

	private static void tapBook(BookShelfActivity shelf, int position) {
		GridView grid = (GridView) shelf.findViewById(R.id.bookshelf_main_gridview);
		// The position is passed both as the position and as the item id.
		grid.performItemClick(cell(shelf, position), position, position);
	}

	@Test
	public void shelf3_tapResumesAPausedBookAtTheTopPausesARunningOneAndOpensADownloadedOne() throws Exception {
		signIn(USER);
		pausedDownload("101");
		BookShelfActivity shelf = openSyncedShelf();
		addBook("101", "青云剑录");
		addBook("102", "北境刀客");
		// After the reload, the newly added book 102 sits at cell 3 and book 101 at cell 4.
		shelfScreen.pause().resume();
		assertEquals("北境刀客", cellText(shelf, 3, R.id.item_bookshelf_name));

		Hold running = new Hold(1);
		// Tapping book 101 resumes its paused download, and Hold(1) stops the thread at its first
		// bytes so the cell can be read mid-download.
		tapBook(shelf, 4);
		running.await();
		idle();
		// A running book moves to cell 3. Its state text is a label followed by a percent of 10 to
		// 99, matched by [1-9]\d.
		assertEquals("青云剑录", cellText(shelf, 3, R.id.item_bookshelf_name));
		assertTrue(cellText(shelf, 3, R.id.item_bookshelf_state).matches("下载中 [1-9]\\d%"));
		// Tapping the running book pauses it: the cell shows the paused label while the thread is
		// still held, and the row reaches 2 only after release.
		tapBook(shelf, 3);
		idle();
		assertTrue(cellText(shelf, 3, R.id.item_bookshelf_state).matches("已暂停 [1-9]\\d%"));
		running.release();
		assertTrue(waitFor(() -> status("101") == 2));

		tapBook(shelf, 3);
		// The third tap resumes the download to the end, after which the cell's state text is
		// empty.
		assertTrue(waitFor(() -> status("101") == 5 && "".equals(cellText(shelf, 3, R.id.item_bookshelf_state))));
		assertUnzipped("101");
		tapBook(shelf, 3);
		// A tap on a downloaded book opens the reader with startActivityForResult, and it reads
		// from the package files.
		assertReadsFromFiles(shadowOf(shelf).getNextStartedActivityForResult().intent, "101");

		// the merged bookmark stays first and keeps its own download flag
		shelfScreen.pause().resume();
		assertEquals("青云剑录", cellText(shelf, 3, R.id.item_bookshelf_name));
		// The merged bookmark keeps download flag 2 rather than taking one from the server.
		assertEquals(2, BookMarkDao.getInstance().getBookMark(null, "101", USER, 1).getDownloadFlag());
	}

	@Test
	public void shelf3_noSdCardOrNetworkToastsAndAMobileNetworkAsksFirst() throws Exception {
		signIn(USER);
		pausedDownload("101");
		BookShelfActivity shelf = openSyncedShelf(); // the server's bookmark of book 101
		assertEquals("青云剑录", cellText(shelf, 3, R.id.item_bookshelf_name));
		// The checks run in order: with the card removed only the SD card toast appears, then with
		// no network only the network toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tapBook(shelf, 3);
		assertTrue(toasted("SD卡不可用,请检查..."));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setNetwork(0, null, null);
		tapBook(shelf, 3);
		assertTrue(toasted(app.getString(R.string.net_error_text)));

		setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE", "3gnet");
		// On a mobile network the tap shows a confirm dialog instead of downloading.
		tapBook(shelf, 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_cancel_tv).performClick();
		assertFalse(dialog.isShowing());
		tapBook(shelf, 3);
		assertTrue(dialog.isShowing());
		// One package request in total, the one from pausedDownload, so neither the cancelled tap
		// nor the re-shown dialog started a download.
		assertEquals(1, StubServer.calls().stream().filter(c -> c.path.equals("/api/book/package")).count());
		dialog.findViewById(R.id.dialog_confirm_tv).performClick();
		assertTrue(waitFor(() -> status("101") == 5));
	}

	/** The cover of book 101 showing a whole-book download (payMode 3) answer of book/cover. */
	private BookCoverActivity openCover() throws Exception {
		BookCoverActivity cover = Robolectric.buildActivity(BookCoverActivity.class,
				new Intent(app, BookCoverActivity.class).putExtra("bookId", "101")).setup().get();
		// Waits for the loading view to hide before injecting a cover answer. Sending it through
		// onEvent with code -1 sets the button to its whole-book download label.
		assertTrue(waitFor(() -> cover.findViewById(R.id.include_loading).getVisibility() == View.GONE));
		JSONObject json = new JSONObject().put("bookId", "101").put("bookName", "青云剑录").put("payMode", 3).put("payState", "0")
				.put("bookHideState", "N").put("coverHideState", 1).put("chapterId", "10101");
		cover.onEvent(-1, com.norveza.controller.ActivityController.toBean(json, BookCoverData.class));
		assertTrue(waitFor(() -> "下载全本".equals(text(cover, R.id.bookcover_bt_read_free))));
		return cover;
	}

	@Test
	public void book7_downloadAllFollowsEachStateUntilTheBookOpensFromItsFiles() throws Exception {
		signIn(USER);
		BookCoverActivity cover = openCover();
		Hold downloading = new Hold(1);
		tap(cover, R.id.bookcover_bt_read_free);
		// runOneTask runs only the first queued main-looper task, so the waiting label can be read
		// before any progress is posted.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("等待下载...", text(cover, R.id.bookcover_bt_read_free));
		downloading.await();
		idle();
		assertTrue(text(cover, R.id.bookcover_bt_read_free).matches("[1-9]\\d%  下载中\\.\\.\\."));
		// The download is stopped while held. After release the button shows the continue label
		// with the percent it stopped at.
		DownloadService.getInstance().stopDownload(USER, "101");
		downloading.release();
		assertTrue(waitFor(() -> text(cover, R.id.bookcover_bt_read_free).matches("[1-9]\\d%  继续下载")));

		Hold unzipping = new Hold(3);
		// A second tap resumes the download, and Hold(3) parks it while unzipping so the unzip
		// label can be read.
		tap(cover, R.id.bookcover_bt_read_free);
		unzipping.await();
		idle();
		assertEquals("正在解压...", text(cover, R.id.bookcover_bt_read_free));
		unzipping.release();
		assertTrue(waitFor(() -> "阅读".equals(text(cover, R.id.bookcover_bt_read_free))));
		assertUnzipped("101");
		tap(cover, R.id.bookcover_bt_read_free);
		assertReadsFromFiles(nextStartedActivity(), "101");
	}

	@Test
	public void book7_checksSdCardThenNetworkThenLoginThenTheMobileConfirm() throws Exception {
		// The server is started without signing in, so the login step of the checks can be
		// reached.
		StubServer.start(StubServer.PORT);
		BookCoverActivity cover = openCover();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		setNetwork(0, null, null);
		// With both the card and the network missing, only the SD card toast appears, which shows
		// the card is checked first.
		tap(cover, R.id.bookcover_bt_read_free);
		assertTrue(toasted("SD卡不可用,请检查..."));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(cover, R.id.bookcover_bt_read_free);
		assertTrue(toasted(app.getString(R.string.net_error_text)));
		setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE", "3gnet");
		tap(cover, R.id.bookcover_bt_read_free);
		// With a card and a mobile network but no user, the button opens LoginActivity before any
		// confirm.
		assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

		signIn(USER);
		tap(cover, R.id.bookcover_bt_read_free);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Once signed in on mobile, the confirm dialog appears before any package request is made.
		assertNull(StubServer.last("/api/book/package"));
		dialog.findViewById(R.id.dialog_confirm_tv).performClick();
		assertTrue(waitFor(() -> "阅读".equals(text(cover, R.id.bookcover_bt_read_free))));
	}

	/** A TXT download of a stand-in book as the web page's download button makes it (WEB-5). */
	private static TxtDownload txt(String bookId, String name) {
		TxtDownload download = new TxtDownload();
		download.setUserId(USER);
		download.setBookId(bookId);
		download.setBookName(name);
		// The URL path "/files/txt/<bookId>.txt" is also the key txtStatus looks the row up by.
		download.setDownloadUrl("/files/txt/" + bookId + ".txt");
		download.setFileName(name + ".txt");
		download.setFilePath(AppConstants.txtFilePath);
		return download;
	}

	private static int txtStatus(String bookId) {
		// Looks the row up by book id and URL; -9 means no row.
		TxtDownload row = TxtDownloadDao.getInstance().getTxtDownload(bookId, "/files/txt/" + bookId + ".txt");
		return row == null ? -9 : row.getDownloadStatus();
	}

	@Test
	public void dl3_txtBookIsDownloadedIntoTheTxtFolderWithItsRowAndProgressAndDeleteTaskRemovesTheFile() throws Exception {
		StubServer.start(StubServer.PORT);
		List<String> progress = new CopyOnWriteArrayList<String>();
		// Each progress call is recorded as "task err total done".
		TxtDownloadManager.getInstance().addListener((task, err, total, done, cid) -> progress.add(task + " " + err + " " + total + " " + done));
		TxtDownload download = txt("101", "青云剑录");
		TxtDownloadManager.getInstance().startDownload(download);
		// Status 4 marks a finished TXT download; book 999, unknown to the server, ends in 3.
		assertTrue(waitFor(() -> txtStatus("101") == 4));
		File file = new File(AppConstants.txtFilePath, "青云剑录.txt");
		TxtDownload row = TxtDownloadDao.getInstance().getTxtDownload("101", "/files/txt/101.txt");
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("第1章 山门初见\n"));
		assertEquals(file.length(), row.getFileTotalSize());
		assertEquals(file.length(), row.getFileDownloadSize());
		// The last progress event has key "bookId_url", err 0, and total and done both equal to
		// the file length.
		assertEquals("101_/files/txt/101.txt 0 " + file.length() + " " + file.length(), progress.get(progress.size() - 1));
		// deleteTask, given the task key and file name, removes the downloaded file.
		TxtDownloadManager.getInstance().deleteTask(download.getDownKey(), download.getFileName());
		assertFalse(file.exists());

		TxtDownloadManager.getInstance().startDownload(txt("999", "无此书"));
		assertTrue(waitFor(() -> txtStatus("999") == 3));
		// The failed download's last event carries err 1.
		assertTrue(progress.get(progress.size() - 1).startsWith("999_/files/txt/999.txt 1 "));
	}

	private static String row(BookDownloadActivity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.book_download_listView);
		View row = view.getAdapter().getView(position, null, view);
		// The two text views of a freshly built row, joined with "|".
		return ((TextView) row.findViewById(android.R.id.text1)).getText() + "|" + ((TextView) row.findViewById(android.R.id.text2)).getText();
	}

	private static void tapRow(BookDownloadActivity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.book_download_listView);
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	/** A failed download of book 102 (the stand-in not running yet), then a finished one of book 101. */
	private void failedAndDoneDownloads() throws Exception {
		// Book 102 is started before StubServer.start, so its request fails and its row ends at 3.
		// Only then is the server started, and book 101 finishes.
		TxtDownloadManager.getInstance().startDownload(txt("102", "北境刀客"));
		assertTrue(waitFor(() -> txtStatus("102") == 3));
		StubServer.start(StubServer.PORT);
		TxtDownloadManager.getInstance().startDownload(txt("101", "青云剑录"));
		assertTrue(waitFor(() -> txtStatus("101") == 4));
	}

	@Test
	public void dl2_listShowsEachRowRestartsAFailedOneWithLiveProgressOpensADoneOneAndLongPressDeletes() throws Exception {
		failedAndDoneDownloads();
		BookDownloadActivity list = Robolectric.buildActivity(BookDownloadActivity.class).setup().get();
		// The finished book 101 is listed first and the failed book 102 second.
		assertEquals("青云剑录|已完成", row(list, 0));
		assertEquals("北境刀客|下载失败，点击重试", row(list, 1));
		// Tapping the failed row restarts it, and the row's text changes to the finished label
		// while the screen stays open.
		tapRow(list, 1);
		assertTrue(waitFor(() -> "北境刀客|已完成".equals(row(list, 1))));
		assertEquals(4, txtStatus("102"));

		tapRow(list, 0);
		BookParams params = (BookParams) nextStartedActivity().getSerializableExtra("params");
		// The reader gets BookParams whose file path is the TXT file in txtFilePath.
		assertEquals(new File(AppConstants.txtFilePath, "青云剑录.txt"), new File(params.getFilePath()));

		ListView view = (ListView) list.findViewById(R.id.book_download_listView);
		// The long-press handler is called directly, with a null view and position 0.
		list.onItemLongClick(view, null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("青云剑录", ((TextView) dialog.findViewById(R.id.dialog_bookdown_del_title_tv)).getText().toString());
		dialog.findViewById(R.id.dialog_bookdown_del_confirm_tv).performClick();
		assertTrue(toasted("删除成功"));
		assertFalse(dialog.isShowing());
		// Confirming removes the row from the list, the database row (-9) and the file on disk.
		assertEquals(1, view.getAdapter().getCount());
		assertEquals(-9, txtStatus("101"));
		assertFalse(new File(AppConstants.txtFilePath, "青云剑录.txt").exists());
	}

	@Test
	public void dl2_emptyListNoNetworkMobileConfirmAndAMissingFile() throws Exception {
		BookDownloadActivity empty = Robolectric.buildActivity(BookDownloadActivity.class).setup().get();
		// Before any download, the empty hint is shown.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.book_down_empty).getVisibility());
		failedAndDoneDownloads();
		BookDownloadActivity list = Robolectric.buildActivity(BookDownloadActivity.class).setup().get();
		assertEquals(View.GONE, list.findViewById(R.id.book_down_empty).getVisibility());
		setNetwork(0, null, null);
		tapRow(list, 1);
		// Without a network the tap toasts, and on mobile it asks first; the row stays at 3 until
		// the confirm.
		assertTrue(toasted("请检查您的网络"));
		setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE", "3gnet");
		tapRow(list, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(3, txtStatus("102"));
		dialog.findViewById(R.id.dialog_confirm_tv).performClick();
		assertTrue(waitFor(() -> "北境刀客|已完成".equals(row(list, 1))));

		new File(AppConstants.txtFilePath, "青云剑录.txt").delete();
		// With its file deleted from disk, tapping a finished row toasts instead of opening the
		// reader.
		tapRow(list, 0);
		assertTrue(toasted("书籍已删除"));
	}

	@Test
	public void dl4_offlineManagementOpensTheDownloadsListAndClearsItsRedDot() throws Exception {
		BookShelfActivity shelf = openShelf();
		shelf.findViewById(R.id.title_left).performClick();
		TextView offline = (TextView) shelf.moreMenu.getContentView().findViewById(R.id.item_bookshelf_offlineManagement_tv);
		// Until offline management is opened, its menu item carries a right-hand compound drawable
		// (index 2).
		assertNotNull(offline.getCompoundDrawables()[2]);
		offline.performClick();
		assertEquals(BookDownloadActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		// Opening the downloads list clears the flag in FeatureUtils, and reopening the menu shows
		// the item without the drawable.
		assertFalse(FeatureUtils.isOfflineRedDotShown(app));
		shelf.findViewById(R.id.title_left).performClick();
		assertNull(offline.getCompoundDrawables()[2]);
	}
}
