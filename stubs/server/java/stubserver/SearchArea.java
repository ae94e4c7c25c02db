/*
 * Stand-in server, search area: keyword suggestions (search/suggest?keyword=, the names and authors
 * of books.json that hold the typed text) and the result page /web/search?keyword=, an HTML list of
 * the books whose name or author holds the keyword, each calling the app's page bridge
 * anSQForWebJS_SERP (openAppBookCover for the book, openUrlByAppWebkit for its source page).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchArea implements StubServer.Area {

	/** How many suggestions one answer holds at most. */
	static final int SUGGESTIONS = 10;

	@Override
	public Object api(String name, Map<String, String> p, String host) throws Exception {
		if (!name.equals("search/suggest")) {
			return null;
		}
		Set<String> words = new LinkedHashSet<String>();
		for (JSONObject b : hits(p.get("keyword"))) {
			for (String word : new String[] { b.getString("bookName"), b.getString("bookAuthorName") }) {
				if (word.contains(p.get("keyword").trim()) && words.size() < SUGGESTIONS) {
					words.add(word);
				}
			}
		}
		JSONArray out = new JSONArray();
		for (String word : words) {
			out.put(new JSONObject().put("keyword", word));
		}
		return out;
	}

	/** The books whose name or author holds the keyword, in books.json's order; none for an empty keyword. */
	static List<JSONObject> hits(String keyword) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		String key = keyword == null ? "" : keyword.trim();
		JSONArray all = StubServer.books();
		for (int i = 0; i < all.length() && !key.isEmpty(); i++) {
			JSONObject b = all.getJSONObject(i);
			if (b.getString("bookName").contains(key) || b.getString("bookAuthorName").contains(key)) {
				out.add(b);
			}
		}
		return out;
	}

	@Override
	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		if (!path.equals("/web/search")) {
			return false;
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		List<JSONObject> hits = hits(p.get("keyword"));
		StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>搜索结果</title></head><body>\n<p>")
				.append(hits.isEmpty() ? "没有找到相关书籍" : "共找到" + hits.size() + "本书").append("</p>\n<ul>\n");
		for (JSONObject b : hits) {
			String source = "http://" + host + "/web/reader?x=1&bid=" + b.getString("bookId") + "&sourceid=&type=1";
			h.append("<li><a href=\"javascript:").append(call("openAppBookCover", b.getString("bookId"))).append("\">")
					.append(b.getString("bookName")).append("</a> ").append(b.getString("bookAuthorName"))
					.append(" <a href=\"javascript:").append(call("openUrlByAppWebkit", source)).append("\">来源</a></li>\n");
		}
		StubServer.send(ex, 200, "text/html; charset=UTF-8", h.append("</ul>\n</body></html>\n").toString().getBytes("UTF-8"));
		return true;
	}

	/** A call of the page bridge with one argument, an id or a URL (no quotes in either). */
	private static String call(String method, String arg) {
		return "anSQForWebJS_SERP." + method + "('" + arg.replace("&", "&amp;") + "')";
	}
}
