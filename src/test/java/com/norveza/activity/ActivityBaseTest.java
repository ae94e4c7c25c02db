/*
 * Checks behaviour shared by every screen against the stub server. The first screen sends one
 * stats report carrying version, platform and user fields, and a second screen in the same run
 * sends none. Toasts and the progress dialog come from screen methods. One exit call finishes
 * every open screen at once.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import com.norveza.AppTestBase;
import com.norveza.application.ActivityLifecycleHelper;
import com.norveza.cont2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ActivityBaseTest extends AppTestBase {

	/**
	 * Counts every recorded request to the stats path, whichever screen sent it, so a second
	 * report from any activity raises the count to 2.
	 */
	private static long statsReports() {
		return StubServer.calls().stream().filter(c -> c.path.equals("/api/stats")).count();
	}

	@Test
	public void start7_screensReportOnceADayToastShowProgressAndExitTogether() throws Exception {
		StubServer.start(StubServer.PORT);
		FindPasswordActivity screen = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		waitFor(() -> statsReports() == 1);
		StubServer.Call report = StubServer.last("/api/stats");
		assertEquals("140623", report.params.get("ver"));
		assertEquals("1", report.params.get("p1"));
		assertEquals("3", report.params.get("p2"));
		assertEquals("8000000", report.params.get("uid"));

		BookSquareActivity store = Robolectric.buildActivity(BookSquareActivity.class).setup().get();
		// Gives a second report time to arrive, so that a count still at 1 shows the second screen
		// really skipped it.
		Thread.sleep(300);
		assertEquals(1, statsReports());

		screen.showToast("已保存");
		store.showMessage("已加载");
		// Runs the work queued on the main looper, so toasts posted by either screen are shown
		// before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("已加载", ShadowToast.getTextOfLatestToast());

		screen.showDialog(0);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.hint_waiting), shadowOf(dialog).getMessage());

		// Called with both screens still open, so the one call must reach each activity it tracks.
		ActivityLifecycleHelper.exitAll();
		assertTrue(screen.isFinishing());
		assertTrue(store.isFinishing());
	}
}
