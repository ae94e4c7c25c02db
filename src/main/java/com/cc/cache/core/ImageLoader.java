/*
 * Loads bitmaps into ImageViews, or hands them to a listener, through one shared instance. Each
 * request first checks the memory cache held by its ImageCacheOption. On a miss it posts a
 * LoadAndDisplayImageTask or LoadBitmapTask to an AsyncTaskPool, passing an ImageLoadingInfo that
 * carries a per-URI lock. displayImage records, per view hash code, the memory cache key it last
 * asked for; getLoadingUriForView reads that record and cancelDisplayTask clears it. pause and
 * resume toggle a shared AtomicBoolean, which is also the monitor that resume notifies.
 */
package com.cc.cache.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cc.asyncTask.AsyncTaskListener;
import com.cc.asyncTask.AsyncTaskPool;
import com.cc.cache.utils.L;
import com.cc.cache.utils.MemoryCacheUtil;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <pre>
 * 加载图片类
 * </pre>
 */
public class ImageLoader {
    public static final int INVALIDATE_STUB_IMG = -1;
    public static final String TAG              = ImageLoader.class.getSimpleName();

    private static volatile ImageLoader instance;

    /**
     * 存储获取图片的key地址
     */
    private final     Map<Integer, String>       cacheKeysForImageViews = Collections.synchronizedMap(new HashMap<Integer, String>());
    /**
     * Weak keys let an entry be dropped once nothing else references its URI string.
     */
    private final     Map<String, ReentrantLock> uriLocks               = new WeakHashMap<String, ReentrantLock>();
    private AsyncTaskPool asyncTaskPool;
    private final AsyncTaskListener<Bitmap> emptyListener = new SimpleImageLoadingListener();

    protected ImageLoader() {
        asyncTaskPool = new AsyncTaskPool(null);
    }

    /**
     * 通过反射获取ImageView的整型属性，无效时返回0
     */
    private int getFieldValue(Object object, String fieldName) {
        // Reads an int field declared on ImageView. Any reflection failure, and any value outside
        // 1..Integer.MAX_VALUE-1, leaves 0, which callers treat as unset. So an unbounded maximum
        // of Integer.MAX_VALUE also yields 0.
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            L.e(e);
        }
        return value;
    }

    /**
     * Returns single instance of {@link ImageLoader}
     */
    public static ImageLoader getInstance() {
        // Double-checked locking. volatile makes the constructed instance visible to threads that
        // skip the synchronized block.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    private ReentrantLock getLockForUri(String uri) {
        // Returns the same lock for equal URI strings while the entry survives, so tasks for one
        // URI can share it.
        ReentrantLock lock = uriLocks.get(uri);

        if (lock == null) {
            lock = new ReentrantLock();
            uriLocks.put(uri, lock);
        }

        return lock;
    }

    /**
     * 取消对应的图片异步<br/>
     * 避免显示图片的容器对应图片错乱。
     *
     * @param imageView 对应显示的图片view
     */
    public void cancelDisplayTask(ImageView imageView) {
        // A null view maps to key 0, the same key getLoadingUriForView uses for null.
        cacheKeysForImageViews.remove(imageView == null ? 0 : imageView.hashCode());
    }

    /**
     * 展示图片，进行图片缓存
     *
     * @param uri              图片地址
     * @param fallbackUri      加载期间先显示的图片地址
     * @param imageView        对应展示的控件
     * @param option           展示图片的配置
     * @param resId            设置stub图片的资源,只有fallbackUri为空且option.isShowStubImage()=true时才有效，为INVALIDATE_STUB_IMG时使用option中的stub图片。
     * @param listener 对应的异步回调
     * @throws java.lang.NullPointerException ImageCacheOption 没配置的处理
     */
    public void displayImage(String uri, String fallbackUri, ImageView imageView, ImageCacheOption option, int resId, AsyncTaskListener<Bitmap> listener) {
        if (null == imageView) {
            return;
        }
        if (null == listener) {
            listener = emptyListener;
        }
        if (null == option) {
            throw new NullPointerException("ImageCacheOption不能为空！！请指定缓存的具体策略，默认缓存可能导致某些缓存项生命周期的不确定性。");
        }

        // A null or empty URI clears the view's record and shows the empty-URI image or nothing.
        // It then reports completion with null and posts no task.
        if (TextUtils.isEmpty(uri)) {
            cacheKeysForImageViews.remove(imageView.hashCode());
            if (option.isShowImageForEmptyUri()) {
                imageView.setImageResource(option.getImageForEmptyUri());
            } else {
                imageView.setImageBitmap(null);
            }
            listener.onAsyncTaskComplete(null);
            return;
        }
        ImageSize targetSize = getImageSizeScaleTo(imageView, option);
        // The key includes the target size, so one URI shown at different sizes gets separate
        // cache entries.
        String memoryCacheKey = MemoryCacheUtil.generateKey(uri, targetSize);
        // Recorded before any async work, so a newer request for the same view replaces the older
        // key. Views are told apart only by hashCode.
        cacheKeysForImageViews.put(imageView.hashCode(), memoryCacheKey);

        Bitmap bmp = option.mMemoryCache == null ? null : option.mMemoryCache.get(memoryCacheKey);
        // A recycled bitmap counts as a cache miss.
        if (bmp != null && !bmp.isRecycled()) {
            option.getDisplayer().display(bmp, imageView);
            listener.onAsyncTaskComplete(bmp);
        } else {
            // While loading, the fallback is tried in order: the memory cache under its unsized
            // key, then a disc cache file, then a file-scheme URI decoded directly. Any other
            // scheme leaves the view unchanged.
            if (!TextUtils.isEmpty(fallbackUri)) {
                if (option.mMemoryCache != null && option.mMemoryCache.get(MemoryCacheUtil.generateKey(fallbackUri, null)) != null) {
                    imageView.setImageBitmap(option.mMemoryCache.get(MemoryCacheUtil.generateKey(fallbackUri, null)));
                } else if (option.mDiscCache != null && option.mDiscCache.get(fallbackUri) != null && option.mDiscCache.get(fallbackUri).exists()) {
                    imageView.setImageDrawable(Drawable.createFromPath(option.mDiscCache.get(fallbackUri).getAbsolutePath()));
                } else {
                    Uri parsedUri = Uri.parse(fallbackUri);
                    if (parsedUri.getScheme() != null && parsedUri.getScheme().equals("file")) {
                        imageView.setImageDrawable(Drawable.createFromPath(parsedUri.getPath()));
                    }
                }
            } else if (option.isShowStubImage()) {
                // INVALIDATE_STUB_IMG (-1) selects the option's stub; any other value is used as
                // the resource id.
                imageView.setImageResource(resId == INVALIDATE_STUB_IMG ? option.getStubImage() : resId);
            } else if (option.isResetViewBeforeLoading()) {
                imageView.setImageBitmap(null);
            }
            ImageLoadingInfo imageLoadingInfo = new ImageLoadingInfo(uri, imageView, targetSize, option, listener, getLockForUri(uri));
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one.
            LoadAndDisplayImageTask displayImageTask = new LoadAndDisplayImageTask(option, imageLoadingInfo, new Handler());
            asyncTaskPool.postAsyncTask(displayImageTask);
        }
    }

    /**
     * 获取缓存图片的尺寸大小
     */
    public ImageSize getImageSizeScaleTo(ImageView imageView, ImageCacheOption option) {
        DisplayMetrics display = imageView.getContext().getResources().getDisplayMetrics();
        int width = 0;
        int height = 0;
        //尽量得到控件的 图片大小
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Size priority is layout param (a view made in code may have none yet), then the view's
        // max, then the option's max, then the screen. Example: width MATCH_PARENT (-1), no max
        // set and an option max of 0 on a 1080px-wide screen gives 1080.
        if (params != null && params.width > 0) {
            width = params.width;
        } else if ((width = getFieldValue(imageView, "mMaxWidth")) <= 0) {
            if ((width = option.maxImageWidthForMemoryCache) <= 0) {
                width = display.widthPixels;
            }
        }
        if (params != null && params.height > 0) {
            height = params.height;
        } else if ((height = getFieldValue(imageView, "mMaxHeight")) <= 0) {
            if ((height = option.maxImageHeightForMemoryCache) <= 0) {
                height = display.heightPixels;
            }
        }

        return new ImageSize(width, height);
    }

    public String getLoadingUriForView(ImageView view) {
        // Returns the memory cache key that displayImage stored, which includes the size, or null
        // if none is recorded.
        return cacheKeysForImageViews.get(view == null ? 0 : view.hashCode());
    }

    /**
     * Shared pause flag; resume also uses this object as the monitor for notifyAll.
     */
    private final AtomicBoolean paused = new AtomicBoolean(false);

    AtomicBoolean getPause() {
        return paused;
    }

    public void loadImage(String uri, ImageCacheOption option, AsyncTaskListener<Bitmap> listener) {
        if (null == listener) {
            throw new NullPointerException("没有指定listener调用该方法没有任何意义，请确保listener不为空！！！");
        }
        if (null == option) {
            throw new NullPointerException("ImageCacheOption不能为空！！请指定缓存的具体策略，默认缓存可能导致某些缓存项生命周期的不确定性。");
        }

        // Uses the unsized key, the same form displayImage uses for fallback lookups. No view is
        // tracked here and an empty URI is not special-cased.
        String memoryCacheKey = MemoryCacheUtil.generateKey(uri, null);
        Bitmap bmp = option.mMemoryCache == null ? null : option.mMemoryCache.get(memoryCacheKey);

        if (bmp != null && !bmp.isRecycled()) {
            // On a hit, progress 100 and completion are delivered synchronously on the caller's
            // thread.
            listener.onAsyncTaskProgress(100);
            listener.onAsyncTaskComplete(bmp);
        } else {
            // With no view and no target size, the task has only the listener to report to.
            ImageLoadingInfo imageLoadingInfo = new ImageLoadingInfo(uri, null, null, option, listener, getLockForUri(uri));
            LoadBitmapTask loadBitmapTask = new LoadBitmapTask(option, imageLoadingInfo, new Handler());
            asyncTaskPool.postAsyncTask(loadBitmapTask);
        }
    }

    /**
     * 暂停图片的显示加载
     */
    public void pause() {
        paused.set(true);
    }

    /**
     * 恢复图片的显示加载，唤醒挂起的异步
     */
    public void resume() {
        // The flag is cleared before notifyAll so that woken waiters see false. notifyAll requires
        // holding the monitor, hence the synchronized block.
        paused.set(false);
        synchronized (paused) {
            paused.notifyAll();
        }
    }
}
