/*
 * Shows a recommendation page built from columns, each flattened into list rows: a header row,
 * that column's books, then a trailing more row. A cached copy of the rows is loaded from
 * LocalDataCache and shown as soon as the init message finds the views. The first loadData call
 * requests fresh data. onEvent rebuilds the rows from the reply, saves them back to the cache and
 * posts a message, so the handler redraws on the main thread. Row clicks open either a column's
 * full list or a book's details, and some positions also record an analytics event.
 */
package com.norveza.activity.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norveza.activity.ActivityNavigator;
import com.norveza.activity.BookDetailsActivity;
import com.norveza.activity.BookSquareActivity;
import com.norveza.activity.MoreRecommengActivity;
import com.norveza.activity.adapter.NoticeAdapter;
import com.norveza.callback.DataCallback;
import com.norveza.common.LocalDataCache;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.GenderRecommendController;
import com.norveza.net.bean.NoticeItem;
import com.norveza.net.bean.RecommendResponse;
import com.norveza.database.model.BookInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WomanFragment extends FragmentBase implements View.OnClickListener,
        AdapterView.OnItemClickListener, DataCallback {

    private View rootView;

    /**
     * Host activity from the first onAttach; used for the adapter, analytics and messages, and its
     * parent starts the activities opened from rows.
     */
    private BookSquareActivity activity;

    private GenderRecommendController controller;

    /**
     * Set from each successful reply; findViews also sets it to an empty response when cached rows
     * exist.
     */
    private RecommendResponse result;

    LinearLayout errorLayout;
    LinearLayout loadingLayout;

    /**
     * Rows read from the local cache in findViews; clicks read cachedBooks instead.
     */
    List<BookInfo> books;

    private ListView listView;
    private NoticeAdapter adapter;

    // constants,msg
    private final int msgInitView = 0, msgDataReady = 1, msgNoData = 2,
            msgHasData = 3;

    /**
     * Counts loadData calls; only the call made while it is 1 sends a request, and it keeps rising
     * after that.
     */
    private int loadCount = 1;

    /**
     * Later calls only record the analytics event again; after the first call, fresh data comes
     * from the retry button.
     */
    @Override
    public void loadData() {
        if (loadCount == 1) {
            controller.request(0);
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }
        loadCount++;

        MobclickAgent.onEvent(activity, "16");

        super.loadData();
    }

    /**
     * Status -1 with data means a RecommendResponse arrived; any other status shows the error
     * view, even over rows shown from the cache. A success with null data posts nothing, so the
     * loading view stays.
     */
    @Override
    public void onEvent(int status, Object data) {
        switch (status) {
            case -1: {
                if (data != null) {
                    result = (RecommendResponse) data;
                    if (result != null) {
                        List<NoticeItem> noticeItems = result.getNotices();
                        // With no columns the rows are not rebuilt or saved, but msgDataReady is
                        // still posted and the previous rows are shown again.
                        if (noticeItems != null && noticeItems.size() > 0) {
                            List<BookInfo> bookInfos = new ArrayList<BookInfo>();
                            if (noticeItems != null) {
                                for (int i = 0; i < noticeItems.size(); i++) {
                                    // 单栏名篇虚拟卡片，用书籍对象展现
                                    BookInfo bookInfo = new BookInfo();
                                    // Header row: the column title goes in the name, its color in
                                    // the status and its column id in the author name. The book id
                                    // stays empty, so clicks treat the row as a link, not a book.
                                    bookInfo.setBookName(noticeItems.get(i)
                                            .getTitle());
                                    bookInfo.setBookStatus(noticeItems.get(i)
                                            .getColor());
                                    bookInfo.setBookAuthorName(noticeItems.get(
                                            i).getColumnId());
                                    bookInfo.setBookId("");
                                    bookInfo.setBookCoverImgUrl("");
                                    bookInfo.setBookType("");
                                    bookInfo.setBookIntro("");
                                    bookInfo.setBookHideState("");
                                    bookInfo.setDiscount("");

                                    bookInfos.add(bookInfo);

                                    // 遍历出来单栏名篇书籍对象信息
                                    if (noticeItems.get(i).getBooks() != null) {
                                        for (int j = 0; j < noticeItems.get(i)
                                                .getBooks().size(); j++) {
                                            // Each real book row gets its column's color in the
                                            // status field, replacing its own status.
                                            noticeItems.get(i).getBooks().get(j)
                                                    .setBookStatus((noticeItems
                                                            .get(i).getColor()));

                                            bookInfos.add(noticeItems.get(i)
                                                    .getBooks().get(j));
                                        }
                                    }

                                    // Trailing row for the column: its fixed name marks it as the
                                    // more row in onItemClick, and it carries the column id, the
                                    // title (in the discount field) and the color for the list it
                                    // opens. Example: a column with three books adds five rows:
                                    // header, three books, more row.
                                    BookInfo moreInfo = new BookInfo();
                                    moreInfo.setBookName("查看更多书籍");
                                    moreInfo.setBookAuthorName(noticeItems
                                            .get(i).getColumnId());
                                    // 栏目名称传入
                                    moreInfo.setDiscount(noticeItems.get(i)
                                            .getTitle());
                                    // 栏目颜色传入
                                    moreInfo.setBookStatus(noticeItems.get(i)
                                            .getColor());
                                    moreInfo.setBookId("");
                                    moreInfo.setBookCoverImgUrl("");
                                    moreInfo.setBookType("");
                                    moreInfo.setBookIntro("");
                                    moreInfo.setBookHideState("");
                                    bookInfos.add(moreInfo);
                                }

                            }
                            // The new rows replace cachedBooks, which showCachedData and
                            // onItemClick both read, and are saved under the same key findViews
                            // loads from.
                            cachedBooks = bookInfos;

                            LocalDataCache
                                    .save(cachedBooks,
                                            "MWOMANFRAGMENTBOOKINFOLOCALDATANAME");

                        }
                    }

                    handler.sendEmptyMessage(msgDataReady);
                }
            }
            break;
            default:
                handler.sendEmptyMessage(msgNoData);
                break;
        }
    }

    /**
     * Wires retry, finds the views and shows the cached rows if any; with no cache the list stays
     * empty, and item clicks are not wired until showCachedData.
     */
    public final void findViews() {
        rootView.findViewById(R.id.retry).setOnClickListener(this);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.include_error);
        loadingLayout = (LinearLayout) rootView
                .findViewById(R.id.include_loading);
        listView = (ListView) rootView.findViewById(R.id.act_recommend_list);

        adapter = new NoticeAdapter(activity);

        books = LocalDataCache
                .load("MWOMANFRAGMENTBOOKINFOLOCALDATANAME");

        if (books != null && books.size() > 0) {
            result = new RecommendResponse();
            if (books != null && books.size() > 0) {
                adapter.setBooks(books);
                adapter.notifyDataSetChanged();
                // cachedBooks is pointed at the adapter's book list, so clicks index the same rows
                // that are shown.
                cachedBooks = adapter.getBooks();
            }
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }

    }

    /**
     * Rows currently shown, by list position; starts empty and is replaced by each reply that has
     * columns.
     */
    private List<BookInfo> cachedBooks = new ArrayList<BookInfo>();

    /**
     * Hides the loading and error views and, when there are rows, sets them on the adapter and
     * reattaches it.
     */
    public final void showCachedData() {
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if (cachedBooks != null && cachedBooks.size() > 0) {
            adapter.setBooks(cachedBooks);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Only the first host is kept; the cast fails unless the host is a BookSquareActivity.
        if (this.activity == null) {
            this.activity = (BookSquareActivity) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry: {
                // Without a network the tap does nothing; otherwise the data is requested again
                // and the loading view is shown.
                if (CommonUtils.isNetworkAvailable(activity)) {
                    controller
                            .request(0);
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Made once per instance; setCallback re-points it at this fragment for each new view.
        if (controller == null) {
            controller = (GenderRecommendController) ControllerFactory
                    .createController(101, activity);
        }
        controller.setCallback(this);
        // No container means no view, no init message and no cached rows shown.
        if (container == null) {
            return null;
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(activity);
        }
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        rootView = inflater.inflate(R.layout.act_recommend, container, false);

        handler.sendEmptyMessage(msgInitView);
        return rootView;
    }

    /**
     * Main-looper handler, so all view updates from controller callbacks run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only findViews runs at init; the request itself is sent by loadData.
                case msgInitView:
                    findViews();
                    break;

                case msgDataReady:
                    showCachedData();
                    break;

                case msgNoData: {
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
                break;

                case msgHasData: {
                    activity.showMessage(getString(R.string.load_more_fail));
                }
                break;

            }
        }

    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Logger.debug("chenlin", "position:" + position);
        // The position groups are six apart, and each records its own analytics event. Example: a
        // column with four books fills six rows, with the header at 0, books at 1 to 4 and the
        // more row at 5, so the groups fall on the books of the first four such columns; with
        // other book counts they land on other rows.
        switch (position) {
            case 1:
            case 2:
            case 3:
            case 4:
                Logger.debug("chenlin", "women_1");
                MobclickAgent.onEvent(activity, "248");
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                Logger.debug("chenlin", "women_2");
                MobclickAgent.onEvent(activity, "249");
                break;
            case 13:
            case 14:
            case 15:
            case 16:
                Logger.debug("chenlin", "women_3");
                MobclickAgent.onEvent(activity, "250");
                break;
            case 19:
            case 20:
            case 21:
            case 22:
                Logger.debug("chenlin", "women_4");
                MobclickAgent.onEvent(activity, "251");
                break;
        }

        // The position indexes cachedBooks directly, the same list the adapter was given.
        if (cachedBooks != null) {
            BookInfo info = cachedBooks.get(position);
            // An empty book id marks a header or more row. The more row is found by its name and
            // passes the title kept in its discount field. A header row has an empty discount and
            // passes its own name as the title. Both open the column's list through the host's
            // parent activity, with the column id and color.
            if (TextUtils.isEmpty(info.getBookId())) {// 跳转到更多列表
                if (info.getBookName().equals("查看更多书籍")) {
                    Intent toNoticeActivity = new Intent(activity,
                            MoreRecommengActivity.class);
                    toNoticeActivity.putExtra("columnId",
                            info.getBookAuthorName());
                    toNoticeActivity.putExtra("title", info.getDiscount());
                    toNoticeActivity.putExtra("color", info.getBookStatus());

                    ActivityNavigator.startActivity(toNoticeActivity,
                            activity.getParent());

                } else if (TextUtils.isEmpty(info.getDiscount())) {
                    Intent toNoticeActivity = new Intent(activity,
                            MoreRecommengActivity.class);
                    toNoticeActivity.putExtra("columnId",
                            info.getBookAuthorName());
                    toNoticeActivity.putExtra("title", info.getBookName());
                    toNoticeActivity.putExtra("color", info.getBookStatus());

                    ActivityNavigator.startActivity(toNoticeActivity,
                            activity.getParent());

                }
            } else {
                // A real book opens only with hide state "N" and cover state 1, launched from the
                // host's parent activity; otherwise a message explains why.
                if ("N".equals(info.getBookHideState())) {
                    if (1 == info.getCoverHideState()) {
                        BookDetailsActivity.launch(activity.getParent(),
                                info.getBookId());
                    } else {
                        activity.showMessage(getString(
                                R.string.error_bookswitch_coverisclose));
                    }

                } else {
                    activity.showMessage(getString(R.string.error_bookswitch_ishide));
                }
            }
        }

    }

}
