/*
 * Runs a periodic background check for mark updates while the app is not in use, and keeps itself
 * on a one-shot two-hour alarm. scheduleAlarm cancels any pending alarm for this service and sets
 * a new one only when FeatureUtils.isNoticeBarEnabled allows it. onStart skips the check before 6
 * a.m. or while the app is running, optionally reports stats, then starts MarksUpdateChecker with
 * an UpdateCheckCallback holding this service. Every path through onStart re-arms the alarm.
 * showUpdateNotification posts the notification that reopens the Loading screen.
 */
package com.norveza.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.norveza.application.NorvezaApplication;
import com.norveza.common.FeatureUtils;
import com.norveza.common.MarksUpdateChecker;
import com.norveza.common.StatsReporter;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.controller.ActivityController;
import com.norveza.controller.Loading;
import com.norveza.model.manager.UserManager;

import java.util.Date;

public class CheckMarksUpdateService extends Service {
    String logTag = "CheckMarksUpdateService";

    Handler handler = new Handler();

    /** 显示更新提醒通知，点击后打开启动页 */
    static void showUpdateNotification(CheckMarksUpdateService service, String title, String content) {
        Notification notification = new Notification(R.drawable.icon, "通知栏更新提醒",
                System.currentTimeMillis());
        // The notification is removed when tapped, and it plays the default sound when posted.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(service.getPackageName(), Loading.class.getName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("Action_Type", 201);
        // Request code -100 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(service, -100, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(service, title, content, contentIntent);
        NotificationManager manager = (NotificationManager) service
                .getSystemService(NOTIFICATION_SERVICE);
        // The drawable id also serves as the notification id, so a new notice replaces the
        // previous one instead of stacking.
        manager.notify(R.drawable.icon, notification);
    }

    /** 重新部署定时器 */
    public static boolean resetAlarm(Context context) {
        // Cancels and re-arms the alarm; returns false when the notice-bar feature is off, which
        // leaves no alarm set.
        return scheduleAlarm(context);
    }

    /** 取消定时器 */
    public static boolean cancelAlarm(Context context) {
        // This must match the PendingIntent in scheduleAlarm (same component, request code 0, no
        // flags), or cancel would not find the alarm.
        PendingIntent pintent = PendingIntent.getService(context, 0, new Intent(
                context, CheckMarksUpdateService.class), 0);
        AlarmManager alarm = (AlarmManager) context
                .getSystemService(ALARM_SERVICE);
        try {
            alarm.cancel(pintent);
            Logger.debug(CheckMarksUpdateService.class.getSimpleName(), "取消书籍检查更新提醒功能成功");
            return true;

        } catch (Exception ex) {
            Logger.debug(CheckMarksUpdateService.class.getSimpleName(), "取消书籍检查更新提醒功能失败");
            return false;
        }
    }

    private static boolean scheduleAlarm(Context context) {
        Logger.info(CheckMarksUpdateService.class.getSimpleName(), "reset alarm service");
        PendingIntent pintent = PendingIntent.getService(context, 0, new Intent(
                context, CheckMarksUpdateService.class), 0);

        AlarmManager alarm = (AlarmManager) context
                .getSystemService(ALARM_SERVICE);

        // 取消以前的定时器
        try {
            // Cancelling first keeps at most one pending alarm; a failure here is only logged, and
            // scheduling still goes ahead.
            alarm.cancel(pintent);
        } catch (Exception ex) {
            Logger.debug(CheckMarksUpdateService.class.getSimpleName(), "取消旧闹钟失败");
        }

        // 检测是否开启
        if (!FeatureUtils.isNoticeBarEnabled(context)) {
            return false;
        }

        long now = SystemClock.elapsedRealtime();
        // 2 * 60 * 60 * 1000 = 7,200,000 ms, the 7200 seconds in the log message.
        long next = now + 2 * 60 * 60 * 1000;

        // A one-shot alarm on time since boot that does not wake the device, so each run of the
        // service must set it again.
        alarm.set(AlarmManager.ELAPSED_REALTIME, next, pintent);
        Logger.info(CheckMarksUpdateService.class.getSimpleName(), "reset service success 当前时间 "
                + now + " 下次启动时间" + next + " 大约 7200 秒之后启动");
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.e(logTag, "service服务结束");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Defaults to 1 when the intent is null or has no extra, so an alarm start runs the check;
        // any other value skips it.
        int jumpCheck = 1;
        if (intent != null) {
            jumpCheck = intent.getIntExtra("jumpCheck", 1);
        }

        Logger.e(logTag, "service start");

        Date date = new Date();
        // getHours gives the local hour 0–23, so 5:59 is skipped and 6:00 goes on; the alarm is
        // still re-armed before stopping.
        if (date.getHours() <= 5 || NorvezaApplication.isRunning()) {
            Logger.e(logTag, "service return, for hours=" + date.getHours()
                    + " or " + NorvezaApplication.isRunning());
            scheduleAlarm(this);
            stopSelf();
            return;
        }

        if (StatsReporter.needReport()) {
            StatsReporter.report(this, ActivityController.VERSION, "1", "3",
                    UserManager.getUserInfo(this).getUserId(),
                    UserManager.getUserInfo(this).getSession());
        }

        // Because the running case already returned above, the branch here mostly depends on
        // jumpCheck.
        if (!NorvezaApplication.isRunning() && jumpCheck == 1) {
            Logger.e(logTag, "软件未开启，开始检查更新...");
            // 顺便执行书籍更新检查
            UpdateCheckCallback callback = new UpdateCheckCallback(this);
            MarksUpdateChecker.checkUpdate(getApplicationContext(),
                    callback);
            // Re-arms right after starting the check, without waiting for its result; unlike the
            // other paths, this one does not call stopSelf.
            scheduleAlarm(this);
        } else {
            scheduleAlarm(this);
            Logger.e(logTag, "软件已经开启，不检查更新");
            stopSelf();
        }
        super.onStart(intent, startId);
    }
}
