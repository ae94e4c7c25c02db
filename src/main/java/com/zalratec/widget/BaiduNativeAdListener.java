/*
 * Receives the result of a BaiduNative request that AdManager started. It inflates a feed layout
 * from the first response, fills its text and images through ImageLoader, and adds the result to
 * the container. AdManager stores the new BaiduNative in adViews before the request, and this
 * class holds the ad that was there before, which is why onNativeFail can destroy the new one and
 * restore the old. onNativeLoad calls onNativeFail itself whenever the response lacks what the
 * chosen layout needs. Once the view is added, it records an impression and routes container
 * clicks to NativeAdClickListener.
 */
package com.zalratec.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratec.utils.ImageLoaderUtils;
import com.zalratec.utils.StringUtils;
import com.norveza.cont2.R;

import java.util.List;

import proto.ReaderConfig;

/**
 * Builds a feed view for the first returned ad, with a layout chosen by detail info 0 to 3. On
 * failure, the ad stored before this request is put back, unless this load already destroyed it.
 */
class BaiduNativeAdListener implements BaiduNative.BaiduNativeNetworkListener {
    final AdManager owner;
    private final int position;
    /**
     * Not final: onNativeLoad clears it after destroying the old ad, which changes what a later
     * onNativeFail does.
     */
    private Object oldAd;
    private final Activity activity;
    private final ViewGroup container;
    private final ReaderConfig.AdDetail detail;
    private final AdManager.AdCallback callback;

    BaiduNativeAdListener(AdManager owner, int position, Object oldAd, Activity activity, ViewGroup container, ReaderConfig.AdDetail detail, AdManager.AdCallback callback) {
        this.owner = owner;
        this.position = position;
        this.oldAd = oldAd;
        this.activity = activity;
        this.container = container;
        this.detail = detail;
        this.callback = callback;
    }

    @Override
    public void onNativeFail(NativeErrorCode nativeErrorCode) {
        // storedAd is normally this request's own BaiduNative, and it is destroyed unless it
        // equals the old ad. The error code is never read, and the internal calls pass null.
        Object storedAd = this.owner.adViews.get(this.position);
        if (storedAd != null && !storedAd.equals(this.oldAd)) {
            this.owner.destroyAd(storedAd);
        }
        // Restoring happens only when there was an old ad; otherwise the entry in adViews is left
        // as it is.
        if (this.oldAd != null) {
            this.owner.adViews.put(this.position, this.oldAd);
        }
    }

    @Override
    @SuppressLint({"InflateParams"})
    public void onNativeLoad(List<NativeResponse> list) {
        View view = null;
        // A null or empty list returns without calling onNativeFail, so the old ad is not restored
        // and the new BaiduNative is not destroyed.
        if (list != null && list.size() != 0) {
            NativeResponse nativeResponse = list.get(0);
            // An unavailable response fails before anything is cleared, so the old ad is still
            // intact and gets restored.
            if (!nativeResponse.isAdAvailable(this.activity)) {
                onNativeFail(null);
            } else {
                // The old ad and the container contents are cleared here, before the per-layout
                // checks below can still fail; the destroyed old ad is then no longer put back.
                if (this.oldAd != null) {
                    this.owner.destroyAd(this.oldAd);
                    // A later onNativeFail from the checks below therefore also destroys this
                    // request's own BaiduNative, because it no longer equals oldAd.
                    this.oldAd = null;
                }
                if (this.container.getChildCount() > 0) {
                    this.container.removeAllViews();
                }
                // The container is shown here even if a later check fails, which leaves it visible
                // and empty.
                if (this.container.getVisibility() != View.VISIBLE) {
                    this.container.setVisibility(View.VISIBLE);
                }
                // For info 0, the layout depends on whether getImageUrl is empty: a large-image
                // layout if it is not, a three-image layout if it is. Both layouts then get the
                // title and the logos.
                if (this.detail.getInfo() == 0) {
                    String imageUrl = nativeResponse.getImageUrl();
                    if (StringUtils.isEmpty(imageUrl)) {
                        // 没有大图时使用三图样式
                        view = LayoutInflater.from(this.activity).inflate(R.layout.ad_feed_baidu_santu, null);
                        List<String> multiPicUrls = nativeResponse.getMultiPicUrls();
                        // At least one multi-picture URL is needed. With two URLs, only iv_main1
                        // and iv_main2 are filled and iv_main3 is left untouched.
                        if (multiPicUrls == null || multiPicUrls.size() <= 0) {
                            onNativeFail(null);
                            return;
                        }
                        ImageView imageView = (ImageView) view.findViewById(R.id.iv_main1);
                        String picUrl = multiPicUrls.get(0);
                        // An empty URL clears that image instead of failing, unlike a missing list
                        // above.
                        if (StringUtils.isEmpty(picUrl)) {
                            imageView.setImageDrawable(null);
                        } else {
                            ImageLoader.getInstance().displayImage(picUrl, imageView, ImageLoaderUtils.defaultOptions);
                        }
                        if (multiPicUrls.size() > 1) {
                            ImageView imageView2 = (ImageView) view.findViewById(R.id.iv_main2);
                            String picUrl2 = multiPicUrls.get(1);
                            if (StringUtils.isEmpty(picUrl2)) {
                                imageView2.setImageDrawable(null);
                            } else {
                                ImageLoader.getInstance().displayImage(picUrl2, imageView2, ImageLoaderUtils.defaultOptions);
                            }
                            if (multiPicUrls.size() > 2) {
                                ImageView imageView3 = (ImageView) view.findViewById(R.id.iv_main3);
                                String picUrl3 = multiPicUrls.get(2);
                                if (StringUtils.isEmpty(picUrl3)) {
                                    imageView3.setImageDrawable(null);
                                } else {
                                    ImageLoader.getInstance().displayImage(picUrl3, imageView3, ImageLoaderUtils.defaultOptions);
                                }
                            }
                        }
                    } else {
                        // The large-image layout shows the main image and the icon; a missing icon
                        // only clears that view.
                        view = LayoutInflater.from(this.activity).inflate(R.layout.ad_feed_baidu, null);
                        ImageView mainImageView = (ImageView) view.findViewById(R.id.iv_main);
                        ImageLoader.getInstance().displayImage(imageUrl, mainImageView, ImageLoaderUtils.defaultOptions);
                        ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);
                        String iconUrl = nativeResponse.getIconUrl();
                        if (StringUtils.isEmpty(iconUrl)) {
                            iconView.setImageDrawable(null);
                        } else {
                            ImageLoader.getInstance().displayImage(iconUrl, iconView, ImageLoaderUtils.defaultOptions);
                        }
                    }
                    ((TextView) view.findViewById(R.id.iv_title)).setText(nativeResponse.getTitle());
                    ImageView adLogoView = (ImageView) view.findViewById(R.id.iv_adlogo);
                    ImageView baiduLogoView = (ImageView) view.findViewById(R.id.iv_baidulogo);
                    String baiduLogoUrl = nativeResponse.getBaiduLogoUrl();
                    if (StringUtils.isEmpty(baiduLogoUrl)) {
                        baiduLogoView.setImageDrawable(null);
                    } else {
                        ImageLoader.getInstance().displayImage(baiduLogoUrl, baiduLogoView, ImageLoaderUtils.defaultOptions);
                    }
                    String adLogoUrl = nativeResponse.getAdLogoUrl();
                    if (StringUtils.isEmpty(adLogoUrl)) {
                        adLogoView.setImageDrawable(null);
                    } else {
                        ImageLoader.getInstance().displayImage(adLogoUrl, adLogoView, ImageLoaderUtils.defaultOptions);
                    }
                } else {
                    String imageUrl;
                    // Info 1 to 3 each require one image URL. An empty URL routes to onNativeFail
                    // after the container has already been cleared.
                    if (this.detail.getInfo() == 1) {
                        view = LayoutInflater.from(this.activity).inflate(R.layout.ad_feed_baidu_simple, null);
                        ((TextView) view.findViewById(R.id.iv_title)).setText(nativeResponse.getTitle());
                        ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);
                        imageUrl = nativeResponse.getIconUrl();
                        if (StringUtils.isEmpty(imageUrl)) {
                            onNativeFail(null);
                            return;
                        } else {
                            ImageLoader.getInstance().displayImage(imageUrl, iconView, ImageLoaderUtils.defaultOptions);
                        }
                    } else if (this.detail.getInfo() == 2) {
                        view = LayoutInflater.from(this.activity).inflate(R.layout.ad_feed_baidu_simple2, null);
                        ((TextView) view.findViewById(R.id.iv_title)).setText(nativeResponse.getTitle());
                        ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);
                        // Info 2 shows the large image URL inside the iv_icon view of its layout.
                        imageUrl = nativeResponse.getImageUrl();
                        if (StringUtils.isEmpty(imageUrl)) {
                            onNativeFail(null);
                            return;
                        } else {
                            ImageLoader.getInstance().displayImage(imageUrl, iconView, ImageLoaderUtils.defaultOptions);
                        }
                    } else if (this.detail.getInfo() == 3) {
                        view = LayoutInflater.from(this.activity).inflate(R.layout.ad_feed_baidu_simple3, null);
                        ((TextView) view.findViewById(R.id.iv_title)).setText(nativeResponse.getTitle());
                        ImageView mainImageView = (ImageView) view.findViewById(R.id.iv_main);
                        imageUrl = nativeResponse.getImageUrl();
                        if (StringUtils.isEmpty(imageUrl)) {
                            onNativeFail(null);
                            return;
                        }
                        ImageLoader.getInstance().displayImage(imageUrl, mainImageView, ImageLoaderUtils.defaultOptions);
                        // Info 3 also sets both logos, clearing each one whose URL is empty.
                        ImageView adLogoView = (ImageView) view.findViewById(R.id.iv_adlogo);
                        ImageView baiduLogoView = (ImageView) view.findViewById(R.id.iv_baidulogo);
                        String baiduLogoUrl = nativeResponse.getBaiduLogoUrl();
                        if (StringUtils.isEmpty(baiduLogoUrl)) {
                            baiduLogoView.setImageDrawable(null);
                        } else {
                            ImageLoader.getInstance().displayImage(baiduLogoUrl, baiduLogoView, ImageLoaderUtils.defaultOptions);
                        }
                        String adLogoUrl = nativeResponse.getAdLogoUrl();
                        if (StringUtils.isEmpty(adLogoUrl)) {
                            adLogoView.setImageDrawable(null);
                        } else {
                            ImageLoader.getInstance().displayImage(adLogoUrl, adLogoView, ImageLoaderUtils.defaultOptions);
                        }
                    }
                }
                // view stays null for any info value outside 0 to 3. The container is then left
                // empty but visible, and no impression, click handler or callback is set.
                if (view != null) {
                    this.container.addView(view);
                    // Both the impression and the click listener are attached to the container
                    // itself, so a tap anywhere on it reaches handleClick.
                    nativeResponse.recordImpression(this.container);
                    this.container.setOnClickListener(new NativeAdClickListener(this, nativeResponse));
                    this.container.setFocusable(true);
                    if (this.callback != null) {
                        this.callback.onAdLoaded();
                    }
                }
            }
        }
    }
}
