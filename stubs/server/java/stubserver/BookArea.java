/*
 * Stand-in server, the book details area: a book's cover (book/cover, PROTOCOL.md R38) computed from
 * data/books.json: its tags by tags.json, its first and latest chapters, the author's other books
 * (same authorId), whether the current user keeps it among the favourites (FavoriteArea) and whether
 * that user bought it (a whole book, payMode 1, with a purchase of PayArea).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class BookArea implements StubServer.Area {

	private final JSONArray tags;

	BookArea() throws IOException, JSONException {
		tags = new JSONArray(StubServer.read("tags.json"));
	}

	@Override
	public Object api(String name, Map<String, String> p, String host) throws Exception {
		if (!name.equals("book/cover")) {
			return null;
		}
		JSONObject b = StubServer.book(String.valueOf(p.get("bookId")));
		if (b == null) {
			return new StubServer.Reply("404", "书籍不存在", null);
		}
		String bookId = b.getString("bookId");
		String userId = StubServer.currentUser(p).getString("userId");
		int payMode = b.getInt("bookPayMode");
		boolean bought = payMode == 1 && StubServer.area(PayArea.class).bought(userId, bookId);
		JSONArray chapters = b.getJSONArray("chapters");
		JSONObject latest = chapters.getJSONObject(chapters.length() - 1);
		JSONArray bookTags = new JSONArray();
		String tagIds = b.getJSONArray("tagIds").toString();
		for (int i = 0; i < tags.length(); i++) {
			if (tagIds.contains("\"" + tags.getJSONObject(i).getString("tagId") + "\"")) {
				bookTags.put(tags.getJSONObject(i));
			}
		}
		JSONArray others = new JSONArray();
		for (int i = 0; i < StubServer.books().length(); i++) {
			JSONObject o = StubServer.books().getJSONObject(i);
			if (o.getString("authorId").equals(b.getString("authorId")) && !o.getString("bookId").equals(bookId)) {
				others.put(StubServer.bookJson(o, host));
			}
		}
		return new JSONObject().put("bookId", bookId).put("bookName", b.getString("bookName"))
				.put("author", b.getString("bookAuthorName")).put("authorId", b.getString("authorId"))
				.put("bookType", b.getString("bookType")).put("typeId", b.getString("categoryId"))
				.put("coverUrl", "http://" + host + b.getString("bookCoverImgUrl")).put("intro", b.getString("bookIntro"))
				.put("wordCount", b.getString("bookWordCount")).put("bookStatus", b.getString("bookStatus"))
				.put("payMode", payMode).put("payState", bought ? "1" : "0")
				.put("price", new BigDecimal(b.getString("bookPrice")).stripTrailingZeros().toPlainString())
				.put("originalPrice", b.getString("originalPrice")).put("discount", b.getString("discount"))
				.put("favoriteState", StubServer.area(FavoriteArea.class).has(userId, bookId) ? "1" : "0")
				.put("bookHideState", b.getString("bookHideState")).put("coverHideState", b.getInt("coverHideState"))
				.put("chapterId", chapters.getJSONObject(0).getString("chapterId")).put("tags", bookTags)
				.put("latestChapter", new JSONObject().put("chapterId", latest.getString("chapterId"))
						.put("chapterName", latest.getString("chapterName"))
						.put("updateTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(b.getLong("bookUpdateTime")))))
				.put("otherBooks", others);
	}
}
