/*
 * Shows a four-page first-use guide in a custom pager and closes it in one of two ways. When
 * started through launch, the intent carries the from flag and the caller's data. In that case the
 * button on the last page opens the bookshelf with that file, and back is swallowed. Otherwise the
 * button is hidden, and both the pager's next-page callback and back end the guide. Each exit goes
 * through finishGuide, which turns off the pager's static interceptEnabled flag before finishing.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norveza.activity.viewport.MyViewPagerListener;
import com.norveza.activity.viewport.MyViewPager;
import com.norveza.cont2.R;

import java.util.ArrayList;

/**
 * <b>功能说明：</b></br> 1.展示新手引导页</br>
 */
public class NewbieGuideActivity extends ActivityBase implements View.OnClickListener {
    // Constants
    private static final String INTENT_FROM = "from";// 从外部进入标志

    /**
     * 引导页容器
     */
    private MyViewPager guidePager;

    /**
     * 引导页监听
     */
    private MyViewPagerListener pageListener = new MyViewPagerListener() {
        @Override
        public void onNextPageListener() {
            finishGuide();
        }

        @Override
        public void onGuidePageListener() {

        }
    };

    /**
     * 引导页面
     */
    private ArrayList<View> guidePages;
    /**
     * 最后一个引导页面
     */
    private View lastPage;

    /**
     * 是否从外部进入被标记
     */
    private boolean isFromOutside;

    /**
     * 完成引导
     */
    final void finishGuide() {
        // interceptEnabled is static, so it stays off for every MyViewPager after the guide
        // closes.
        MyViewPager.interceptEnabled = false;
        finish();
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, NewbieGuideActivity.class);
        intent.putExtra(INTENT_FROM, true);
        // A file handed to the launcher goes on to the shelf through the enter button.
        intent.setData(activity.getIntent().getData());
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.clickto_enter_button:
            // launchWithFile is given this activity, whose intent holds the data copied in launch.
            BookShelfActivity.launchWithFile(this);
            finishGuide();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_newbie_guide_view);

        isFromOutside = getIntent().getBooleanExtra(INTENT_FROM, false);
        guidePages = new ArrayList<View>();
        guidePager = (MyViewPager) findViewById(R.id.viewpager);

        lastPage = getLayoutInflater().inflate(R.layout.newbie_guide_last, null);
        lastPage.findViewById(R.id.clickto_enter_button).setOnClickListener(this);

        // The enter button sits on the last of the four pages.
        guidePages.clear();
        guidePages.add(getLayoutInflater().inflate(R.layout.newbie_guide_one, null));
        guidePages.add(getLayoutInflater().inflate(R.layout.newbie_guide_two, null));
        guidePages.add(getLayoutInflater().inflate(R.layout.newbie_guide_three, null));
        guidePages.add(lastPage);
        // 设置显示列表
        guidePager.setPageViews(guidePages);
        // 非外部进入时隐藏进入按钮
        if (!isFromOutside) {
            // The listener is set only in this case; from outside, the shown code ends the guide
            // through the button alone.
            lastPage.findViewById(R.id.clickto_enter_button).setVisibility(View.GONE);
            guidePager.setGuideListener(pageListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // From outside, back is consumed without closing. Otherwise the guide is finished and
            // the key still goes on to the default handling.
            if (!isFromOutside) {
                finishGuide();
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
