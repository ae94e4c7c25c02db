/*
 * Shows the signed-in user's browsing history, at most 30 books, from BookInfoDao, with an
 * empty-state layout when there are none. Tapping a row opens either a source web page or the book
 * details, and the empty page's link goes to the main screen. The right title icon opens a confirm
 * dialog whose OK button clears the stored history and switches the screen to its empty state.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.adapter.BrowsingHistoryAdapter;
import com.norveza.activity.viewport.AccountTipsDialog;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.common.UrlBuilder;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookInfoDao;
import com.norveza.database.model.BookInfo;
import com.norveza.model.manager.UserManager;

import java.util.List;

/**
 * 浏览历史
 */
public class BrowsingHistoryActivity extends ActivityBase implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private List<BookInfo> books;// 浏览历史的数据
	private ListView historyList;// 浏览历史
	BrowsingHistoryAdapter adapter;// 浏览历史的适配器
	private TextView goShuchengText;// 到书城逛逛
	LinearLayout emptyLayout;// 为空页面
	CommonTitle titleBar;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Created on the first clear-icon click and reused afterwards.
	 */
	AccountTipsDialog confirmDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left:
				// 返回到上个页面
				ActivityNavigator.finishActivity(this);
				break;
			case R.id.act_purchasehistory_goshucheng:// 点击到书城逛逛
				MainActivityGroup.launch(this);
				break;
			case R.id.title_right:// 点击右部区域，弹出对话框提示：确认清空浏览记录吗？
				// Each click inflates a view and wires its buttons, while confirmDialog is built
				// only on the first click; both button callbacks read confirmDialog, which is
				// assigned before show.
				View dialogView = View.inflate(this, R.layout.view_dialog_browsinghistory, null);
				cancelButton = (Button) dialogView.findViewById(R.id.view_dialog_cancel);
				okButton = (Button) dialogView.findViewById(R.id.view_dialog_ok);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// After clearing, the screen switches to the empty layout and hides the
						// clear icon without touching the loaded list or the adapter.
						BookInfoDao.getInstance().clearBrowsingHistory();/** 清空 浏览记录 */
						emptyLayout.setVisibility(View.VISIBLE);
						historyList.setVisibility(View.GONE);
						titleBar.setRightIconVisible(false);
						confirmDialog.dismiss();
					}


				});
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				});
				if (confirmDialog == null) {
					confirmDialog = new AccountTipsDialog(this, dialogView);
					dialogView.setOnClickListener(this);
				}
				confirmDialog.show();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		setContentView(R.layout.act_browsinghistory);
		titleBar = (CommonTitle) findViewById(R.id.title);
		titleBar.setIconClickListener(this);
		titleBar.setRightIconVisible(true);
		historyList = (ListView) findViewById(R.id.browsinghistory_history_lv);
		emptyLayout = (LinearLayout) findViewById(R.id.act_purchasehistory_null);
		goShuchengText = (TextView) findViewById(R.id.act_purchasehistory_goshucheng);
		historyList.setOnItemClickListener(this);
		goShuchengText.setOnClickListener(this);
		// History is loaded once, by the current user's id; a null or empty result shows the empty
		// layout and hides the clear icon.
		books = BookInfoDao.getInstance().getBrowsingHistory(UserManager.getUserInfo(this).getUserId());
		if (books == null || books.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.GONE);
			titleBar.setRightIconVisible(false);
		} else {
			adapter = new BrowsingHistoryAdapter(getApplicationContext());
			// Entries past the 30th are removed from the end, so 34 loaded books lose the last 4,
			// and only the first 30 in DAO order remain.
			if(books.size()>30){
				while(books.size()>30){
					books.remove(books.size()-1);
				}
			}
			adapter.setBooks(books);
			historyList.setAdapter(adapter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// position indexes the same trimmed books list the adapter was given; source type 2 opens
		// the source URL built by UrlBuilder, and every other type opens the book details.
		BookInfo book = books.get(position);
		if (2 == book.getSourceType()) {
			WebKitActivity.openSourcePage(this, UrlBuilder.buildSourceUrl(book.getBookId(), book.getSourceId(), this));
		} else {
			BookDetailsActivity.launch(this, book.getBookId());
		}
	}
}
