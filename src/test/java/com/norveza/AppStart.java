/*
 * Walks the app from its launch intent through up to ten screens inside Robolectric. The
 * StubServer is started, and a connected Wi-Fi network and mounted external storage are faked,
 * before the first activity is built. Each screen is built and set up from the intent that started
 * it. The main looper is then advanced until the app starts another activity or the wait runs out,
 * and the screen's shown texts are printed. On the guide screen the pager is moved to its last
 * page and its enter button clicked, and the activity that click starts becomes the next screen.
 * stopServer runs after the test whether it passes or fails.
 */
package com.norveza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.norveza.activity.NewbieGuideActivity;
import com.norveza.cont2.R;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The start command (see README): runs the app in its host, Robolectric, against the stand-in server.
 * It launches the manifest's MAIN/LAUNCHER activity, follows each activity that gets started, and
 * prints each screen's class and its visible texts. Named so that plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void start() throws Exception {
		StubServer.start(StubServer.PORT);
		Application app = RuntimeEnvironment.getApplication();
		// The network is faked before the launch intent is resolved, so the first activity's
		// set-up already sees Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		// The shadow factory takes no type name, so it is written by reflection for code that
		// reads getTypeName.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The limit of ten ends the run if screens keep starting one another. A null intent ends
		// it too: either there is no launcher activity, or nothing was started within the wait.
		for (int screens = 0; intent != null && screens < 10; screens++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// Cleared so the wait below ends only on an activity started by this screen.
			intent = null;
			// Each round is a 100 ms real sleep, letting background threads run, plus 200 ms of
			// looper time. A screen that posts its next start 2 s ahead is therefore seen by round
			// 10; 30 rounds give up to 6 s of looper time.
			for (int waited = 0; waited < 30 && intent == null; waited++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				intent = shadowOf(app).getNextStartedActivity();
			}
			StringBuilder texts = new StringBuilder();
			// Texts are read after the wait, so text set asynchronously during it is included.
			collectTexts(activity.getWindow().getDecorView(), texts);
			System.out.println("screen: " + type.getName());
			System.out.println("  texts: " + texts);
			// The intent taken after the click replaces whatever the wait found, so the walk goes
			// on from the screen the enter button opens.
			if (activity instanceof NewbieGuideActivity) {
				// The user pages to the guide's last page and taps its enter button.
				ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.viewpager)).getChildAt(0);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				// Idling runs the posted page change so the last page's views exist before the
				// button is looked up.
				shadowOf(Looper.getMainLooper()).idle();
				pager.findViewById(R.id.clickto_enter_button).performClick();
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
	}

	/**
	 * Depth-first walk from the decor view that appends each shown TextView's non-empty text in
	 * brackets followed by a space, giving output such as "[A] [B] ". A hidden view cuts off its
	 * whole subtree, since isShown is false under any hidden ancestor. Buttons extend TextView, so
	 * their labels are included.
	 */
	private static void collectTexts(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}
}
