/*
 * Shows the book download records loaded from TxtDownloadDao and lets the user resume, open or
 * delete them. The activity registers with TxtDownloadManager in onPostCreate and unregisters in
 * onDestroy, and it reposts each progress callback as a DownloadProgressRunnable. Tapping a row
 * either starts a download through downLoadBook or opens the finished file. downLoadBook may first
 * show a network confirmation dialog, holding the row in pendingDownload until confirm is pressed.
 * Long-pressing a row opens a reused bottom dialog whose confirm listener is rebound to the
 * pressed row each time.
 */
package com.norveza.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.viewport.AccountTipsDialog;
import com.norveza.application.NorvezaApplication;
import com.norveza.cont2.R;
import com.norveza.database.model.TxtDownload;
import com.norveza.logic.download.TxtDownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookDownloadActivity extends ActivityBase implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TxtDownloadListener {

	private ListView bookListView;

	private View emptyView;

	com.norveza.activity.adapter.BookDownloadAdapter downloadAdapter;

	/**
	 * Row waiting on the network confirmation dialog. It is set by downLoadBook and read when
	 * dialog_confirm_tv is clicked, so confirming always starts the most recently requested row.
	 */
	private TxtDownload pendingDownload;

	private AccountTipsDialog bottomDialog;

	private TextView titleView;

	private View deleteCancelView;

	private View deleteConfirmView;

	private Dialog networkDialog;

	/**
	 * Replaced in onCreate by the DAO's list and set to null in onDestroy, which is why the other
	 * methods check it for null.
	 */
	List<TxtDownload> downloads;

	public BookDownloadActivity() {
		downloads = new ArrayList<TxtDownload>();
	}

	final void dismissBottomDialog() {
		if (bottomDialog != null) {
			bottomDialog.dismiss();
		}
	}

	private void dismissNetworkDialog() {
		if (this.networkDialog != null && networkDialog.isShowing()) {
			networkDialog.dismiss();
		}
	}

	/**
	 * Returns false for a null or empty path and also when File.exists throws, so callers treat
	 * any failure as a missing file.
	 */
	private static boolean fileExists(final String file) {
		boolean exist = false;
		if (!TextUtils.isEmpty(file)) {
			try {
				exist = new File(file).exists();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return exist;
	}

	public static void start(Activity from) {
		Intent it = new Intent(from, BookDownloadActivity.class);
		ActivityNavigator.startActivity(it, from);
	}

	private boolean isNetworkConnected() {
		int connectType = com.norveza.model.net.NetworkUtils.getNetworkType(this);
		// A network type of -1 counts as no connection; every other value counts as connected.
		return connectType != -1;
	}

	/**
	 * 删除下载的书籍记录和对应的下载任务。
	 */
	static void deleteDownload(BookDownloadActivity activity, TxtDownload download) {
		// Only a row found by contains, which uses equals, is removed from memory and redrawn. The
		// database record and the download task are deleted and the toast is shown either way, so
		// a row no longer in the list still has its stored data cleared.
		if (download != null) {
			if (activity.downloads != null && activity.downloads.contains(download)) {
				activity.downloads.remove(download);
				activity.refreshList();
			}
			com.norveza.database.dao.impl.TxtDownloadDao.getInstance().delete(download.getBookId(),
					download.getDownloadUrl());
			com.norveza.model.manager.TxtDownloadManager.getInstance().deleteTask(download.getDownKey(),
					download.getFileName());
			activity.showToast("删除成功");
		}
	}

	private void downLoadBook(TxtDownload info) {
		com.norveza.common.utils.Logger
				.debug("BookDownloadActivity", "-----downLoadBook-----info is null="
						+ (info == null));
		if (info == null) {
			return;
		}
		if (!isNetworkConnected()) {
			showToast("请检查您的网络");
			return;
		}

		// Stored before the confirm check so that onClick, when the dialog's confirm button is
		// pressed, knows which row to start.
		pendingDownload = info;

		if (com.norveza.common.DownloadSwitch.getInstance().needsConfirm(1)) {
			// The dialog is inflated only once and then reused; both of its buttons route back to
			// this activity's onClick.
			if (networkDialog == null) {
				View networkConfirmView = getLayoutInflater().inflate(
						R.layout.view_dialog_network, null);
				networkConfirmView.findViewById(R.id.dialog_cancel_tv).setOnClickListener(
						this);
				networkConfirmView.findViewById(R.id.dialog_confirm_tv).setOnClickListener(
						this);
				networkDialog = new Dialog(this, R.style.net_dialog);
				WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				networkDialog.addContentView(networkConfirmView, layoutParams);
				networkDialog.setCanceledOnTouchOutside(true);
			}
			networkDialog.show();
		} else {
			com.norveza.model.manager.TxtDownloadManager.getInstance().startDownload(info);
		}
	}

	/**
	 * 刷新界面数据
	 */
	final void refreshList() {
		// Hands the adapter the current list, then shows the empty view when the list is null or
		// has no rows and hides it otherwise.
		downloadAdapter.setData(downloads);
		if (downloads == null || downloads.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webkit_top_back:
			ActivityNavigator.finishActivity(this);
			break;
		case R.id.dialog_cancel_tv:
			dismissNetworkDialog();
			break;
		case R.id.dialog_confirm_tv:
			dismissNetworkDialog();
			// Network is checked again because it may have changed while the dialog was open; only
			// after that is the confirmation recorded and the stored row started.
			if (!isNetworkConnected()) {
				showToast("请检查您的网络");
				return;
			}
			com.norveza.common.DownloadSwitch.getInstance().setConfirmed(1);
			com.norveza.model.manager.TxtDownloadManager.getInstance().startDownload(pendingDownload);
			break;
		case R.id.dialog_bookdown_del_cancel_tv:
			dismissBottomDialog();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_book_download);

		this.bookListView = (ListView) this.findViewById(R.id.book_download_listView);
		this.emptyView = this.findViewById(R.id.book_down_empty);
		downloadAdapter = new com.norveza.activity.adapter.BookDownloadAdapter();
		bookListView.setAdapter(downloadAdapter);

		bookListView.setOnItemClickListener(this);
		bookListView.setOnItemLongClickListener(this);

		View backBtn = findViewById(R.id.webkit_top_back);
		backBtn.setOnClickListener(this);
		downloads = com.norveza.database.dao.impl.TxtDownloadDao.getInstance().getAll();

		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addListener call made in onPostCreate so the manager stops calling back into
		// a destroyed activity.
		com.norveza.model.manager.TxtDownloadManager.getInstance().removeListener(this);

		if (downloads != null) {
			downloads.clear();
			downloads = null;
		}

		if (bottomDialog != null) {
			bottomDialog.dismiss();
		}

		if (downloadAdapter != null) {
			downloadAdapter.release();
		}

		pendingDownload = null;
	}

	@Override
	public void onDownloadProgress(final String taskId, final int errCode,
			final long totalSize, final long downloadedSize, final String chapterCid) {

		// Callbacks that report zero downloaded bytes are dropped. Others are wrapped with all
		// their values and posted to the application handler rather than handled inside the
		// callback.
		if (downloadedSize != 0) {
			Runnable updateTaskRunnable = new DownloadProgressRunnable(this, errCode, chapterCid, taskId,
					totalSize, downloadedSize);
			NorvezaApplication.getHandler().post(updateTaskRunnable);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Position is bounds-checked against downloads, which may also be null.
		if (downloads != null && position >= 0 && position < downloads.size()) {
			TxtDownload info = downloads.get(position);
			int mDownloadState = info.getDownloadStatus();
			// Statuses 1 and 3 go through downLoadBook, status 4 opens the stored file, and any
			// other status ignores the tap.
			switch (mDownloadState) {
			case 1:
			case 3:
				downLoadBook(info);
				break;

			case 4:
				if ((info != null) && !TextUtils.isEmpty(info.getFilePath())) {
					// The full path is the stored directory plus "/" plus the file name, so
					// "books" and "a.txt" give "books/a.txt". If that file is gone, a toast is
					// shown instead of opening it.
					boolean exist = fileExists(new StringBuilder(info.getFilePath()).append("/")
							.append(info.getFileName()).toString());
					if (exist) {
						String filePath = new StringBuilder(info.getFilePath()).append("/")
								.append(info.getFileName()).toString();
						com.norveza.common.BookMarkHelper.openFile(this, filePath);
					} else {
						showToast("书籍已删除");
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (downloads != null && downloads.size() > position) {
			final TxtDownload info = downloads.get(position);
			if (info != null) {

				// The bottom dialog and its views are built only once; the title and the confirm
				// listener are rebound below on every long press.
				if (bottomDialog == null) {
					View deleteView = getLayoutInflater().inflate(
							R.layout.view_dialog_bottom_bookdown_del, null);
					titleView = (TextView) deleteView.findViewById(R.id.dialog_bookdown_del_title_tv);
					deleteCancelView = deleteView.findViewById(R.id.dialog_bookdown_del_cancel_tv);
					deleteConfirmView = deleteView.findViewById(R.id.dialog_bookdown_del_confirm_tv);
					deleteCancelView.setOnClickListener(this);
					bottomDialog = new AccountTipsDialog(this, deleteView);
				}
				titleView.setText(info.getBookName());
				// A new DeleteConfirmListener carrying this row replaces the previous one, so
				// confirming always acts on the row that was long-pressed last.
				deleteConfirmView.setOnClickListener(new DeleteConfirmListener(this, info));
				bottomDialog.show();
			}
		}
		// Returning true consumes the long press, so the list does not also deliver an item click
		// for it.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Registers after onCreate has loaded the list and built the adapter; this is paired with
		// removeListener in onDestroy.
		com.norveza.model.manager.TxtDownloadManager.getInstance().addListener(this);
	}
}
