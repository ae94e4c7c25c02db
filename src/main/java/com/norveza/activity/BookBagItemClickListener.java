/*
 * Opens the tapped book bag for reading. The position indexes bookList, so that list must match
 * what the adapter shows.
 */
package com.norveza.activity;

import android.view.View;
import android.widget.AdapterView;

class BookBagItemClickListener implements AdapterView.OnItemClickListener {
	final MyBookBagActivity activity;

	BookBagItemClickListener(MyBookBagActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MyBookBagActivity.startReadBookBag(activity, activity.bookList.get(position));
	}
}
