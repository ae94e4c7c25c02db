/*
 * Drives RechargesActivity against StubServer and checks how its list of recharge records pages,
 * ends and fails. The first test seeds 21 records for user 10001 and one for another user, so a
 * full page of 20, a one-row second page and an empty third page can be told apart. Adapter counts
 * include a footer row for as long as more pages may follow. The second test hands parsed answers
 * straight to onEvent to cover answers that lack fields, and the third keeps the server stopped to
 * reach the error layout and then the empty one.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cont2.R;
import com.norveza.controller.ActivityController;
import com.norveza.model.bean.RechargeListData;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.PayArea;
import stubserver.StubServer;

public class RechargesActivityTest extends PayTestBase {

	@Test
	public void pay5_rechargeRecordsPageByPageWithTheHint() throws Exception {
		StubServer.start(StubServer.PORT);
		PayArea pay = StubServer.area(PayArea.class);
		// Odd i pass "1" and even i pass "2" as the second argument, with amount i * 10, so the
		// record added first (i = 1) is the only one with amount 10; the extra record for 10002
		// must never reach 10001's list.
		for (int i = 1; i <= 21; i++) {
			pay.addRecharge("10001", i % 2 == 0 ? "2" : "1", String.valueOf(i * 10), "已到账");
		}
		pay.addRecharge("10002", "1", "500", "已到账");
		signIn("10001");
		RechargesActivity page = open(RechargesActivity.class);
		ListView list = page.findViewById(R.id.act_recharges_list);
		// 20 rows and the footer
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 21));
		assertEquals("充值到账可能稍有延迟，仅显示最近一年的记录", text(page, R.id.tv_hint));
		// getView with a null convertView inflates row 0 afresh, so its title can be read without
		// the ListView being laid out.
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.record_title);
		assertEquals("支付宝充值", first.getText().toString());
		assertEquals("点击加载更多", footerText(list));

		// The footer click asks for page 2, which holds only the 21st record: 21 rows plus the
		// footer gives 22.
		footer(list).performClick();
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 22));
		assertEquals("2", StubServer.last("/api/history/recharges").params.get("page"));
		TextView last = (TextView) list.getAdapter().getView(20, null, list).findViewById(R.id.record_info);
		// Row index 20 shows amount 10, the record added with i = 1, so the rows run newest-added
		// first.
		assertEquals("10元  已到账", last.getText().toString());
		// past the last page: the empty answer keeps the rows and takes the footer away
		footer(list).performClick();
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 21));
		assertEquals("3", StubServer.last("/api/history/recharges").params.get("page"));
		// With rows already listed, an empty later page must not switch the screen to its empty
		// layout.
		assertTrue(shown(page, R.id.act_recharges_list));
		assertFalse(shown(page, R.id.act_recharges_null));

		tap(page, R.id.act_gorecharges);
		started(PayActivity.class);
	}

	@Test
	public void pay5_anAnswerWithoutItsPageCountOrItsRecordsKeepsTheListedRows() throws Exception {
		// With the server away the first load fails, so the error layout shows before any answer
		// is fed in by hand.
		RechargesActivity page = openWhileTheServerIsAway(RechargesActivity.class);
		assertTrue(waitFor(() -> shown(page, R.id.include_error)));
		// answers of history/recharges as the controller hands them over: records without
		// totalPages, then a later page without records
		page.onEvent(-1, ActivityController.toBean(new JSONObject(
				"{records:[{amount:'10',modeName:'支付宝充值',time:'2024-05-01',state:'已到账'}]}"), RechargeListData.class));
		ListView list = page.findViewById(R.id.act_recharges_list);
		// One record and no totalPages gives the row plus a footer (count 2), so a missing page
		// count is taken as "more may follow".
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		page.onEvent(-1, ActivityController.toBean(new JSONObject("{hint:''}"), RechargeListData.class));
		// An answer with neither records nor a page count keeps the one row and drops the footer
		// (count 1), and the list stays visible instead of the error or empty layout.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		assertTrue(shown(page, R.id.act_recharges_list));
	}

	@Test
	public void pay5_aFailureShowsTheErrorLayoutAndNoRecordsTheEmptyOne() throws Exception {
		RechargesActivity page = openWhileTheServerIsAway(RechargesActivity.class);
		// The helper waits for the failure's error layout and then expects the empty layout with
		// this id; the list itself must stay hidden.
		assertErrorThenEmpty(page, R.id.act_recharges_null);
		assertFalse(shown(page, R.id.act_recharges_list));
	}
}
