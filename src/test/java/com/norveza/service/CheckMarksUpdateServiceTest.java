/*
 * Runs the bookmark update service as its alarm would and checks three outcomes. At a daytime hour
 * with the app not running, it queries the server for the shelf books, notifies, reports stats,
 * updates the stored marks and stops itself. At night, or while the app runs, it only schedules
 * the next alarm and stops, without any server call. The local hour is forced by swapping the
 * default time zone, which the After method restores.
 */
package com.norveza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.norveza.AppTestBase;
import com.norveza.application.NorvezaApplication;
import com.norveza.controller.Loading;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubserver.StubServer;

public class CheckMarksUpdateServiceTest extends AppTestBase {

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Moves the device's clock to a time zone where it is now the given hour. */
	private static void localHour(int hour) {
		// Example: if it is 9 in UTC and hour is 12, the offset is (12 - 9) * 3600 * 1000 =
		// 10800000 ms, a zone three hours ahead, where the local hour reads 12.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * 3600 * 1000, "test"));
	}

	/** The alarm as it starts the service, in a process of its own (the app not running). */
	private CheckMarksUpdateService alarmFires() throws Exception {
		StubServer.start(StubServer.PORT);
		UserInfo user = new UserInfo();
		user.setUserId("10001");
		user.setSession("s10001");
		// A saved user with a session is set up first; its id 10001 owns the bookmarks the service
		// reads.
		UserManager.saveUserInfo(app, user);
		// create then startCommand mirror the system starting the service; nothing marks the app
		// as running, so it behaves as when started outside the app.
		return Robolectric.buildService(CheckMarksUpdateService.class).create().startCommand(0, 1).get();
	}

	private void assertOnlyReArmed(CheckMarksUpdateService service) {
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// An empty call log shows the service skipped the server entirely.
		assertTrue(StubServer.calls().isEmpty());
	}

	@Test
	public void svc1_outsideTheAppItReportsAndNotifiesTheShelfBooksWithNewChapters() throws Exception {
		localHour(12);
		for (String[] book : new String[][] { { "101", "2" }, { "102", "3" } }) {
			BookMarkInfo mark = new BookMarkInfo();
			mark.setUserId("10001");
			mark.setBookId(book[0]);
			mark.setTotalChapter(Integer.parseInt(book[1]));
			BookMarkDao.getInstance().saveBookMark(mark);
		}
		CheckMarksUpdateService service = alarmFires();
		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertTrue(waitFor(() -> notices.size() == 1));
		Notification notice = notices.getAllNotifications().get(0);
		assertEquals("通知栏更新提醒", notice.tickerText);
		assertEquals("书籍更新", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("《青云剑录》有新章节", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Loading.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		// The request lists each stored mark as bookId:totalChapter; 101 is the book found
		// updated, so its flag becomes 1 and its chapter count rises from 2 to 3.
		assertEquals("102:3,101:2", StubServer.last("/api/book/updates").params.get("books"));
		// The stats report is awaited separately rather than assumed done when the notice shows.
		assertTrue(waitFor(() -> StubServer.last("/api/stats") != null));
		assertEquals("10001", StubServer.last("/api/stats").params.get("uid"));
		BookMarkInfo updated = BookMarkDao.getInstance().getBookMark("101");
		assertEquals(1, updated.getUpdateFlag());
		assertEquals(3, updated.getTotalChapter());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void svc1_atNightItOnlyReArms() throws Exception {
		localHour(3);
		assertOnlyReArmed(alarmFires());
	}

	@Test
	public void svc1_whileTheAppRunsItOnlyReArms() throws Exception {
		localHour(12);
		NorvezaApplication.markRunning();
		assertOnlyReArmed(alarmFires());
	}
}
