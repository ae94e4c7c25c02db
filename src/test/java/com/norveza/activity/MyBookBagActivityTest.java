/*
 * Tests the book bag screen against real files under the bag root, which is emptied and recreated
 * before each test. bag writes one package per book: a chapterinfo.xml naming the book and two
 * chapters, plus both chapter texts. open launches the screen the way a caller would and waits
 * until either the list or the empty view is visible, since loading finishes later. The helpers
 * read the list rows, find a book's position in the screen's bookList and read the empty view's
 * top icon, so the tests cover listing, the empty and no-card states, opening the reader at a
 * bookmark, the no-card toast and deletion.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.AppTestBase;
import com.norveza.common.StorageConfig;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.reader.bean.BookParams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MyBookBagActivityTest extends AppTestBase {

	private final File root = new File(StorageConfig.BOOKBAG_ROOT);

	@Before
	public void clearBags() {
		delete(root);
		root.mkdirs();
	}

	/**
	 * Deletes depth first, since File.delete removes a directory only when it is empty; listFiles
	 * returns null for a plain file or a missing path, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** A bag unpacked as a downloaded book package: chapters/chapterinfo.xml and one text file a chapter. */
	private void bag(String bookId, String name) throws Exception {
		File chapters = new File(root, bookId + "/chapters");
		chapters.mkdirs();
		Files.write(new File(chapters, "chapterinfo.xml").toPath(), ("<book id=\"" + bookId + "\" name=\"" + name
				+ "\" author=\"佚名\"><chapter id=\"1\" oid=\"1\" name=\"第一章 出发\" file=\"1.txt\"/>"
				+ "<chapter id=\"2\" oid=\"2\" name=\"第二章 到达\" file=\"2.txt\"/></book>").getBytes("UTF-8"));
		Files.write(new File(chapters, "1.txt").toPath(), "第一章 出发\n天刚亮，他就上路了。".getBytes("UTF-8"));
		Files.write(new File(chapters, "2.txt").toPath(), "第二章 到达\n傍晚到了城里。".getBytes("UTF-8"));
	}

	/** My book bags, opened as the shelf's more menu opens them, with the list loaded. */
	private MyBookBagActivity open() throws Exception {
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		MyBookBagActivity.launch(shelf);
		MyBookBagActivity screen = Robolectric.buildActivity(MyBookBagActivity.class, shadowOf(shelf).getNextStartedActivity())
				.setup().get();
		waitFor(() -> screen.findViewById(R.id.mybookbag_listview).getVisibility() == View.VISIBLE
				|| screen.findViewById(R.id.mybookbag_none).getVisibility() == View.VISIBLE);
		return screen;
	}

	private static ListView list(MyBookBagActivity screen) {
		// Runs pending main-looper work first so the list has laid out its child views before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) screen.findViewById(R.id.mybookbag_listview);
	}

	private static List<String> rows(MyBookBagActivity screen) {
		ListView list = list(screen);
		List<String> rows = new ArrayList<String>();
		// Only attached child views are read, so this sees just the rows laid out; the result is
		// sorted because list order is not asserted.
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText() + " / "
					+ ((TextView) list.getChildAt(i).findViewById(android.R.id.text2)).getText());
		}
		rows.sort(null);
		return rows;
	}

	private static int position(MyBookBagActivity screen, String bookId) {
		for (int i = 0; i < screen.bookList.size(); i++) {
			if (bookId.equals(screen.bookList.get(i).bookId)) {
				return i;
			}
		}
		throw new AssertionError(bookId);
	}

	private static int noneIcon(MyBookBagActivity screen) {
		TextView none = (TextView) screen.findViewById(R.id.mybookbag_none_tv);
		// Index 1 of the compound drawables is the top one, and the shadow reports the resource it
		// was created from.
		return shadowOf(none.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	@Test
	public void bag1_listsTheUnpackedBagsByTheirFirstChapter() throws Exception {
		bag("101", "山行记");
		bag("102", "城南旧事");
		// Book 103 has an empty chapters folder with no chapterinfo.xml and must not be listed.
		new File(root, "103/chapters").mkdirs();
		MyBookBagActivity screen = open();
		assertEquals(List.of("城南旧事 / 第一章 出发", "山行记 / 第一章 出发"), rows(screen));
		assertEquals(View.GONE, screen.findViewById(R.id.mybookbag_none).getVisibility());
	}

	@Test
	public void bag1_noBagsOrNoSdCardShowTheNoneView() throws Exception {
		MyBookBagActivity screen = open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.mybookbag_none).getVisibility());
		assertEquals(R.drawable.limit_nodata, noneIcon(screen));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		screen = open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.mybookbag_none).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.mybookbag_listview).getVisibility());
		assertEquals(R.drawable.icon_err_nosdcard, noneIcon(screen));
	}

	@Test
	public void bag2_tapOpensTheReaderAtANewOrTheSavedBookmark() throws Exception {
		bag("101", "山行记");
		bag("102", "城南旧事");
		// A saved bookmark for book 102 at chapter 2, type 3; the second tap must open the reader
		// at that chapter, while book 101, with no bookmark, opens at chapter 1 with type 3.
		BookMarkInfo saved = new BookMarkInfo();
		saved.setBookId("102");
		saved.setBookType(3);
		saved.setChapterId("2");
		saved.setFilePath(new File(root, "102/chapters/2.txt").getPath());
		BookMarkDao.getInstance().saveBookMark(saved);
		MyBookBagActivity screen = open();

		int first = position(screen, "101");
		list(screen).performItemClick(null, first, first);
		Intent intent = nextStartedActivity();
		assertEquals(BookContentActivity.class.getName(), intent.getComponent().getClassName());
		BookParams params = (BookParams) intent.getSerializableExtra("params");
		assertEquals("101 3 1 第一章 出发 山行记", params.getBookId() + " " + params.getBookType() + " "
				+ params.getChapterId() + " " + params.getChapterName() + " " + params.getBookName());
		assertEquals(new File(root, "101/chapters/1.txt").getPath(), params.getFilePath());
		BookContentActivity reader = Robolectric.buildActivity(BookContentActivity.class, intent).setup().get();
		// One second of looper time lets the reader load the chapter; it must still be open
		// afterwards, so the file path in the params was usable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(reader.isFinishing());

		int second = position(screen, "102");
		list(screen).performItemClick(null, second, second);
		params = (BookParams) nextStartedActivity().getSerializableExtra("params");
		assertEquals("102 2", params.getBookId() + " " + params.getChapterId());
	}

	@Test
	public void bag2_noSdCardToastsInsteadOfReading() throws Exception {
		bag("101", "山行记");
		MyBookBagActivity screen = open();
		// The card is removed only after the list has loaded, so the check happens at tap time.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		list(screen).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bag3_longPressAndConfirmDeletesTheBag() throws Exception {
		bag("101", "山行记");
		bag("102", "城南旧事");
		MyBookBagActivity screen = open();
		ListView list = list(screen);
		int position = position(screen, "101");
		// The child index is used as the adapter position, which holds while the list shows from
		// its first row.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion completes after the click, so the rows are polled until one is left, and only
		// then must the folder of 101 be gone.
		assertTrue(waitFor(() -> rows(screen).size() == 1));
		assertFalse(new File(root, "101").exists());
		assertEquals(List.of("城南旧事 / 第一章 出发"), rows(screen));
	}
}
