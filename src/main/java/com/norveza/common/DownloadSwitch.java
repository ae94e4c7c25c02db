/*
 * A process-wide singleton that remembers which download scenes the user already accepted on
 * mobile data. needsConfirm asks the connectivity service for the active network. setConfirmed
 * records a scene, so later checks for it pass until the process ends.
 */
package com.norveza.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norveza.application.NorvezaApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * 移动网络下载提示开关：每个场景(1 TXT列表, 2 封面, 3 书架, 4 网页)在本次运行中只询问一次
 */
public class DownloadSwitch {
	private static DownloadSwitch instance;
	private final Set<Integer> confirmedScenes = new HashSet<Integer>();

	public static synchronized DownloadSwitch getInstance() {
		if (instance == null) {
			instance = new DownloadSwitch();
		}
		return instance;
	}

	/** 当前为移动网络且该场景尚未确认时需要提示 */
	public synchronized boolean needsConfirm(int scene) {
		ConnectivityManager cm = (ConnectivityManager) NorvezaApplication.getInstance().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// With no connectivity service or no active network, there is no prompt.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Wi-Fi or any other non-mobile network never prompts, whatever scenes are recorded.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && !confirmedScenes.contains(scene);
	}

	public synchronized void setConfirmed(int scene) {
		confirmedScenes.add(scene);
	}
}
