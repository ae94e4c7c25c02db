/*
 * Keeps AppConstants' network type string in step with the active connection. register installs
 * one static receiver on the application context for CONNECTIVITY_ACTION; both register and every
 * broadcast call applyNetworkType. That method reads the active NetworkInfo and stores a type
 * name. It returns 0 for no network, 1 for Wi-Fi, and 2 for anything else that is connected.
 */
package com.norveza.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norveza.common.AppConstants;
import com.norveza.common.utils.Logger;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    private static ConnectionChangeReceiver receiver;

    /**
     * Registers one receiver on the application context, so connectivity changes also reach a
     * running app, and takes the current network type at once.
     */
    public static synchronized void register(Context context) {
        // Later calls skip registration because the static field is set, so the receiver is
        // registered once per process.
        if (receiver == null) {
            receiver = new ConnectionChangeReceiver();
            context.getApplicationContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Runs on every call, including repeat calls, so the stored type is refreshed without
        // waiting for a broadcast.
        applyNetworkType(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logs the stored type before it is overwritten, then again after the update.
        Logger.e("Receiver", "网络状态改变了，改变之前："
                + AppConstants.getNetType(context));
        applyNetworkType(context);
    }

    public static int applyNetworkType(Context context) {
        // 0 无网络，1 wifi， 2 移动网络
        int netStatus = 0;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not available, stores a null type and returns 0.
            if (info != null && info.isAvailable()) {
                // Mobile connections are matched on their extra info, case-insensitively, against
                // a fixed list of names; a null extra never matches. For example MOBILE with
                // "CMWAP" stores "cmwap" and returns 2.
                if (info.getTypeName().equalsIgnoreCase("MOBILE")
                        && "cmwap".equalsIgnoreCase(info.getExtraInfo())) {
                    AppConstants.setNetType("cmwap");
                    netStatus = 2;
                } else if (info.getTypeName().equalsIgnoreCase("MOBILE")
                        && "cmnet".equalsIgnoreCase(info.getExtraInfo())) {
                    AppConstants.setNetType("cmnet");
                    netStatus = 2;
                } else if (info.getTypeName().equalsIgnoreCase("MOBILE")
                        && "3gwap".equalsIgnoreCase(info.getExtraInfo())) {
                    AppConstants.setNetType("3gwap");
                    netStatus = 2;
                } else if (info.getTypeName().equalsIgnoreCase("MOBILE")
                        && "3gnet".equalsIgnoreCase(info.getExtraInfo())) {
                    AppConstants.setNetType("3gnet");
                    netStatus = 2;
                } else if (info.getTypeName().equalsIgnoreCase("MOBILE")
                        && "uniwap".equalsIgnoreCase(info.getExtraInfo())) {
                    AppConstants.setNetType("uniwap");
                    netStatus = 2;
                } else if (info.getTypeName().equalsIgnoreCase("MOBILE")
                        && "uninet".equalsIgnoreCase(info.getExtraInfo())) {
                    AppConstants.setNetType("uninet");
                    netStatus = 2;
                } else if (info.getTypeName().equalsIgnoreCase("MOBILE")
                        && "#777".equalsIgnoreCase(info.getExtraInfo())) {
                    AppConstants.setNetType("#777");
                    netStatus = 2;
                } else if (info.getTypeName().equalsIgnoreCase("WIFI")) {
                    AppConstants.setNetType("wifi");
                    netStatus = 1;
                } else {
                    // Any other connected type, such as a mobile network with an unlisted name,
                    // stores its extra info as given, or "other" if it has none, and still returns
                    // 2.
                    if (info.getExtraInfo() != null)
                        AppConstants.setNetType(info.getExtraInfo());
                    else
                        AppConstants.setNetType("other");
                    netStatus = 2;
                }

            } else {
                AppConstants.setNetType(null);
                netStatus = 0;
            }
            Logger.e("Receiver", "网络状态改变之后："
                    + AppConstants.getNetType(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netStatus;
    }
}
