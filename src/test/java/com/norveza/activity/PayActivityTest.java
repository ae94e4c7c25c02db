/*
 * Tests the recharge screens in the order a user meets them. First comes the pay home with its
 * balance, three modes and hints, then the Alipay amount list whose order the stub records as
 * unpaid. Next are the card channels, an expandable list that keeps one group open, where an
 * amount opens the card form, and last that form's field checks and submit results. Each screen
 * also gets the failure-then-guest check from assertErrorThenLogin. cardForm builds the form from
 * chooseCard's intent after stopping the server, so each form test decides when the server is up.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cont2.R;
import com.norveza.data.model.PayChannelItem;
import com.norveza.data.model.PayItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.PayArea;
import stubserver.StubServer;

public class PayActivityTest extends PayTestBase {

	private static int icon(PayActivity page, int id) {
		// Reads back the drawable resource the button was given, through Robolectric's shadow of
		// the drawable.
		return shadowOf(((ImageButton) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pay1_homeShowsBalanceModesAndHintsAndOpensEachMode() throws Exception {
		StubServer.start(StubServer.PORT);
		signIn("10001");
		PayActivity page = open(PayActivity.class);
		assertTrue(waitFor(() -> shown(page, R.id.ll_pay)));
		assertEquals("0", text(page, R.id.tv_balance));
		assertEquals("支付宝充值", text(page, R.id.tv_b_alipay));
		assertEquals("手机充值卡", text(page, R.id.tv_b_phone));
		assertEquals("游戏点卡", text(page, R.id.tv_b_game));
		assertEquals(R.drawable.icon_alipay_event, icon(page, R.id.i_b_alipay));
		assertEquals(R.drawable.icon_phone, icon(page, R.id.i_b_phone));
		LinearLayout hints = page.findViewById(R.id.ll_hints);
		assertEquals(2, hints.getChildCount());
		assertEquals("1元可兑换100书豆", ((TextView) hints.getChildAt(0).findViewById(R.id.pay_desc)).getText().toString());

		tap(page, R.id.i_b_alipay);
		started(PayAlipayActivity.class);
		tap(page, R.id.i_b_phone);
		// Phone cards and game cards both open PayOtherActivity; only modeId 2 or 3 tells them
		// apart.
		assertEquals("2", started(PayOtherActivity.class).getStringExtra("modeId"));
		tap(page, R.id.i_b_game);
		assertEquals("3", started(PayOtherActivity.class).getStringExtra("modeId"));
	}

	@Test
	public void pay1_aFailureShowsTheErrorLayoutAndAGuestIsSentToLogin() throws Exception {
		assertErrorThenLogin(open(PayActivity.class));
	}

	@Test
	public void pay2_anAmountIsOrderedAndTheAlipayStandInLeavesItUnpaid() throws Exception {
		StubServer.start(StubServer.PORT);
		signIn("10001");
		PayAlipayActivity page = open(PayAlipayActivity.class);
		ListView amounts = page.findViewById(R.id.lv_paydata);
		assertTrue(waitFor(() -> amounts.getAdapter().getCount() == 3));
		assertEquals("20元", ((TextView) amounts.getAdapter().getView(1, null, amounts)).getText().toString());
		// Row 1 is the second amount, ordered as itemId a20 on channel alipay of mode 1, as the
		// recorded call shows.
		amounts.performItemClick(null, 1, 1);
		assertTrue(toasted("支付未完成"));
		StubServer.Call order = StubServer.last("/api/pay/order");
		assertEquals("1", order.params.get("modeId"));
		assertEquals("alipay", order.params.get("channelId"));
		assertEquals("a20", order.params.get("itemId"));
		List<JSONObject> orders = StubServer.area(PayArea.class).orders();
		assertEquals("unpaid", orders.get(0).getString("state"));
		assertEquals("20", orders.get(0).getString("amount"));
		// No activity is started and the page stays open, so an unpaid order leaves the user on
		// the list.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(page.isFinishing());
	}

	@Test
	public void pay2_aFailureShowsTheErrorLayoutAndAGuestIsSentToLogin() throws Exception {
		assertErrorThenLogin(open(PayAlipayActivity.class));
	}

	/** Opens the card channels of the mode and taps an amount: the intent of the card form. */
	private Intent chooseCard(String modeId, int channel, int amount) throws Exception {
		// Group 0 starts expanded, and expanding another group must collapse it, which the check
		// on group 0 expresses for any channel.
		PayOtherActivity page = open(PayOtherActivity.class, "modeId", modeId);
		ExpandableListView list = page.findViewById(R.id.expandable_list_view);
		assertTrue(waitFor(() -> list.getExpandableListAdapter() != null));
		assertTrue(list.isGroupExpanded(0));
		list.expandGroup(channel);
		assertEquals(channel == 0, list.isGroupExpanded(0));
		// performItemClick takes a flat row index that counts group headers and open children. For
		// channel 1, amount 1 with group 0 collapsed: group 0 is row 0, group 1 is row 1, its
		// first child is row 2, so the result is 3.
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(channel, amount));
		list.performItemClick(list.getExpandableListAdapter().getChildView(channel, amount, false, null, list), position, 0);
		// Tapping an amount must also give the page the phone-card title.
		assertEquals(page.getString(R.string.payother_phone_title),
				((TextView) page.findViewById(R.id.title).findViewById(R.id.title_text)).getText().toString());
		return started(PayFormActivity.class);
	}

	@Test
	public void pay3_cardChannelsKeepOneGroupOpenAndAnAmountOpensTheForm() throws Exception {
		StubServer.start(StubServer.PORT);
		signIn("10001");
		Intent form = chooseCard("2", 1, 1);
		assertEquals("2", form.getStringExtra("modeId"));
		// Channel 1 with amount 1 yields the channel and item that the form receives as serialized
		// extras.
		assertEquals("联通", ((PayChannelItem) form.getSerializableExtra("payTypeInfo")).getName());
		assertEquals("u50", ((PayItem) form.getSerializableExtra("payItemInfo")).getId());
	}

	@Test
	public void pay3_aFailureShowsTheErrorLayoutAndAGuestIsSentToLogin() throws Exception {
		assertErrorThenLogin(open(PayOtherActivity.class, "modeId", "3"));
	}

	/** Whether the result the pay form shows carries the success icon. */
	private static boolean successIcon() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The message TextView is the second child of the first child of the dialog content; a
		// left compound drawable marks success.
		TextView message = (TextView) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		return message.getCompoundDrawables()[0] != null;
	}

	/** Where the user typed last: the host keeps no focus of its own. */
	private static void focusPassword(PayFormActivity form) {
		shadowOf(form).setCurrentFocus(form.findViewById(R.id.et_card_pw));
	}

	private PayFormActivity cardForm() throws Exception {
		StubServer.start(StubServer.PORT);
		signIn("10001");
		Intent intent = chooseCard("2", 0, 1);
		// The server is stopped after the choice so that each form test decides whether its submit
		// finds it up.
		StubServer.stop();
		return Robolectric.buildActivity(PayFormActivity.class, intent).setup().get();
	}

	@Test
	public void pay4_theCardFormChecksAsYouTypeAndShowsTheUnpaidAnswerAsAFailure() throws Exception {
		PayFormActivity form = cardForm();
		StubServer.start(StubServer.PORT);
		assertEquals("当前选择为移动充值卡，充值金额为50元", text(form, R.id.tv_title));
		assertEquals(2, ((LinearLayout) form.findViewById(R.id.ll_hints)).getChildCount());
		type(form, R.id.et_card_no, "1");
		// A blank card number counts as empty and shows the card-number error.
		type(form, R.id.et_card_no, " ");
		assertEquals("请输入卡号", text(form, R.id.tv_card_no_error));
		type(form, R.id.et_card_no, "1234567890");
		assertEquals("", text(form, R.id.tv_card_no_error));
		type(form, R.id.et_card_pw, "");
		assertEquals("请输入密码", text(form, R.id.tv_card_pw_error));
		type(form, R.id.et_card_pw, "8888");
		focusPassword(form);
		tap(form, R.id.btn_form_submit);
		assertEquals("正在提交…", dialogText());
		// The submit dialog first shows its progress text and is then replaced by the unpaid
		// answer, which is shown as a failure without the success icon.
		assertTrue(waitFor(() -> "充值未到账".equals(dialogText())));
		assertFalse(successIcon());
		assertEquals("1234567890", StubServer.last("/api/pay/card").params.get("cardNo"));
		assertEquals("8888", StubServer.last("/api/pay/card").params.get("cardPwd"));
		assertEquals("unpaid", StubServer.area(PayArea.class).orders().get(0).getString("state"));
		assertFalse(form.isFinishing());
	}

	@Test
	public void pay4_aFailureShowsTheNetworkErrorAndAGuestIsSentToLogin() throws Exception {
		PayFormActivity form = cardForm();
		type(form, R.id.et_card_no, "1234567890");
		type(form, R.id.et_card_pw, "8888");
		focusPassword(form);
		tap(form, R.id.btn_form_submit);
		assertTrue(waitFor(() -> form.getString(R.string.net_error_text).equals(dialogText())));
		assertFalse(successIcon());

		// With the server back but no user, a second submit opens login for request 201 and closes
		// the form, as on the other pay pages.
		StubServer.start(StubServer.PORT);
		asGuest();
		tap(form, R.id.btn_form_submit);
		assertTrue(waitFor(form::isFinishing));
		assertEquals(201, shadowOf(form).getNextStartedActivityForResult().requestCode);
	}
}
