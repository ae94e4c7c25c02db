/*
 * Exercises the offer wall against a StubServer on StubServer.PORT. It covers the top screen's two
 * tabs (app and game), each a grid header over a paged list, then the item screen's details and
 * its download/open button, and then the date check that marks the search page's icon. The names
 * helper flattens a tab into its grid names, a "|" marker and its list names, so one list
 * comparison shows both which items the grid took and which went to the list. Tests that start
 * without StubServer.start see the failure path first, and check that retry recovers once the
 * server is started.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norveza.AppTestBase;
import com.norveza.activity.adapter.OfferWallTopAdapter;
import com.norveza.cont2.R;
import com.norveza.model.bean.OfferWallItem;
import com.norveza.service.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import stubserver.OfferWallArea;
import stubserver.StubServer;

public class OfferWallTest extends AppTestBase {

	/**
	 * Indexed by tab: entry 0 is the app tab's list and entry 1 the game tab's, and names and the
	 * footer test rely on that order.
	 */
	private static final int[] LISTS = { R.id.lv_offerwall_app, R.id.lv_offerwall_game };

	private static View tab(OfferWallTopActivity wall, int i) {
		ViewPager pager = (ViewPager) wall.findViewById(R.id.offerwall_content_viewpaper);
		// Tab views are reached through the adapter's items, not the pager's children, so either
		// tab can be read whichever one is on screen.
		return ((OfferWallTopAdapter) pager.getAdapter()).getItem(i).getView();
	}

	/** The names in the tab's grid header, then a "|", then the names of its list. */
	private static List<String> names(OfferWallTopActivity wall, int i) {
		List<String> names = new ArrayList<String>();
		GridView grid = (GridView) tab(wall, i).findViewById(R.id.gv_offerwall);
		// A missing grid or grid adapter yields no grid names instead of failing, so the helper
		// can be polled before the tab has loaded.
		for (int j = 0; grid != null && grid.getAdapter() != null && j < grid.getAdapter().getCount(); j++) {
			names.add(((OfferWallItem) grid.getAdapter().getItem(j)).getName());
		}
		names.add("|");
		ListView list = (ListView) tab(wall, i).findViewById(LISTS[i]);
		for (int j = 0; list.getAdapter() != null && j < list.getAdapter().getCount(); j++) {
			// Rows that are not OfferWallItem, such as the header at position 0 and the load-more
			// footer, are skipped; with 4 grid items and 16 list rows the result has 4 + 1 + 16 =
			// 21 entries.
			if (list.getAdapter().getItem(j) instanceof OfferWallItem) {
				names.add(((OfferWallItem) list.getAdapter().getItem(j)).getName());
			}
		}
		return names;
	}

	@Test
	public void ofw1_appAndGameTabsByTapAndSwipeAndBackCloses() throws Exception {
		StubServer.start(StubServer.PORT);
		OfferWallTopActivity wall = Robolectric.buildActivity(OfferWallTopActivity.class).setup().get();
		ViewPager pager = (ViewPager) wall.findViewById(R.id.offerwall_content_viewpaper);
		// More than one entry means at least one name besides the "|" marker, so tab 0 has begun
		// to show data.
		assertTrue(waitFor(() -> names(wall, 0).size() > 1));
		// Tapping the games text must move the pager to tab 1 and swap the selection markers.
		wall.findViewById(R.id.bt_goodgame_text).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(shown(wall.getWindow().getDecorView(), R.id.rank_selected));
		assertFalse(shown(wall.getWindow().getDecorView(), R.id.rec_selected));
		// Three games fill the grid and the other two go to the list below it.
		assertTrue(waitFor(() -> names(wall, 1).equals(Arrays.asList("消消乐", "象棋", "赛车", "|", "五子棋", "数独"))));

		pager.setCurrentItem(0); // a swipe back
		// The marker also follows a page change made through the pager, not only a tap.
		assertTrue(shown(wall.getWindow().getDecorView(), R.id.rec_selected));

		wall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(wall.isFinishing());
	}

	@Test
	public void ofw2_gridHeaderHoldsTheFirstItemsTheListPagesAndATapOpensTheItem() throws Exception {
		StubServer.start(StubServer.PORT);
		OfferWallTopActivity wall = Robolectric.buildActivity(OfferWallTopActivity.class).setup().get();
		// 21 = 4 grid names + "|" + the 16 list rows of the first page.
		assertTrue(waitFor(() -> names(wall, 0).size() == 21));
		assertEquals(Arrays.asList("云记事", "天气通", "快拍", "记账本", "|", "地铁通"), names(wall, 0).subList(0, 6));
		ListView list = (ListView) tab(wall, 0).findViewById(R.id.lv_offerwall_app);
		// The footer is the last view of the list adapter, and clicking it asks for the next page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		// Two rows are appended, so subList(20, 23) takes the last row of the first page and the
		// two new ones.
		assertTrue(waitFor(() -> names(wall, 0).size() == 23));
		assertEquals(Arrays.asList("计算器", "指南针", "备忘录"), names(wall, 0).subList(20, 23));

		list.performItemClick(null, 1, 0); // position 0 is the header
		// Position 1 is the first list row after the header, the item right after the four in the
		// grid, and its extras are checked below.
		Intent item = nextStartedActivity();
		assertEquals(OfferWallItemActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("app", item.getStringExtra("from"));
		assertEquals("5", item.getStringExtra("itemid"));
		assertEquals("com.example.metro", item.getStringExtra("packagename"));
		GridView grid = (GridView) tab(wall, 0).findViewById(R.id.gv_offerwall);
		// The grid has no header and counts from 0, so grid position 1 is the second item, whose
		// itemid is 2.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		assertEquals("2", nextStartedActivity().getStringExtra("itemid"));
	}

	@Test
	public void ofw2_aTabWhoseViewIsMadeAgainShowsItsGridAndListAndItsFooterRowOpensNothing() throws Exception {
		StubServer.start(StubServer.PORT);
		OfferWallTopActivity wall = Robolectric.buildActivity(OfferWallTopActivity.class).setup().get();
		ViewPager pager = (ViewPager) wall.findViewById(R.id.offerwall_content_viewpaper);
		wall.findViewById(R.id.bt_goodgame_text).performClick();
		// The game tab is shown once so that both tabs load: 21 entries for apps and 6 for games
		// (3 grid names, "|", 2 list names).
		assertTrue(waitFor(() -> names(wall, 0).size() == 21 && names(wall, 1).size() == 6));
		for (int tab = 0; tab < 2; tab++) {
			// A copy of the loop variable, because the lambdas below may only capture an
			// effectively final local.
			int i = tab;
			List<String> shown = names(wall, i);
			recreateView(((OfferWallTopAdapter) pager.getAdapter()).getItem(i));
			// After recreateView the tab must again show at least the names it showed before.
			assertTrue(waitFor(() -> names(wall, i).containsAll(shown)));
			ListView list = (ListView) tab(wall, i).findViewById(LISTS[i]);
			list.performItemClick(null, list.getCount() - 1, 0); // the load-more footer
			// A click on the footer row through the item listener must start no activity, unlike a
			// click on a real row.
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void ofw2_aFirstPageSmallerThanTheGridGoesAllIntoTheGridWhoseTapsOpenTheItems() throws Exception {
		StubServer.start(StubServer.PORT);
		// Setting the game grid's gridCount to 6 makes the grid larger than the five games, so all
		// five go into the grid and nothing follows "|".
		StubServer.area(OfferWallArea.class).wall.getJSONObject("grid").getJSONObject("game").put("gridCount", "6");
		OfferWallTopActivity wall = Robolectric.buildActivity(OfferWallTopActivity.class).setup().get();
		wall.findViewById(R.id.bt_goodgame_text).performClick();
		assertTrue(waitFor(() -> names(wall, 1).equals(Arrays.asList("消消乐", "象棋", "赛车", "五子棋", "数独", "|"))));
		GridView grid = (GridView) tab(wall, 1).findViewById(R.id.gv_offerwall);
		// Grid position 4 is the fifth game, which was a list row when the grid was smaller.
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 0);
		assertEquals("35", nextStartedActivity().getStringExtra("itemid"));
	}

	@Test
	public void ofw2_r4_aFailureShowsTheErrorViewAndRetryWorksOnlyWhileTheNetworkIsUp() throws Exception {
		// No StubServer is started, so the first load of tab 0 fails.
		OfferWallTopActivity wall = Robolectric.buildActivity(OfferWallTopActivity.class).setup().get();
		assertTrue(waitFor(() -> shown(tab(wall, 0), R.id.include_error)));
		assertFalse(shown(tab(wall, 0), R.id.include_loading));
		// With the network set down, a retry must leave the error layout in place.
		setNetwork(0, null, null);
		tab(wall, 0).findViewById(R.id.retry).performClick();
		assertTrue(shown(tab(wall, 0), R.id.include_error));

		// Only with both the server up and a Wi-Fi network does retry load the tab and hide both
		// the error and the loading layouts.
		StubServer.start(StubServer.PORT);
		setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI", null);
		tab(wall, 0).findViewById(R.id.retry).performClick();
		assertTrue(waitFor(() -> names(wall, 0).size() == 21));
		assertFalse(shown(tab(wall, 0), R.id.include_error));
		assertFalse(shown(tab(wall, 0), R.id.include_loading));
	}

	private OfferWallItemActivity openItem(String itemId, String packageName) throws Exception {
		// Builds the item screen with the extras the wall puts on its own intents, and waits until
		// the loading layout is hidden; the failure test relies on this happening on failure too.
		Intent intent = new Intent(app, OfferWallItemActivity.class).putExtra("from", "app").putExtra("itemid", itemId)
				.putExtra("packagename", packageName);
		OfferWallItemActivity item = Robolectric.buildActivity(OfferWallItemActivity.class, intent).setup().get();
		assertTrue(waitFor(() -> !shown(item.getWindow().getDecorView(), R.id.include_loading)));
		return item;
	}

	private static String text(OfferWallItemActivity item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	/** Installs the package in the given version with a launcher activity. */
	private void install(String packageName, int versionCode) {
		// The package manager is given the package at the given version, an activity in it and a
		// MAIN/LAUNCHER filter for that activity, so the package has a launch entry that the item
		// screen can open.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	@Test
	public void ofw3_itemShowsItsDetailsAndItsButtonDownloadsInstallsOrOpensByTheInstalledVersion() throws Exception {
		StubServer.start(StubServer.PORT);
		OfferWallItemActivity item = openItem("1", "com.example.notes");
		assertEquals("云记事", text(item, R.id.tv_offerwallitem_name));
		assertEquals("版本 : 2.1", text(item, R.id.tv_offerwallitem_versionname));
		assertEquals("大小 : 3.2M", text(item, R.id.tv_offerwallitem_size));
		assertEquals(4.5f, ((RatingBar) item.findViewById(R.id.rb_offerwallitem_groom)).getRating(), 0.01f);
		assertEquals("更新时间 : 2014-06-20", text(item, R.id.tv_offerwallitem_update));
		assertEquals("支持系统 : Android 2.2 以上", text(item, R.id.tv_offerwallitem_system));
		assertEquals("随手记下每一件事。\n支持云端同步。", text(item, R.id.tv_offerwallitem_brief));
		assertEquals(View.VISIBLE, item.findViewById(R.id.iv_offerwallitem_brief2).getVisibility());
		assertEquals(View.GONE, item.findViewById(R.id.iv_offerwallitem_brief3).getVisibility());
		TextView button = (TextView) item.findViewById(R.id.tv_offerwallitem_download);
		assertEquals("下 载 安 装", button.getText().toString());

		// not installed: the package comes from the server and the installer opens
		button.performClick();
		// The click starts UpdateService rather than an activity, so the test runs that service
		// itself with the same intent, which makes the download happen inside the test.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
		Intent installer = nextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer's data is a file path, and the stub package holds package.txt with the
		// package name and version 21.
		ZipFile apk = new ZipFile(new File(installer.getData().getPath()));
		assertEquals("com.example.notes 21", new String(apk.getInputStream(apk.getEntry("package.txt")).readAllBytes(), "UTF-8"));
		apk.close();

		// When the installed version (21) equals the one the server offers, the button reads as
		// installed and opens the app; installed at version 20, it offers the update.
		install("com.example.notes", 21);
		item = openItem("1", "com.example.notes");
		button = (TextView) item.findViewById(R.id.tv_offerwallitem_download);
		assertEquals("已 安 装", button.getText().toString());
		button.performClick();
		assertEquals("com.example.notes", nextStartedActivity().getComponent().getPackageName());

		install("com.example.notes", 20);
		item = openItem("1", "com.example.notes");
		assertEquals("有 更 新", text(item, R.id.tv_offerwallitem_download));
	}

	@Test
	public void ofw3_r4_aFailureShowsTheErrorViewAndRetryLoadsTheItem() throws Exception {
		// The server is not started yet, so the load fails; openItem still returns because the
		// loading layout is hidden on failure as well.
		OfferWallItemActivity item = openItem("2", "com.example.weather");
		assertTrue(shown(item.getWindow().getDecorView(), R.id.include_error));
		StubServer.start(StubServer.PORT);
		item.findViewById(R.id.retry).performClick();
		assertTrue(waitFor(() -> "天气通".equals(text(item, R.id.tv_offerwallitem_name))));
		assertFalse(shown(item.getWindow().getDecorView(), R.id.include_error));
	}

	@Test
	public void ofw4_aNewerOfferWallDateTurnsTheSearchPagesIconRed() throws Exception {
		StubServer.start(StubServer.PORT);
		// The stored ofwUpdateDate is set earlier than the server's date, so the search page
		// treats the wall as having news, and the check then stores the server's date.
		app.getSharedPreferences("config", 0).edit().putBoolean("offerWallEnabled", true)
				.putString("ofwUpdateDate", "2014-06-01 08:00:00").commit();
		ImageView icon = (ImageView) BookSearchTest.openSearch().findViewById(R.id.title_right);
		assertTrue(waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.bg_icon_offerwall_red_selector));
		assertEquals("2014-06-23 10:00:00", app.getSharedPreferences("config", 0).getString("ofwUpdateDate", ""));

		// the offer wall clears the news; the same date again brings none
		Robolectric.buildActivity(OfferWallTopActivity.class).setup();
		ImageView again = (ImageView) BookSearchTest.openSearch().findViewById(R.id.title_right);
		// The second page's check is known to have run only after the stub has seen its second
		// date request; idling the main looper for 500 ms then lets any icon change land before
		// the drawable is read.
		assertTrue(waitFor(() -> StubServer.calls().stream().filter(c -> c.path.equals("/api/offerwall/date")).count() == 2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(R.drawable.bg_icon_offerwall_selector, shadowOf(again.getDrawable()).getCreatedFromResId());
	}
}
