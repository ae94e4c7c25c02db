package com.norveza.activity.viewport;

/**
 * NorvezaWebView 的上下滑动回调: 返回 true 表示已处理, 下一次滑动从当前位置重新计算
 */
public interface WebViewSwipeListener {
	boolean onSwipeDown();

	boolean onSwipeUp();
}
