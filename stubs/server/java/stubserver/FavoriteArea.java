/*
 * The favourites and feedback area of the stand-in server (PROTOCOL.md R18, R39, R40): each
 * logged-in user's favourites (favorites.json, up to its "max", then "202"), listed with the
 * book's current state in books.json, added and removed from the book cover and "my favourites";
 * and the feedback box, which keeps every message it receives for tests to read.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteArea implements StubServer.Area {

	private final int max;
	private final JSONObject favorites;
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();

	FavoriteArea() throws IOException, JSONException {
		JSONObject data = new JSONObject(StubServer.read("favorites.json"));
		max = data.getInt("max");
		favorites = data.getJSONObject("users");
	}

	/** The feedback received, oldest first: {userId, content, contact}. */
	public List<JSONObject> feedback() {
		return new ArrayList<JSONObject>(feedback);
	}

	/** Whether the user keeps the book among the favourites. */
	boolean has(String userId, String bookId) throws JSONException {
		return favorites.has(userId) && indexOf(favorites.getJSONArray(userId), bookId) >= 0;
	}

	@Override
	public Object api(String name, Map<String, String> p, String host) throws Exception {
		if (name.equals("feedback")) {
			return feedback(p);
		} else if (!name.equals("favorites")) {
			return null;
		}
		JSONObject user = StubServer.currentUser(p);
		String userId = user.getString("userId");
		if ("8000000".equals(userId) || user.optInt("loginState") != 1) {
			return new StubServer.Reply("201", "请先登录", null);
		}
		if (!favorites.has(userId)) {
			favorites.put(userId, new JSONArray());
		}
		JSONArray mine = favorites.getJSONArray(userId);
		String bookId = p.get("bookId");
		int at = indexOf(mine, bookId);
		switch (String.valueOf(p.get("action"))) {
		case "getList":
			return list(mine, host);
		case "add":
			JSONObject book = bookId == null ? null : StubServer.book(bookId);
			if (book == null) {
				return new StubServer.Reply("404", "书籍不存在", null);
			} else if (at >= 0) {
				return new StubServer.Reply("200", "已在收藏夹中", null);
			} else if (mine.length() >= max) {
				return new StubServer.Reply("202", "收藏夹已满，最多收藏" + max + "本书", null);
			}
			mine.put(new JSONObject().put("bookId", bookId).put("title", book.getString("bookName")));
			return new StubServer.Reply("200", "收藏成功", null);
		case "remove":
			if (at < 0) {
				return new StubServer.Reply("404", "该书不在收藏夹中", null);
			}
			mine.remove(at);
			return new StubServer.Reply("200", "已取消收藏", null);
		default:
			return new StubServer.Reply("400", "未知操作", null);
		}
	}

	/** The favourites, the last added first; a book no longer in the store keeps its title and state "Y". */
	private static JSONArray list(JSONArray mine, String host) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = mine.length() - 1; i >= 0; i--) {
			JSONObject f = mine.getJSONObject(i);
			JSONObject b = StubServer.book(f.getString("bookId"));
			JSONObject item = new JSONObject().put("type", "1").put("bookId", f.getString("bookId"))
					.put("title", f.getString("title")).put("state", b == null ? "Y" : b.getString("bookHideState"));
			if (b != null) {
				item.put("author", b.getString("bookAuthorName")).put("coverUrl", "http://" + host + b.getString("bookCoverImgUrl"));
			}
			out.put(item);
		}
		return out;
	}

	private static int indexOf(JSONArray mine, String bookId) throws JSONException {
		for (int i = 0; i < mine.length(); i++) {
			if (mine.getJSONObject(i).getString("bookId").equals(bookId)) {
				return i;
			}
		}
		return -1;
	}

	private Object feedback(Map<String, String> p) throws JSONException {
		String content = p.get("content") == null ? "" : p.get("content").trim();
		if (content.isEmpty()) {
			return new StubServer.Reply("400", "请输入反馈内容", null);
		} else if (content.length() > 250) {
			return new StubServer.Reply("400", "反馈内容不能超过250字", null);
		}
		feedback.add(new JSONObject().put("userId", StubServer.currentUser(p).getString("userId")).put("content", content)
				.put("contact", String.valueOf(p.get("contact"))));
		return new StubServer.Reply("200", "感谢您的反馈，我们会尽快处理", null);
	}
}
