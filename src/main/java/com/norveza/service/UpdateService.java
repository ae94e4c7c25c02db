/*
 * Downloads an update from the "url" intent extra and shows progress in an ongoing notification.
 * onStartCommand builds the notification with a custom layout and creates an UpdateHandler on the
 * current looper. It queues a first message to that handler, then starts a DownloadThread. Both
 * the handler and the thread receive this service, which holds the file, flag and progress fields.
 * installApk hands a finished file to the system package installer.
 */
package com.norveza.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.norveza.activity.MainActivityGroup;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;

import java.io.File;

public class UpdateService extends Service {

    File apkFile = null;
    boolean downloading = false;
    int downloadProgress = 0;

    Notification notification;
    NotificationManager notificationManager;
    RemoteViews contentView;
    /**
     * A fixed id, so each notify call replaces this one notification.
     */
    int notificationId = 1234;

    /** 打开安装界面安装下载好的apk */
    static void installApk(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the caller may be a non-activity context such as this
        // service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // A file URI with the APK MIME type makes the system route the file to the package
        // installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    UpdateHandler handler;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("UpdateService", "onStartCommand");
        if (intent == null) { // a sticky restart after the process died: the download is gone
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();

        notification.icon = android.R.drawable.stat_sys_download;
        notification.tickerText = getString(R.string.app_name) + "更新";
        notification.when = java.lang.System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS;

        contentView = new RemoteViews(getPackageName(),
                R.layout.layout_service_update);
        notification.contentView = contentView;

        // 设置点击通知栏事件
        Intent notificationIntent = new Intent(this, MainActivityGroup.class);
        // Tapping the notification opens MainActivityGroup.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        notification.setLatestEventInfo(this, "", "", contentIntent);
        notificationManager.notify(notificationId, notification);

        // onStartCommand runs on the main thread, so the handler's messages are processed there;
        // its first message, with what 3 and obj 0, is queued before the download thread starts.
        handler = new UpdateHandler(this, Looper.myLooper());
        Message msg = handler.obtainMessage(3, 0);
        handler.sendMessage(msg);

        // The URL is passed on unchecked and is null if the extra is missing.
        String url = intent.getStringExtra("url");

        new DownloadThread(this, url).start();

        // The default result is sticky, which is why a restart with a null intent is handled
        // above.
        return super.onStartCommand(intent, flags, startId);
    }
}
