/*
 * Lists the user's books with auto-buy on and lets the user pick several and switch auto-buy off.
 * selectedBooks, keyed by book id, is shared with CancelBuyAdapter so that toggles made in
 * onItemClick show in the list. The delete button is enabled, green and labelled with a count only
 * while something is selected. Confirming writes state 2 for each selected id through BookInfoDao,
 * then loadBooks reloads the list and empties the selection.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.adapter.CancelBuyAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookInfoDao;
import com.norveza.database.model.BookInfo;
import com.norveza.model.manager.UserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关闭自动购买界面
 * 
 */
public class CancleBuyActivity extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Base label read from R.string.cancel_auto_buy_text in onCreate; onItemClick appends the
	 * selected count to it.
	 */
	private String buttonText = "";
	private String placeholderText = "";
	private List<BookInfo> books;
	private CancelBuyAdapter adapter;
	/**
	 * Cleared on each load but never replaced, so the adapter keeps the same map instance.
	 */
	private Map<String, BookInfo> selectedBooks;
	private ListView listView;
	private LinearLayout emptyLayout;
	private TextView deleteButton;
	private String userId;
	private CommonTitle titleBar;

	// 加载书籍列表
	private void loadBooks() {
		// 从数据库获取
		books = BookInfoDao.getInstance().getAutoBuyBooks(userId);
		// Clearing before the reload drops picks that may refer to books no longer listed.
		selectedBooks.clear();
		// Both branches leave the button disabled with the plain label, so each load starts with
		// nothing selected.
		if (books != null && books.size() != 0) {
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.setBooks(books);
			adapter.setSelectedBooks(selectedBooks);
			adapter.notifyDataSetChanged();
			deleteButton.setEnabled(false);
			deleteButton.setText(buttonText);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			deleteButton.setEnabled(false);
			deleteButton.setText(buttonText);
		}

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left:
				// 返回到上个页面
				ActivityNavigator.finishActivity(this);
				break;
			case R.id.del_view:
				// Each selected id gets auto-buy state 2 for this user; the reload then empties
				// the selection, and the button goes back to its disabled drawable.
				if (selectedBooks != null) {
					for (String key : selectedBooks.keySet()) {
						BookInfoDao.getInstance().updateAutoBuyState(key, userId, 2);
					}
					loadBooks();
					deleteButton.setBackgroundResource(R.drawable.cancel_autu_btn_d);
				}

				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_canclebuy);
		titleBar = (CommonTitle) findViewById(R.id.title);
		titleBar.setLeftClickListener(this);
		buttonText = getResources().getString(R.string.cancel_auto_buy_text);
		selectedBooks = new HashMap<String, BookInfo>();
		adapter = new CancelBuyAdapter(this);
		listView = (ListView) findViewById(R.id.listview);
		emptyLayout = (LinearLayout) findViewById(R.id.none_layout);
		deleteButton = (TextView) findViewById(R.id.del_view);
		deleteButton.setBackgroundResource(R.drawable.cancel_autu_btn_d);
		deleteButton.setEnabled(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		deleteButton.setOnClickListener(this);
		// userId must be set before loadBooks, which queries by it.
		userId = UserManager.getUserInfo(getApplicationContext()).getUserId();
		loadBooks();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回到上个页面
			ActivityNavigator.finishActivity(this);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap toggles the book in or out of selectedBooks by its id. Picking two books gives the
		// label with (2) and a green, enabled button, and deselecting both brings back the
		// disabled drawable and the plain label.
		BookInfo book = books.get(position);
		if (book != null) {
			/** 如果该书籍在集合里则删除，否则加入集合 */
			if (selectedBooks.containsKey(book.getBookId())) {
				selectedBooks.remove(book.getBookId());
			} else {
				selectedBooks.put(book.getBookId(), book);
			}
			/** 获取集合数目 */
			int size = selectedBooks.size();
			if (size == 0) {
				deleteButton.setBackgroundResource(R.drawable.cancel_autu_btn_d);
				deleteButton.setText(buttonText);
				deleteButton.setEnabled(false);
			} else {
				deleteButton.setBackgroundResource(R.drawable.common_btn_green);
				deleteButton.setEnabled(true);
				deleteButton.setText(buttonText + "(" + size + ")");
			}
			adapter.notifyDataSetChanged();
		}

	}

}
