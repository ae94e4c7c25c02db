package com.norveza.activity.viewport;

/**
 * BookContentView 的翻页回调。状态：3 下一页，4 上一页，0/5 不翻页
 */
public interface PageTurnListener {

	/** 翻页开始前调用，返回 true 表示取消本次翻页 */
	boolean onTurnStart(int state);

	/** 点击区域，返回新的状态 */
	int onRegionClick(TouchRegion region);

	/** 松手时调用，reversed 为 true 表示翻页被撤回 */
	void onTurn(int state, boolean reversed);

	/** 当前页序号 */
	int getPageIndex();
}
