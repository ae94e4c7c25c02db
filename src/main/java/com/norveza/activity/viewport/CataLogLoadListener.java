/*
 * Callback run once the table of contents has finished loading.
 */
package com.norveza.activity.viewport;

/**
 * 目录数据加载完成的回调
 */
public interface CataLogLoadListener {

	void onLoaded();
}
