/*
 * Exercises the home screen, MainActivity, against StubServer, which starts fresh before each test
 * with the shared ad config emptied. startHome builds the activity and returns only once the
 * version request has reached the server, so update dialogs and indicators are settled before a
 * test looks. The menu helpers open the more-menu dialog and reach its rows by position: row 0
 * switches the view mode, rows 1 to 3 and 5 open pages, and row 4 locks or unlocks the shelf. The
 * tests cover the tabs, shelf and store clicks, the PIN lock, back handling, the three update
 * outcomes, search, and the home's ad slots. The controller is kept in a field so a test can take
 * the activity through its later lifecycle steps.
 */
package com.zalratec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.AppTestBase;
import com.norveza.activity.BookContentActivity;
import com.norveza.activity.BookDetailsActivity;
import com.norveza.activity.BookDownloadActivity;
import com.norveza.activity.BookShelfFileMangementAcitvity;
import com.norveza.activity.BrowsingHistoryActivity;
import com.norveza.activity.MainActivityGroup;
import com.norveza.activity.UserSettingActivity;
import com.norveza.activity.Fragments.RecommendFragment;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.manager.UserManager;
import com.norveza.reader.bean.BookParams;
import com.norveza.service.UpdateService;
import com.utils.config.ConfigManager;
import com.zalratec.control.LockManager;
import com.zalratec.control.UpdateManager;
import com.zalratec.widget.AdManager;
import com.zalratec.widget.ErrorView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;
import stubserver.ShelfArea;
import stubserver.ZalratecArea;

public class MainActivityTest extends AppTestBase {

	@Before
	public void startServer() throws Exception {
		ConfigManager.getInstance().getAdConfig().clear();
		StubServer.start(StubServer.PORT);
	}

	/**
	 * Set by startHome; zal8 uses it to pause, stop and destroy the activity.
	 */
	private ActivityController<MainActivity> home;

	/** The home screen once its update check has answered. */
	private MainActivity startHome() throws Exception {
		home = Robolectric.buildActivity(MainActivity.class).setup();
		// StubServer.last gives null until a request for that path has arrived.
		assertTrue(waitFor(() -> StubServer.last("/api/app/version") != null));
		return home.get();
	}

	/**
	 * Unlike a bare idle(), this advances the looper clock 500 ms and runs everything due within
	 * that window.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static Dialog openMenu(MainActivity main) {
		main.findViewById(R.id.actionbar_imagebutton_more).performClick();
		// getLatestDialog is the most recently shown dialog, so this holds only if the click shows
		// the menu as a Dialog.
		return ShadowDialog.getLatestDialog();
	}

	private static View menuRow(Dialog menu, int index) {
		// The first child of the dialog's content frame is the inflated menu layout, whose
		// children are the rows in display order.
		return ((ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
	}

	private static String menuText(Dialog menu, int index) {
		return ((TextView) menuRow(menu, index).findViewById(R.id.more_menu_text)).getText().toString();
	}

	private void clickRow(MainActivity main, int index) {
		// Opens a fresh menu for every click, so a row is never clicked on a dialog left from an
		// earlier step.
		menuRow(openMenu(main), index).performClick();
	}

	@Test
	public void zal2_homeTabsStartOnTheShelfWithTheInset() throws Exception {
		// The bookmark is saved for the current user before home starts, so the shelf shows it on
		// its first load.
		BookMarkInfo book = new BookMarkInfo();
		book.setUserId(UserManager.getUserInfo(app).getUserId());
		book.setBookId("1001");
		book.setBookName("山居小记");
		book.setBookType(1);
		BookMarkDao.getInstance().saveBookMark(book);
		MainActivity main = startHome();

		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabindicator);
		String[] titles = { "书架", "书城", "标签", "网页" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		assertEquals(0, pager.getCurrentItem());
		GridView shelf = (GridView) ((ViewGroup) pager).getChildAt(0);
		// The saved book sits at grid position 3, and the click below passes that same position
		// and id.
		assertEquals("山居小记", ((TextView) shelf.getChildAt(3).findViewById(R.id.item_bookshelf_name)).getText().toString());
		shelf.performItemClick(shelf.getChildAt(3), 3, 3);
		Intent reader = shadowOf(app).getNextStartedActivity();
		assertEquals(BookContentActivity.class.getName(), reader.getComponent().getClassName());
		// The reader gets the book as a serialized BookParams under "params".
		assertEquals("1001", ((BookParams) reader.getSerializableExtra("params")).getBookId());

		// the program's featured page in the 书城 tab opens a book's details from this screen
		tabs.getChildAt(1).performClick();
		idle();
		ListView store = null;
		// The store list belongs to whichever attached fragment is a RecommendFragment; it is
		// found after the tab click and the idle have let the page be created.
		for (Fragment page : main.getSupportFragmentManager().getFragments()) {
			if (page instanceof RecommendFragment) {
				store = (ListView) page.getView().findViewById(R.id.act_recommend_list);
			}
		}
		// The lambda below needs an effectively final variable, and store is assigned inside the
		// loop.
		ListView featured = store;
		assertTrue(waitFor(() -> featured.getAdapter() != null && featured.getAdapter().getCount() > 3));
		// No view is passed; position 2 of the featured list is expected to open book "101" from
		// the server's data.
		featured.performItemClick(null, 2, 0);
		Intent details = nextStartedActivity();
		assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("101", details.getStringExtra("bookId"));

		tabs.getChildAt(3).performClick();
		idle();
		// On the fourth tab the pager's last child is an ErrorView.
		assertTrue(pager.getChildAt(pager.getChildCount() - 1) instanceof ErrorView);

		// A top system inset of 63 px becomes the height of view_status.
		main.findViewById(R.id.main_layout).dispatchApplyWindowInsets(new WindowInsets.Builder()
				.setSystemWindowInsets(Insets.of(0, 63, 0, 0)).build());
		assertEquals(63, main.findViewById(R.id.view_status).getLayoutParams().height);
	}

	@Test
	public void zal3_moreMenuSwitchesTheViewModeAndOpensTheProgramsPages() throws Exception {
		// A version above the one the app reports makes the home see an update, which shows the
		// indicator on row 5.
		StubServer.area(ShelfArea.class).update.put("version", "140700");
		MainActivity main = startHome();
		Dialog menu = openMenu(main);
		assertEquals("网格显示", menuText(menu, 0));
		assertEquals(View.VISIBLE, menuRow(menu, 5).findViewById(R.id.more_menu_indicator).getVisibility());

		menuRow(menu, 0).performClick();
		idle();
		GridView shelf = (GridView) ((ViewGroup) main.findViewById(R.id.viewPager)).getChildAt(0);
		// After the switch, one column means list mode, and row 0 then offers the grid again.
		assertEquals(1, shelf.getNumColumns());
		assertEquals("列表显示", menuText(openMenu(main), 0));

		// Entry i-1 is the page for row i; row 4 is null because it locks the shelf instead of
		// opening a page.
		Class<?>[] pages = { BookDownloadActivity.class, BrowsingHistoryActivity.class, BookShelfFileMangementAcitvity.class,
				null, UserSettingActivity.class };
		for (int i = 1; i <= 5; i++) {
			if (pages[i - 1] != null) {
				clickRow(main, i);
				// Each getNextStartedActivity call takes one intent off the queue, so every row is
				// checked against its own start.
				assertEquals(pages[i - 1].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	@Test
	public void zal4_lockTheShelfThenUnlockWithThePin() throws Exception {
		MainActivity main = startHome();
		// The shelf starts unlocked, so the first row 4 click locks it and shows the edit panel.
		clickRow(main, 4);
		assertTrue(LockManager.isLocked());
		assertEquals(View.VISIBLE, main.findViewById(R.id.edit_pannnel).getVisibility());
		assertEquals("书架解锁", menuText(openMenu(main), 4));

		clickRow(main, 4);
		Dialog pad = ShadowDialog.getLatestDialog();
		TextView title = (TextView) pad.findViewById(R.id.text_dialog_password_title);
		// With no PIN saved yet, the pad first asks for a new 4-digit PIN and then for it again.
		assertEquals("请设置4位密码", title.getText().toString());
		enter(pad, "1234");
		assertEquals("请再次输入密码", title.getText().toString());
		enter(pad, "1235");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// A mismatched second entry shows a toast, goes back to the first step and leaves the
		// shelf locked.
		assertEquals("请设置4位密码", title.getText().toString());
		assertTrue(LockManager.isLocked());
		enter(pad, "1234");
		enter(pad, "1234");
		assertFalse(LockManager.isLocked());
		assertEquals(View.GONE, main.findViewById(R.id.edit_pannnel).getVisibility());
		assertEquals("书架加锁", menuText(openMenu(main), 4));

		clickRow(main, 4);
		clickRow(main, 4);
		// title and pad come from the first opening, so this step passes only if the app shows the
		// same dialog again; with a PIN saved it now asks for that PIN.
		assertEquals("请输入密码", title.getText().toString());
		enter(pad, "0000");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(LockManager.isLocked());
		enter(pad, "1234");
		assertFalse(LockManager.isLocked());
	}

	private static void enter(Dialog pad, String pin) {
		int[] keys = { R.id.btn_password_0, R.id.btn_password_1, R.id.btn_password_2, R.id.btn_password_3, R.id.btn_password_4,
				R.id.btn_password_5, R.id.btn_password_6, R.id.btn_password_7, R.id.btn_password_8, R.id.btn_password_9 };
		for (char c : pin.toCharArray()) {
			// Each digit picks its key by offset from '0', e.g. '7' - '0' = 7 clicks
			// btn_password_7; a character other than a digit would fall outside the array.
			pad.findViewById(keys[c - '0']).performClick();
		}
	}

	@Test
	public void zal5_backLeavesEditModeThenAsksThenExits() throws Exception {
		MainActivity main = startHome();
		clickRow(main, 4);
		// The first back only leaves the edit mode opened by the lock row, with no toast.
		main.onBackPressed();
		assertEquals(View.GONE, main.findViewById(R.id.edit_pannnel).getVisibility());
		assertNull(ShadowToast.getLatestToast());
		main.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The third back comes without the clock moving, so it counts as the second press and
		// finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void zal6_newerVersionShowsTheUpdateDialogAndOkStartsTheDownload() throws Exception {
		StubServer.area(ShelfArea.class).update.put("version", "140700");
		MainActivity main = startHome();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.confirm_title)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString().contains("140700"));
		// an optional update may be waved away
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.confirm_cancel).getVisibility());
		assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
		dialog.findViewById(R.id.confirm_ok).performClick();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		// The download URL is the one StubServer's update answer gives.
		assertEquals("http://127.0.0.1:8642/files/app.apk", download.getStringExtra("url"));
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.moremenu_indicator).getVisibility());
	}

	@Test
	public void zal6_aForcedUpdateCanOnlyBeTaken() throws Exception {
		StubServer.area(ShelfArea.class).update.put("version", "140700").put("force", true);
		MainActivity main = startHome();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.confirm_cancel).getVisibility());
		assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
		dialog.findViewById(R.id.confirm_ok).performClick();
		// Confirming a forced update also finishes the home.
		assertTrue(main.isFinishing());
	}

	@Test
	public void zal6_sameVersionShowsNoDialog() throws Exception {
		startHome();
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		// With the server's version left unchanged, no dialog appears and UpdateManager reports no
		// new version.
		assertFalse(UpdateManager.getInstance(app).hasNewVersion());
	}

	@Test
	public void zal7_searchOpensTheStore() throws Exception {
		startHome().findViewById(R.id.actionbar_imagebutton_search).performClick();
		assertEquals(MainActivityGroup.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void zal8_homeAdsRunAgainstTheStandInsWithoutAnAd() throws Exception {
		JSONObject ads = StubServer.area(ZalratecArea.class).config.getJSONObject("ads");
		// Slot "2" gets provider 3 and slot "17" gets provider 2, each as a single entry of
		// priority 100.
		ads.put("2", new JSONArray().put(new JSONObject().put("pri", 100).put("providerid", 3).put("appplaceid", "12")));
		ads.put("17", new JSONArray().put(new JSONObject().put("pri", 100).put("providerid", 2).put("appplaceid", "p17")));
		ConfigManager.getInstance().load(app);
		MainActivity main = startHome();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tuia_foxwall).getVisibility());
		// the view that shows no ad takes no room from the home pages
		assertEquals(0, main.findViewById(R.id.tuia_foxwall).getHeight());
		assertTrue(main.findViewById(R.id.viewPager).getHeight() > 0);

		AdManager holder = main.getBookCoverView();
		assertTrue(holder.isAutoRefresh());
		FrameLayout container = new FrameLayout(main);
		container.setVisibility(View.GONE);
		boolean[] loaded = { false };
		// Slot 17 is asked for into a hidden container; since no ad loads, onAdLoaded never fires
		// and the container stays hidden.
		holder.loadAdIfDue(main, 17, container, new AdManager.AdCallback() {
			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLoaded() {
				loaded[0] = true;
			}
		});
		idle();
		assertFalse(loaded[0]);
		assertEquals(View.GONE, container.getVisibility());
		// Takes the home through its teardown after the ad holder has been used.
		home.pause().stop().destroy();
	}
}
