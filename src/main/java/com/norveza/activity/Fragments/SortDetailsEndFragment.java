/*
 * Shows one category's books as a paged list with a load-more footer. onCreateView reads the
 * category id from saved state or the arguments and posts message 0, which builds the views and
 * the footer. loadData sends the first request only once, and onEvent turns each reply into
 * handler messages. renderSortData appends each non-empty page to books, refreshes the adapter and
 * advances pageNumber, so a retry or loadNextPage asks for the page that has not yet arrived. A
 * failure shows the full error layout if no page has arrived yet, and otherwise only a footer
 * failure.
 */
package com.norveza.activity.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norveza.activity.BookDetailsActivity;
import com.norveza.activity.SortDetailsActivity;
import com.norveza.activity.adapter.SortBookAdapter;
import com.norveza.activity.viewport.LoadMoreFooter;
import com.norveza.application.NorvezaApplication;
import com.norveza.callback.DataCallback;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.SortDetailsController;
import com.norveza.database.model.BookInfo;
import com.norveza.data.bean.SortResult;

import java.util.List;

/**
 * 分类详情页Fragment，展示排序好的相应分类书籍信息
 *
 */
public class SortDetailsEndFragment extends FragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener, DataCallback {

	/** 获取到的排序数据 */
	private SortResult sortResult;
	
	/** 按不同栏目ID获取数据，已经获取到的数据缓存 */
	List<BookInfo> books;
	/** 从网站获取到的分类下的数据量 */
	int totalCount;
	/** 当前展示的列表控件 */
	ListView listView;
	/** 加载中布局容器 */
	LinearLayout loadingLayout;
	/** 加载失败布局容器 */
	LinearLayout errorLayout;
	/** 排序书籍的展示适配器 */
	private SortBookAdapter adapter;
	/** 视图底部自动加载更多 */
	LoadMoreFooter footerView;
	/** 排序详情页排序控制器 */
	SortDetailsController controller;
	/** 当前Fragment页所在的详情页的Activity */
	private SortDetailsActivity activity;
	/** 需要显示的根布局 */
	View rootView;

	private final int typeFirst = 0;
	private final int typeSecond = 1;
	private final int typeThird = 2;
	private final int typeFourth = 3;

	/** 分类详情页栏目id */
	String categoryId = "";
	/** 请求数据页数 */
	int pageNumber = 1;
	/** 当前Fragment的Handler */
	private Handler handler = new Handler() {
		/**
		 * 详情页对排序数据获取状态的分类处理
		 * @param msg 状态消息
         */
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 builds the views and the list, 1 renders a reply, 2 shows the full error
			// when no data is loaded, and 3 shows a footer failure when data is already listed.
			switch (msg.what) {
				case 0 : //初始化视图
					initViews();
					initListView();
					break;

				case 1 : //显示排序书籍
					renderSortData();
					break;

				case 2 : //网络请求加载数据失败
					loadingLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					break;
				case 3:
					loadingLayout.setVisibility(View.GONE);
					footerView.showLoadFailed();	
					break;
				default :
					break;
			}
		}
	};
	/** 是否首次加载 */
	private boolean firstLoad = true;

	/**
	 * 设置重试按钮、底部加载更多视图及列表点击事件
	 */
	private void initListView() {
		rootView.findViewById(R.id.retry).setOnClickListener(this);
		// The footer's load-more listener gets a reference to this fragment.
		SortDetailsLoadMoreListener loadMoreListener = new SortDetailsLoadMoreListener(this);
		footerView = new LoadMoreFooter(NorvezaApplication.getInstance(), loadMoreListener);
		listView.addFooterView(footerView);
		// 视图重建时，已加载的书籍交给新的列表（在添加底部视图之后）
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(this);
	}

	/**
	 * 请求下一页数据
	 */
	void loadNextPage() {
		// pageNumber advances only after a non-empty page is rendered, so repeating a failed or
		// empty request asks for the same page.
		controller.request(0, categoryId, pageNumber);
	}

	/**
	 * Fragment初始化加载数据
	 */
	@Override
	public final void loadData() {
		// firstLoad makes the first request happen only once per instance. The null checks cover a
		// call made before message 0 has built the views.
		if(firstLoad){
			// 从网络获取数据
			controller.request(0, categoryId, pageNumber);
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.VISIBLE);
			}
			if (footerView != null) {
				footerView.showLoading();
			}
			firstLoad=false;
		}
	}

	/**
	 * 从网站请求数据完毕
	 *
	 * @param dataType 请求结果类型
	 * @param result 请求结果数据
	 */
	@Override
	public final void onEvent(int dataType, Object result) {
		switch (dataType) {
			case -1 :// 排序数据请求成功
				sortResult = (SortResult) result;
				// The reply is stored and rendered through message 1 on the handler's thread.
				handler.sendEmptyMessage(1);
				break;

			default :// 请求失败
				// 没有已加载的数据
				if (books == null) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(3);
				}
				break;
		}
	}

	/**
	 * 场景初始化
	 */
	public final void initViews() {
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.include_loading);
		errorLayout = (LinearLayout) rootView.findViewById(R.id.include_error);
		listView = (ListView) rootView.findViewById(R.id.sortdetails_list);
	}

	/**
	 * 详情页展示排序后的书籍数据，并记录获取次数
	 */
	public final void renderSortData() {

		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);

		if (sortResult != null) {
			try {
				// A missing count leaves totalCount unchanged; a non-numeric count is logged and
				// also leaves it unchanged.
				if (!TextUtils.isEmpty(sortResult.getTotalCount())) {
					totalCount = Integer.parseInt(sortResult.getTotalCount());
				}
			} catch (Exception e) {
				Logger.e("SortDetailsEndFragment", "fragmentInitData:" + e.toString());
			}
			// 此时有分类数据
			if (sortResult.getBooks() != null && sortResult.getBooks().size() > 0) {
				List<BookInfo> list = sortResult.getBooks();
				// 刷新数据
				if (books == null) {
					// The first page's list itself becomes books, and later pages are appended to
					// it.
					books = list;
				} else {
					books.addAll(list);
				}
				// 列表刷新
				if (adapter == null) {
					adapter = new SortBookAdapter(activity);
					adapter.setBooks(books);
					listView.setAdapter(adapter);
				}else{
					adapter.setBooks(books);
					adapter.notifyDataSetChanged();
				}

				footerView.stopLoading();//加载更多完成
				
				// Reached only for a non-empty page; a null result or an empty page neither stops
				// the footer nor advances the page. With pages 1 and 2 loaded, the next request
				// asks for page 3.
				pageNumber++;
			}
		}
	}

	
	/**
	 * 绑定所在的分类详情页
	 * @param activity 分类详情页
	 */
	@Override
	public void onAttach(Activity activity) {
		// Only the first attached activity is kept, and the cast requires a SortDetailsActivity.
		if (this.activity == null) {
			this.activity = (SortDetailsActivity) activity;
		}
		super.onAttach(activity);

	}

	/**
	 * 重新加载按钮点击事件
	 * @param view 点击的视图
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.retry :
				if (CommonUtils.isNetworkAvailable(activity)) {
					// Retries the same page number that failed. Without a network nothing happens.
					controller.request(0, categoryId, pageNumber);
					loadingLayout.setVisibility(View.VISIBLE);
				}
				break;
			default :
				break;
		}
	}

	/**
     * 各种数据的初始化
     * @param inflater 视图填充器
     * @param container 父布局
     * @param savedInstanceState 上一次缓存数据
     * @return 填充布局后的视图
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (controller == null) {
			controller = (SortDetailsController) ControllerFactory.createController(30, activity);
		}

		controller.setCallback(this);

		if (container == null) {
			return null;
		}

		if (inflater == null) {
			inflater = LayoutInflater.from(activity);
		}

		// Saved state is used only if it holds the "FragMentCid" key; otherwise the arguments
		// supply the category id. A missing value keeps the empty default.
		if (savedInstanceState == null || !savedInstanceState.containsKey("FragMentCid"))
			savedInstanceState = getArguments();
		CharSequence sCid = savedInstanceState.getCharSequence("FragMentCid");
		if (sCid != null) {
			categoryId = sCid.toString();
		}
		rootView = inflater.inflate(R.layout.fra_sortdetails, container, false);
		listView = (ListView) rootView.findViewById(R.id.sortdetails_list);
		// initViews and initListView run from the handler after this method returns; listView is
		// also looked up here and again in initViews.
		handler.sendEmptyMessage(0);

		return rootView;
	}
	
	/**
	 * 排序详情页点击跳转功能
	 * @param parent 排序列表
	 * @param view 排序列表内view
	 * @param position 点击的位置
	 * @param id View的ID
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if (books != null) {
			// Positions at or beyond the book count are ignored, such as the footer at position 20
			// under 20 books.
			if (books.size() > position) {
				BookInfo book = books.get(position);
				// Details open only for hide state "N" with cover state 1; otherwise a message
				// explains why.
				if ("N".equals(book.getBookHideState())) {//当前书籍为正常显示
					if(1 == book.getCoverHideState()){
						BookDetailsActivity.launchDirect(activity, book.getBookId());
					}
					else {
						activity.showMessage(getString(R.string.error_bookswitch_coverisclose));
					}
				}
				else {
					activity.showMessage(getString(R.string.error_bookswitch_ishide));
				}
				
			}
		}

	}
	
}
