/*
 * Exercises the splash screen, LoadingActivity, against StubServer, which starts fresh before each
 * test with the shared ad config emptied. The first test builds the screen without storage
 * permission and checks three things: the window is fullscreen, the permission is requested, and
 * no config request is made until the answer comes. After a denied answer the config is fetched,
 * the back and home keys are swallowed, and home opens only once the looper clock moves on. The
 * second test puts a one-entry splash slot "1" on the server for two providers in turn and expects
 * home to open after each ad fails. runUntil lets each test wait for work that other threads post
 * back to the main looper.
 */
package com.zalratec.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.norveza.AppTestBase;
import com.norveza.cont2.R;
import com.utils.config.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.ZalratecArea;

public class LoadingActivityTest extends AppTestBase {

	/**
	 * ConfigManager is reached through getInstance, so its ad config outlives a single test;
	 * clearing it first keeps one test's slots out of the next.
	 */
	@Before
	public void startServer() throws Exception {
		ConfigManager.getInstance().getAdConfig().clear();
		StubServer.start(StubServer.PORT);
	}

	/** Runs what is due on the main looper, without moving its clock, until the condition holds. */
	private static boolean runUntil(Callable<Boolean> condition) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// At most 100 rounds of 50 ms real sleep, about 5 s, before giving up with false; the
		// sleep gives work on other threads time to post back, which idle() alone does not wait
		// for.
		for (int i = 0; i < 100; i++) {
			// idle() runs only tasks due now, so a task delayed on the looper clock stays queued;
			// the first test relies on this to see the delayed hand-off pending.
			looper.idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * Granting storage up front lets setup() go straight on to loading instead of stopping at the
	 * permission request the first test checks.
	 */
	private LoadingActivity startGranted() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return Robolectric.buildActivity(LoadingActivity.class).setup().get();
	}

	@Test
	public void zal1_permissionsThenLoadingThenHomeAfterTheMinimum() throws Exception {
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				shadowOf(splash).getLastRequestedPermission().requestedPermissions);
		// Robolectric records a permission request as a started activity carrying
		// ACTION_REQUEST_PERMISSIONS.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
		assertNull(StubServer.last("/api/app/config"));

		splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
		// A non-zero next scheduled time means a delayed task is waiting on the looper clock;
		// because idle() never moves that clock, the wait can end without the task having run.
		assertTrue(runUntil(() -> !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()));
		assertTrue(StubServer.last("/api/app/config") != null);
		// Nothing is started yet, because the delayed task has not run.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		assertFalse(splash.isFinishing());

		// Moving the clock 1200 ms runs the delayed task, which starts MainActivity and finishes
		// the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void zal1_splashAdListenersOpenHomeWhenTheAdEnds() throws Exception {
		JSONObject ads = StubServer.area(ZalratecArea.class).config.getJSONObject("ads");
		for (int provider = 2; provider >= 1; provider--) {
			// Each round replaces slot "1" with a single entry of priority 100, so only that
			// provider is tried.
			ads.put("1", new JSONArray().put(new JSONObject().put("pri", 100).put("providerid", provider).put("appplaceid", "s1")));
			LoadingActivity splash = startGranted();
			Intent[] next = new Intent[1];
			// getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
			// one-element array instead of asking a second time.
			assertTrue(runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
			assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
			assertTrue(splash.isFinishing());
			// Only the provider 2 round leaves skip_view visible; with provider 1 it is gone.
			assertEquals(provider == 2 ? View.VISIBLE : View.GONE, splash.findViewById(R.id.skip_view).getVisibility());
		}
	}
}
