/*
 * Lists TXT downloads as two-line rows of book name and status text. setData replaces the list and
 * redraws, and release drops the list so getCount returns 0.
 */
package com.norveza.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.database.model.TxtDownload;

import java.util.List;

/**
 * TXT下载列表：书名与下载状态
 */
public class BookDownloadAdapter extends BaseAdapter {
	/**
	 * Null until setData; getCount then reports zero rows, so getItem and getView are not asked
	 * for any position.
	 */
	private List<TxtDownload> downloads;

	public void setData(List<TxtDownload> downloads) {
		this.downloads = downloads;
		notifyDataSetChanged();
	}

	public void release() {
		downloads = null;
	}

	@Override
	public int getCount() {
		return downloads == null ? 0 : downloads.size();
	}

	@Override
	public Object getItem(int position) {
		return downloads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		TxtDownload download = downloads.get(position);
		String state;
		switch (download.getDownloadStatus()) {
		case 1:
			long total = download.getFileTotalSize();
			// The percent uses long integer math and multiplies before dividing. For example, 300
			// of 1200 bytes gives 300*100/1200 = 25%. A zero or negative total shows 0% and avoids
			// division by zero.
			state = "下载中 " + (total > 0 ? download.getFileDownloadSize() * 100 / total : 0) + "%";
			break;
		case 3:
			state = "下载失败，点击重试";
			break;
		case 4:
			state = "已完成";
			break;
		// Status 0, 2 and any code other than 1, 3 and 4 show as waiting.
		default:
			state = "等待下载";
			break;
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(download.getBookName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(state);
		return convertView;
	}
}
