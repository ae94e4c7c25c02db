/*
 * Stand-in server, the reader's area: a book's catalog (book/catalog, its volumes as rows of
 * chapterState 0, named in data/volumes.json), one chapter (book/chapter; "203" without its text while
 * the chapter is unpaid) and purchases (book/buy, always unpaid: nothing here makes a chapter paid).
 * Books and chapters are those of data/books.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

public class ReaderArea implements StubServer.Area {

	private final JSONObject volumes;

	ReaderArea() throws IOException, JSONException {
		volumes = new JSONObject(StubServer.read("volumes.json"));
	}

	@Override
	public Object api(String name, Map<String, String> p, String host) throws Exception {
		if (!name.equals("book/catalog") && !name.equals("book/chapter") && !name.equals("book/buy")) {
			return null;
		}
		JSONObject book = StubServer.book(String.valueOf(p.get("bookId")));
		if (book == null) {
			return new StubServer.Reply("404", "书籍不存在", null);
		}
		if (name.equals("book/buy")) {
			JSONObject user = StubServer.currentUser(p);
			return new StubServer.Reply("203", "余额不足", new JSONObject().put("payState", "0").put("balance", user.optString("balance")));
		}
		JSONArray chapters = book.getJSONArray("chapters");
		if (name.equals("book/catalog")) {
			JSONArray rows = new JSONArray();
			String volume = null;
			for (int i = 0; i < chapters.length(); i++) {
				JSONObject c = chapters.getJSONObject(i);
				String v = c.optString("volumeId");
				if (!v.equals(volume)) {
					volume = v;
					JSONObject names = volumes.optJSONObject(book.getString("bookId"));
					rows.put(new JSONObject().put("chapterId", "").put("chapterState", 0).put("volumeId", v)
							.put("chapterName", names == null ? "正文" : names.optString(v, "正文")));
				}
				rows.put(new JSONObject().put("chapterId", c.getString("chapterId")).put("chapterName", c.getString("chapterName"))
						.put("chapterWordCount", c.getString("text").length()).put("chapterPrice", c.getString("chapterPrice"))
						.put("chapterState", 1).put("payMode", c.getInt("payMode")).put("payState", 0).put("chapterContentUrl", "")
						.put("chapterSourceUrl", sourceUrl(book, c, host)).put("volumeId", v).put("sourceId", "")
						.put("oid", c.getInt("oId")));
			}
			return new JSONObject().put("bookName", book.getString("bookName"))
					.put("coverUrl", "http://" + host + book.getString("bookCoverImgUrl"))
					.put("bookHideState", book.getString("bookHideState")).put("coverHideState", book.getInt("coverHideState"))
					.put("chapters", rows);
		}
		// an empty chapterId reads the first chapter
		String chapterId = p.get("chapterId");
		int i = 0;
		while (i < chapters.length() && chapterId != null && !chapterId.isEmpty()
				&& !chapters.getJSONObject(i).getString("chapterId").equals(chapterId)) {
			i++;
		}
		if (i == chapters.length()) {
			return new StubServer.Reply("404", "章节不存在", null);
		}
		JSONObject c = chapters.getJSONObject(i);
		boolean free = c.getInt("payMode") == 0;
		// dataState: 2 the book is gone (hidden), 1 a whole-book purchase that the cover page makes
		int dataState = "Y".equals(book.getString("bookHideState")) ? 2 : !free && book.getInt("bookPayMode") == 1 ? 1 : 0;
		JSONObject o = new JSONObject().put("chapterId", c.getString("chapterId")).put("chapterName", c.getString("chapterName"))
				.put("payMode", String.valueOf(c.getInt("payMode"))).put("price", c.getString("chapterPrice"))
				.put("payTitle", c.getString("chapterName") + "（" + c.getString("chapterPrice") + "书豆）")
				.put("payState", free ? "1" : "0").put("dataState", dataState).put("sourceUrl", sourceUrl(book, c, host))
				.put("prevChapterId", i > 0 ? chapters.getJSONObject(i - 1).getString("chapterId") : null)
				.put("nextChapterId", i + 1 < chapters.length() ? chapters.getJSONObject(i + 1).getString("chapterId") : null);
		if (!free) {
			return new StubServer.Reply("203", "本章需购买后阅读", o);
		}
		return o.put("content", c.getString("text"));
	}

	/** The chapter's page on this server (the reader page of slot 4). */
	private static String sourceUrl(JSONObject book, JSONObject c, String host) throws Exception {
		return "http://" + host + "/web/reader?x=1&bid=" + book.getString("bookId") + "&sourceid=&chapterid="
				+ c.getString("chapterId") + "&type=1";
	}
}
