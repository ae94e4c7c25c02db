/*
 * Lists scanned files and folders for local import, each row reading its path from the map's
 * "path" entry. Tapping a folder calls enterDirectory and tapping a file calls openFile on the
 * activity. Checking a file toggles its path in selectedPaths and reports the new count and the
 * row to the activity. importSelected then saves a local bookmark for each path, records it as
 * imported and clears the selection.
 */
package com.norveza.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norveza.activity.BookShelfFileMangementAcitvity;
import com.norveza.common.BookMarkHelper;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookMarkDao;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地导入的文件列表：点目录进入，点文件阅读，勾选文件后可导入书架；已在书架上的文件标为"已导入"
 */
public class FileScanAdapter extends BaseAdapter {
	private BookShelfFileMangementAcitvity activity;
	private List<Map<String, Object>> items;
	/**
	 * Shared with the caller and added to by importSelected, so imported rows hide their checkbox
	 * at the next redraw.
	 */
	private Set<String> importedPaths;
	/**
	 * A linked set keeps the order in which files were checked, so imports follow that order.
	 */
	private final Set<String> selectedPaths = new LinkedHashSet<String>();

	public FileScanAdapter(BookShelfFileMangementAcitvity activity, List<Map<String, Object>> items, Set<String> importedPaths) {
		this.activity = activity;
		this.items = items;
		this.importedPaths = importedPaths;
	}

	public void clearSelection() {
		selectedPaths.clear();
	}

	/** 把勾选的文件加为书架上的书签 */
	public void importSelected() {
		for (String path : selectedPaths) {
			BookMarkDao.getInstance().saveBookMark(BookMarkHelper.newLocalBookMark(activity, path));
			importedPaths.add(path);
		}
		// The count is read before the selection is cleared, so three checked files give "已导入3本书".
		activity.showToast("已导入" + selectedPaths.size() + "本书");
		selectedPaths.clear();
		notifyDataSetChanged();
	}

	public void release() {
		items = null;
		importedPaths = null;
		selectedPaths.clear();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_file_scan, parent, false);
		}
		// Each map needs a "path" entry; its string form becomes the File that is tested for being
		// a folder and for already being imported.
		final File file = new File(items.get(position).get("path").toString());
		boolean imported = importedPaths.contains(file.getPath());
		((TextView) convertView.findViewById(R.id.item_file_name)).setText(file.isDirectory() ? file.getName() + "/" : file.getName());
		convertView.findViewById(R.id.item_file_imported).setVisibility(imported ? View.VISIBLE : View.GONE);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.item_file_check);
		// Folders and files that are already imported cannot be checked.
		check.setVisibility(file.isDirectory() || imported ? View.GONE : View.VISIBLE);
		check.setChecked(selectedPaths.contains(file.getPath()));
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remove-or-add toggles the path in one step.
				if (!selectedPaths.remove(file.getPath())) {
					selectedPaths.add(file.getPath());
				}
				activity.updateSelection(selectedPaths.size(), position);
			}
		});
		// Both listeners capture this row's file and position, so a recycled row gets fresh
		// listeners on every bind.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (file.isDirectory()) {
					activity.enterDirectory(position);
				} else {
					activity.openFile(position);
				}
			}
		});
		return convertView;
	}
}
