/*
 * Holds the book/cover answer: book facts, price and pay state, tags, the latest chapter and other
 * books, all read through getters only. Two flags become booleans: bookHideState is compared with
 * the string "Y", and coverHideState with the int 1.
 */
package com.norveza.model.bean;

import java.util.List;

/** 书籍封面数据(book/cover) */
public class BookCoverData {
	private String bookId;
	private String bookName;
	private String author;
	private String authorId;
	private String bookType;
	private String typeId;
	private String coverUrl;
	private String intro;
	private String wordCount;
	private String bookStatus;
	/**
	 * An int here, while BookMarkInfo keeps its pay mode as a String.
	 */
	private int payMode;
	private String payState;
	private String price;
	private String originalPrice;
	private String discount;
	private String favoriteState;
	private String bookHideState;
	private int coverHideState;
	private String chapterId;
	private List<TagData> tags;
	private LatestChapter latestChapter;
	private List<OtherBookData> otherBooks;

	public String getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorId() {
		return authorId;
	}

	public String getBookType() {
		return bookType;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getIntro() {
		return intro;
	}

	public String getWordCount() {
		return wordCount;
	}

	public String getBookStatus() {
		return bookStatus;
	}

	public int getPayMode() {
		return payMode;
	}

	public String getPayState() {
		return payState;
	}

	public String getPrice() {
		return price;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public String getDiscount() {
		return discount;
	}

	public String getFavoriteState() {
		return favoriteState;
	}

	public String getChapterId() {
		return chapterId;
	}

	public List<TagData> getTags() {
		return tags;
	}

	public LatestChapter getLatestChapter() {
		return latestChapter;
	}

	public List<OtherBookData> getOtherBooks() {
		return otherBooks;
	}

	public boolean isHide() {
		// Any other value, null included, counts as not hidden.
		return "Y".equals(bookHideState);
	}

	public boolean isCoverOpen() {
		// coverHideState 1 gives true; 0 or any other value gives false.
		return coverHideState == 1;
	}

	/** 最新章节 */
	public static class LatestChapter {
		private String chapterId;
		private String chapterName;
		private String updateTime;

		public String getChapterId() {
			return chapterId;
		}

		public String getChapterName() {
			return chapterName;
		}

		public String getUpdateTime() {
			return updateTime;
		}
	}
}
