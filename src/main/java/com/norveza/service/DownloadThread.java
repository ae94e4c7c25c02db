/*
 * Streams the update package from the server into update.apk under AppConstants.rootPath. It
 * shares state with UpdateService: downloading is true while it runs, apkFile holds the target,
 * and downloadProgress records the last percentage sent.
 */
package com.norveza.service;

import com.norveza.common.AppConstants;
import com.norveza.common.UrlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/** 下载新版本安装包，进度(what 3)、完成(1)、失败(2)交给 UpdateHandler */
class DownloadThread extends Thread {
	final UpdateService service;
	final String url;

	DownloadThread(UpdateService service, String url) {
		this.service = service;
		this.url = url;
	}

	@Override
	public void run() {
		service.downloading = true;
		try {
			URLConnection conn = new URL(UrlBuilder.toServerUrl(service, url)).openConnection();
			long total = conn.getContentLength();
			service.apkFile = new File(AppConstants.rootPath, "update.apk");
			service.apkFile.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(service.apkFile);
			long done = 0;
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				done += n;
				// For example, 4,096 of 8,192 bytes gives 50. When the length is unknown (-1),
				// progress stays 0.
				int progress = total > 0 ? (int) (done * 100 / total) : 0;
				// Only changed percentages are posted, so at most 101 progress messages are sent.
				if (progress != service.downloadProgress) {
					service.downloadProgress = progress;
					service.handler.sendMessage(service.handler.obtainMessage(3, progress));
				}
			}
			in.close();
			out.close();
			service.handler.sendEmptyMessage(1);
		} catch (IOException e) {
			// Any IOException while opening, reading or writing reports failure; downloading is
			// reset below in both the success and failure paths.
			service.handler.sendEmptyMessage(2);
		}
		service.downloading = false;
	}
}
