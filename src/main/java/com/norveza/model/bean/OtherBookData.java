/*
 * A similar book on a cover page, with hide flags exposed as booleans.
 */
package com.norveza.model.bean;

/** 封面页的同类书 */
public class OtherBookData {
	private String bookId;
	private String bookName;
	private String bookCoverImgUrl;
	private String bookHideState;
	private int coverHideState;

	public String getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public String getBookCoverImgUrl() {
		return bookCoverImgUrl;
	}

	public boolean isHide() {
		// True only for the exact string "Y"; null, lowercase or anything else means not hidden.
		return "Y".equals(bookHideState);
	}

	/**
	 * Only the value 1 counts as open; 0, the unset default, does not.
	 */
	public boolean isCoverOpen() {
		return coverHideState == 1;
	}
}
