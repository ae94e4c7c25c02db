/*
 * Shows category groups in two grids, each under a title taken from the first two groups. Groups
 * arrive from BookListController through onEvent, which only stores them and posts messages to
 * messageHandler. saveSortData shows them and writes them to LocalDataCache as a flat BookInfo
 * list, which initViews turns back into groups so cached content appears before a reply. initViews
 * runs from onResume when titleBar is unset, and again on each new intent.
 */
package com.norveza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.activity.adapter.SortGridAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.MyGridView;
import com.norveza.callback.DataCallback;
import com.norveza.common.FeatureUtils;
import com.norveza.common.LocalDataCache;
import com.norveza.common.utils.CommonUtils;
import com.norveza.cont2.R;
import com.norveza.controller.BookListController;
import com.norveza.controller.ControllerFactory;
import com.norveza.database.model.BookInfo;
import com.norveza.model.bean.SortBook;
import com.norveza.model.bean.SortGroup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SortActivity extends ActivityBase implements View.OnClickListener,
		DataCallback {

	private LinearLayout loadingLayout;
	private LinearLayout errorLayout;

	private final int tabIndexA = 0;
	private final int tabIndexB = 1;
	private final int tabIndexC = 2;

	private CommonTitle titleBar;
	
	private int currentTab = tabIndexB;
	private MyGridView gridView1;
	private MyGridView gridView2;
	private SortGridAdapter adapter1;
	private SortGridAdapter adapter2;
	private TextView title1Text;
	private TextView title2Text;

	private ImageView divider1;
	private ImageView divider2;
	private LinearLayout contentLayout2;
	private LinearLayout contentLayout3;

	private BookListController bookController;
	
	/**
	 * Current groups, of which only the first two are displayed. They are replaced from the cache
	 * in initViews or from the controller result in onEvent.
	 */
	List<SortGroup> sortGroups = new ArrayList<SortGroup>();
	private List<BookInfo> localBooks;
	private com.norveza.common.UiHandler messageHandler = new SortMessageHandler(
			this, this);

	/**
	 * Static so the grid click listeners can call it. The intent is built and started from the
	 * parent activity and carries the category name and id.
	 */
	static void openSortDetails(SortActivity activity, SortBook book) {
		Intent intent = new Intent(activity.getParent(), SortDetailsActivity.class);
		intent.putExtra("name", book.getName());
		intent.putExtra("id", book.getId());
		ActivityNavigator.startActivity(intent, activity.getParent());
	}

	/**
	 * Requests index 0 with no arguments; the reply comes back through onEvent.
	 */
	final void loadData() {
		// 请求分类数据
		this.bookController.request(tabIndexA, new Object[0]);
		this.loadingLayout.setVisibility(View.VISIBLE);
	}

	private void showContent() {
		this.divider1.setVisibility(View.VISIBLE);
		this.divider2.setVisibility(View.VISIBLE);
		this.contentLayout2.setVisibility(View.VISIBLE);
		this.contentLayout3.setVisibility(View.VISIBLE);
		this.errorLayout.setVisibility(View.GONE);
	}
	private void refreshAdapters() {
		this.adapter1.notifyDataSetChanged();
		this.adapter2.notifyDataSetChanged();
	}

	/**
	 * With no cached books, the content and loading views hide and the error view shows; otherwise
	 * the content shows. The loading view is hidden in both cases.
	 */
	protected final void updateVisibility() {
		if (this.localBooks == null
				|| this.localBooks.size() == 0) { // 没有缓存数据
			this.divider1.setVisibility(View.GONE);
			this.divider2.setVisibility(View.GONE);
			this.contentLayout2.setVisibility(View.GONE);
			this.contentLayout3.setVisibility(View.GONE);
			this.loadingLayout.setVisibility(View.GONE);
			this.errorLayout.setVisibility(View.VISIBLE);
		} else {
			showContent();
			this.loadingLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public final void onEvent(int index, Object results) {
		switch (index) {
		case -1:
			this.sortGroups = (List<SortGroup>) results;
			messageHandler.sendEmptyMessage(1);
			break;
		default:
			messageHandler.sendEmptyMessage(2);
		}
	}

	public final void initViews() {
		errorLayout = (LinearLayout) findViewById(R.id.include_error);
		this.findViewById(R.id.retry).setOnClickListener(this);
		
		titleBar = (CommonTitle)findViewById(R.id.title);
		titleBar.setIconClickListener(this);
		
		titleBar.setRightIconVisible(false);
		// The offer wall icon starts hidden and shows only when the feature is enabled. It is
		// highlighted only while an update is pending, and onResume switches it back once there is
		// none.
		if (FeatureUtils.isOfferWallEnabled(this)) {
			titleBar.setRightIconVisible(true);
			if (FeatureUtils.hasOfferWallUpdate(this)) {
				titleBar.setRightIconResource(R.drawable.bg_icon_offerwall_red_selector);
			}
		}		

		gridView1 = (MyGridView) findViewById(R.id.act_sort_grid);
		gridView2 = (MyGridView) findViewById(R.id.act_sort_grid2);
		adapter1 = new SortGridAdapter(this);
		adapter2 = new SortGridAdapter(this);
		gridView1.setAdapter(adapter1);
		gridView2.setAdapter(adapter2);

		loadingLayout = (LinearLayout) findViewById(R.id.include_loading);

		title1Text = (TextView) findViewById(R.id.act_sort_title1_text);
		title2Text = (TextView) findViewById(R.id.act_sort_title2_text);

		divider1 = (ImageView) findViewById(R.id.sort_horizontal_line);
		divider2 = (ImageView) findViewById(R.id.sort_horizontal_line2);

		contentLayout2 = (LinearLayout) findViewById(R.id.act_lin2);
		contentLayout3 = (LinearLayout) findViewById(R.id.act_lin3);

		gridView1.setOnItemClickListener(new FirstGridClickListener(this));
		gridView2.setOnItemClickListener(new SecondGridClickListener(this));
		
		// The cache is flat: an entry with an empty book id starts a group, and the entries after
		// it are its members. For example, [A, b1, b2, B, b3] with headers A and B yields A
		// holding b1 and b2, and B holding b3.
		localBooks = LocalDataCache.load("MSORTFRAGMENTLOCALDATANAME");
		if (localBooks != null && localBooks.size() > 0) {
			//刷新
			List<BookInfo> list = this.localBooks;
			List<SortGroup> sGroups = new ArrayList<SortGroup>();
			List<SortBook> books = null;
			//组合分类数据
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					// Each member joins the latest header's list, so decoding relies on the first
					// entry being a header, which saveSortData writes first.
					if (TextUtils.isEmpty(list.get(i).getBookId())) {
						SortGroup group = new SortGroup();
						group.setImageUrl(list.get(i).getBookCoverImgUrl());
						group.setName(list.get(i).getBookName());
						books = new ArrayList<SortBook>();
						group.setBooks(books);
						sGroups.add(group);
					} else {
						SortBook book = new SortBook();
						book.setId(list.get(i).getBookId());
						book.setName(list.get(i).getBookName());
						books.add(book);
					}
				}
			}
			this.sortGroups = sGroups;
			//刷新分类数据
			// A cache written from a reply of one group has no second one.
			this.title1Text.setText(sortGroups.get(0).getName());
			this.title2Text.setText(sortGroups.size() > 1 ? sortGroups.get(1).getName() : "");
			this.adapter1.setData(sortGroups.get(0).getBooks());
			this.adapter2.setData(sortGroups.size() > 1 ? sortGroups.get(1).getBooks() : null);
			
			this.divider1.setVisibility(View.VISIBLE);
			showContent();
		}
	}

	/**
	 * Runs after a reply. It shows the content and sets the titles, caches every group and not
	 * only the first two, then binds the grids.
	 */
	public final void saveSortData() {
		showContent();
		this.loadingLayout.setVisibility(View.GONE);
		// 刷新
		// A reply may hold fewer than two groups; a missing one is shown empty.
		this.title1Text.setText(this.sortGroups.size() > 0 ? this.sortGroups.get(0).getName() : "");
		this.title2Text.setText(this.sortGroups.size() > 1 ? this.sortGroups.get(1).getName() : "");
		List<SortGroup> list = this.sortGroups;
		List<BookInfo> mBooks = new ArrayList<BookInfo>();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				BookInfo newBook = new BookInfo();
				// An empty id marks the header, which keeps the group's cover URL; members get an
				// empty cover URL, matching what initViews reads back.
				newBook.setBookId("");
				newBook.setBookName(list.get(i).getName());
				newBook.setBookCoverImgUrl(list.get(i).getImageUrl());
				mBooks.add(newBook);
				List<SortBook> sBooks = list.get(i).getBooks();
				for (int j = 0; j < sBooks.size(); j++) {
					newBook = new BookInfo();
					newBook.setBookName(sBooks.get(j).getName());
					newBook.setBookId(sBooks.get(j).getId());
					newBook.setBookCoverImgUrl("");
					mBooks.add(newBook);
				}
			}
		}
		
		LocalDataCache.save(mBooks,
				"MSORTFRAGMENTLOCALDATANAME");
		this.adapter1.setData(this.sortGroups.size() > 0 ? this.sortGroups.get(0).getBooks() : null);
		this.adapter2.setData(this.sortGroups.size() > 1 ? this.sortGroups.get(1).getBooks() : null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// The left title icon switches to the bookshelf through the parent activity.
			BookShelfActivity.launch(this.getParent());
			MobclickAgent.onEvent(this, "186");
			break;
		case R.id.retry:
			// Without a network, the retry tap does nothing and the error view stays up.
			if (CommonUtils.isNetworkAvailable(this)) {
				this.bookController.request(tabIndexA, new Object[0]);
				this.loadingLayout.setVisibility(View.VISIBLE);
				this.contentLayout2.setVisibility(View.VISIBLE);
				this.contentLayout3.setVisibility(View.VISIBLE);
				this.errorLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.title_right:
			Intent pointsWall = new Intent(getParent(), OfferWallTopActivity.class);

			ActivityNavigator.startActivity(pointsWall, this.getParent());
			MobclickAgent.onEvent(this, "187");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sort);


		// Controller type 6 is cast to BookListController, and this activity is its callback, so
		// replies arrive in onEvent.
		this.bookController = ((BookListController) ControllerFactory.createController(6,
				this));
		this.bookController.setCallback(this);

		// onCreate itself binds no views; message 0 goes to SortMessageHandler.
		this.messageHandler.sendEmptyMessage(0);
		MobclickAgent.onEvent(this, "19");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling super, so this activity does not handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Each new intent rebinds the views and reloads the cached groups before the grids are
		// refreshed.
		this.initViews();
		refreshAdapters();
		super.onNewIntent(intent);
	}

	@Override
	public void onResume() {
		// titleBar is set only by initViews, so null means views were never bound, and only then
		// is a fresh request made.
		if (titleBar == null) {
			this.initViews();
			this.loadData();
		}
		
		refreshAdapters();
		// Restores the plain offer wall icon once no update is pending.
		if (!FeatureUtils.hasOfferWallUpdate(this)) {
			titleBar.setRightIconResource(R.drawable.bg_icon_offerwall_selector);
		}
		
		super.onResume();
	}
}
