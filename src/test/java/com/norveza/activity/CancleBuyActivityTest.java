/*
 * Tests that the auto-buy screen lists only the signed-in user's auto-buy books, that tapping rows
 * toggles their selection, and that the button shows the selected count. The button turns the
 * selected books' auto-buy off and removes them from the list until the list is empty.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookInfoDao;
import com.norveza.database.model.BookInfo;

import org.junit.Test;

public class CancleBuyActivityTest extends PayTestBase {

	private static void book(String bookId, String userId, int autoBuy) {
		BookInfo book = new BookInfo();
		book.setBookId(bookId);
		book.setBookName("书" + bookId);
		book.setUserId(userId);
		book.setBookAutoBuyState(autoBuy);
		BookInfoDao.getInstance().saveOrUpdateBookInfo(book);
	}

	private static void pick(ListView list, int position) {
		// A fresh row view is built for the position and passed with the click.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void pay8_selectedBooksLeaveAutoBuyAndTheButtonCountsThem() throws Exception {
		signIn("10001");
		book("102", "10001", BookInfo.AUTO_BUY);
		book("105", "10001", BookInfo.AUTO_BUY);
		book("103", "10001", BookInfo.NO_AUTO_BUY);
		book("101", "10002", BookInfo.AUTO_BUY);
		CancleBuyActivity page = open(CancleBuyActivity.class);
		ListView list = page.findViewById(R.id.listview);
		// Only user 10001's two AUTO_BUY books are listed; book 103 is not auto-buy and book 101
		// belongs to 10002.
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(page.findViewById(R.id.del_view).isEnabled());

		pick(list, 0);
		pick(list, 1);
		assertEquals("关闭自动购买(2)", text(page, R.id.del_view));
		// A second tap on row 1 clears its selection, which leaves only row 0 selected.
		pick(list, 1);
		assertEquals("关闭自动购买(1)", text(page, R.id.del_view));
		String picked = ((BookInfo) list.getAdapter().getItem(0)).getBookId();
		tap(page, R.id.del_view);
		assertEquals(BookInfo.NO_AUTO_BUY, BookInfoDao.getInstance().getBookInfo("", picked, "10001").getBookAutoBuyState());
		assertEquals(1, list.getAdapter().getCount());
		// After removal, the label has no count and the button stays disabled until a row is
		// picked.
		assertEquals("关闭自动购买", text(page, R.id.del_view));
		assertFalse(page.findViewById(R.id.del_view).isEnabled());

		pick(list, 0);
		pick(list, 0);
		assertFalse(page.findViewById(R.id.del_view).isEnabled());
		pick(list, 0);
		tap(page, R.id.del_view);
		assertTrue(shown(page, R.id.none_layout));
		assertFalse(shown(page, R.id.listview));
	}
}
