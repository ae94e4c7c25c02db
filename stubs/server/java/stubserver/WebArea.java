/*
 * The stand-in server's web pages that the app shows in WebKitActivity (PROTOCOL.md 3.4), made from
 * the books and chapters of books.json: /web/reader, one chapter as HTML whose buttons, links and
 * script call the app's page bridge anSQForWebJS and its URL schemes (application:saveBookMark:,
 * appaction:close); /files/txt/<bookId>.txt, the whole book as UTF-8 text with one "第N章 …" title
 * line per chapter, whose size the page's download button passes; and /web/page?name=<name>, the
 * page data/pages/<name>.html (the agreement).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

public class WebArea implements StubServer.Area {

	@Override
	public Object api(String name, Map<String, String> p, String host) {
		return null;
	}

	@Override
	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		byte[] body = null;
		String type = "text/html; charset=UTF-8";
		if (path.equals("/web/reader")) {
			body = reader(p, ex.getRequestHeaders().getFirst("Host"));
		} else if (path.equals("/web/page")) {
			File file = new File(StubServer.DATA, "pages/" + new File(String.valueOf(p.get("name"))).getName() + ".html");
			body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} else if (path.startsWith("/files/txt/") && path.endsWith(".txt")) {
			JSONObject b = StubServer.book(path.substring(11, path.length() - 4));
			body = b == null ? null : txt(b);
			type = "text/plain; charset=UTF-8";
		}
		if (body == null) {
			return false;
		}
		StubServer.send(ex, 200, type, body);
		return true;
	}

	/** The whole book as its TXT file: each chapter's title line, then its text. */
	static byte[] txt(JSONObject b) throws JSONException, UnsupportedEncodingException {
		StringBuilder s = new StringBuilder();
		JSONArray chapters = b.getJSONArray("chapters");
		for (int i = 0; i < chapters.length(); i++) {
			JSONObject c = chapters.getJSONObject(i);
			s.append(c.getString("chapterName")).append('\n').append(c.getString("text")).append("\n\n");
		}
		return s.toString().getBytes("UTF-8");
	}

	/** The chapter chapterid (the first when absent) of the book bid, or null when either is unknown. */
	private byte[] reader(Map<String, String> p, String host) throws Exception {
		JSONObject b = StubServer.book(String.valueOf(p.get("bid")));
		if (b == null) {
			return null;
		}
		JSONArray chapters = b.getJSONArray("chapters");
		int i = 0;
		while (p.get("chapterid") != null && i < chapters.length()
				&& !chapters.getJSONObject(i).getString("chapterId").equals(p.get("chapterid"))) {
			i++;
		}
		if (i == chapters.length()) {
			return null;
		}
		JSONObject c = chapters.getJSONObject(i);
		String id = b.getString("bookId"), name = b.getString("bookName"), chapterId = c.getString("chapterId");
		String src = p.get("sourceid") == null ? "" : p.get("sourceid");
		String self = chapterUrl(host, id, src, chapterId);
		String cover = "http://" + host + b.getString("bookCoverImgUrl");
		String percent = String.valueOf((i + 1) * 100 / chapters.length());
		StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(name)
				.append(' ').append(c.getString("chapterName")).append("</title></head><body>\n<h3>")
				.append(c.getString("chapterName")).append("</h3>\n<p id=\"mark\"></p>\n<p>").append(c.getString("text"))
				.append("</p>\n");
		if (i > 0) {
			link(h, chapterUrl(host, id, src, chapters.getJSONObject(i - 1).getString("chapterId")), "上一章");
		}
		if (i + 1 < chapters.length()) {
			link(h, chapterUrl(host, id, src, chapters.getJSONObject(i + 1).getString("chapterId")), "下一章");
		}
		h.append("<button onclick='").append(call("readBook", id, chapterId, "0", "0", src, name)).append("'>阅读本书</button>\n");
		h.append("<button onclick='").append(call("downLoadTxtBook", "/files/txt/" + id + ".txt", id, name, txt(b).length))
				.append("'>下载TXT</button>\n");
		StringBuilder mark = new StringBuilder("application:saveBookMark");
		for (String field : new String[] { id, name, c.getString("chapterName"), self, chapterId, src, cover, percent }) {
			mark.append(':').append(URLEncoder.encode(field, "UTF-8"));
		}
		link(h, mark.toString(), "加入书架");
		link(h, "appaction:close", "关闭");
		h.append("<script>\n").append(call("saveScanHistory", id, name, b.getString("bookType"), cover, src)).append(";\n")
				.append(call("onJSAction", 1, new JSONObject().put("sourceUrl", self).toString())).append(";\n")
				.append("var m = ").append(call("getBookMark", id, src)).append(";\n")
				.append("if (m) document.getElementById('mark').innerHTML = '上次读到：' + JSON.parse(m).chapterName;\n")
				.append("</script>\n</body></html>\n");
		return h.toString().getBytes("UTF-8");
	}

	private static String chapterUrl(String host, String id, String src, String chapterId) throws Exception {
		return "http://" + host + "/web/reader?x=1&bid=" + id + "&sourceid=" + URLEncoder.encode(src, "UTF-8")
				+ "&chapterid=" + chapterId + "&type=1";
	}

	private static void link(StringBuilder h, String href, String text) {
		h.append("<a href=\"").append(href.replace("&", "&amp;")).append("\">").append(text).append("</a>\n");
	}

	/** A call of the page bridge, its arguments written as JavaScript (JSON) literals. */
	private static String call(String method, Object... args) {
		String list = new JSONArray(Arrays.asList(args)).toString();
		return "anSQForWebJS." + method + "(" + list.substring(1, list.length() - 1) + ")";
	}
}
