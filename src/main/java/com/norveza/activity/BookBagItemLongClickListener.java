/*
 * A long press asks for confirmation, titled with the book name, and deletes that bag only when
 * the positive button is pressed. Cancel passes no listener, so it only closes the dialog.
 */
package com.norveza.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.norveza.common.utils.DialogUtils;

/** 长按书包：确认后删除 */
class BookBagItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final MyBookBagActivity activity;

	BookBagItemLongClickListener(MyBookBagActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Captured as final, so the dialog callback deletes the item that was pressed even if
		// bookList is replaced while the dialog is open.
		final BookBagItem item = activity.bookList.get(position);
		DialogUtils.showConfirmDialog(activity, item.bookName, "确定删除该书包吗？", "确定", "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyBookBagActivity.deleteBook(activity, item.bookId);
					}
				}, null);
		// Returning true consumes the long press, so no normal click follows it.
		return true;
	}
}
