/*
 * Parses a local XML file with SAX into the given handler; any failure is only logged, so the
 * handler keeps whatever it collected before the error and callers get no signal.
 */
package com.norveza.model.parser.xml;

import com.norveza.common.utils.Logger;

import org.xml.sax.helpers.DefaultHandler;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

/**
 * 用 SAX 解析本地 xml 文件，结果由 handler 收集
 */
public class XmlParser {

	public static void parse(DefaultHandler handler, String path) {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new File(path), handler);
		} catch (Exception e) {
			Logger.e("XmlParser", path + ": " + e);
		}
	}
}
