/*
 * Feeds the bookshelf grid. Positions 0 to 2 are invisible spacer cells, positions from 3 onward
 * map to the books, and one final cell reads "添加书籍". Download progress arrives through
 * setProgress, keyed by book id, and is kept apart from the list, so it survives setBookList. When
 * the activity is in edit mode, each book cell shows a checkbox that is ticked if the book's
 * unique key is in the activity's selection.
 */
package com.norveza.activity.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.cache.ImageManager;
import com.norveza.activity.BookShelfActivity;
import com.norveza.cont2.R;
import com.norveza.database.model.BookMarkInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架格子：前3格留空，然后是书籍，最后是"添加书籍"格
 */
public class BookShelfAdapter extends BaseAdapter {
	/**
	 * Indexed by download states 0 to 5; the last entry is empty, so a finished book shows no
	 * status text.
	 */
	private static final String[] STATE_TEXTS = { "等待下载", "下载中", "已暂停", "解压中", "解压暂停", "" };
	private BookShelfActivity activity;
	private List<BookMarkInfo> books;
	/** 书籍id -> 下载状态文字 */
	private final Map<String, String> progressTexts = new HashMap<String, String>();

	/** activity: the shelf screen whose edit mode and selection the cells show; null shows neither */
	public BookShelfAdapter(BookShelfActivity activity) {
		this.activity = activity;
	}

	public void setBookList(List<BookMarkInfo> books) {
		this.books = books;
		notifyDataSetChanged();
	}

	/** 下载状态：0 等待, 1 下载中, 2 暂停, 3 解压中, 4 解压暂停, 5 完成, 小于0 失败 */
	public void setProgress(String bookId, int state, float percent) {
		// Negative states read as failed, and states above 5 are clamped to the empty finished
		// text. Only states 1 and 2 append a truncated percent, so setProgress(id, 1, 42.7f) shows
		// "下载中 42%".
		String text = state < 0 ? "下载失败" : STATE_TEXTS[Math.min(state, 5)];
		progressTexts.put(bookId, state == 1 || state == 2 ? text + " " + (int) percent + "%" : text);
		notifyDataSetChanged();
	}

	public void release() {
		books = null;
		progressTexts.clear();
	}

	@Override
	public int getCount() {
		// Three spacer cells plus the add-book cell: 5 books give 9 cells, and a null list still
		// gives 4.
		return (books == null ? 0 : books.size()) + 4;
	}

	@Override
	public Object getItem(int position) {
		// Spacers and the trailing cell return null; with 5 books, position 2 gives index -1 and
		// position 8 gives index 5, and both fall outside the list.
		int index = position - 3;
		return books != null && index >= 0 && index < books.size() ? books.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookshelf, parent, false);
		}
		ImageView cover = (ImageView) convertView.findViewById(R.id.item_bookshelf_cover);
		TextView name = (TextView) convertView.findViewById(R.id.item_bookshelf_name);
		TextView state = (TextView) convertView.findViewById(R.id.item_bookshelf_state);
		View update = convertView.findViewById(R.id.item_bookshelf_update);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.item_bookshelf_check);
		// Set on every bind, because a recycled view can move between spacer and real positions.
		convertView.setVisibility(position < 3 ? View.INVISIBLE : View.VISIBLE);
		BookMarkInfo book = (BookMarkInfo) getItem(position);
		if (book == null) {
			cover.setImageDrawable(null);
			// A null item at or after position 3 can only be the trailing add-book cell.
			name.setText(position < 3 ? "" : "添加书籍");
			state.setText("");
			update.setVisibility(View.GONE);
			check.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(book.getBookCoverImgUrl())) {
				cover.setImageResource(R.drawable.icon_def_bookimg_list);
			} else {
				ImageManager.getInstance().displayImage(book.getBookCoverImgUrl(), cover, "cover", R.drawable.icon_def_bookimg_list);
			}
			name.setText(book.getBookName());
			String progress = progressTexts.get(book.getBookId());
			state.setText(progress == null ? "" : progress);
			update.setVisibility(book.getUpdateFlag() > 0 ? View.VISIBLE : View.GONE);
			// With a null activity, no checkbox shows and none is ticked.
			check.setVisibility(activity != null && activity.isEditMode ? View.VISIBLE : View.GONE);
			check.setChecked(activity != null && activity.selectedBooks.containsKey(book.getUniqueKey()));
		}
		return convertView;
	}
}
