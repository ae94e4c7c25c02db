/*
 * Shows a header grid above a paged list of items of kind "game", fetching pages through a
 * DataLoader and changing views only from the handler. onCreateView inflates the layout and posts
 * message 0, so initViews runs after the view is returned. loadData sends the first request only
 * while items is empty. Each loader answer reaches onEvent, which advances pageIndex and items and
 * posts a message so that updateHeader, the error view or the footer's retry state reacts. The
 * first non-empty answer fills the grid by moving rows out of items; later pages only refresh the
 * list adapter. Taps on either view open OfferWallItemActivity with that item's id and package
 * name.
 */
package com.norveza.activity.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norveza.activity.ActivityNavigator;
import com.norveza.activity.OfferWallItemActivity;
import com.norveza.activity.OfferWallTopActivity;
import com.norveza.activity.adapter.OfferWallGridAdapter;
import com.norveza.activity.adapter.OfferWallListAdapter;
import com.norveza.activity.viewport.LoadMoreFooter;
import com.norveza.application.NorvezaApplication;
import com.norveza.callback.DataCallback;
import com.norveza.common.utils.CommonUtils;
import com.norveza.cont2.R;
import com.norveza.model.DataLoader;
import com.norveza.model.bean.OfferWallItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: OfferWallGoodGameFragment
 * @Description: 精品游戏fragment
 */
public class OfferWallGoodGameFragment extends FragmentBase implements OnClickListener, OnItemClickListener,
        DataCallback {
    /** view api */
    private ListView listView;
    /**
     * Inflated layout. initViews looks up the list, loading and error views in it, so it must be
     * set before message 0 is handled.
     */
    private View rootView;
    /**
     * Holds the grid. updateHeader inflates it once and it is kept across view rebuilds, so
     * initViews can attach it to a new list.
     */
    private View headerView;
    View errorView;
    LoadMoreFooter footerView;
    /** 加载动画 */
    LinearLayout loadingView;
    private Animation fadeAnimation;
    /** 标识Tag */
    private final int emptyMessage = 2;
    private final int moreMessage = 3;
    /** 当前页 */
    int pageIndex = 1;
    /** 总条数 */
    int totalCount;
    /**
     * Rows for the list. After the first load the leading gridCount rows have moved into
     * gridItems, so list position p after the header is items.get(p - 1).
     */
    List<OfferWallItem> items = new ArrayList<OfferWallItem>();
    /**
     * Set once, on the first non-empty answer. Grid positions index it directly.
     */
    private List<OfferWallItem> gridItems;
    /** Adapter */
    private OfferWallListAdapter listAdapter;
    private OfferWallGridAdapter gridAdapter;
    /**
     * Used for the list adapter, the network check and starting the detail screen.
     */
    private OfferWallTopActivity activity;
    /** 数据加载器 */
    DataLoader loader;

    /**
     * Runs on the thread that created the fragment, so data callbacks post here to touch views. 0
     * builds the views and 1 refreshes the list and header; emptyMessage shows the error view and
     * moreMessage the footer's retry.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initViews();
                    break;
                case 1:
                    updateHeader();
                    break;
                case emptyMessage:
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    break;
                case moreMessage:
                    footerView.showLoadFailed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the first attach is stored. The cast throws ClassCastException if the host is not an
     * OfferWallTopActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        if (this.activity == null) {
            this.activity = (OfferWallTopActivity) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new loader is made and bound on every view creation, even when container is null and
        // no view is returned.
        loader = new DataLoader(NorvezaApplication.getInstance());
        loader.setCallback(this);
        if (container == null) {
            return null;
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(activity);
        }
        if (savedInstanceState == null) {
            getArguments();
        }
        rootView = inflater.inflate(R.layout.offer_wall_goodgame_layout, container, false);
        // Posting rather than calling defers initViews until after onCreateView returns.
        handler.sendEmptyMessage(0);
        return rootView;
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // pageIndex is the page still to fetch. It starts at 1, and onEvent raises it after each
        // successful answer.
        loader.request(new Object[] { this.pageIndex, "game" });

        // loadData can run before the posted initViews, while these views are still null; then
        // only the request goes out.
        if (null != loadingView) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
        if (null != footerView) {
            footerView.showLoading();
        }
    }

    @Override
    public void loadData() {
        // Once rows exist a second call does nothing, and super.loadData also runs only when a
        // request is made.
        if (this.items == null || this.items.size() == 0) {
            requestData();
            super.loadData();
        }
    }

    @Override
    public void onEvent(int type, Object dataResult) {
        // Type -1 is success; any other type counts as a failed request.
        switch (type) {
            case -1:
                // Raised even when the page is null or empty, so the next load-more asks for the
                // following page.
                pageIndex++;
                List<OfferWallItem> list = (List<OfferWallItem>) dataResult;
                if (list != null && list.size() > 0) {
                    // parseInt throws NumberFormatException if the first item's total is not a
                    // whole number.
                    totalCount = Integer.parseInt(list.get(0).getTotalCount());
                    items.addAll(list);
                }
                handler.sendEmptyMessage(1);
                break;
            default:
                // With nothing loaded the whole screen switches to the error view. Once rows
                // exist, only the footer shows its failed state and the loaded rows stay visible.
                if (items == null || items.size() == 0) {
                    // 请求出错
                    handler.sendEmptyMessage(emptyMessage);
                } else {
                    handler.sendEmptyMessage(moreMessage);
                }
                break;
        }
    }

    public final void initViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_offerwall_game);
        loadingView = (LinearLayout) rootView.findViewById(R.id.include_loading);
        errorView = rootView.findViewById(R.id.include_error);

        // Played on a grid icon when it is tapped.
        fadeAnimation = AnimationUtils.loadAnimation(NorvezaApplication.getInstance(), R.anim.imageview_alpha);

        // 出错重试
        errorView.findViewById(R.id.retry).setOnClickListener(this);

        gridAdapter = new OfferWallGridAdapter(NorvezaApplication.getInstance());

        // The footer's load-more asks for the current pageIndex.
        LoadMoreFooter.onLoadMoreListener listener = this.new onListLoadMoreListener();

        footerView = new LoadMoreFooter(NorvezaApplication.getInstance(), listener);
        // The footer goes in before any adapter is set on this list.
        listView.addFooterView(footerView);
        // 视图重建时，已有的头部（宫格）和列表数据交给新的列表
        if (listAdapter != null) {
            // The header is added as not selectable and before setAdapter, so list position 0
            // stays the header and rows start at 1.
            listView.addHeaderView(headerView, null, false);
            listView.setAdapter(listAdapter);
        }

        listView.setOnItemClickListener(this);
    }

    public final void updateHeader() {
        if (null == headerView) {
            headerView = LayoutInflater.from(NorvezaApplication.getInstance()).inflate(R.layout.header_offerwall, null);
        }

        // After a rebuild initViews may already have added the header; this check keeps it from
        // being added twice.
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headerView, null, false);
        }
        
        // items is also empty when every loaded row went into the grid. The header's first child
        // is hidden in that case too.
        if (items == null || items.size() == 0) {
            ((LinearLayout)headerView).getChildAt(0).setVisibility(View.GONE);
            footerView.stopLoading();
            loadingView.setVisibility(View.GONE);
            return;
        } else {
            // A null listAdapter marks the first non-empty result. Later pages are already
            // appended to items and the adapter is handed a copy of it.
            if (this.listAdapter == null) {
                this.listAdapter = new OfferWallListAdapter(activity);

                // The first item sets grid columns and count for the whole header. The first
                // gridCount items move from items into the grid. A gridCount above the loaded size
                // moves them all.
                OfferWallItem head = items.get(0);
                ((LinearLayout)headerView).getChildAt(0).setVisibility(View.VISIBLE);
                GridView gridView = (GridView) headerView.findViewById(R.id.gv_offerwall);
                // parseInt throws NumberFormatException on a non-numeric column count.
                gridView.setNumColumns(Integer.parseInt(head.getGridColumns()));

                gridItems = new ArrayList<OfferWallItem>();
                // With gridCount 8 and 20 rows loaded, rows 0 to 7 go to the grid in order and 12
                // remain for the list.
                for (int i = 0; i < Integer.parseInt(head.getGridCount()) && items.size() > 0; i++) {
                    gridItems.add(items.remove(0));
                }

                gridAdapter.setData(gridItems);
                gridView.setAdapter(gridAdapter);
                gridView.setOnItemClickListener(this);

                // Rows come from the configured count, not from the rows moved. A count of 7 in 4
                // columns gives ceil(1.75) = 2 rows, so the height is 2 × 87dp even if only 3 rows
                // loaded.
                double rowCount = Math.ceil(1.0 * Integer.parseInt(head.getGridCount())
                        / Integer.parseInt(head.getGridColumns()));
                LayoutParams params = gridView.getLayoutParams();
                params.height = (int) rowCount
                        * CommonUtils
                                .dip2px(NorvezaApplication.getInstance(), 87.0F);

                gridView.setLayoutParams(params);
                // gridItems was just created. It is empty here only for a grid count of 0 or less,
                // and then the divider line is hidden.
                if(gridItems == null || gridItems.size() == 0) {
                    headerView.findViewById(R.id.offerwall_grid_hline).setVisibility(View.GONE);
                }

                // The adapter gets a copy, so later changes to items reach the list only through
                // the next setData.
                listAdapter.setData(new ArrayList<OfferWallItem>(items), "game");
                listView.setAdapter(listAdapter);
            } else {
                listAdapter.setData(new ArrayList<OfferWallItem>(items), "game");
                listAdapter.notifyDataSetChanged();
            }
        }
        
        // Reached after every non-empty answer, whether it is the first page or a later one.
        footerView.stopLoading();
        loadingView.setVisibility(View.GONE);
    }

    private class onListLoadMoreListener implements LoadMoreFooter.onLoadMoreListener {

        @Override
        public void onLoadMore() {
            // Unlike requestData, this only sends the request and changes no view here.
            loader.request(new Object[] { pageIndex, "game" });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
                // Without a network the tap does nothing and the error view stays shown.
                if (CommonUtils.isNetworkAvailable(activity)) {
                    requestData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A list position past the last item is the load-more footer row. Grid taps always open
        // their item, also when every loaded item went into the grid.
        if (parent.getId() == R.id.lv_offerwall_game && position > items.size()) {
            return;
        }
        Intent intent = new Intent(activity, OfferWallItemActivity.class);
        intent.putExtra("from", "game");
        switch (parent.getId()) {
            case R.id.lv_offerwall_game:
                // Position 0 is the header, so position 3 maps to items.get(2).
                OfferWallItem item = items.get(position - 1);
                intent.putExtra("itemid", item.getItemId());
                intent.putExtra("packagename", item.getPackageName());
                break;
            case R.id.gv_offerwall:
                // The grid has no header row, so the position is the index into gridItems.
                OfferWallItem gridItem = gridItems.get(position);
                ImageView imageview = (ImageView)view.findViewById(R.id.itemlayout_offerwall_grid_iv);
                imageview.startAnimation(fadeAnimation);
                intent.putExtra("itemid", gridItem.getItemId());
                intent.putExtra("packagename", gridItem.getPackageName());
                break;
            default:
                break;
        }
        ActivityNavigator.startActivity(intent, activity);
    }
}
