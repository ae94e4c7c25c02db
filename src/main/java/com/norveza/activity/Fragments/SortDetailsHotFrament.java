/*
 * Shows one category's books as a paged list that grows as pages arrive. onCreateView reads the
 * category id, inflates the layout and posts an init message. The main-thread handler then finds
 * the views, wires the retry button and load-more footer, and requests the first page. The
 * controller answers through onEvent, which only posts messages, so showData, the error view and
 * the failure message all run on the main thread. books, adapter and page stay on the instance
 * when the view is rebuilt, so each request asks for the page after the last non-empty one.
 */
package com.norveza.activity.Fragments;

import android.app.Activity;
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
import com.norveza.data.bean.SortResult;
import com.norveza.database.model.BookInfo;

import java.util.List;

public class SortDetailsHotFrament extends FragmentBase implements
        View.OnClickListener, AdapterView.OnItemClickListener, DataCallback {

    /**
     * Host activity, kept from the first onAttach; it builds the adapter, shows messages and opens
     * book details.
     */
    private SortDetailsActivity activity;

    View rootView;
    ListView listView;

    /**
     * Created once per fragment instance; setCallback in onCreateView points it back at this
     * fragment each time a view is made.
     */
    SortDetailsController bookController;
    /**
     * Every book shown so far, in list order; onItemClick indexes it by row position.
     */
    List<BookInfo> books;
    /**
     * Parsed from the server's count string; keeps its last value when that string is empty or not
     * a number.
     */
    int totalCount;

    // View
    LinearLayout loadingLayout, errorLayout;
    /**
     * Created in initViews; showData ends its loading state after each page that holds books.
     */
    LoadMoreFooter footerView;

    private SortResult result;
    private SortBookAdapter adapter;

    // constants,msg
    private final int msgInitView = 0, msgDataReady = 1, msgNoData = 2,
            msgHasData = 3;

    /**
     * Category to list, read from the "FragMentCid" entry in onCreateView; stays empty when that
     * entry has no value.
     */
    String categoryId = "";
    /**
     * Next page to request, starting at 1. showData raises it only after a page that held books,
     * so an empty or failed page is asked for again on the next load or retry. Example: after
     * pages 1 and 2 arrive with books, page is 3.
     */
    int page = 1;

    // Sets up the retry button and the load-more footer, then requests the first page
    private void initViews() {
        rootView.findViewById(R.id.retry).setOnClickListener(this);
        SortDetailsHotFooterListener footerListener = new SortDetailsHotFooterListener(this);
        footerView = new LoadMoreFooter(NorvezaApplication.getInstance(), footerListener);
        // The footer is added before any adapter is set (showData sets it, or the lines below for
        // a view made anew while the loaded books stay), which older ListView versions require.
        listView.addFooterView(footerView);
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(this);
        // The first page is requested here, after findViews has run, so the views the reply
        // updates are already found when its message is handled.
        bookController.request(0, categoryId, page);
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        footerView.showLoading();
    }

    // Requests the current page; used by the load-more footer
    void loadNextPage() {
        bookController.request(0, categoryId, page);
    }

    /**
     * Status -1 means the controller returned data, which is cast to SortResult; any other status
     * is a failure. A failure before any books are shown swaps the loading view for the error view
     * with its retry button. A failure after that keeps the list and shows a load-more failure
     * message.
     */
    @Override
    public void onEvent(int status, Object data) {
        switch (status) {
            case -1: {
                result = (SortResult) data;
                handler.sendEmptyMessage(msgDataReady);
            }
                break;
            default:
                if (books == null) {
                    handler.sendEmptyMessage(msgNoData);
                } else {
                    handler.sendEmptyMessage(msgHasData);
                }
                break;
        }
    }

    /**
     * Looks up the views that initViews, showData and the handler use; the init message runs it
     * before initViews.
     */
    public final void findViews() {
        loadingLayout = (LinearLayout) rootView
                .findViewById(R.id.include_loading);
        listView = (ListView) rootView.findViewById(R.id.sortdetails_list);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.include_error);

    }

    /**
     * Hides the loading and error views, then merges the last result into the list. A result with
     * no books changes nothing else, so the footer keeps its loading state and page stays the
     * same.
     */
    public final void showData() {
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);

        if (result != null) {
            try {
                // totalCount is only read here, and a bad number is logged instead of stopping the
                // books from showing.
                if (!TextUtils.isEmpty(result.getTotalCount())) {
                    totalCount = Integer.parseInt(result.getTotalCount());
                }
            } catch (Exception e1) {
                Logger.e("SortDetailsHotFrament",
                        "fragmentInitData:" + e1.toString());
            }

            if (result.getBooks() != null && result.getBooks().size() > 0) {
                List<BookInfo> currentResultBooks = result.getBooks();
                // The first non-empty page's list object becomes books itself, so later addAll
                // calls grow that same list.
                if (books == null) {
                    books = currentResultBooks;
                } else {
                    books.addAll(currentResultBooks);
                }

                // The adapter is built on the first page and afterwards only refreshed; initViews
                // sets it again on a rebuilt view.
                if (adapter == null) {
                    adapter = new SortBookAdapter(
                            activity);
                    adapter.setBooks(books);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setBooks(books);
                    adapter.notifyDataSetChanged();
                }

                footerView.stopLoading();
                page++;
            }
        }
    }

    /**
     * Bound to the main looper, so view changes made for controller callbacks happen on the UI
     * thread; msg.what is one of the four message constants.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted from onCreateView, so views are looked up and the request sent after the
                // inflated root has been returned.
                case msgInitView:
                    findViews();
                    initViews();
                    break;
                case msgDataReady:
                    showData();
                    break;
                case msgNoData: {
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
                    break;
                case msgHasData: {
                    activity.showMessage(activity.getString(R.string.load_more_fail));
                }
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // Only the first host is kept; the cast fails unless the host is a SortDetailsActivity.
        if (this.activity == null) {
            this.activity = (SortDetailsActivity) activity;
        }

        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry: {
                // With no network nothing happens and the error view stays; otherwise the same
                // page is requested again and the loading view is shown.
                if (CommonUtils.isNetworkAvailable(activity)) {
                    bookController.request(
                            0, categoryId,
                            page);
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view rebuilt for the same instance keeps its controller.
        if (bookController == null) {
            bookController = (SortDetailsController) ControllerFactory
                    .createController(20, activity);
        }
        bookController.setCallback(this);

        // With no container there is no view and no init message, so nothing is requested.
        if (container == null) {
            return null;
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(activity);
        }
        // Saved state is used only when it holds the category key; otherwise the fragment's
        // arguments supply it.
        if (savedInstanceState == null || !savedInstanceState.containsKey("FragMentCid")) {
            savedInstanceState = getArguments();
        }
        CharSequence sCid = savedInstanceState.getCharSequence("FragMentCid");
        if (sCid != null) {
            this.categoryId = sCid.toString();
        }

        rootView = inflater.inflate(R.layout.fra_sortdetails, container, false);

        handler.sendEmptyMessage(msgInitView);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The footer row's position equals books.size(), so this check skips it. Example: with 20
        // books the footer is position 20 and a tap on it is ignored.
        if (books != null && books.size() > position) {
            BookInfo bookInfo = books.get(position);
            // A book opens only when its hide state is "N" and its cover state is 1; otherwise a
            // message tells why it cannot be opened.
            if ("N".equals(bookInfo.getBookHideState())) {
                if (1 == bookInfo.getCoverHideState()) {
                    BookDetailsActivity.launchDirect(activity,
                            bookInfo.getBookId());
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
