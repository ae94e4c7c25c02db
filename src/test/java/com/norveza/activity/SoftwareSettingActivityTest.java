/*
 * Exercises SoftwareSettingActivity under Robolectric: the reminder switch that flips a preference
 * and schedules or cancels an alarm for CheckMarksUpdateService, the cache clean-up that runs
 * behind a progress dialog, and the server-line dialog that writes its choice to the "config"
 * preferences. Each test builds a fresh activity through open(), so anything carried from one open
 * to the next lives in preferences, files or the shadow alarm manager. The last test ends with a
 * real API call through the chosen line.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.norveza.common.AppConstants;
import com.norveza.common.FeatureUtils;
import com.norveza.cont2.R;
import com.norveza.controller.ActivityController;
import com.norveza.service.CheckMarksUpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

public class SoftwareSettingActivityTest extends AccountTestBase {

	private SoftwareSettingActivity open() {
		// setup() runs create, start, resume and visible, so the views and their click listeners
		// exist before the test taps them.
		return Robolectric.buildActivity(SoftwareSettingActivity.class).setup().get();
	}

	@Test
	public void set1_theReminderSwitchArmsAndCancelsTheUpdateAlarm() {
		SoftwareSettingActivity page = open();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The switch starts on: the first tap turns the reminder off and leaves no alarm, the
		// second turns it on and schedules one.
		tap(page, R.id.notice_bar_onoroff);
		assertFalse(FeatureUtils.isNoticeBarEnabled(app));
		assertNull(alarms.getNextScheduledAlarm());
		tap(page, R.id.notice_bar_onoroff);
		assertTrue(FeatureUtils.isNoticeBarEnabled(app));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(CheckMarksUpdateService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The alarm is due two hours ahead on the elapsed-realtime clock: 2 * 3600 * 1000 =
		// 7,200,000 ms.
		assertEquals(2 * 3600 * 1000, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
	}

	@Test
	public void set2_clearingTheCacheEmptiesItsFoldersOnAWorker() throws Exception {
		// One file in a subfolder of the image folder and one in a subfolder of the app cache;
		// both parents must end up empty, so the subfolders are removed as well as the files.
		File[] dirs = { new File(AppConstants.imageDir, "covers"), new File(app.getCacheDir(), "pages") };
		for (File dir : dirs) {
			dir.mkdirs();
			assertTrue(new File(dir, "a.png").createNewFile());
		}
		tap(open(), R.id.clean_cache);
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertEquals("稍等,正清除...", shadowOf((ProgressDialog) waiting).getMessage());
		// The progress dialog is dismissed when the worker finishes, so waiting for it to close is
		// waiting for the clean-up.
		assertTrue(waitFor(() -> !waiting.isShowing()));
		assertEquals(0, new File(AppConstants.imageDir).list().length);
		assertEquals(0, app.getCacheDir().list().length);
	}

	@Test
	public void set3_theChosenLineIsStoredAndShownAndAConfirmWithoutATickKeepsIt() throws Exception {
		SoftwareSettingActivity page = open();
		assertEquals("正用移动线路", text(page, R.id.useing_which_server));
		tap(page, R.id.alternative_server);
		Dialog lines = ShadowDialog.getLatestDialog();
		// Ticking the second line's checkbox and confirming stores server_index 1 together with
		// both standby server entries.
		lines.findViewById(R.id.view_dia_but_selunicom1_checkbox).performClick();
		lines.findViewById(R.id.view_dia_but_sure).performClick();
		SharedPreferences config = app.getSharedPreferences("config", 0);
		assertEquals(1, config.getInt("server_index", -1));
		assertTrue(config.contains("standby_server") && config.contains("standby_server2_3"));
		// A new activity reads the stored index, so the label now names the chosen line.
		page = open();
		assertEquals("正用联通线路1", text(page, R.id.useing_which_server));
		tap(page, R.id.alternative_server);
		// Confirming with no box ticked must leave the stored index at 1 rather than reset it.
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dia_but_sure).performClick();
		assertEquals(1, config.getInt("server_index", -1));
		StubServer.start(StubServer.PORT);
		// A "200" code from app/update shows the stored line still reaches StubServer.
		assertEquals("200", ActivityController.callApi(app, false, "app/update", null).getString("code"));
	}
}
