/*
 * Fetches recommendation columns once, saves the flattened rows under a fixed cache key and shows
 * them. Until a response arrives, the rows cached in initViews are shown. onEvent turns the
 * response notices into rows with buildBookList and posts msgSuccess to ManFragmentHandler.
 * refresh binds loadedBooks to the NoticeAdapter. onItemClick tells rows apart by their fields: a
 * row with an empty book id is a header or "more" row and opens MoreRecommengActivity for its
 * column, while other rows open book details.
 */
package com.norveza.activity.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norveza.activity.ActivityNavigator;
import com.norveza.activity.BookDetailsActivity;
import com.norveza.activity.BookSquareActivity;
import com.norveza.activity.MoreRecommengActivity;
import com.norveza.activity.adapter.NoticeAdapter;
import com.norveza.callback.DataCallback;
import com.norveza.common.LocalDataCache;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.GenderRecommendController;
import com.norveza.cont2.R;
import com.norveza.database.model.BookInfo;
import com.norveza.net.bean.FocusItem;
import com.norveza.net.bean.NoticeItem;
import com.norveza.net.bean.RecommendResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows recommendation columns from GenderRecommendController as one flat list of header, book and
 * "more" rows.
 */
public class ManFragment extends FragmentBase implements OnClickListener,
		OnItemClickListener, DataCallback {

	private BookSquareActivity activity;
	private View rootView;
	LinearLayout loadingLayout;
	LinearLayout errorLayout;
    private GenderRecommendController controller;
    private RecommendResponse response;
	private ListView listView;
	private NoticeAdapter adapter;

	private final int msgInit = 0;
	private final int msgSuccess = 1;
	private final int msgFail = 2;
	private final int msgEmpty = 3;
	/**
	 * Counts loadData calls from 1; only the call made while it is 1 fetches and shows loading,
	 * and later calls just log the analytics event.
	 */
	private int pageNo = 1;
	private UiHandler handler = new ManFragmentHandler(this, this);

	/**
	 * Rows currently shown: taken from the cache in initViews, and replaced by each response that
	 * has notices.
	 */
	private List<BookInfo> loadedBooks = new ArrayList<BookInfo>();
	List<BookInfo> cachedBooks;

	@Override
	public final void loadData() {

		if (pageNo == 1) {
			controller.request(0, new Object[0]);
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.VISIBLE);
			}
		}
		pageNo++;

		MobclickAgent.onEvent(activity, "15");

		super.loadData();
	}

	@Override
	public final void onEvent(int messageType, Object messageContent) {
		switch (messageType) {
		case -1:

			// A null content posts no message at all.
			if (messageContent != null) {
				response = (RecommendResponse) messageContent;
				List<FocusItem> focuses = response.getFocusItems();

				List<BookInfo> infos = new ArrayList<BookInfo>();

				if (focuses != null) {
					for (int i = 0, size = focuses.size(); i < size; i++) {
						FocusItem item = focuses.get(i);

						if (item != null) {

							BookInfo book = new BookInfo();
							book.setBookCoverImgUrl(item.getImageUrl());
							book.setBookId(item.getId());
							book.setBookName(item.getName());

							infos.add(book);
						}
					}

				}

				List<NoticeItem> books = response.getNotices();
				// With no notices the previous rows and cache are kept, and msgSuccess is still
				// posted.
				if (books != null && books.size() > 0) {

					loadedBooks = buildBookList(books);

					LocalDataCache.save(loadedBooks,
							"MMANFRAGMENTBOOKINFOLOCALDATANAME");
					
				}

				handler.sendEmptyMessage(msgSuccess);
			}
			break;

		default:
			handler.sendEmptyMessage(msgFail);
			break;
		}
	}

	/**
	 * Flattens each non-null column into a header row, its books and a tail row. Two columns of
	 * four books give 12 rows: headers at 0 and 6, books at 1 to 4 and 7 to 10, tails at 5 and 11.
	 * With four such columns, the books sit at the positions onItemClick counts for analytics.
	 */
	private static List<BookInfo> buildBookList(List<NoticeItem> books) {

		List<BookInfo> rlt = new ArrayList<BookInfo>();

		if (books != null) {
			for (int i = 0; i < books.size(); i++) {
				if (books.get(i) != null) {

					// Header fields are reused: the name holds the column title, the status its
					// color and the author name its column id; the discount stays empty, which
					// onItemClick uses to tell a header from a tail.
					BookInfo headInfo = new BookInfo();
					headInfo.setBookName(books.get(i).getTitle());
					headInfo.setBookStatus(books.get(i).getColor());
					headInfo.setBookAuthorName(books.get(i).getColumnId());
					headInfo.setBookId("");
					headInfo.setBookCoverImgUrl("");
					headInfo.setBookType("");
					headInfo.setBookIntro("");
					headInfo.setBookHideState("");
					headInfo.setDiscount("");

					rlt.add(headInfo);

					if (books.get(i).getBooks() != null) {
						for (int j = 0; j < books.get(i).getBooks().size(); j++) {
							// A column with an empty color adds no book rows, only its header and
							// tail; each book kept from the response gets the column color as its
							// status.
							if (books.get(i).getBooks().get(j) != null
									&& !TextUtils.isEmpty(books.get(i).getColor())) {

								books.get(i).getBooks().get(j)
										.setBookStatus(books.get(i).getColor());
								rlt.add(books.get(i).getBooks().get(j));
							}
						}
					}

					// Tail row: a fixed name that onItemClick matches, the column id in the author
					// name and the column title in the discount.
					BookInfo tailInfo = new BookInfo();
					tailInfo.setBookName("查看更多书籍");
					tailInfo.setBookAuthorName(books.get(i).getColumnId());
					tailInfo.setDiscount(books.get(i).getTitle());
					tailInfo.setBookStatus(books.get(i).getColor());
					tailInfo.setBookId("");
					tailInfo.setBookCoverImgUrl("");
					tailInfo.setBookType("");
					tailInfo.setBookIntro("");
					tailInfo.setBookHideState("");

					rlt.add(tailInfo);

				}
			}
		}
		
		return rlt;

	}

	public final void initViews() {
		rootView.findViewById(R.id.retry).setOnClickListener(this);
		errorLayout = (LinearLayout) rootView.findViewById(R.id.include_error);
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.include_loading);
		listView = (ListView) rootView.findViewById(R.id.act_recommend_list);
		
		// A new adapter is made each time the views are set up. Cached rows, when present, are
		// bound at once and loadedBooks takes the adapter's rows. Item clicks are enabled only in
		// that case.
		adapter = new NoticeAdapter(this.activity);

		cachedBooks = LocalDataCache.load("MMANFRAGMENTBOOKINFOLOCALDATANAME");
		if(cachedBooks != null && cachedBooks.size() > 0){
			
			response = new RecommendResponse();
			
			if(cachedBooks != null && cachedBooks.size() > 0){
				adapter.setBooks(cachedBooks);
				adapter.notifyDataSetChanged();
				
				loadedBooks = adapter.getBooks();
			}
			
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
		
	}

	/**
	 * Hides the status views and rebinds the current rows with item clicks; with no rows the list
	 * is left as it was.
	 */
	public final void refresh() {

		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		if (loadedBooks != null && loadedBooks.size() > 0) {

			adapter.setBooks(loadedBooks);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

		}

	}

	@Override
	public void onAttach(Activity activity) {
		// Keeps the first attached host, which must be a BookSquareActivity for the cast to
		// succeed.
		if (this.activity == null) {
			this.activity = (BookSquareActivity) activity;
		}
		super.onAttach(activity);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry:
			// Only when a network is available, the retry fetches again and shows the loading
			// view, whatever pageNo has reached.
			if (CommonUtils.isNetworkAvailable(activity)) {
				controller.request(0, new Object[0]);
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

		// The controller is created once per instance and reused by later views; its callback is
		// set for every view.
		if (controller == null) {
			controller = (GenderRecommendController) ControllerFactory.createController(100,
					activity);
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

		rootView = inflater.inflate(R.layout.act_recommend, container, false);

		// Posted after rootView is assigned, so the handler's work can find the inflated layout.
		handler.sendEmptyMessage(msgInit);

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {


		Logger.e("devtag", "position:" + position);
		
			// Analytics: positions 1 to 4, 7 to 10, 13 to 16 and 19 to 22 are the book rows of the
			// first four columns when each holds four books, and each group logs its own event.
			switch (position) {
			case 1:
			case 2:
			case 3:
			case 4:
				Logger.e("devtag", "men_1");
				MobclickAgent.onEvent(activity, "244");
				break;
			case 7:
			case 8:
			case 9:
			case 10:
				Logger.e("devtag", "men_2");
				MobclickAgent.onEvent(activity, "245");
				break;
			case 13:
			case 14:
			case 15:
			case 16:
				Logger.e("devtag", "men_3");
				MobclickAgent.onEvent(activity, "246");
				break;
			case 19:
			case 20:
			case 21:
			case 22:
				Logger.e("devtag", "men_4");
				MobclickAgent.onEvent(activity, "247");
				break;
			}
	
		if (loadedBooks != null) {

			BookInfo info = loadedBooks.get(position);

			// A row without a book id is either a tail, matched by its fixed name with the title
			// taken from the discount, or a header, with an empty discount and the title taken
			// from its name. Both open MoreRecommengActivity with the column id, title and color.
			// A book row opens details only when its hide state is "N" and its cover state is 1.
			if (TextUtils.isEmpty(info.getBookId())) {
				if (info.getBookName().equals("查看更多书籍")) {
					
					Intent intent = new Intent(activity,
							MoreRecommengActivity.class);
					
					intent.putExtra("columnId", info.getBookAuthorName());
					intent.putExtra("title", info.getDiscount());
					intent.putExtra("color", info.getBookStatus());
					
					ActivityNavigator.startActivity(intent, activity.getParent());
					return;
				} else if (TextUtils.isEmpty(info.getDiscount())) {
					Intent intent = new Intent(activity,
							MoreRecommengActivity.class);
					
					intent.putExtra("columnId", info.getBookAuthorName());
					intent.putExtra("title", info.getBookName());
					intent.putExtra("color",info.getBookStatus());
					
					ActivityNavigator.startActivity(intent, activity.getParent());
					return;
				}
				

			} else {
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


	@Override
	public void onStart() {
		super.onStart();
	}
}
