/*
 * Shows the details of one offer-wall app. It reads the item id, package name and origin from the
 * launching intent, asks the controller for the item, and fills in the icon, screenshots, texts,
 * rating and an install-state label on the download button. onCreate creates the controller and
 * registers this activity as its callback before the base onCreate runs, then posts MSG_INIT to
 * handler. initViews issues the request and shows the loading view. onEvent only stores the first
 * returned item and posts MSG_SUCCESS or MSG_FAILURE, so it never touches views. bindData reads
 * the offerWallItem field that onEvent set, then hides the loading and error views.
 */
package com.norveza.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cc.cache.ImageManager;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.CommonUtils;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.OfferWallItemController;
import com.norveza.cont2.R;
import com.norveza.model.bean.OfferWallItem;

import java.util.List;

public class OfferWallItemActivity extends ActivityBase implements View.OnClickListener, DataCallback {

    private CommonTitle titleBar;

    /**
     * The three codes are posted to handler from onCreate and onEvent; MSG_INIT is also the
     * request code passed to offerWallController.request.
     */
    private final int MSG_INIT = 0;
    private final int MSG_SUCCESS = 1;
    private final int MSG_FAILURE = 2;

    private OfferWallItemController offerWallController;

    private String itemId;
    /**
     * Starts as "2". initViews overwrites it from the "from" extra, and both the first request and
     * a retry send it.
     */
    private String sourceType = "2";

    LinearLayout loadingView = null;
    View errorView = null;
    String packageName;
    /**
     * Set by onEvent from the controller result and read by bindData and loadImage. It is null
     * when the result list was null or empty.
     */
    OfferWallItem offerWallItem;

    UiHandler handler = new OfferWallItemHandler(this, this);

    /**
     * Does nothing when the URL is null or empty or no item has loaded, so the layout's own image
     * stays. Otherwise ImageManager loads the URL into the ImageView with the given id, using
     * icon_def_bookimg_list as the default drawable.
     */
    private void loadImage(String url, int id) {
        if (url == null || url.equals("")) {
            return;
        }

        if (offerWallItem == null) {
            return;
        }

        ImageView imageView = (ImageView) findViewById(id);
        ImageManager.getInstance().displayImage(url, imageView, "default", R.drawable.icon_def_bookimg_list);
    }

    /**
     * Wires the title back button, the error view's retry button and the download button, and
     * copies the intent extras into fields before starting the request. itemId and sourceType must
     * be set here because retry in onClick resends the same pair.
     */
    public final void initViews() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);
        loadingView = (LinearLayout) findViewById(R.id.include_loading);

        errorView = findViewById(R.id.include_error);
        View retryBtn = errorView.findViewById(R.id.retry);
        retryBtn.setOnClickListener(this);

        // items opened from the game list use source type "3", everything else "2"
        if ("app".equals(getIntent().getStringExtra("from"))) {
            sourceType = "2";
        } else if ("game".equals(getIntent().getStringExtra("from"))) {
            sourceType = "3";
        } else {
            sourceType = "2";
        }

        itemId = getIntent().getStringExtra("itemid");
        // Either extra may be absent, which leaves the field null; packageName is later passed to
        // getPackageInfo in bindData.
        packageName = getIntent().getStringExtra("packagename");

        View downloadBtn = findViewById(R.id.tv_offerwallitem_download);
        downloadBtn.setOnClickListener(new OfferWallDownloadClickListener(this));

        offerWallController.request(MSG_INIT, itemId, sourceType);
        // The loading view is shown after the request is issued. bindData hides it and the error
        // view whether or not an item arrived.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onEvent(int state, Object object) {
        switch (state) {
        case -1:
            List<OfferWallItem> itemList = (List<OfferWallItem>) object;
            // Only the first element is used. A null or empty list still counts as success but
            // with no item, so bindData then only hides the loading and error views.
            if (itemList != null && itemList.size() > 0) {
                offerWallItem = itemList.get(0);
            } else {
                offerWallItem = null;
            }

            handler.sendEmptyMessage(MSG_SUCCESS);
            break;
        default:
            handler.sendEmptyMessage(MSG_FAILURE);
            break;
        }
    }

    public final void bindData() {
        if (offerWallItem != null) {
            loadImage(offerWallItem.getIconUrl(), R.id.iv_offerwallitem);

            // With no screenshots the whole scroll area is hidden. With one or two, only the image
            // views that have no URL are hidden. For example, two URLs fill brief1 and brief2 and
            // hide brief3.
            if (offerWallItem.getScreenshotUrls().size() > 0) {
                loadImage(offerWallItem.getScreenshotUrls().get(0), R.id.iv_offerwallitem_brief1);
            } else {
                findViewById(R.id.scroll_offerwallitem).setVisibility(View.GONE);
            }

            if (offerWallItem.getScreenshotUrls().size() > 1) {
                loadImage(offerWallItem.getScreenshotUrls().get(1), R.id.iv_offerwallitem_brief2);
            } else {
                findViewById(R.id.iv_offerwallitem_brief2).setVisibility(View.GONE);
            }

            if (offerWallItem.getScreenshotUrls().size() > 2) {
                loadImage(offerWallItem.getScreenshotUrls().get(2), R.id.iv_offerwallitem_brief3);
            } else {
                findViewById(R.id.iv_offerwallitem_brief3).setVisibility(View.GONE);
            }

            TextView nameText = (TextView) findViewById(R.id.tv_offerwallitem_name);
            nameText.setText(offerWallItem.getName());

            TextView versionText = (TextView) findViewById(R.id.tv_offerwallitem_versionname);
            versionText.setText("版本 : " + offerWallItem.getVersionName());

            TextView sizeText = (TextView) findViewById(R.id.tv_offerwallitem_size);
            sizeText.setText("大小 : " + offerWallItem.getSize());

            RatingBar grooRatingBar = (RatingBar) findViewById(R.id.rb_offerwallitem_groom);
            // A rating that is null or not a number makes parseFloat throw; the exception is
            // printed and the bar shows 0. For example, "3.5" shows three and a half stars.
            float rating = 0.0f;
            try {
                rating = Float.parseFloat(offerWallItem.getRating());
            } catch (Exception e) {
                e.printStackTrace();
            }
            grooRatingBar.setRating(rating);

            TextView updateText = (TextView) findViewById(R.id.tv_offerwallitem_update);
            updateText.setText("更新时间 : " + offerWallItem.getUpdateTime());

            TextView systemText = (TextView) findViewById(R.id.tv_offerwallitem_system);
            systemText.setText("支持系统 : " + offerWallItem.getSystem());

            TextView briefText = (TextView) findViewById(R.id.tv_offerwallitem_brief);
            String brief = offerWallItem.getBrief();
            if (!TextUtils.isEmpty(brief)) {
                // Each literal "[br]" marker becomes a line break, so "Fast[br]Free" shows on two
                // lines. The isEmpty check keeps replaceAll from running on a null brief.
                brief = brief.replaceAll("\\[br\\]", "\n");
            }
            briefText.setText(brief);

            TextView downloadBtn = (TextView) findViewById(R.id.tv_offerwallitem_download);
            PackageInfo packageInfo = null;
            try {
                // getPackageInfo throws NameNotFoundException when the package is not installed,
                // and that case falls through to the download label.
                packageInfo = this.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
            // There are three outcomes. An app that is not installed, or has no launch intent,
            // gets the download label. An installed, launchable app compares version codes: the
            // item's code 12 against an installed 10 gives the update label, and an item code that
            // is equal or lower gives the installed label.
            if (packageInfo != null) {
                Intent it = this.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName);
                if (it != null) {
                    try {
                        // A version code that is not an integer makes valueOf throw; the exception
                        // is printed and the button keeps its current text.
                        if (Integer.valueOf(offerWallItem.getVersionCode()).intValue() > packageInfo.versionCode) {
                            downloadBtn.setText("有 更 新");
                        } else {
                            downloadBtn.setText("已 安 装");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    downloadBtn.setText("下 载 安 装");
                }
            } else {
                downloadBtn.setText("下 载 安 装");
            }
        }

        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.title_left:
            ActivityNavigator.finishActivity(this);
            break;

        case R.id.retry:
            // Retry does nothing while the network is unavailable. Otherwise it shows the loading
            // view again and repeats the initial request with the same id and source type.
            if (CommonUtils.isNetworkAvailable(this)) {
                loadingView.setVisibility(View.VISIBLE);
                offerWallController.request(MSG_INIT, itemId, sourceType);
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller exists and has this activity as its callback before super.onCreate runs
        // and before MSG_INIT is posted at the end.
        offerWallController = (OfferWallItemController) ControllerFactory.createController(38, this);
        offerWallController.setCallback(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_offerwall_item_view);

        handler.sendEmptyMessage(MSG_INIT);
    }

    @Override
    public void onDestroy() {
        ActivityNavigator.finishActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through ActivityNavigator.finishActivity, the same
        // call that onDestroy and the title button make.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
