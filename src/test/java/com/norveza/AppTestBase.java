/*
 * Gives every app test a fake device and a clean process. Before each test it takes the new
 * Application, mounts storage, makes Wi-Fi active and resets two statics. After each test it stops
 * and clears the StubServer, closes the database helper and sets the singletons back. The helpers
 * advance the main looper in steps while real time passes for background threads, which is how
 * tests wait for server answers and started activities. setNetwork and nextStartedActivity rely on
 * app, so they work only after setUpDevice has run.
 */
package com.norveza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.norveza.activity.AccountActivity;
import com.norveza.application.NorvezaApplication;
import com.norveza.common.DownloadSwitch;
import com.norveza.database.dao.impl.DatabaseHelperManager;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.model.manager.UserManager;
import com.norveza.model.manager.UserSessionHolder;
import com.norveza.service.ConnectionChangeReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Common set-up of the app's tests: a device on Wi-Fi with a mounted SD card, and the process-wide
 * singletons of the app (database helper, current user, network receiver, running and account
 * refresh flags, mobile-download prompts, the start-up's page addresses) cleared after each test, since
 * Robolectric keeps static state between tests while it gives each one a new Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Replaced before every test, since each test gets a new Application.
	 */
	protected Application app;

	@Before
	public void setUpDevice() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Wi-Fi is the default; a test that needs another network, or none, calls setNetwork
		// again.
		setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI", null);
		// a worker thread left from the last test may have loaded its user again after that test's reset
		ReflectionHelpers.setStaticField(UserManager.class, "current", null);
		// DownloadInfoDao keeps the ORMLite DAO it made when its class loaded, in the first test's database
		ReflectionHelpers.setStaticField(DownloadInfoDao.class, "downloadInfoDao",
				DatabaseHelperManager.getHelper(app).getRuntimeExceptionDao(DownloadInfo.class));
	}

	@After
	public void resetProcess() {
		// The server is stopped and its recorded state cleared, so each test starts with no server
		// running and nothing recorded; tests start it when they need it.
		StubServer.stop();
		StubServer.clear();
		// The helper is closed before its static is nulled, so no open database is carried into
		// the next test.
		DatabaseHelperManager.getHelper(app).close();
		ReflectionHelpers.setStaticField(DatabaseHelperManager.class, "helper", null);
		ReflectionHelpers.setStaticField(UserManager.class, "current", null);
		ReflectionHelpers.setStaticField(ConnectionChangeReceiver.class, "receiver", null);
		ReflectionHelpers.setStaticField(NorvezaApplication.class, "running", false);
		ReflectionHelpers.setStaticField(AccountActivity.class, "refreshOnResume", false);
		ReflectionHelpers.setStaticField(DownloadSwitch.class, "instance", null);
		// An empty JSONObject, not null, so code that reads urls after the reset finds no entries
		// instead of null.
		ReflectionHelpers.setStaticField(UserSessionHolder.class, "urls", new JSONObject());
	}

	/** Makes the given network the active one; a null type name means no network at all. */
	protected void setNetwork(int type, String typeName, String extraInfo) {
		// Passing a null info on the last line leaves the device with no active network.
		NetworkInfo info = null;
		if (typeName != null) {
			// Type name and extra info are set by reflection because newInstance takes neither;
			// extraInfo may be null, as the default Wi-Fi call passes.
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", typeName);
			ReflectionHelpers.setField(info, "mExtraInfo", extraInfo);
		}
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** Runs the main looper (and lets worker threads go on) until the condition holds or 5 s pass. */
	protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// Runs 100 rounds of 100 ms looper time and a 50 ms real sleep. That gives 10 s of looper
		// time but only about 5 s of wall time plus the idling itself. The condition is checked
		// only after the first idle step, and false comes back on timeout for callers to assert
		// on.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Whether the view with this id under root is visible. */
	protected static boolean shown(View root, int id) {
		// Only VISIBLE counts, so INVISIBLE and GONE both give false and parents are not checked.
		// An id not found under root gives null from findViewById, and the call then fails.
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The next activity the app started, waiting for it as {@link #waitFor} does; null if none. */
	protected Intent nextStartedActivity() throws Exception {
		// A one-element array lets the lambda keep the intent it took, since
		// getNextStartedActivity hands each started intent out once.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Takes the fragment's view down and makes a new one, as a pager does with a page it puts away and back. */
	protected static void recreateView(Fragment fragment) {
		// Each commitNow runs at once, so the old view is destroyed before the new one is made.
		// The idle then runs whatever the new view posted.
		fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
		fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
