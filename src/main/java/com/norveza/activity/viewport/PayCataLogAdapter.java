/*
 * Told true by LeftSliderLayout when it opens and false when it starts closing.
 */
package com.norveza.activity.viewport;

/**
 * 目录抽屉打开、关闭时的通知
 */
public interface PayCataLogAdapter {

	void onSliderStateChanged(boolean open);
}
