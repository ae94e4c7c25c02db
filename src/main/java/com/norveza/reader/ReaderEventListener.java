/*
 * Declares the callbacks that reader logic uses to drive the page: loading state, menu and
 * progress visibility, purchase results, messages, and closing the page.
 */
package com.norveza.reader;

import com.norveza.model.bean.PurchaseResult;
import com.norveza.reader.bean.BookParams;

/**
 * ReaderController 通知阅读页的事件，可在任意线程调用
 */
public interface ReaderEventListener {

	void setLoadingState(boolean isLoading);

	void hideLoading();

	/** 跳转进度条是否可用 */
	void setProgressVisible(boolean visible);

	void setMenuVisible(boolean visible);

	void setChapterSource(String srcUrl);

	void enableBuyButton();

	void showPayResult(PurchaseResult payResult);

	void showMessage(String message);

	void showToastRes(int resId);

	void runOnUi(Runnable runnable);

	/** 书无法打开时带着书的信息关闭阅读页 */
	void finishWithBook(BookParams bookParams);
}
