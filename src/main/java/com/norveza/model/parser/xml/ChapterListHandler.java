/*
 * SAX handler that turns a book package's chapter index into BookBagItems. A book element sets the
 * current book id and name, and each later chapter element becomes one item stamped with them.
 * Elements are matched by qName only, and the list grows for as long as the handler is reused.
 */
package com.norveza.model.parser.xml;

import com.norveza.activity.BookBagItem;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 书包章节信息 chapterinfo.xml：&lt;book id name&gt;&lt;chapter id name file/&gt;...&lt;/book&gt;
 */
public class ChapterListHandler extends DefaultHandler {
	private final List<BookBagItem> list = new ArrayList<BookBagItem>();
	private String bookId;
	private String bookName;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("book".equals(qName)) {
			// Attributes.getValue returns null for a missing attribute, so absent values become
			// null fields.
			bookId = attributes.getValue("id");
			bookName = attributes.getValue("name");
		} else if ("chapter".equals(qName)) {
			// A chapter before any book element gets null book id and name.
			BookBagItem item = new BookBagItem();
			item.bookId = bookId;
			item.bookName = bookName;
			item.chapterId = attributes.getValue("id");
			item.chapterName = attributes.getValue("name");
			item.filePath = attributes.getValue("file");
			list.add(item);
		}
	}

	/** 按文件中的顺序，文件路径相对于章节目录 */
	public List<BookBagItem> getList() {
		return list;
	}
}
