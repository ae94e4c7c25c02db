/*
 * Lists free books page by page from FreeController, showing the locally cached first page until
 * the network answers. loadData asks for page 1 once. Each later page is requested with pageNo,
 * which appendBooks advances after every non-empty page. onEvent only stores the response and
 * posts one of the msg constants to LimitFreeHandler. The static helpers take the fragment as
 * their argument.
 */
package com.norveza.activity.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norveza.activity.BookDetailsActivity;
import com.norveza.activity.BookSquareActivity;
import com.norveza.activity.adapter.FreeBookAdapter;
import com.norveza.activity.viewport.LoadMoreFooter;
import com.norveza.application.NorvezaApplication;
import com.norveza.callback.DataCallback;
import com.norveza.common.LocalDataCache;
import com.norveza.common.utils.CommonUtils;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.FreeController;
import com.norveza.cont2.R;
import com.norveza.database.model.BookInfo;
import com.norveza.net.model.FreeResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LimitFreeFragment extends FragmentBase implements OnClickListener,
		OnItemClickListener, DataCallback {

	BookSquareActivity activity;
	FreeController controller;
	private FreeResponse response;

	LinearLayout loadingLayout;
	private LinearLayout errorLayout;
	private LinearLayout emptyLayout;
	ListView listView;
	FreeBookAdapter adapter;
	LoadMoreFooter footerView;
	List<BookInfo> bookList;
	View rootView;
	int totalCount;

	/**
	 * Message codes posted to LimitFreeHandler: msgInit from onCreateView, msgSuccess on a
	 * response, msgFail on an error before any list exists, msgEmpty when the cache is empty, and
	 * msgMore on an error once a list exists.
	 */
	private final int msgInit = 0;
	private final int msgSuccess = 1;
	private final int msgFail = 2;
	private final int msgEmpty = 3;
	private final int msgMore = 4;
	/**
	 * The next page to request, starting at 1; after pages 1 and 2 arrive it is 3.
	 */
	int pageNo = 1;

	Handler handler = new LimitFreeHandler(this);

	/**
	 * Wires the retry button and item clicks, and attaches a load-more footer built on the
	 * application context with a listener around this fragment.
	 */
	static void initFooter(LimitFreeFragment fragment) {
		fragment.rootView.findViewById(R.id.retry).setOnClickListener(fragment);
		LimitFreeLoadMoreListener listener = new LimitFreeLoadMoreListener(fragment);
		fragment.footerView = new LoadMoreFooter(NorvezaApplication.getInstance(), listener);
		fragment.listView.addFooterView(fragment.footerView);
		fragment.listView.setOnItemClickListener(fragment);
	}

	// Shows the locally cached books, or asks the handler to fetch them when nothing is cached.
	static void loadCachedBooks(LimitFreeFragment fragment) {
		fragment.loadingLayout.setVisibility(View.GONE);
		// A view made anew while the loaded pages stay gets the adapter back and keeps its load-more
		// footer; only the first view reads the cache.
		if (fragment.adapter != null) {
			fragment.listView.setAdapter(fragment.adapter);
			return;
		}
		fragment.bookList = LocalDataCache
				.load("MLIMITFREEFRAGMENTBOOKINFOLOCALDATANAME");
		if (fragment.bookList != null && fragment.bookList.size() > 0) {
			if (fragment.adapter == null) {
				fragment.adapter = new FreeBookAdapter(fragment.activity, fragment.bookList);
				fragment.listView.setAdapter(fragment.adapter);
			} else {
				fragment.adapter.notifyDataSetChanged();
			}
			// The cached list is shown without the load-more footer; appendBooks adds it back when
			// page 1 arrives.
			if (fragment.listView.getFooterViewsCount() > 0) {
				fragment.listView.removeFooterView(fragment.footerView);
			}
		} else {
			fragment.handler.sendEmptyMessage(fragment.msgEmpty);
		}
	}

	/**
	 * Requests the current pageNo, which is the page after the last one appended.
	 */
	static void requestNextPage(LimitFreeFragment fragment) {
		fragment.controller.request(0, Integer.valueOf(fragment.pageNo));
	}

	@Override
	public final void loadData() {

		// firstLoad makes only the first call request page 1 and show the loading views; later
		// calls only log the analytics event.
		if (firstLoad) {
			controller.request(0, Integer.valueOf(pageNo));
			// only the first load shows the loading views
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.VISIBLE);
			}

			if (this.footerView != null) {
				footerView.showLoading();
			}

			firstLoad = false;
		}

		MobclickAgent.onEvent(activity, "17");
	}

	@Override
	public final void onEvent(int messageType, Object messageContent) {
		switch (messageType) {
		// Type -1 carries a FreeResponse, kept in response, the field that appendBooks reads.
		case -1:
			response = (FreeResponse) messageContent;
			handler.sendEmptyMessage(msgSuccess);
			break;

		default:

			// A failure before any list exists posts msgFail; after that it posts msgMore.
			if (bookList == null) {
				handler.sendEmptyMessage(msgFail);
			} else {
				handler.sendEmptyMessage(msgMore);
			}

			break;
		}
	}

	protected final void showErrorView() {

		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);

	}

	public final void initViews() {
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.include_loading);
		listView = (ListView) rootView.findViewById(R.id.act_free_list);

		errorLayout = (LinearLayout) rootView.findViewById(R.id.include_error);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.nodata_layout);
	}

	/**
	 * Hides both status views, then adds response to the list. A null response posts msgFail, and
	 * an empty book list shows the empty layout and leaves pageNo unchanged.
	 */
	public final void appendBooks() {
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);

		if (response != null) {
			try {
				// An empty or unparsable total becomes 0: "35" gives 35, while "3a" throws
				// NumberFormatException and gives 0.
				if (TextUtils.isEmpty(response.getTotalCount())) {
					totalCount = 0;
				} else {
					totalCount = Integer.parseInt(response.getTotalCount());
				}
			} catch (Exception e) {

				totalCount = 0;
			}

			if (response != null && response.getBookList() != null
					&& response.getBookList().size() > 0) {
				// The first page becomes bookList (in place of the cached one, with the load-more
				// footer back) and is the only page saved to the cache. Later pages are appended in
				// memory only.
				if (bookList == null || pageNo == 1) {
					bookList = response.getBookList();

					LocalDataCache.save(bookList,
							"MLIMITFREEFRAGMENTBOOKINFOLOCALDATANAME");
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footerView);
					}
				} else {
					bookList.addAll(response.getBookList());
				}

				if (adapter == null) {
					adapter = new FreeBookAdapter(activity, bookList);
					listView.setAdapter(adapter);
				} else {
					// The adapter is handed the current list; notifyDataSetChanged redraws it.
					adapter.updateBooks(bookList);
					adapter.notifyDataSetChanged();
				}

				// Advanced only after a non-empty page, so a failed or empty page is asked for
				// again on the next request.
				pageNo++;
				footerView.stopLoading();

			} else {

				emptyLayout.setVisibility(View.VISIBLE);
			}

		} else {
			handler.sendEmptyMessage(msgFail);
		}

	}

	

	@Override
	public void onAttach(Activity activity) {
		if (this.activity == null) {
			this.activity = (BookSquareActivity) activity;
		}
		super.onAttach(activity);

	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry:
			// Only when a network is available, the retry asks again for the current pageNo and
			// shows the loading view.
			if (CommonUtils.isNetworkAvailable(activity)) {
				controller.request(0, Integer.valueOf(pageNo));
				loadingLayout.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// One controller per fragment instance, reused across views; only its callback is set
		// again for each new view.
		if (controller == null) {
			controller = (FreeController) ControllerFactory.createController(3, activity);
		}

		controller.setCallback(this);

		if (container == null) {
			return null;
		}

		if (inflater == null) {
			inflater = LayoutInflater.from(activity);
		}

		if (savedInstanceState == null) {
			getArguments();
		}

		rootView = inflater.inflate(R.layout.act_free, container, false);

		// Posted after rootView is assigned, so the handler's work can find the inflated layout.
		handler.sendEmptyMessage(msgInit);

		return rootView;
	}

	/**
	 * Cleared by the first loadData; the retry button and the footer still request pages
	 * afterwards.
	 */
	private boolean firstLoad = true;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Positions past the end of bookList, such as the footer row, are ignored.
		if (bookList != null && bookList.size() > position) {
			BookInfo info = bookList.get(position);
			// A book opens only when its hide state is "N" and its cover state is 1, and the
			// details screen is launched from the host's parent activity; other states show an
			// error message.
			if ("N".equals(info.getBookHideState())) {
				if (1 == info.getCoverHideState()) {
					BookDetailsActivity.launch(activity.getParent(),info.getBookId());
				} else {
					activity.showMessage(getString(R.string.error_bookswitch_coverisclose));
				}
			} else {
				activity.showMessage(getString(R.string.error_bookswitch_ishide));
			}
		}
	}

}
