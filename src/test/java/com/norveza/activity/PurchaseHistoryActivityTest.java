/*
 * Checks the purchase history and the per-book chapter history against purchases seeded in the
 * stub's PayArea. buyChapters starts the server, records three purchases for reader 10001 and one
 * for 10002, then signs 10001 in. The book list opens book details by row and the chapter history
 * by the row's button, and the chapter list pages through its footer. The failure tests open with
 * the server away and recover through retry.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cont2.R;

import org.junit.Test;

import stubserver.PayArea;
import stubserver.StubServer;

public class PurchaseHistoryActivityTest extends PayTestBase {

	private static String cell(ListView list, int row, int id) {
		// Each call builds a fresh row view from the adapter, so it reads the data for that row
		// whatever the list has laid out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** The reader bought chapters 2 and 3 of book 102, then chapter 2 of book 105. */
	private void buyChapters() throws Exception {
		StubServer.start(StubServer.PORT);
		PayArea pay = StubServer.area(PayArea.class);
		pay.addPurchase("10001", "102", "10202");
		pay.addPurchase("10001", "102", "10203");
		pay.addPurchase("10001", "105", "10502");
		// A purchase by another reader, which the lists for 10001 must leave out.
		pay.addPurchase("10002", "101", "10101");
		signIn("10001");
	}

	@Test
	public void pay6_booksBoughtOpenTheirDetailsAndTheirChapters() throws Exception {
		buyChapters();
		PurchaseHistoryActivity page = open(PurchaseHistoryActivity.class);
		ListView list = page.findViewById(R.id.act_purchasehistory_list);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		assertEquals("雪夜茶话", cell(list, 0, R.id.record_title));
		assertEquals("北境刀客", cell(list, 1, R.id.record_title));
		assertEquals("价格：0.20", cell(list, 1, R.id.record_info));
		// Row 1 is book 102 with its two bought chapters, so the button counts 2 and passes
		// chapterTotal 2 on.
		assertEquals("已购章节(2)", cell(list, 1, R.id.record_button));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("102", started(BookDetailsActivity.class).getStringExtra("bookId"));
		list.getAdapter().getView(1, null, list).findViewById(R.id.record_button).performClick();
		Intent chapters = started(PayChapterHistoryActivity.class);
		assertEquals("102", chapters.getStringExtra("bookId"));
		assertEquals("2", chapters.getStringExtra("chapterTotal"));
	}

	@Test
	public void pay6_aFailureShowsTheErrorLayoutAndNoBooksTheEmptyViewWithTheStore() throws Exception {
		PurchaseHistoryActivity page = openWhileTheServerIsAway(PurchaseHistoryActivity.class);
		assertErrorThenEmpty(page, R.id.act_purchasehistory_null);
		tap(page, R.id.purchasehistory_goshucheng);
		started(MainActivityGroup.class);
	}

	@Test
	public void pay7_theChaptersOfOneBookAndAnEmptyPageStopsTheFooter() throws Exception {
		buyChapters();
		PayChapterHistoryActivity page = open(PayChapterHistoryActivity.class, "bookId", "102", "chapterTotal", "2");
		ListView list = page.findViewById(R.id.act_paychapterhistory_list);
		// The two bought chapters of book 102 plus the footer make 3 rows.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		assertEquals("2", text(page, R.id.act_chapterTotal));
		assertEquals("第3章 刀与酒", cell(list, 0, R.id.record_title));
		assertEquals("价格：0.1", cell(list, 1, R.id.record_info));

		// Page 2 comes back empty: the footer shows its loading text, then returns to its idle
		// text, and the count stays 3.
		footer(list).performClick();
		assertEquals("正在加载...", footerText(list));
		assertTrue(waitFor(() -> "点击加载更多".equals(footerText(list))));
		assertEquals("2", StubServer.last("/api/history/chapters").params.get("page"));
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void pay7_aFirstFailureShowsTheErrorLayoutAndItsRetryLoads() throws Exception {
		PayChapterHistoryActivity page = openWhileTheServerIsAway(PayChapterHistoryActivity.class, "bookId", "102", "chapterTotal", "2");
		assertTrue(waitFor(() -> shown(page, R.id.include_error)));
		// buyChapters also starts the server and signs 10001 in again before the retry.
		buyChapters();
		tap(page, R.id.retry);
		ListView list = page.findViewById(R.id.act_paychapterhistory_list);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		assertFalse(shown(page, R.id.include_error));
	}
}
