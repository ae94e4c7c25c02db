/*
 * Shows a bottom download dialog for a plugin fetched through PluginDownloadManager under the
 * fixed id 5001, and asks for confirmation before the first start. bind attaches the panel as the
 * click handler of an anchor view, and onClick then either starts auto speak, reopens the running
 * download, or shows a Wi-Fi/mobile confirmation dialog. startDownload registers a
 * ProgressListener whose onProgress feeds updateProgress, which rewrites the dialog text and bar
 * and closes the dialog on failure or completion. canStartDownload is the shared flag that tracks
 * whether a download has been started from this panel.
 */
package com.zalratec.activity.readview;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalratec.dialog.ConfirmDialog;
import com.zalratec.control.PluginDownloadManager;
import com.zalratec.control.PluginDownloadManager.DownloadCallback;
import com.zalratec.control.PluginDownloadManager.DownloadProgress;
import com.zalratec.control.PluginInstaller;
import com.zalratec.modal.CacheJob;
import com.norveza.cont2.R;
import com.utils.DensityUtils;
import com.utils.NetworkUtils;

public class PluginDownloadPanel implements View.OnClickListener {
	BaseReadViewActivity activity;
	private View anchorView;
	private View exitView;
	private ProgressBar progressBar;
	private TextView downloadingText;
	DownloadingDialog downloadDialog;
	/**
	 * Cleared by startDownload and set again by failure, completion or cancelDownload; while it is
	 * false, onClick calls startDownload directly instead of asking for confirmation.
	 */
	private boolean canStartDownload = true;
	private String progressTips;
	private DownloadCallback downloadCallback = null;
	/**
	 * Created once in bind and reused for every progress text, coloring the "/total" part.
	 */
	private ForegroundColorSpan highlightSpan = null;

	/**
	 * If the system download manager is off, its settings open first and no download dialog is shown.
	 */
	final void startDownload() {
		// The flag is cleared before the download manager check, so if settings are opened
		// instead, the next click goes straight back here without the confirmation dialog.
		this.canStartDownload = false;
		if (this.downloadCallback == null) {
			downloadCallback = new ProgressListener(5001);
		}
		if (!PluginInstaller.isDownloadManagerEnabled(this.activity)) {
			this.activity.showToast(R.string.more_setting_plugin_downloadmanager_enable);
			PluginInstaller.openDownloadManagerSettings(this.activity);
		} else {
			this.canStartDownload = false;
			// The callback is registered before the current progress is pushed, so later updates
			// reach the dialog through ProgressListener.onProgress.
			PluginDownloadManager.getInstance().register(5001, this.downloadCallback);
			if (activity != null) {
				this.activity.hideMenu();
				ensureDialog();
				// Filling the dialog from the manager's current progress before showing it means a
				// reopened dialog does not start blank.
				updateProgress(PluginDownloadManager.getInstance().getProgress(5001));
				downloadDialog.show();
			}
		}
	}

	/**
	 * Creating the dialog is what fills exitView, downloadingText and progressBar, so
	 * updateProgress null-checks them for calls made before this.
	 */
	private void ensureDialog() {
		if (downloadDialog == null) {
			downloadDialog = new DownloadingDialog(activity);
		}
	}

	private boolean isDownloading() {
		return PluginDownloadManager.getInstance().isDownloading(5001);
	}

	private void updateProgress(DownloadProgress progress) {
		if (progress == null) {
			if (this.downloadingText != null) {
				this.downloadingText.setText(this.activity.getString(R.string.more_setting_plugin_download_fail));
			}
			if (progressBar != null) {
				progressBar.setProgress(0);
			}
		} else {
			// A downloaded count of -1 marks failure; the toast appears only while a started
			// download is pending, and the flag is then reset so the next click asks again.
			if (progress.downloaded == -1L) {
				if (!canStartDownload) {
					this.activity.showToast(R.string.more_setting_plugin_download_fail);
				}
				if (downloadDialog != null && downloadDialog.isShowing()) {
					this.downloadDialog.dismiss();
				}
				canStartDownload = true;
			} else if (progress.downloaded == progress.total && this.activity != null) {
				this.activity.showToast(R.string.more_setting_plugin_finish);
				if (downloadDialog != null && downloadDialog.isShowing()) {
					this.downloadDialog.dismiss();
				}
				canStartDownload = true;
			} else {
				if (this.downloadingText != null) {
					SpannableStringBuilder sBuilder = new SpannableStringBuilder(progressTips);
					sBuilder.append(DensityUtils.formatSize(progress.downloaded));

					// len is the offset where "/" starts, so the highlight covers "/" plus the
					// total size but not the downloaded part.
					int len = sBuilder.length();
					sBuilder.append("/");
					sBuilder.append(DensityUtils.formatSize(progress.total));
					sBuilder.setSpan(highlightSpan, len, sBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

					this.downloadingText.setText(sBuilder);
				}
				if (progressBar != null) {
					// The float cast keeps the product from overflowing long arithmetic; for
					// example, 512 of 2048 bytes gives 512*100/2048 = 25.
					progressBar.setProgress((int) ((float) progress.downloaded * 100 / progress.total));
				}
			}
		}
	}

	class DownloadingDialog extends Dialog {
		public DownloadingDialog(Context context) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_plugin_downloading);

			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.dimAmount = 0.0F;
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
			onWindowAttributesChanged(lp);
			window.setBackgroundDrawableResource(R.color.transparent);
			window.setWindowAnimations(R.style.BottomPopupAnimation);

			// These lookups assign the outer panel's fields, so the panel's views exist only once
			// a dialog has been built.
			exitView = findViewById(R.id.text_view_exit);
			downloadingText = (TextView) findViewById(R.id.text_view_downloading);
			progressBar = (ProgressBar) findViewById(R.id.progress_bar_downloading);

			exitView.setOnClickListener(new DownloadExitClickListener(this));
		}
	}

	final void cancelDownload() {
		this.canStartDownload = true;
		PluginDownloadManager.getInstance().cancel(5001);
	}

	public void bind(View anchorView, BaseReadViewActivity activity) {
		this.anchorView = anchorView;
		this.activity = activity;
		// bind must run before any click, because onClick, the dialogs and ProgressListener all
		// read activity and progressTips.
		this.progressTips = activity.getResources().getString(R.string.more_setting_plugin_progress_tips_2);
		this.anchorView.setOnClickListener(this);
		highlightSpan = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.gray));
	}

	@Override
	public void onClick(View v) {
		// The checks run in a fixed order: an unsupported ABI stops everything, an active download
		// starts auto speak, a started but inactive download reopens, and otherwise confirmation
		// is asked.
		if (!DensityUtils.isAbiSupported("armeabi")) {
			this.activity.showToast(R.string.cannt_speek_abi_not_support);
		} else if (this.activity != null && isDownloading()) {
			this.activity.startAutoSpeak();
			this.activity.hideMenu();
		} else if (!canStartDownload) {
			startDownload();
		} else {
			// 下载提示
			showNetworkDialog();
		}
	}

	public void release() {
		if (downloadCallback != null) {
			downloadCallback.release();
		}
		if (downloadDialog != null) {
			downloadDialog.dismiss();
		}
	}

	private class ProgressListener extends DownloadCallback {
		public ProgressListener(int id) {
			// The outer activity field is read here, so this listener must be created after bind.
			super(activity, id);
		}

		@Override
		public void onProgress(DownloadProgress downloadProgress) {
			updateProgress(downloadProgress);
		}
	}

	private void showNetworkDialog() {
		if (activity != null) {
			CacheJob.NetType netType = NetworkUtils.getNetType();
			// With no network, only a toast is shown and no dialog is built.
			if (netType == CacheJob.NetType.NONE) {
				activity.showToast(R.string.auto_speak_notice_net_err);
				return;
			}
			final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
			confirmDialog.setTitle(activity.getString(R.string.alert_title));
			SpannableStringBuilder sStringBuilder = null;
			if (netType == CacheJob.NetType.WIFI) {
				sStringBuilder = new SpannableStringBuilder(activity.getString(R.string.auto_speak_notice_wifi));
				// Wi-Fi and mobile messages get green and red coloring over the same fixed
				// character range.
				sStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.green)), 27, 33, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			} else {
				sStringBuilder = new SpannableStringBuilder(activity.getString(R.string.auto_speak_notice_mob));
				sStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.red)), 27, 33, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			confirmDialog.setMessage(sStringBuilder);
			confirmDialog.setPositiveButton(activity.getString(R.string.confirm), new DownloadConfirmListener(this));
			confirmDialog.setNegativeButton(activity.getString(R.string.cancel), null);
			confirmDialog.show();
		}
	}
}
