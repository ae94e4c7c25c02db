/*
 * Hosts two offer-wall pages in a ViewPager behind two tabs and keeps the tab indicators and text
 * colours in step with the selected page. Tab clicks go through onClick to selectTab with isScroll
 * false, which moves the pager. A call with isScroll true leaves the pager where it is and asks
 * the adapter to refresh that page instead. onCreate also clears the offer-wall update flag
 * through FeatureUtils.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.activity.adapter.OfferWallTopAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.application.NorvezaApplication;
import com.norveza.common.FeatureUtils;
import com.norveza.cont2.R;

public class OfferWallTopActivity extends FragmentActivityBase implements View.OnClickListener {
    private OfferWallTopAdapter adapter;

    private ViewPager viewPager;
    int currentPage = 0;

    private CommonTitle titleBar;

    /**
     * Index 0 shows rec_selected and any other index shows rank_selected. The two tab texts swap
     * the _n and _f colours between the cases.
     */
    final void selectTab(int index, boolean isScroll) {
        if (index == 0) {
            ((ImageView) findViewById(R.id.rec_selected)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.rank_selected)).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.bt_goodgame_text)).setTextColor(getResources().getColor(R.color.bookditails_tab_text_n));
            ((TextView) findViewById(R.id.bt_hotapp_text)).setTextColor(getResources().getColor(R.color.bookditails_tab_text_f));
        } else {
            ((TextView) findViewById(R.id.bt_goodgame_text)).setTextColor(getResources().getColor(R.color.bookditails_tab_text_f));
            ((TextView) findViewById(R.id.bt_hotapp_text)).setTextColor(getResources().getColor(R.color.bookditails_tab_text_n));

            ((ImageView) findViewById(R.id.rank_selected)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.rec_selected)).setVisibility(View.GONE);
        }

        // Tab clicks pass false, so the pager moves to index. With true the pager is not moved and
        // only the adapter's fragment at index is refreshed.
        if (isScroll) {
            adapter.refreshFragment(index);
        } else {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.title_left:
            // The title back button does not finish at once; it posts OfferWallTopBackRunnable on
            // the application handler to run after 300 ms.
            NorvezaApplication.getHandler().postDelayed(new OfferWallTopBackRunnable(this), 300L);
            break;

        case R.id.bt_hotapp_text:
        // The hot-app text and its background view both select page 0. The good-game text and
        // background both select page 1.
        case R.id.bt_hotapp_back:
            selectTab(0, false);
            break;

        case R.id.bt_goodgame_text:
        case R.id.bt_goodgame_back:
            selectTab(1, false);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_offerwalltop);

        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);

        findViewById(R.id.bt_hotapp_back).setOnClickListener(this);
        findViewById(R.id.bt_hotapp_text).setOnClickListener(this);

        findViewById(R.id.bt_goodgame_back).setOnClickListener(this);
        findViewById(R.id.bt_goodgame_text).setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.offerwall_content_viewpaper);
        adapter = new OfferWallTopAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // currentPage is 0 and this class never changes it, so the pager always opens on the first
        // page.
        viewPager.setCurrentItem(currentPage);
        viewPager.setOnPageChangeListener(new OfferWallPageChangeListener(this));

        // Opening this screen sets the offer-wall update flag to false.
        FeatureUtils.setOfferWallUpdate(this, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
