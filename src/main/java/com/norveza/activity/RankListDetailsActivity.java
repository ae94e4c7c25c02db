/*
 * Shows the paged book list of one ranking, whose id and title arrive as the rankId and rankName
 * intent extras. initViews binds the views, adds a LoadMoreFooter and requests the first page
 * through RankDetailController. onEvent appends each page's books to books, advances pageIndex and
 * posts a message to the handler, and showData copies the accumulated books into the adapter. Item
 * clicks open book details only when the book's hide flags allow it, and onDestroy releases the
 * controller.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norveza.activity.adapter.RankDetailAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadMoreFooter;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.CommonUtils;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.RankDetailController;
import com.norveza.cont2.R;
import com.norveza.callback.DataCallback;
import com.norveza.database.model.BookInfo;
import com.norveza.model.bean.RankDetailData;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行列表详情
 */
public class RankListDetailsActivity extends ActivityBase implements View.OnClickListener,
		AdapterView.OnItemClickListener, DataCallback {

	private RankDetailAdapter bookAdapter;// 书籍Adapter
	private ListView listView;// ListView
	private RankDetailData detailData;// 详情数据
	private CommonTitle titleBar;// 头部标题
	LoadMoreFooter loadMoreFooter;// 加载进度
	private LinearLayout noDataLayout; // 无数据布局
	// 列表加载的进度信息
	LinearLayout loadingLayout;
	LinearLayout errorLayout;
	/**
	 * Message codes posted to DetailHandler: msgInit from onCreate, msgLoaded after a successful
	 * page, msgEmpty after a failure with nothing listed, and msgLoading after a failure once
	 * books exist.
	 */
	private final int msgInit = 0;
	private final int msgLoaded = 1;
	private final int msgEmpty = 2;
	private final int msgLoading = 3;
	List<BookInfo> books;// 书籍列表
	/**
	 * Next page to request; it starts at 1 and onEvent increments it after each successful
	 * response, so the second request asks for page 2.
	 */
	int pageIndex = 1;// 书籍加载记录下标
	/**
	 * Parsed from the response's total count string; showData shows the no-data layout while it is
	 * 0 or less.
	 */
	int totalCount;
	RankDetailController rankDetailController;

	/**
	 * 通过handler.sendEmptyMessage(msgXXX) 操作子线程与主线程之间的数据传递
	 */
	private UiHandler handler = new DetailHandler(this, this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The controller is created and subscribed before super.onCreate runs and before msgInit
		// is posted.
		if (rankDetailController == null) {// 如果控制类为空
			rankDetailController = (RankDetailController) ControllerFactory.createController(9, this);
		}
		rankDetailController.setCallback(this);// 注册监听
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ranklistdetails);
		handler.sendEmptyMessage(msgInit);// 初始化
	}

	/**
	 * 分页调用API
	 */
	void requestPage() {
		// Sends the rankId extra with the current pageIndex; pageIndex changes only in onEvent, so
		// a retry after a failure asks for the same page again.
		rankDetailController.request(0, getIntent().getStringExtra("rankId"), pageIndex);// 传递ID和index
	}

	public final void initViews() {
		titleBar = (CommonTitle) findViewById(R.id.title);
		titleBar.setTitle(getIntent().getStringExtra("rankName"));
		titleBar.setLeftClickListener(this);

		loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
		errorLayout = (LinearLayout) findViewById(R.id.include_error);
		noDataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
		listView = (ListView) findViewById(R.id.act_ranklistdetails_list);
		errorLayout.findViewById(R.id.retry).setOnClickListener(this);
		// 实例化加载进度监听
		DetailFooterListener listener = new DetailFooterListener(this);
		loadMoreFooter = new LoadMoreFooter(this, listener);
		// The footer is added here, before showData sets the adapter, which older Android versions
		// require for ListView footers.
		listView.addFooterView(loadMoreFooter);
		listView.setOnItemClickListener(this);
		loadMoreFooter.showLoading();
		requestPage();// 请求数据
		loadingLayout.setVisibility(View.VISIBLE);// 显示
	}

	@Override
	public final void onEvent(int status, Object obj) {
		switch (status) {
		case -1:// 成功
			detailData = (RankDetailData) obj;
			if (detailData != null) {
				List<BookInfo> list = detailData.getBooks();
				if (!TextUtils.isEmpty(detailData.getTotalCount())) {
					// A non-numeric total count makes Integer.parseInt throw, and an empty one
					// leaves totalCount at its previous value.
					totalCount = Integer.parseInt(detailData.getTotalCount());
				}
				if (books == null) {
					// The first page's list becomes books itself, so later pages are appended to
					// that same list with addAll.
					books = list;// 书籍关联
				} else {
					books.addAll(list);
				}
				pageIndex++;// 当前页面+1
			}
			handler.sendEmptyMessage(msgLoaded);
			break;
		default:
			if (books == null)
				handler.sendEmptyMessage(msgEmpty);// 显示空页面
			else
				handler.sendEmptyMessage(msgLoading);// 显示加载的单个进度
			break;
		}

	}

	/**
	 * 数据加载后的数据填充
	 */
	public final void showData() {
		errorLayout.setVisibility(View.GONE);// 进度隐藏
		loadingLayout.setVisibility(View.GONE);// 完成
		// totalCount comes from the latest response, so a page reporting 0 shows the no-data
		// layout even when earlier books are listed.
		if (detailData == null || totalCount <= 0) {
			noDataLayout.setVisibility(View.VISIBLE);// 显示空页面
		} else {
			if (bookAdapter == null) {
				bookAdapter = new RankDetailAdapter(this);
				// The adapter gets a copy of books, so later appends do not reach it until the
				// next showData.
				bookAdapter.setBooks(new ArrayList<BookInfo>(books));
				listView.setAdapter(bookAdapter);
			} else {
				bookAdapter.setBooks(new ArrayList<BookInfo>(books));
				bookAdapter.notifyDataSetChanged();// 更新数据展示
			}
			loadMoreFooter.stopLoading();
			noDataLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			ActivityNavigator.finishActivity(this);
			break;
		case R.id.retry:
			if (CommonUtils.isNetworkAvailable(this)) {// 如果网络可用
				loadingLayout.setVisibility(View.VISIBLE);
				requestPage();
				errorLayout.setVisibility(View.GONE);

			}
			break;
		default:
			break;
		}
	}

	// 能监听物理键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		rankDetailController.release();// 取消订阅
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The size check ignores the footer row, whose position equals books.size(), and any click
		// before the first page arrives.
		if (books != null && books.size() > position) {
			BookInfo book = books.get(position);
			// 控制开关
			if ("N".equals(book.getBookHideState())) {
				// 控制封面
				if (1 == book.getCoverHideState()) {
					BookDetailsActivity.launch(RankListDetailsActivity.this, book.getBookId());
				} else {
					showToast(this.getString(R.string.error_bookswitch_coverisclose));
				}
			} else {
				showToast(this.getString(R.string.error_bookswitch_ishide));
			}
		}
	}
}
