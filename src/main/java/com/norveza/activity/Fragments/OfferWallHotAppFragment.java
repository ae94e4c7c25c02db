/*
 * Shows items of kind "app" as a header grid above a paged list, fetched page by page through a
 * DataLoader. onCreateView inflates the layout and posts message 0; the posted initViews finds the
 * views, attaches the footer and sends the first request itself. The loader answers through
 * onEvent, which adds the page to items and posts message 1 so updateHeader builds the grid or
 * refreshes the list. On failure it posts a message that shows the error view or the footer's
 * failed state. The grid's layout is set from the first non-empty answer only, and taps on grid or
 * list open OfferWallItemActivity for that item.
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
 * @ClassName: OfferWallHotAppFragment 
 * @Description: 精品应用fragment
 */
public class OfferWallHotAppFragment extends FragmentBase implements OnClickListener, OnItemClickListener, DataCallback{
    /** view api*/
    private ListView listView;
    /**
     * Must be inflated before message 0 is handled, since initViews searches it for its views.
     */
    private View rootView;
    
    /**
     * Created lazily by updateHeader and reused, so a rebuilt view gets the same header and grid.
     */
    private View headerView;
    View errorView;
    LoadMoreFooter footerView;
    /** 加载动画*/
    LinearLayout loadingView;
    private Animation fadeAnimation;
    
    /** 标识Tag*/
    private final int emptyMessage = 2;
    private final int moreMessage = 3;
    /** 当前页*/
    int pageIndex = 1;
    /** 总条数*/
    int totalCount;
    /** item总数据*/
    List<OfferWallItem> items = new ArrayList<OfferWallItem>();
    /** gridview对应的数据*/
    private List<OfferWallItem> gridItems;
    
    /** Adapter*/
    private OfferWallListAdapter listAdapter;
    /**
     * Made anew in each initViews. updateHeader fills it only on the first non-empty answer.
     */
    private OfferWallGridAdapter gridAdapter;
    /**
     * Stored on the first attach only. It is used for the list adapter, the network check and
     * starting the detail screen.
     */
    private OfferWallTopActivity activity;
    /** 数据加载器*/
    DataLoader loader;
    
    /** Handler*/
    private Handler handler = new Handler() {
        // Runs on the thread that built the fragment, because the Handler is created in a field
        // initializer. Message 0 also triggers the first request through initViews, 1 runs
        // updateHeader, and 2 and 3 show the error view or the footer's failure.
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
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The loader is recreated and rebound each time, before the null-container check.
        loader = new DataLoader(NorvezaApplication.getInstance());
        loader.setCallback(this);
        if (container == null) {
            return null;
        }
        if(inflater == null) {
            inflater = LayoutInflater.from(activity);
        }
        if (savedInstanceState == null) {
            getArguments();
        }
        rootView = inflater.inflate(R.layout.offer_wall_hotapp_layout, container, false);
        // Posting defers initViews, and with it the first request, until after the view is
        // returned.
        handler.sendEmptyMessage(0);
        return rootView;
    }
    
    @Override
    public void onAttach(Activity activity) {
        // A later attach keeps the first activity. The cast throws ClassCastException for any host
        // that is not an OfferWallTopActivity.
        if(this.activity == null) {
            this.activity = (OfferWallTopActivity) activity;
        }
        super.onAttach(activity);
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // Sends the current pageIndex, which starts at 1 and rises after each successful answer.
        loader.request(new Object[] { this.pageIndex, "app" });
        
        // These views are not null-checked. Both callers, initViews and the retry button, run only
        // after initViews has set them.
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        footerView.showLoading(); 
    }
    
    @Override
    public void onEvent(int type, Object dataResult) {
        // -1 is the success type; any other value counts as a failure.
        switch(type) {
            case -1: 
                // Raised even for a null or empty page, so the next load-more asks for the page
                // after it.
                pageIndex ++;
                List<OfferWallItem> list = (List<OfferWallItem>) dataResult;
                if(list != null && list.size() > 0) {
                    // parseInt throws NumberFormatException when the first item's total is not
                    // numeric.
                    totalCount = Integer.parseInt(list.get(0).getTotalCount());
                    items.addAll(list);
                }
                
                handler.sendEmptyMessage(1);
                break;
            default:
                // A failure with no rows shows the full error view. With rows already shown, only
                // the footer reports the failure.
                if(items == null || items.size() == 0) {
                    //请求出错
                    handler.sendEmptyMessage(emptyMessage);
                }else {
                    handler.sendEmptyMessage(moreMessage);
                }
                break;
        }
    }
    
    /**
     * View初始化
     */
    public final void initViews(){
        listView = (ListView) rootView.findViewById(R.id.lv_offerwall_app);
        loadingView = (LinearLayout) rootView.findViewById(R.id.include_loading);
        errorView = rootView.findViewById(R.id.include_error);
        
        fadeAnimation = AnimationUtils.loadAnimation(NorvezaApplication.getInstance(), R.anim.imageview_alpha);

        // 出错重试
        errorView.findViewById(R.id.retry).setOnClickListener(this);
        
        this.gridAdapter = new OfferWallGridAdapter(NorvezaApplication.getInstance());
        
        LoadMoreFooter.onLoadMoreListener listener 
            = this.new onListLoadMoreListener(); 
        footerView = new LoadMoreFooter(NorvezaApplication.getInstance(), listener);
        // The footer is added first, then the header and adapter on a rebuild, so the header stays
        // at position 0.
        listView.addFooterView(footerView);
        // 视图重建时，已有的头部（宫格）和列表数据交给新的列表
        if (listAdapter != null) {
            // The header is re-added as not selectable ahead of the adapter, keeping list position
            // 0 for it.
            listView.addHeaderView(headerView, null, false);
            listView.setAdapter(listAdapter);
        }
        
        listView.setOnItemClickListener(this);
        
        //请求数据
        requestData();
        // requestData has already put the footer in its loading state; this repeats it.
        footerView.showLoading();
    }
    
    /**
     * 更新头部gridview与列表
     */
    public final void updateHeader(){
        if(null == headerView) {
            headerView = LayoutInflater.from(NorvezaApplication.getInstance())
                    .inflate(R.layout.header_offerwall, null);
        }
        
        // Prevents a second copy when initViews has already re-added the header.
        if(listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headerView, null, false);
        }
        
        // items is also empty when all loaded rows moved into the grid, and the header's first
        // child is hidden then as well.
        if(items == null || items.size() == 0) {
            ((LinearLayout)headerView).getChildAt(0).setVisibility(View.GONE);
            footerView.stopLoading();
            loadingView.setVisibility(View.GONE);
            return;
        } else {
            // A null listAdapter means the header and grid are not built yet. After that, new
            // pages are already in items and the adapter is handed a copy of it.
            if(this.listAdapter == null) {
                this.listAdapter = new OfferWallListAdapter(activity);
                
                // Grid columns and count come from the first item. That many items are moved out
                // of items into the grid. A count above the loaded size moves them all.
                OfferWallItem head =  items.get(0);
                //第一次加载，init header
                ((LinearLayout)headerView).getChildAt(0).setVisibility(View.VISIBLE);
                GridView gridView = (GridView) headerView.findViewById(R.id.gv_offerwall);
                // parseInt throws NumberFormatException on a non-numeric column count.
                gridView.setNumColumns(Integer.parseInt(head.getGridColumns()));
                
                gridItems = new ArrayList<OfferWallItem>();
                // With gridCount 6 and 10 rows loaded, rows 0 to 5 move to the grid in order and 4
                // stay for the list.
                for(int i = 0; i < Integer.parseInt(head.getGridCount()) && items.size() > 0; i ++) {
                    gridItems.add(items.remove(0));
                }
                
                gridAdapter.setData(gridItems);
                gridView.setAdapter(gridAdapter);
                gridView.setOnItemClickListener(this);
                
                // The height uses the configured count, not the rows moved. A count of 6 in 3
                // columns gives ceil(2.0) = 2 rows, so the height is 2 × 87dp.
                double rowCount = Math.ceil(1.0 * Integer.parseInt(head.getGridCount()) / Integer.parseInt(head.getGridColumns()));
                LayoutParams params = gridView.getLayoutParams();
                params.height = (int) rowCount * CommonUtils.dip2px(NorvezaApplication.getInstance(), 87.0F);
                
                gridView.setLayoutParams(params);
                // Here only a grid count of 0 or less leaves gridItems empty, and then the divider
                // line is hidden.
                if(gridItems == null || gridItems.size() == 0) {
                    headerView.findViewById(R.id.offerwall_grid_hline).setVisibility(View.GONE);
                }
                
                // A copy is passed, so the adapter sees later pages only through another setData.
                listAdapter.setData(new ArrayList<OfferWallItem>(items), "app");
                listView.setAdapter(listAdapter);
            } else {
                listAdapter.setData(new ArrayList<OfferWallItem>(items), "app");
                listAdapter.notifyDataSetChanged();
            }
        }
        
        //footer更新
        footerView.stopLoading();
        loadingView.setVisibility(View.GONE);
    }
    
    /**
     * @Description: 加载更多
     */
    private class onListLoadMoreListener implements LoadMoreFooter.onLoadMoreListener {

        @Override
        public void onLoadMore() {
            // Sends whatever pageIndex onEvent last left, without touching the loading or error
            // views.
            loader.request(new Object[] { pageIndex, "app" });
        }
        
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.retry:
                // If the network check fails, nothing is requested and the error view stays shown.
                if(CommonUtils.isNetworkAvailable(activity)) {
                    requestData();
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A list position past the last item is the load-more footer row. Grid taps always open
        // their item, also when every loaded item went into the grid.
        if(parent.getId() == R.id.lv_offerwall_app && position > items.size()) {
            return;
        }
        Intent intent = new Intent(activity, OfferWallItemActivity.class);
        intent.putExtra("from", "app");
        switch(parent.getId()) {
            case R.id.lv_offerwall_app:
                // Position 0 is the header, so list position 1 maps to items.get(0).
                OfferWallItem item = items.get(position - 1);
                intent.putExtra("itemid", item.getItemId());
                intent.putExtra("packagename", item.getPackageName());
                break;
            case R.id.gv_offerwall:
                // The grid has no header row, and its position is the index into gridItems.
                OfferWallItem gridItem = gridItems.get(position);
                ImageView imageview = (ImageView)view.findViewById(R.id.itemlayout_offerwall_grid_iv);
                // Fades the tapped icon while the detail screen starts.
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
