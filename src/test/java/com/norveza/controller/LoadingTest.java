/*
 * Drives the Loading launch screen through Robolectric and checks where it goes next and what it
 * records in the tips preferences. Each startLoading call builds a fresh activity, so repeated
 * calls inside one test act as successive launches that see the preferences the earlier launch
 * wrote. Whether the stub server runs decides the user path: with it a device user is created,
 * without it the guest stays.
 */
package com.norveza.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norveza.AppTestBase;
import com.norveza.activity.BookShelfActivity;
import com.norveza.activity.NewbieGuideActivity;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.manager.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

import stubserver.StubServer;

public class LoadingTest extends AppTestBase {

	private SharedPreferences tips() {
		return app.getSharedPreferences("tips", 0);
	}

	private Loading startLoading() {
		return Robolectric.buildActivity(Loading.class).setup().get();
	}

	@Test
	public void start2_splashThenGuideOnFirstRunElseShelf() throws Exception {
		Loading loading = startLoading();
		assertNotNull(loading.findViewById(R.id.loading_splash).getBackground());
		// The first launch goes to the newbie guide and finishes the splash; the repeat launch
		// below goes to the bookshelf instead.
		assertEquals(NewbieGuideActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(loading.isFinishing());
		assertTrue(tips().getBoolean("showedNewVersionTip", false));

		startLoading();
		assertEquals(BookShelfActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void start3_freshInstallAndUpgradeTakeTheirBranches() {
		startLoading();
		// On a fresh install no earlier version is stored, so preversion is the empty string and
		// versionchange is set to 140623.
		assertEquals("", tips().getString("preversion", null));
		assertEquals("140623", tips().getString("versionchange", null));
		assertFalse(tips().getBoolean("showedNewVersionTip", true));

		// an older version: its old preference files are cleared as well
		tips().edit().putString("versionchange", "140600").putBoolean("showedNewVersionTip", true).commit();
		app.getSharedPreferences("serverlist", 0).edit().putString("000", "old.example").commit();
		startLoading();
		// With 140600 stored, the launch moves it into preversion, resets the tip flag and empties
		// the serverlist file.
		assertEquals("140600", tips().getString("preversion", null));
		assertFalse(tips().getBoolean("showedNewVersionTip", true));
		assertFalse(app.getSharedPreferences("serverlist", 0).contains("000"));

		// the same version again: nothing is reset
		tips().edit().putBoolean("showedNewVersionTip", true).commit();
		startLoading();
		assertTrue(tips().getBoolean("showedNewVersionTip", false));
	}

	@Test
	public void start4_deviceUserGetsPresetBooksAndTheUpdateAlarm() throws Exception {
		StubServer.start(StubServer.PORT);
		startLoading();
		assertNotNull(nextStartedActivity());
		String userId = UserManager.getUserInfo(app).getUserId();
		assertFalse(UserManager.isGuest(UserManager.getUserInfo(app)));
		List<BookMarkInfo> books = BookMarkDao.getInstance().getBookMarks(userId);
		// Two preset books are bookmarked for the new user, and the first one's file must exist on
		// disk.
		assertEquals(2, books.size());
		assertTrue(new File(books.get(0).getFilePath()).isFile());
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		// Exactly one init call reaches the stub server, so the launch creates the user only once.
		assertEquals(1, StubServer.calls().stream().filter(c -> c.path.equals("/api/user/init")).count());
	}

	@Test
	public void start4_guestGetsNoPresetBooks() throws Exception {
		// no server: the user stays the guest
		startLoading();
		Intent next = nextStartedActivity();
		assertNotNull(next);
		// Without a server the stored user keeps the guest id 8000000.
		assertEquals("8000000", UserManager.getUserInfo(app).getUserId());
		assertTrue(BookMarkDao.getInstance().getAllBookMarks().isEmpty());
	}
}
