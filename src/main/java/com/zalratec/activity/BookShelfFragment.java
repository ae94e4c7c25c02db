/*
 * Attaching to MainActivity registers the fragment there and takes the activity's edit panels.
 * onCreateView builds a grid in code and loads the current user's bookmarks through BookMarkDao.
 * showEditPanels applies editMode to the panels' visibility and to MainActivity's paging together,
 * and listMode sets the grid to one column or three. The host must be a MainActivity, since
 * several methods cast getActivity to it.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norveza.activity.adapter.BookShelfAdapter;
import com.norveza.common.BookMarkHelper;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.manager.UserManager;

import java.util.List;

/**
 * The home screen's shelf tab: the current user's books (the program's bookmarks and shelf
 * adapter) in a grid or a list; a tap opens the book in the reader. In edit mode the home screen's
 * edit panels show, paging stops and books do not open; BACK leaves edit mode first.
 */
public class BookShelfFragment extends Fragment implements AdapterView.OnItemClickListener {
	private GridView gridView;
	private BookShelfAdapter adapter;
	private List<BookMarkInfo> books;
	private ViewGroup[] editPanels = {};
	private boolean editMode;
	private boolean listMode;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MainActivity main = (MainActivity) activity;
		main.bookShelfFragment = this;
		// onAttach runs before onCreateView, so the panels are set before the view exists;
		// showEditPanels hides them here because editMode starts false.
		setEditPanels(main.editPanel, main.dirPanel, main.editHead);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		gridView = new GridView(getActivity());
		gridView.setNumColumns(listMode ? 1 : 3);
		adapter = new BookShelfAdapter(null);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		refreshShelf();
		return gridView;
	}

	public void refreshShelf() {
		// Before onCreateView the adapter is null and this call does nothing; creating the view
		// loads the list itself.
		if (adapter != null) {
			books = BookMarkDao.getInstance().getBookMarks(UserManager.getUserInfo(getActivity()).getUserId());
			adapter.setBookList(books);
		}
	}

	/** Opens the shelf's book with this id, if the shelf has it. */
	public void showBook(String bookId) {
		for (int i = 0; books != null && i < books.size(); i++) {
			// bookId must not be null; the first matching bookmark opens, and no match does
			// nothing.
			if (bookId.equals(books.get(i).getBookId())) {
				BookMarkHelper.openBook(getActivity(), books.get(i), -1);
				return;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BookMarkInfo book = (BookMarkInfo) adapter.getItem(position);
		if (!editMode && book != null) {
			BookMarkHelper.openBook(getActivity(), book, -1);
		}
	}

	public boolean handleBackPressed() {
		// Returns true when BACK was consumed; the host should go back only on false.
		if (editMode) {
			exitEditMode();
			return true;
		}
		return false;
	}

	public void setEditPanels(ViewGroup editPanel, ViewGroup dirPanel, ViewGroup editHead) {
		editPanels = new ViewGroup[] { editPanel, dirPanel, editHead };
		showEditPanels();
	}

	public void enterEditMode() {
		editMode = true;
		showEditPanels();
	}

	public void exitEditMode() {
		editMode = false;
		showEditPanels();
	}

	private void showEditPanels() {
		for (ViewGroup panel : editPanels) {
			if (panel != null) {
				panel.setVisibility(editMode ? View.VISIBLE : View.GONE);
			}
		}
		((MainActivity) getActivity()).setPagingEnabled(!editMode);
	}

	/** Grid and list take turns; the more menu's first item names the mode shown. */
	void switchViewMode() {
		// onCreateView also reads listMode, so a recreated view keeps the chosen column count.
		listMode = !listMode;
		gridView.setNumColumns(listMode ? 1 : 3);
		((MainActivity) getActivity()).setViewMode(listMode ? R.string.menu_viewmode_list : R.string.menu_viewmode_grid);
	}
}
