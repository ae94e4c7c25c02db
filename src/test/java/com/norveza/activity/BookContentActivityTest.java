/*
 * Robolectric tests for the book reader activity. The helpers build books on disk (GBK TXT, EPUB
 * and book-bag zips, a UMD binary, an unpacked bag folder) and open them through BookMarkHelper
 * from a plain host activity, or open online books served by StubServer. Each test then drives the
 * reader with taps, drags, key presses and menu clicks. It checks the results through the reader's
 * public getters, ReaderSettings, the DAOs, toasts and dialogs, and reads private controller
 * fields by reflection. The shared controller field always points at the most recently opened
 * reader, so pause and resume calls act on that reader only.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.AppTestBase;
import com.norveza.common.BookMarkHelper;
import com.norveza.common.StorageConfig;
import com.norveza.common.ThemeUtils;
import com.norveza.common.util.ReaderSettings;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.dao.impl.CataLogDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.reader.ReaderEngine;
import com.norveza.reader.bean.BookParams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

public class BookContentActivityTest extends AppTestBase {

	/**
	 * Replaced on every call to read(Intent). After a test opens several readers, only the last
	 * one can be paused, resumed or destroyed through this field.
	 */
	private ActivityController<BookContentActivity> controller;

	@Before
	public void setUpReader() {
		// A known baseline screen timeout of 30000 ms. read10 checks that the reader puts this
		// value back when it pauses.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		// Lets readers open straight onto their text. read1 clears the flag again to see the help
		// overlay.
		ReaderSettings.setHelpShown();
		// Empties the list of recorded calls, so chapterCalls and StubServer.last see only this
		// test's requests.
		StubServer.clear();
	}

	private File write(String name, byte[] data) throws Exception {
		// Overwrites any file of the same name. mkdirs creates the parent for names that contain
		// folders.
		File file = new File(app.getExternalFilesDir(null), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/** A TXT book of n chapters, each a title line and many short lines, in GBK. */
	private File txt(String name, int n) throws Exception {
		// Each chapter is one title line plus 40 body lines, so n=3 gives 123 lines. Titles follow
		// the pattern "第c章 风起c" that read1 matches. GBK bytes make the reader handle a non-UTF-8
		// file.
		StringBuilder text = new StringBuilder();
		for (int c = 1; c <= n; c++) {
			text.append("第").append(c).append("章 风起").append(c).append('\n');
			for (int i = 0; i < 40; i++) {
				text.append("这是第").append(c).append("章第").append(i).append("行。\n");
			}
		}
		return write(name + ".txt", text.toString().getBytes("GBK"));
	}

	/** The reader the app starts for this intent, once its first page is shown. */
	private BookContentActivity read(Intent intent) throws Exception {
		// The first layout finishes after setup returns. The wait holds until at least one page
		// exists and the loading view is hidden, so callers can count and turn pages at once.
		controller = Robolectric.buildActivity(BookContentActivity.class, intent).setup();
		BookContentActivity reader = controller.get();
		waitFor(() -> pages(reader) > 0 && !reader.findViewById(R.id.include_loading).isShown());
		return reader;
	}

	private BookContentActivity read(BookParams params) throws Exception {
		return read(new Intent(app, BookContentActivity.class).putExtra("params", params));
	}

	private BookContentActivity readFile(File file) throws Exception {
		// Opening through BookMarkHelper from a host activity, then starting the intent the host
		// recorded, gives the reader the same extras the app would send.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BookMarkHelper.openFile(host, file.getPath());
		return read(shadowOf(host).getNextStartedActivity());
	}

	private BookContentActivity readOnline(String bookId, String chapterId) throws Exception {
		// Book type 9 is the online type these tests use. The stub server has to be running before
		// the reader asks for its chapter.
		StubServer.start(StubServer.PORT);
		BookParams params = new BookParams();
		params.setBookId(bookId);
		params.setBookType(9);
		params.setChapterId(chapterId);
		BookContentActivity reader = read(params);
		// The first page may belong to another chapter until the requested one has been fetched. A
		// null chapterId skips the wait.
		waitFor(() -> chapterId == null || chapterId.equals(params(reader).getChapterId()));
		return reader;
	}

	private static int pages(BookContentActivity reader) {
		// Reads the controller's private pages list. Renaming that field breaks every test that
		// counts or waits for pages.
		return ((List<?>) ReflectionHelpers.getField(reader.readerController, "pages")).size();
	}

	private static BookParams params(BookContentActivity reader) {
		return reader.readerController.getBookParams();
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart, with no move, so the reader sees a tap, not a
		// drag.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static boolean key(BookContentActivity reader, int code) {
		// Calls onKeyDown directly. The returned boolean tells whether the reader consumed the
		// key, which the volume-key and back-key checks rely on.
		return reader.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private static void click(BookContentActivity reader, int id) {
		// Menu buttons are looked up under menuView, so the menu must be open or opened by the
		// click.
		reader.menuView.findViewById(id).performClick();
	}

	private static ListView list(BookContentActivity reader, int id) {
		return (ListView) reader.findViewById(id);
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void read1_opensATxtFileAtItsBookmarkBehindTheFirstHelp() throws Exception {
		// Private put with the value false turns the first-run help overlay back on for this test
		// only.
		ReflectionHelpers.callStaticMethod(ReaderSettings.class, "put",
				ReflectionHelpers.ClassParameter.from(String.class, "help_shown"),
				ReflectionHelpers.ClassParameter.from(Object.class, false));
		BookContentActivity reader = readFile(txt("read1", 3));
		assertTrue(reader.findViewById(R.id.bookcontent_help_img).isShown());
		// While the help image covers the page, a tap on the page-turn area must leave the index
		// at 0.
		tap(reader.contentView, 300, 460);
		assertEquals(0, reader.getPageIndex());
		reader.findViewById(R.id.bookcontent_help_img).performClick();
		assertFalse(reader.findViewById(R.id.bookcontent_help_img).isShown());
		assertTrue(ReaderSettings.isHelpShown());
		com.norveza.activity.viewport.CataLogLayout catalog = (com.norveza.activity.viewport.CataLogLayout) reader.findViewById(R.id.act_main_left_layout);
		// Chapter splitting runs in the background, so the test waits for the catalog to report
		// all three TXT chapters.
		assertTrue(waitFor(() -> catalog.getChapters() != null && catalog.getChapters().size() == 3));

		// leaving the reader keeps the place; the book reopens there, in its chapter
		reader.readerController.nextPage();
		reader.readerController.nextPage();
		int offset = params(reader).getOffset();
		// Destroying the reader saves the bookmark. Its byte offset must equal the offset shown
		// before leaving.
		controller.pause().stop().destroy();
		BookMarkInfo mark = BookMarkDao.getInstance().findByFilePath(reader.getBookId());
		assertEquals(offset, mark.getBookReadByte());
		assertTrue(mark.getPercent() > 0);
		// The regex accepts chapter 2 or 3 because the chapter holding page 2 depends on how many
		// lines fit on a page.
		assertTrue(mark.getChapterName(), mark.getChapterName().matches("第[23]章 风起[23]"));
		// For a local file the book id is its path, so it can be reopened as a File.
		BookContentActivity again = readFile(new File(reader.getBookId()));
		assertEquals(2, again.getPageIndex());
		assertEquals(mark.getChapterName(), params(again).getChapterName());
	}

	@Test
	public void read1_onlineBookReopensAtItsChapterAndKeepsItWhenAFetchFails() throws Exception {
		readOnline("104", "10403");
		controller.pause();
		// Pausing has saved the online bookmark under book id 104 and type 9, with the chapter
		// being read.
		BookMarkInfo mark = BookMarkDao.getInstance().getBookMark(null, "104", null, 9);
		assertEquals("10403", mark.getChapterId());
		assertEquals(60f, mark.getPercent(), 0.1f);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BookMarkHelper.openBook(host, mark, 1001);
		// Clearing after the first reader means the single call counted below is the reopened
		// reader's own fetch.
		StubServer.clear();
		BookContentActivity reader = read(shadowOf(host).getNextStartedActivity());
		assertTrue(waitFor(() -> "10403".equals(params(reader).getChapterId())));
		assertEquals(1, chapterCalls("10403"));

		StubServer.stop();
		// The jump runs on its own thread so the test thread stays free to wait for the
		// network-error toast. With the server stopped the fetch fails, and the reader must keep
		// the previous chapter id and name.
		new Thread(() -> reader.readerController.jumpTo(0f)).start();
		assertTrue(waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("10403", params(reader).getChapterId());
		assertEquals("第3章 归途", params(reader).getChapterName());
	}

	@Test
	public void read1_nullParamsToastAndFinish() {
		// Only create runs, with no params extra. The reader must toast and finish on its own;
		// destroy then releases it.
		ActivityController<BookContentActivity> c = Robolectric.buildActivity(BookContentActivity.class).create();
		assertEquals("初始化异常", ShadowToast.getTextOfLatestToast());
		assertTrue(c.get().isFinishing());
		c.destroy();
	}

	@Test
	public void read1_anUnreadableFileReturnsTheBookForDeletion() throws Exception {
		// An .epub that is not a zip cannot be parsed. The reader hands the book back to its
		// opener instead of showing it.
		File bad = write("bad.epub", "not a zip".getBytes("UTF-8"));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BookMarkInfo mark = BookMarkHelper.newLocalBookMark(app, bad.getPath());
		BookMarkHelper.openBook(host, mark, 1001);
		Intent intent = shadowOf(host).getNextStartedActivity();
		controller = Robolectric.buildActivity(BookContentActivity.class, intent).setup();
		assertTrue(waitFor(() -> controller.get().isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
		Intent result = shadowOf(controller.get()).getResultIntent();
		assertEquals(bad.getPath(), result.getStringExtra("filepath"));
		// The result carries the path, type 4 and the file name without its extension, for the
		// caller to delete the book.
		assertEquals(4, result.getIntExtra("booktype", -1));
		assertEquals("bad", result.getStringExtra("bookname"));
		controller.pause();
		// No bookmark may be left for a book that failed to open, even after pause.
		assertNull(BookMarkDao.getInstance().findByFilePath(bad.getPath()));
	}

	private static String[] catalogNames(BookContentActivity reader) {
		// Opens the catalog through the menu and reads the chapter names from the local catalog
		// list. Adapter items are BookParams here, so it only suits local books.
		click(reader, R.id.bookcontent_menu_catalog);
		ListView list = list(reader, R.id.loc_catalog_listView);
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((BookParams) list.getAdapter().getItem(i)).getChapterName();
		}
		return names;
	}

	@Test
	public void read1_epubChaptersInSpineOrder() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// The spine lists b before a, so b must come first. b's href is percent-encoded ("b%20b")
		// and must resolve to the entry "b b.xhtml". a's <title> is the book name, so its chapter
		// name has to come from the <h1>. The expected text also shows entities decoded and <br/>
		// turned into a line break.
		String[][] entries = {
				{ "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>" },
				{ "OPS/book.opf", "<opf:package xmlns:opf=\"x\"><opf:manifest><opf:item id=\"a\" href=\"a.xhtml\"/>"
						+ "<opf:item id=\"b\" href=\"b%20b.xhtml\"/></opf:manifest><opf:spine><opf:itemref idref=\"b\"/>"
						+ "<opf:itemref idref=\"a\"/></opf:spine></opf:package>" },
				{ "OPS/a.xhtml", "<html><head><title>书名</title></head><body><h1>第二章 归来</h1><p>他回来了&amp;笑了。</p></body></html>" },
				{ "OPS/b b.xhtml", "<html><head><title>第一章 远行</title></head><body><p>天&#x4EAE;了，<br/>他走了。</p></body></html>" } };
		for (String[] e : entries) {
			zip.putNextEntry(new ZipEntry(e[0]));
			zip.write(e[1].getBytes("UTF-8"));
		}
		zip.close();
		BookContentActivity reader = readFile(write("book.epub", bytes.toByteArray()));
		assertEquals("第一章 远行", params(reader).getChapterName());
		String text = ReflectionHelpers.getField(reader.readerController, "text");
		// Each chapter is its title line, its body lines, then a blank line before the next title.
		assertTrue(text, text.startsWith("第一章 远行\n天亮了，\n他走了。\n\n第二章 归来\n他回来了&笑了。"));
		assertEquals("[第一章 远行, 第二章 归来]", java.util.Arrays.toString(catalogNames(reader)));
	}

	/** A UMD function block (#) followed by its data block ($). */
	private static void umdBlock(ByteArrayOutputStream out, int function, byte[] data) {
		// 18 bytes in total: '#', short function, two single bytes and an int make 9, then '$' and
		// two ints make 9 more. The last int is the data length plus those 9 data-header bytes,
		// and the data follows unchanged.
		ByteBuffer b = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) '#').putShort((short) function).put((byte) 0).put((byte) 9).putInt(7);
		b.put((byte) '$').putInt(7).putInt(9 + data.length);
		out.write(b.array(), 0, 18);
		out.write(data, 0, data.length);
	}

	@Test
	public void read1_umdChapterTitlesAndTexts() throws Exception {
		String[] titles = { "第一回 雪", "第二回 晴" };
		// Paragraph separators U+2029 split the text. The expected text shows each one becoming a
		// line break.
		String content = "大雪封山\u2029无人来\u2029雪停了";
		// A byte offset into the UTF-16LE text: 9 characters come before "雪停了", so second is 18.
		int second = content.indexOf("雪停了") * 2;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, (byte) 0x9b, (byte) 0x9a, (byte) 0xde });
		out.write(new byte[] { '#', 1, 0, 0, 8, 1, 0, 0 });
		Deflater deflater = new Deflater();
		// The chapter text is stored deflated. 1024 bytes is ample for this short input, and
		// copyOf keeps only the n bytes produced.
		deflater.setInput(content.getBytes("UTF-16LE"));
		deflater.finish();
		byte[] packed = new byte[1024];
		int n = deflater.deflate(packed);
		umdBlock(out, 0x0b, java.util.Arrays.copyOf(packed, n));
		// Chapter start offsets as little-endian ints: 0 for the first chapter and 18 for the
		// second.
		umdBlock(out, 0x83, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(second).array());
		ByteArrayOutputStream names = new ByteArrayOutputStream();
		for (String t : titles) {
			// Each title is preceded by one byte holding its UTF-16 byte length, so "第一回 雪" (5
			// characters) writes 10.
			names.write(t.length() * 2);
			names.write(t.getBytes("UTF-16LE"));
		}
		umdBlock(out, 0x84, names.toByteArray());
		BookContentActivity reader = readFile(write("book.umd", out.toByteArray()));
		String text = ReflectionHelpers.getField(reader.readerController, "text");
		assertTrue(text, text.startsWith("第一回 雪\n大雪封山\n无人来\n\n第二回 晴\n雪停了"));
		assertEquals("[第一回 雪, 第二回 晴]", java.util.Arrays.toString(catalogNames(reader)));
	}

	@Test
	public void read1_bookBagFromItsFolderAndItsZip() throws Exception {
		// The same chapterinfo and chapter files are written both into a zip under chapters/ and
		// unpacked under BOOKBAG_ROOT/501/chapters/, so both ways of opening a bag are exercised.
		String[][] files = { { "chapterinfo.xml", "<book id=\"501\" name=\"书包\"><chapter id=\"51\" oid=\"1\" name=\"第1章 甲\" file=\"51.txt\"/>"
				+ "<chapter id=\"52\" oid=\"2\" name=\"第2章 乙\" file=\"52.txt\"/></book>" }, { "51.txt", "甲的正文" }, { "52.txt", "乙的正文" } };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String[] f : files) {
			zip.putNextEntry(new ZipEntry("chapters/" + f[0]));
			zip.write(f[1].getBytes("UTF-8"));
			File file = new File(StorageConfig.BOOKBAG_ROOT + "/501/chapters/" + f[0]);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(f[1].getBytes("UTF-8"));
			out.close();
		}
		zip.close();
		// The .sqb.zip name routes the file to the book-bag reader. It opens at the first chapter
		// listed in chapterinfo.xml.
		BookContentActivity fromZip = readFile(write("书包.sqb.zip", bytes.toByteArray()));
		assertEquals("第1章 甲", params(fromZip).getChapterName());
		assertEquals("[第1章 甲, 第2章 乙]", java.util.Arrays.toString(catalogNames(fromZip)));

		// a downloaded package or a bag from "my book bag": opened at the bookmark's chapter
		BookMarkInfo mark = new BookMarkInfo();
		mark.setBookId("501");
		mark.setBookType(3);
		mark.setChapterId("52");
		mark.setFilePath("52.txt");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BookMarkHelper.openBook(host, mark, -1);
		BookContentActivity bag = read(shadowOf(host).getNextStartedActivity());
		assertEquals("第2章 乙", params(bag).getChapterName());
		String text = ReflectionHelpers.getField(bag.readerController, "text");
		// Chapter 52 is the last in the bag, so the loaded text ends with its title, its body and
		// the closing blank line.
		assertTrue(text, text.endsWith("第2章 乙\n乙的正文\n\n"));
	}

	private static void idle(long ms) {
		// Moves the main looper's clock forward by ms and runs what falls due. The pauses between
		// turns let each page turn finish before the next touch.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	private static long chapterCalls(String chapterId) {
		// Counts fetches of one chapter id. A count of 1 shows that a prefetched chapter is read
		// from the cache, not fetched again.
		return StubServer.calls().stream().filter(c -> c.path.equals("/api/book/chapter") && chapterId.equals(c.params.get("chapterId"))).count();
	}

	@Test
	public void read2_tapsDragsAndVolumeKeysTurnPagesAndChapters() throws Exception {
		BookContentActivity reader = readFile(txt("read2", 3));
		assertTrue(pages(reader) > 2);
		// A tap low on the right turns forward and a tap at the top-left corner turns back.
		tap(reader.contentView, 300, 460);
		assertEquals(1, reader.getPageIndex());
		idle(1000);
		tap(reader.contentView, 10, 10);
		assertEquals(0, reader.getPageIndex());
		idle(1000);
		long now = SystemClock.uptimeMillis();
		reader.contentView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
		// The finger moves 150 px left and only 2 px down, so the reader sees a horizontal drag
		// and turns forward.
		reader.contentView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 250, 201, 0));
		reader.contentView.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 150, 202, 0));
		reader.contentView.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 150, 202, 0));
		assertEquals(1, reader.getPageIndex());
		idle(1000);

		// volume keys only when the setting is on
		assertFalse(key(reader, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(1, reader.getPageIndex());
		ReaderSettings.setVolumeTurnPage(true);
		assertTrue(key(reader, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(2, reader.getPageIndex());
		idle(1000);
		assertTrue(key(reader, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(1, reader.getPageIndex());
		// Jumping to fraction 1 reaches the last page of this local book, so a further turn only
		// shows the last-page toast.
		reader.readerController.jumpTo(1f);
		idle(100);
		reader.readerController.nextPage();
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());

		// an online chapter's edge opens the next chapter, fetched ahead while reading
		BookContentActivity online = readOnline("104", "10401");
		// fetched and kept, not only asked for
		assertTrue(waitFor(() -> ((Map<?, ?>) ReflectionHelpers.getField(online.readerController, "chapterCache")).containsKey("10402")));
		tap(online.contentView, 300, 460);
		assertTrue(waitFor(() -> "10402".equals(params(online).getChapterId()) && pages(online) > 0));
		assertEquals("第2章 星图", params(online).getChapterName());
		assertEquals(1, chapterCalls("10402"));
		idle(1000);
		// From the first page of 10402, a backward tap crosses into the previous chapter.
		tap(online.contentView, 10, 10);
		assertTrue(waitFor(() -> "10401".equals(params(online).getChapterId())));
	}

	@Test
	public void read3_footerShowsBatteryAndClockInTheThemeColour() throws Exception {
		BookContentActivity reader = readFile(txt("read3", 1));
		// Level 85 on scale 100 appears in the footer as "85.0%". The time-tick broadcast
		// refreshes the clock text.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 85)
				.putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle(100);
		// Night mode is switched on before drawing, so every piece of footer text must use the
		// night colour at index 4.
		ReaderSettings.setNightMode(true);
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		reader.bottomView.draw(canvas);
		// The shadow canvas records each text draw call, so the footer's strings and paint colours
		// can be read back.
		org.robolectric.shadows.ShadowLegacyCanvas drawn = org.robolectric.shadow.api.Shadow.extract(canvas);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.append(drawn.getDrawnTextEvent(i).text).append(' ');
			assertEquals(com.norveza.common.ThemeColors.TEXT_COLORS[4], drawn.getDrawnTextEvent(i).paint.getColor());
		}
		String time = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date());
		assertTrue(texts.toString(), texts.toString().contains("85.0%") && texts.toString().contains(time));
	}

	@Test
	public void read4_menuBarsAndBackHidesTheMenuFirst() throws Exception {
		BookContentActivity reader = readOnline("104", "10401");
		// A tap in the middle of the page opens the menu instead of turning a page.
		tap(reader.contentView, 160, 235);
		idle(100);
		assertTrue(reader.menuView.getMenuVisible());
		assertTrue(reader.menuView.findViewById(R.id.bookcontent_menu_top_lin).isShown());
		assertTrue(reader.menuView.findViewById(R.id.menu_bottom).isShown());
		assertTrue(text(reader, R.id.tv_menutop_chaptersrc_url).startsWith("来源:http://"));
		// The cover button stays hidden for this online book of type 9.
		assertFalse(reader.menuView.findViewById(R.id.bookcontent_menu_top_cover_view).isShown());
		// Back is consumed while the menu is open: it hides the menu and leaves the reader
		// running.
		assertTrue(key(reader, KeyEvent.KEYCODE_BACK));
		idle(500);
		assertFalse(reader.menuView.getMenuVisible());
		assertFalse(reader.menuView.isShown());
		assertFalse(reader.isFinishing());

		// Each sub-panel is closed with back and the menu reopened with the menu key before the
		// next button is clicked.
		key(reader, KeyEvent.KEYCODE_MENU);
		idle(500);
		click(reader, R.id.bookcontent_menu_setting);
		assertTrue(reader.menuView.findViewById(R.id.bookcontent_menu_bottom2).isShown());
		key(reader, KeyEvent.KEYCODE_BACK);
		key(reader, KeyEvent.KEYCODE_MENU);
		click(reader, R.id.bookcontent_menu_jumb_lin);
		assertTrue(reader.menuView.findViewById(R.id.bookcontentmenu_jump_lin).isShown());
		key(reader, KeyEvent.KEYCODE_BACK);
		key(reader, KeyEvent.KEYCODE_MENU);
		click(reader, R.id.bookcontent_menu_nightmode);
		assertEquals(ThemeUtils.NIGHT, ThemeUtils.getThemeIndex(app));
		key(reader, KeyEvent.KEYCODE_MENU);
		click(reader, R.id.bookcontent_menu_nextchapter);
		assertTrue(waitFor(() -> "10402".equals(params(reader).getChapterId())));
		key(reader, KeyEvent.KEYCODE_MENU);
		click(reader, R.id.bookcontent_menu_prechapter);
		assertTrue(waitFor(() -> "10401".equals(params(reader).getChapterId())));
		key(reader, KeyEvent.KEYCODE_MENU);
		click(reader, R.id.bookcontent_menu_catalog);
		assertTrue(reader.findViewById(R.id.main_slider_layout).isShown());
		assertTrue(key(reader, KeyEvent.KEYCODE_BACK));
		key(reader, KeyEvent.KEYCODE_MENU);
		click(reader, R.id.bookcontent_menu_top_shelf_view);
		assertEquals(BookShelfActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

	}

	@Test
	public void read5_settingsPanelAppliesAndStores() throws Exception {
		BookContentActivity reader = readFile(txt("read5", 3));
		key(reader, KeyEvent.KEYCODE_MENU);
		click(reader, R.id.bookcontent_menu_setting);
		ReaderEngine engine = ReaderEngine.getInstance(app);
		// Each add click must raise the size and store it. 21 clicks in all must stop at
		// maxTextSize.
		int size = engine.getTextSize();
		int pagesBefore = pages(reader);
		click(reader, R.id.bookcontent_menu_textsize_add);
		assertTrue(engine.getTextSize() > size);
		assertEquals(engine.getTextSize(), ReaderSettings.getTextSize(0));
		for (int i = 0; i < 20; i++) {
			click(reader, R.id.bookcontent_menu_textsize_add);
		}
		assertEquals(ReaderEngine.maxTextSize, engine.getTextSize());
		// Larger text fits less on a page, so the page count must not fall.
		assertTrue(pages(reader) >= pagesBefore);

		assertTrue(ReaderSettings.isAutoBrightness());
		click(reader, R.id.bookcontent_menu_lightsystem);
		assertFalse(ReaderSettings.isAutoBrightness());
		((android.widget.SeekBar) reader.menuView.findViewById(R.id.bookcontent_menu_jump_lightbar)).setProgress(40);
		assertEquals(0.4f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(40, ReaderSettings.getBrightness());

		// Theme 2 takes its text colour and page background from index 2. Night mode then
		// overrides the text colour with index 4.
		click(reader, R.id.layout_theme2);
		assertEquals(2, ReaderSettings.getTheme());
		assertEquals(com.norveza.common.ThemeColors.TEXT_COLORS[2], engine.getTextColor());
		assertEquals(com.norveza.common.ThemeColors.PAGE_BG[2], (int) ReflectionHelpers.getField(reader.contentView, "backgroundColor"));
		key(reader, KeyEvent.KEYCODE_MENU);
		click(reader, R.id.bookcontent_menu_nightmode);
		assertTrue(ReaderSettings.isNightMode());
		assertEquals(com.norveza.common.ThemeColors.TEXT_COLORS[4], engine.getTextColor());
	}

	@Test
	public void read6_jumpShowsItsHintJumpsAndJumpsBack() throws Exception {
		BookContentActivity reader = readFile(txt("read6", 3));
		// The jump panel works only after the TXT has been split into chapters, so the test waits
		// for that first.
		assertTrue(waitFor(() -> ReaderSettings.isChapterSplitDone(app, reader.getBookId())));
		key(reader, KeyEvent.KEYCODE_MENU);
		click(reader, R.id.bookcontent_menu_jumb_lin);
		android.widget.SeekBar bar = (android.widget.SeekBar) reader.menuView.findViewById(R.id.bookcontent_menu_jump_seekbar);
		reader.menuView.onStartTrackingTouch(bar);
		// Progress 500 shows as 50.0%, one tenth of the progress value, while the bar is being
		// dragged.
		bar.setProgress(500);
		assertEquals("阅读进度  50.0%", text(reader, R.id.bookcontent_menu_hint1_tv));
		reader.menuView.onStopTrackingTouch(bar);
		// The jump lands on a page boundary, so the progress only has to be near 0.5.
		assertTrue(waitFor(() -> Math.abs(reader.getReadProgress() - 0.5f) < 0.2f));
		// The first jump-back click returns to where the jump started (page 0). The second goes
		// forward to the jumped-to place again.
		click(reader, R.id.btn_menu_jump_back_img);
		assertTrue(waitFor(() -> reader.getPageIndex() == 0));
		click(reader, R.id.btn_menu_jump_back_img);
		assertTrue(waitFor(() -> reader.getPageIndex() > 0));

		// while a TXT is still being split into chapters
		app.getSharedPreferences("reader_setting", 0).edit().remove("split_" + reader.getBookId()).commit();
		key(reader, KeyEvent.KEYCODE_BACK);
		key(reader, KeyEvent.KEYCODE_MENU);
		click(reader, R.id.bookcontent_menu_jumb_lin);
		assertEquals("目录分析中，请稍候...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void read7_catalogWithVolumesTxtChaptersAndTheEmptyTip() throws Exception {
		BookContentActivity reader = readOnline("104", "10401");
		// The stub catalog for book 104 is saved with 7 rows, including volume rows.
		assertTrue(waitFor(() -> CataLogDao.getInstance().getCataLogList(null, "104", null).size() == 7));
		key(reader, KeyEvent.KEYCODE_MENU);
		click(reader, R.id.bookcontent_menu_catalog);
		idle(100);
		ListView list = list(reader, R.id.pay_catalog_listView);
		assertTrue(list.isShown());
		// the current chapter's volume is open, the second volume closed
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("第二卷 蓝色行星", ((com.norveza.database.model.BookCataLog) list.getAdapter().getItem(4)).getChapterName());
		TextView first = (TextView) list.getAdapter().getView(1, null, list);
		// The row at position 1 is drawn in the highlight colour for the chapter being read.
		assertEquals(0xff14be7d, first.getCurrentTextColor());
		list.getAdapter().getView(4, null, list).performClick();
		assertEquals(7, list.getAdapter().getCount());
		// The row at position 5 is chapter 10404. Picking it loads that chapter and closes the
		// catalog slider.
		list.performItemClick(null, 5, 5);
		assertTrue(waitFor(() -> "10404".equals(params(reader).getChapterId())));
		assertFalse(reader.findViewById(R.id.main_slider_layout).isShown());
		// an updated catalog with one more chapter reaches the list
		List<com.norveza.database.model.BookCataLog> newer = CataLogDao.getInstance().getCataLogList(null, "104", null);
		com.norveza.database.model.BookCataLog added = new com.norveza.database.model.BookCataLog();
		added.setChapterId("10406");
		added.setChapterName("第6章 新章");
		added.setChapterState(1);
		newer.add(added);
		// Saving a catalog with one extra chapter through the DAO must reach the list shown when
		// the catalog is next opened.
		CataLogDao.getInstance().saveCataLogList(null, "104", null, newer);
		idle(100);
		key(reader, KeyEvent.KEYCODE_MENU);
		click(reader, R.id.bookcontent_menu_catalog);
		idle(100);
		int rows = list.getAdapter().getCount();
		assertEquals("第6章 新章", ((com.norveza.database.model.BookCataLog) list.getAdapter().getItem(rows - 1)).getChapterName());

		BookContentActivity txt = readFile(txt("read7", 3));
		assertTrue(waitFor(() -> ReaderSettings.isChapterSplitDone(app, txt.getBookId())));
		// Jumping to the end puts the reader in the last of the three chapters, which the catalog
		// must preselect at position 2.
		txt.readerController.jumpTo(1f);
		idle(100);
		key(txt, KeyEvent.KEYCODE_MENU);
		click(txt, R.id.bookcontent_menu_catalog);
		ListView chapters = list(txt, R.id.loc_catalog_listView);
		assertEquals(3, chapters.getAdapter().getCount());
		assertEquals(2, chapters.getSelectedItemPosition());
		// The tip counts up while the chapters' read progress is computed, and must reach 100%.
		assertTrue(waitFor(() -> "正读取章节进度 : 100%".equals(text(txt, R.id.bookcataloglocal_tv_check_tip1))));
		chapters.performItemClick(null, 0, 0);
		assertEquals(0, txt.getPageIndex());

		// Book 102 opened as type 2 without a chapter id has no catalog, so the empty message is
		// shown.
		BookParams source = new BookParams();
		source.setBookId("102");
		source.setBookType(2);
		BookContentActivity empty = read(source);
		key(empty, KeyEvent.KEYCODE_MENU);
		click(empty, R.id.bookcontent_menu_catalog);
		assertEquals("暂无目录", text(empty, R.id.error_text));
		// a source book (type 2) has the cover button (READ-4)
		key(empty, KeyEvent.KEYCODE_BACK);
		key(empty, KeyEvent.KEYCODE_MENU);
		click(empty, R.id.bookcontent_menu_top_cover_view);
		assertEquals(BookDetailsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void read8_buyInTheReaderStaysUnpaid() throws Exception {
		// Chapter 10202 is a paid chapter. While the purchase dialog is open the button is
		// disabled. The stub answers the buy request with an insufficient-balance message. The
		// dialog stays open, the button is enabled again, and the page keeps the paid-chapter
		// notice instead of the chapter text.
		BookContentActivity reader = readOnline("102", "10202");
		View buy = reader.findViewById(R.id.bookcontent_buy_btn);
		assertTrue(buy.isShown());
		assertTrue(reader.readerController.needsPurchase());
		buy.performClick();
		assertFalse(buy.isEnabled());
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("购买：第2章 雪夜来客（0.1书豆）", text(dialog.getWindow().getDecorView(), R.id.buy_title_tv));
		dialog.findViewById(R.id.buy_ok_tv).performClick();
		assertTrue(waitFor(() -> "余额不足".equals(text(dialog.getWindow().getDecorView(), R.id.buy_message_tv))));
		StubServer.Call call = StubServer.last("/api/book/buy");
		assertEquals("102", call.params.get("bookId"));
		assertEquals("2", call.params.get("payMode"));
		assertTrue(dialog.isShowing());
		assertTrue(buy.isEnabled());
		assertTrue(reader.readerController.needsPurchase());
		String text = ReflectionHelpers.getField(reader.readerController, "text");
		assertEquals("本章为收费章节，购买后即可阅读。", text);

		// a whole-book purchase is made on the cover
		BookContentActivity whole = readOnline("103", "10302");
		whole.findViewById(R.id.bookcontent_buy_btn).performClick();
		assertEquals(BookDetailsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(whole.isFinishing());

		// a book taken off the store
		StubServer.book("105").put("bookHideState", "Y");
		BookContentActivity gone = readOnline("105", "10502");
		gone.findViewById(R.id.bookcontent_buy_btn).performClick();
		assertEquals("该书已下架", ShadowToast.getTextOfLatestToast());

		// a source that needs the user's login
		BookParams login = params(readOnline("102", "10203"));
		login.setSourceType("10");
		BookContentActivity needsLogin = read(login);
		needsLogin.findViewById(R.id.bookcontent_buy_btn).performClick();
		assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void read9_sourcePageOpensInTheWebView() throws Exception {
		BookContentActivity reader = readOnline("104", "10401");
		key(reader, KeyEvent.KEYCODE_MENU);
		String label = text(reader, R.id.tv_menutop_chaptersrc_url);
		// The label is "来源:" plus the source URL built from the book and chapter ids. substring(3)
		// drops the three-character prefix to compare against the dialog's URL field.
		assertEquals("来源:http://127.0.0.1:8642/web/reader?x=1&bid=104&sourceid=&chapterid=10401&type=1", label);
		click(reader, R.id.tv_menutop_chaptersrc_url);
		// Lets any delayed work run so the URL dialog is showing before it is read.
		idle(700);
		android.app.Dialog jump = ShadowDialog.getLatestDialog();
		assertTrue(jump.isShowing());
		assertEquals(label.substring(3), text(jump.getWindow().getDecorView(), R.id.url));
		jump.findViewById(R.id.ok_tv).performClick();
		// The OK button raises a confirmation alert. Only its positive button starts
		// WebKitActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Intent web = nextStartedActivity();
		assertEquals(WebKitActivity.class.getName(), web.getComponent().getClassName());
		// the book has no source id: the value stays empty
		assertTrue(web.getStringExtra("TargetUrl").endsWith("&bid=104&sourceid=&type=1"));
	}

	@Test
	public void read10_moreSettingsAreStoredAndReadBackByTheReader() throws Exception {
		BookContentActivity reader = readFile(txt("read10", 3));
		key(reader, KeyEvent.KEYCODE_MENU);
		click(reader, R.id.bookcontent_menu_moresetting);
		Intent intent = nextStartedActivity();
		assertEquals(BookContentMoreSetActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<BookContentMoreSetActivity> more = Robolectric.buildActivity(BookContentMoreSetActivity.class, intent);
		// The reader is paused before the settings screen is set up, as when one activity covers
		// another.
		controller.pause();
		more.setup();
		more.get().findViewById(R.id.volume_turnpage_on_or_off).performClick();
		more.get().findViewById(R.id.click_side_turnpage_on_or_off).performClick();
		more.get().findViewById(R.id.bookcontentmoreset_foreverLight_tv).performClick();
		assertTrue(ReaderSettings.isVolumeKeyPageTurn());
		assertTrue(ReaderSettings.isClickSideTurnPage());
		// Keep-screen-on stores a timeout of 36000000 ms, ten hours.
		assertEquals(36000000, ReaderSettings.getScreenTimeout());
		more.get().findViewById(R.id.title_left).performClick();
		assertTrue(more.get().isFinishing());

		controller.resume();
		// Resuming writes the stored timeout to the system setting. Pausing below puts back the
		// 30000 set in setUpReader.
		assertEquals(36000000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		// With click-side turning on, a tap at the left edge now turns forward, unlike in read2.
		tap(reader.contentView, 10, 10);
		assertEquals(1, reader.getPageIndex());
		idle(1000);
		assertTrue(key(reader, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(2, reader.getPageIndex());
		controller.pause();
		assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
	}

	@Test
	public void read11_previewOfNoticeBarAndLineSpacing() throws Exception {
		BookContentActivity reader = readFile(txt("read11", 3));
		int pagesBefore = pages(reader);
		controller.pause();
		// The preview opens with line spacing 24. Three add clicks must show and store 28.
		Intent intent = new Intent(app, BookContentMoreSetPreviewActivity.class).putExtra("previewLineSpace", 24);
		BookContentMoreSetPreviewActivity preview = Robolectric.buildActivity(BookContentMoreSetPreviewActivity.class, intent).setup().get();
		TextView sample = (TextView) preview.findViewById(R.id.bookcontentmoresetpreview_content_tv);
		assertEquals(24f, sample.getLineSpacingExtra(), 0f);
		preview.findViewById(R.id.bookcontentmoresetpreview_linespace_add_tv).performClick();
		preview.findViewById(R.id.bookcontentmoresetpreview_linespace_add_tv).performClick();
		preview.findViewById(R.id.bookcontentmoresetpreview_linespace_add_tv).performClick();
		assertEquals(28f, sample.getLineSpacingExtra(), 0f);
		assertEquals(28f, ReaderSettings.getLineSpace(), 0f);
		// With the notice bar off, the sample shows a top drawable. Switching the bar on removes
		// it.
		assertNotNull(sample.getCompoundDrawables()[1]);
		preview.findViewById(R.id.bookcontentmoresetpreview_notice_bar_on_or_off).performClick();
		assertTrue(ReaderSettings.isNoticeBarOn());
		assertNull(sample.getCompoundDrawables()[1]);
		preview.findViewById(R.id.bookcontentmoresetpreview_back_tv).performClick();
		assertTrue(preview.isFinishing());

		// back in the reader: laid out again with the wider spacing, the notice bar shown
		controller.resume();
		// On resume the reader lays the book out again with the wider spacing, giving more pages,
		// and the notice bar being on clears the fullscreen flag.
		assertTrue(pages(reader) > pagesBefore);
		assertEquals(0, reader.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
