/*
 * Immutable pair of page offsets set at construction; the constructor does not check that start is
 * not after end.
 */
package com.norveza.reader.model;

/**
 * 一页在正文中的位置（字符偏移量）
 */
public class ChapterPosition {

	private final int startOffset;
	private final int endOffset;

	public ChapterPosition(int startOffset, int endOffset) {
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}
}
