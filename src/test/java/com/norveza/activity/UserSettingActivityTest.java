/*
 * Checks UserSettingActivity's rows and the about page against StubServer, whose ShelfArea update
 * map supplies the version compared with the app's own 140623. Setting that version to a newer one
 * makes the menu show its new-version badge and lets the about page start UpdateService; leaving
 * it equal shows neither. The offer-wall row follows the offerWallEnabled flag in the "config"
 * preferences, which has to be written before the screen is built.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.norveza.cont2.R;
import com.norveza.model.bean.UpdateInfo;
import com.norveza.service.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ShelfArea;
import stubserver.StubServer;

public class UserSettingActivityTest extends AccountTestBase {

	/** The settings menu as the account page's title right opens it. */
	private UserSettingActivity open() throws Exception {
		Intent intent = new Intent(app, UserSettingActivity.class);
		return Robolectric.buildActivity(UserSettingActivity.class, intent).setup().get();
	}

	@Test
	public void acc19_eachRowOpensItsPageAndANewerVersionShowsTheBadge() throws Exception {
		StubServer.start(StubServer.PORT);
		// 140701 is newer than the app's 140623; the badge appears only after the background
		// update check answers, hence the wait.
		StubServer.area(ShelfArea.class).update.put("version", "140701");
		// The flag is written before open() so the menu sees it while building its rows.
		app.getSharedPreferences("config", 0).edit().putBoolean("offerWallEnabled", true).commit();
		UserSettingActivity menu = open();
		assertTrue(waitFor(() -> menu.findViewById(R.id.has_new_version).getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_Offer_Wall).getVisibility());
		// Each row pairs a clickable view id with the activity it must start; the Object table
		// needs the Integer and Class casts below.
		Object[][] rows = { { R.id.app_setting, SoftwareSettingActivity.class }, { R.id.about_us, AboutNorvezaActivity.class },
				{ R.id.user_feed_back, FeedBackActivity.class }, { R.id.Offer_Wall, OfferWallTopActivity.class },
				{ R.id.switch_number, LoginActivity.class } };
		for (Object[] row : rows) {
			tap(menu, (Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), nextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void acc19_20_theSameVersionShowsNoBadgeNorUpdateAndNoOfferWallWhenItIsOff() throws Exception {
		StubServer.start(StubServer.PORT);
		UserSettingActivity menu = open();
		// updateInfo is private and read by reflection; once it is set the reply has arrived, and
		// idling then runs the view updates it posted before visibility is checked.
		assertTrue(waitFor(() -> ReflectionHelpers.getField(menu, "updateInfo") != null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, menu.findViewById(R.id.has_new_version).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.ll_Offer_Wall).getVisibility());
		tap(menu, R.id.about_us);
		AboutNorvezaActivity about = next(AboutNorvezaActivity.class);
		// The about page gets the update answer through the AppUpdateInfo extra, here with the
		// same version as the app.
		assertEquals("140623", ((UpdateInfo) about.getIntent().getSerializableExtra("AppUpdateInfo")).getVersion());
		assertEquals(View.GONE, about.findViewById(R.id.about_update).getVisibility());
	}

	@Test
	public void acc20_theAboutPageShowsTheVersionAndStartsTheUpdateDownload() throws Exception {
		StubServer.start(StubServer.PORT);
		StubServer.area(ShelfArea.class).update.put("version", "140701");
		UserSettingActivity menu = open();
		assertTrue(waitFor(() -> menu.findViewById(R.id.has_new_version).getVisibility() == View.VISIBLE));
		tap(menu, R.id.about_us);
		AboutNorvezaActivity about = next(AboutNorvezaActivity.class);
		// The about page shows the app's version and, below, the newer version with its notes.
		assertEquals("诺维萨阅读  版本号：140623", text(about, R.id.about_version));
		assertEquals("发现新版本：140701\n修复了一些问题", text(about, R.id.about_new_version));
		tap(about, R.id.about_update);
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		// The update button starts UpdateService with the apk's download address in its url extra.
		assertEquals("http://127.0.0.1:8642/files/app.apk", download.getStringExtra("url"));
	}
}
