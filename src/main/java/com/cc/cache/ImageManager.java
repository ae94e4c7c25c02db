/*
 * Keeps a registry of named ImageCacheOption objects and routes image requests through the shared
 * ImageLoader, using the option looked up by name. Most calls go through getImageCacheOption,
 * which throws on an unknown name, so an option must be registered with addImageCacheOption before
 * any call that names it. Besides the asynchronous paths, it offers a synchronous memory-then-disc
 * lookup, the on-disc path of a cached image, clearing of all memory caches, and replacement of a
 * disc cache file.
 */
package com.cc.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.widget.ImageView;

import com.cc.asyncTask.SimpleAsyncTaskListener;
import com.cc.cache.core.ImageCacheOption;
import com.cc.cache.core.ImageLoader;
import com.cc.cache.utils.MemoryCacheUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 管理图片缓存以及加载.
 */
public class ImageManager {
  
  /**
   * 无效缩略图URL.
   */
  public final static String        INVALIDATE_THUMBNAIL_URL = "invalidateUrl";
  /**
   * 单实例
   */
  private static volatile ImageManager sInstance         = new ImageManager();
  /**
   * The single loader that all display and load calls go through.
   */
  private ImageLoader                 sInnerImageLoader = ImageLoader.getInstance();
  /**
   * Maps option name to option; Hashtable rejects null keys and values with a
   * NullPointerException.
   */
  private final Hashtable<String, ImageCacheOption> mCacheOptionSet = new Hashtable<String, ImageCacheOption>();

  private ImageManager() {
  }

  /**
   * @return ImageManager实例
   */
  public static ImageManager getInstance() {
    return sInstance;
  }

  /**
   * 添加一个缓存配置, 缓存命名不可重复.
   * @param cacheOption 缓存配置
   * @throws IllegalArgumentException 已存在同名的缓存配置.
   */
  public void addImageCacheOption(ImageCacheOption cacheOption) {
    // cacheOption must not be null; its name becomes the registry key.
    String cacheOptionName = cacheOption.getCacheOptionName();
    // A duplicate name is rejected rather than replaced, so the existing option and its caches
    // stay in place.
    if(mCacheOptionSet.containsKey(cacheOptionName)){
      throw new IllegalArgumentException("缓存中已经包含名字为:(" + cacheOptionName + ")的ImageCacheOption,请检查是否可以使用现有的同名Option或者为你要添加的Option设置其他的名字。");
    }
    mCacheOptionSet.put(cacheOptionName, cacheOption);
  }

  /**
   * 异步加载图片并显示到视图.
   * @param url URL
   * @param cacheOptionName 缓存命名
   * @param target 显示图片的视图.
   * @param listener 请求回调
   */
  public void displayImage(String url, ImageView target, SimpleAsyncTaskListener<Bitmap> listener,
      String cacheOptionName) {
    // The only overload that forwards a listener; it passes ImageLoader.INVALIDATE_STUB_IMG like
    // most others.
    sInnerImageLoader.displayImage(url, null, target, getImageCacheOption(cacheOptionName), ImageLoader.INVALIDATE_STUB_IMG, listener);
  }

  /**
   * 设置视图显示图片
   * @param url 请求URL
   * @param cacheOption 缓存配置.
   * @param target 显示图片的视图.
   */
  public void displayImage(String url, ImageView target, ImageCacheOption cacheOption) {
    // Uses the given option directly, so the option need not be registered.
    sInnerImageLoader.displayImage(url, null, target, cacheOption, ImageLoader.INVALIDATE_STUB_IMG, null);
  }

  public void displayImage(String url, ImageView target, String cacheOptionName) {
    sInnerImageLoader.displayImage(url, null, target, getImageCacheOption(cacheOptionName), ImageLoader.INVALIDATE_STUB_IMG, null);
  }
  public void displayImage(String url, ImageView target, String cacheOptionName, int defaultResourceId) {
    // Passes defaultResourceId where the other overloads pass ImageLoader.INVALIDATE_STUB_IMG.
    sInnerImageLoader.displayImage(url, null, target, getImageCacheOption(cacheOptionName), defaultResourceId, null);
  }

  /**
   * 通过别名获取对应命名的缓存配置
   * @param cacheOptionName 缓存命名
   * @return 对应的缓存配置
   * @exception IllegalStateException 缓存命名对应的缓存配置不存在.
   */
  public ImageCacheOption getImageCacheOption(String cacheOptionName) {
    // Hashtable.get throws NullPointerException for a null name before the check below is reached.
    ImageCacheOption option = mCacheOptionSet.get(cacheOptionName);
    if (option == null) {
      throw new IllegalStateException("没有名字为(" + cacheOptionName + ")的ImageCacheOption！");
    }
    return option;
  }

  /**
   * 按照给定的缓存命名, 获取其对应的缓存配置描述.
   * @param cacheOptionName 缓存命名
   * @return 描述
   */
  public String getImageCacheOptionDescription(String cacheOptionName) {
    // The description is the option's toString.
    return getImageCacheOption(cacheOptionName).toString();
  }

  /**
   * 获取缓存中图片本地路径.
   * @param url URL
   * @param cacheOptionName 缓存命名
   * @return 缓存中图片真实路径. 缓存不存在则返回{@code null}.
   */
  public String getLocalImageCacheFilePathByUrl(String url, String cacheOptionName) {
    ImageCacheOption cacheOption = getImageCacheOption(cacheOptionName);
    File discCache = null;
    // Needs a disc cache, a mapped file, and that file existing on disk; if any one is missing,
    // the result is null.
    if (cacheOption.getDiscCache() != null &&//
        ((discCache = cacheOption.getDiscCache().get(url)) != null && discCache.exists())) {
      return discCache.getAbsolutePath();
    }
    return null;
  }

  public void loadBitmap(String url, SimpleAsyncTaskListener<Bitmap> loadingCallback, String cacheOptionName){
    sInnerImageLoader.loadImage(url, getImageCacheOption(cacheOptionName), loadingCallback);
  }
 
  /**
   * 同步获取URL对应的图片, 先查找内存缓存, 再查找磁盘缓存.
   * @param url
   * @param cacheOptionName
   * @return 图片, 缓存中不存在时返回{@code null}.
   */
  public Bitmap loadBitmapBySync(String url, String cacheOptionName){
    Bitmap bitmap = null;
    // A null URL returns before the option lookup, so an unknown name goes unreported in that
    // case.
    if(url == null){
      return null;
    }
    ImageCacheOption imageCacheOption = getImageCacheOption(cacheOptionName);
    if(imageCacheOption.getMemoryCache() != null){
      // The memory key is built by MemoryCacheUtil from the URL with a null second argument.
      bitmap = imageCacheOption.getMemoryCache().get(MemoryCacheUtil.generateKey(url, null));
    }
    // The disc is consulted only on a memory miss.
    if(bitmap == null){
      File file = null;
      if(imageCacheOption.getDiscCache() != null){
        file = imageCacheOption.getDiscCache().get(url);
        if(file == null || !file.exists()){
          return bitmap;
        }
      }else{
        return bitmap;
      }
      // Decoding runs on the calling thread, and the decoded bitmap is not put in the memory
      // cache; decodeFile returns null if the file cannot be decoded.
      return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
    return bitmap;
  }
  
  public void loadBitmapFromLocal(String localImageAbsoultePath, SimpleAsyncTaskListener<Bitmap> loadingCallback, String cacheOptionName){
    // Same loader call as loadBitmap, with the local path in place of the URL.
    sInnerImageLoader.loadImage(localImageAbsoultePath, getImageCacheOption(cacheOptionName), loadingCallback);
  }
  /**
   * 释放所有的内存.包括所有的ImageCacheOption的MemoryStorage释放.
   */
  public void releaseAllMemoryCache() {
    Enumeration<ImageCacheOption> iter = mCacheOptionSet.elements();
    ImageCacheOption icp = null;
    while (iter.hasMoreElements()) {
      icp = iter.nextElement();
      // Only options that cache in memory are cleared; disc caches are left untouched.
      if (icp.isCacheInMemory()) {
        icp.getMemoryCache().clear();
      }
    }
    // Requests a collection, then blocks the calling thread for 500 ms.
    System.gc();
    SystemClock.sleep(500);
  }

  /**
   * 用给定文件替换磁盘缓存中URL对应的缓存文件.
   * @param url
   * @param filePath 用于替换的本地文件路径.
   * @param cacheOptionName 缓存命名
   * @return 是否替换成功. 没有磁盘缓存时返回false.
   */
  public boolean updateCache(String url, String filePath, String cacheOptionName) {
    ImageCacheOption cacheOption = getImageCacheOption(cacheOptionName);
    boolean ret = false;
    if (cacheOption.getDiscCache() != null) {
      File oldFile = new File(filePath);
      // renameTo moves the file at filePath to the file the disc cache maps for this URL; it
      // returns false if the move fails.
      ret = oldFile.renameTo(cacheOption.getDiscCache().get(url));
    }
    return ret;
  }
}
