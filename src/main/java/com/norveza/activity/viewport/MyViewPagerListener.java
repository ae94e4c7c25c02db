package com.norveza.activity.viewport;

/**
 * 新手引导翻页的监听
 */
public interface MyViewPagerListener {

	/** 在最后一页继续向后滑 */
	void onNextPageListener();

	/** 翻到了另一页 */
	void onGuidePageListener();
}
