/*
 * Builds the reader's table of contents from a flat catalogue in which volume entries have
 * chapterState 0. buildRows recomputes the visible rows from that list and the set of expanded
 * volume ids, so positions always refer to visible rows, not to the full catalogue. Volume rows
 * toggle their own expansion on click, and the selected chapter is drawn in a fixed highlight
 * colour.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.common.ThemeColors;
import com.norveza.common.ThemeUtils;
import com.norveza.common.utils.CommonUtils;
import com.norveza.database.model.BookCataLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 阅读页目录：在线书的章节列表，分卷（chapterState 为 0）可点击折叠、展开，当前章节高亮
 */
public class CataLogListAdapter extends BaseAdapter {

	private final Context context;
	private List<BookCataLog> cataLogs;
	/** 当前显示的行 */
	private final List<BookCataLog> rows = new ArrayList<BookCataLog>();
	/** 展开的分卷 */
	private final Set<String> expanded = new HashSet<String>();
	private String selectedChapterId;

	public CataLogListAdapter(Context context, List<BookCataLog> cataLogs) {
		this.context = context;
		this.cataLogs = cataLogs;
		buildRows();
	}

	/** 换成新的目录（如目录更新后），展开的分卷和选中的章节不变 */
	public final void setCataLogs(List<BookCataLog> cataLogs) {
		this.cataLogs = cataLogs;
		buildRows();
	}

	private static boolean isVolume(BookCataLog c) {
		return c.getChapterState() == 0;
	}

	private void buildRows() {
		rows.clear();
		for (BookCataLog c : cataLogs) {
			// A row shows if it is a volume, has no volume id, or belongs to an expanded volume;
			// while volume V is collapsed, V's chapters drop out but V's own row stays.
			if (isVolume(c) || TextUtils.isEmpty(c.getVolumeId()) || expanded.contains(c.getVolumeId())) {
				rows.add(c);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Rows are rebuilt before every redraw, so toggling a volume or changing the selection
		// only needs this call.
		buildRows();
		super.notifyDataSetChanged();
	}

	public final void collapseAll() {
		expanded.clear();
		buildRows();
	}

	private BookCataLog find(String chapterId) {
		for (BookCataLog c : cataLogs) {
			// Volume entries are skipped, so only a chapter can match; a null chapter id on an
			// entry never matches.
			if (!isVolume(c) && c.getChapterId() != null && c.getChapterId().equals(chapterId)) {
				return c;
			}
		}
		return null;
	}

	/** 章节所在行；章节所在分卷折叠时为分卷所在行 */
	public final int getPosition(String chapterId) {
		BookCataLog chapter = find(chapterId);
		for (int i = 0; chapter != null && i < rows.size(); i++) {
			BookCataLog row = rows.get(i);
			// The first row that is either the chapter itself or a volume row with the same volume
			// id wins.
			if (row == chapter || (isVolume(row) && TextUtils.equals(row.getVolumeId(), chapter.getVolumeId()))) {
				return i;
			}
		}
		// An unknown chapter id falls back to row 0.
		return 0;
	}

	public final void expandVolumeOf(String chapterId) {
		BookCataLog chapter = find(chapterId);
		if (chapter != null && !TextUtils.isEmpty(chapter.getVolumeId())) {
			// Rebuilds the rows but does not redraw, so the caller notifies the adapter to show
			// the expanded volume.
			expanded.add(chapter.getVolumeId());
			buildRows();
		}
	}

	public final BookCataLog getCataLog(int position) {
		return rows.get(position);
	}

	public final void setSelectedChapterId(String chapterId) {
		selectedChapterId = chapterId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public BookCataLog getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			int padding = CommonUtils.dip2px(context, 14);
			view.setPadding(padding, padding, padding, padding);
			view.setSingleLine(true);
		}
		final BookCataLog c = rows.get(position);
		view.setText(c.getChapterName());
		// The normal text colour follows the current theme index.
		int color = ThemeColors.TEXT_COLORS[ThemeUtils.getThemeIndex(context)];
		if (isVolume(c)) {
			// 分卷行自己处理点击：折叠或展开
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set.remove returns false when the volume was collapsed, so one click toggles
					// it either way.
					if (!expanded.remove(c.getVolumeId())) {
						expanded.add(c.getVolumeId());
					}
					notifyDataSetChanged();
				}
			});
			view.setTextColor(color);
		} else {
			// A recycled view may still carry a volume's listener, so chapter rows clear it and
			// are made non-clickable, letting the list's own item click receive the tap.
			view.setOnClickListener(null);
			view.setClickable(false);
			view.setTextColor(c.getChapterId() != null && c.getChapterId().equals(selectedChapterId) ? 0xff14be7d : color);
		}
		return view;
	}
}
