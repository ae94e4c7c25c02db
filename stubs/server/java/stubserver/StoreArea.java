/*
 * Stand-in server, book store area: the book square's pages (store/page?name=recommend|man|woman),
 * the notice texts (store/notices), the rank home (ranks), the category groups (categories) and the
 * book lists (books?list=free|column|rank|category|tag|author|topic), computed from focus.json,
 * columns.json, ranks.json, categories.json, tags.json, topics.json, notices.json and books.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class StoreArea implements StubServer.Area {

	/** How many of a column's books its page shows; the column's list has them all. */
	static final int COLUMN_BOOKS = 4;
	/** How many ranks the rank home features (with their first books), before the grid of all ranks. */
	static final int FEATURED_RANKS = 3;

	@Override
	public Object api(String name, Map<String, String> p, String host) throws Exception {
		if (name.equals("store/page")) {
			return page(p.get("name"), host);
		} else if (name.equals("store/notices")) {
			return new JSONArray(StubServer.read("notices.json"));
		} else if (name.equals("ranks")) {
			return ranks(host);
		} else if (name.equals("categories")) {
			JSONArray groups = new JSONArray(StubServer.read("categories.json"));
			for (int i = 0; i < groups.length(); i++) {
				groups.getJSONObject(i).put("imageUrl", "http://" + host + groups.getJSONObject(i).getString("imageUrl"));
			}
			return groups;
		} else if (name.equals("books")) {
			String list = p.get("list");
			Object books = "category".equals(list) ? category(p.get("id"), p.get("order")) : select(list, p.get("id"));
			if (!(books instanceof JSONArray)) {
				return books;
			}
			JSONObject topic = "topic".equals(list) ? entry("topics.json", "topicId", p.get("id")) : null;
			return bookList((JSONArray) books, p, host).putOpt("intro", topic == null ? null : topic.getString("intro"));
		}
		return null;
	}

	/** {ranks:[{id,name,imageUrl,books:[B]}] (the featured ones), labels:[{id,name,imageUrl,books:[]}] (all)}. */
	private Object ranks(String host) throws Exception {
		JSONArray all = new JSONArray(StubServer.read("ranks.json"));
		JSONArray ranks = new JSONArray();
		JSONArray labels = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			JSONObject label = new JSONObject().put("id", r.getString("id")).put("name", r.getString("name"))
					.put("imageUrl", "http://" + host + r.getString("imageUrl")).put("books", new JSONArray());
			labels.put(label);
			if (i < FEATURED_RANKS) {
				JSONArray ids = r.getJSONArray("bookIds");
				JSONObject rank = new JSONObject(label.toString());
				for (int j = 0; j < ids.length() && j < COLUMN_BOOKS; j++) {
					rank.getJSONArray("books").put(StubServer.bookJson(StubServer.book(ids.getString(j)), host));
				}
				ranks.put(rank);
			}
		}
		return new JSONObject().put("ranks", ranks).put("labels", labels);
	}

	/** {focus:[{id,name,imageUrl,type}], columns:[{columnId,title,columnName,color,books:[B]}]} of one page. */
	private Object page(String name, String host) throws Exception {
		JSONArray focus = new JSONArray();
		JSONArray allFocus = new JSONArray(StubServer.read("focus.json"));
		for (int i = 0; i < allFocus.length(); i++) {
			JSONObject f = allFocus.getJSONObject(i);
			if (f.getString("page").equals(name)) {
				focus.put(new JSONObject().put("id", f.getString("id")).put("name", f.getString("name"))
						.put("imageUrl", "http://" + host + f.getString("imageUrl")).put("type", f.getString("type")));
			}
		}
		JSONArray columns = new JSONArray();
		JSONArray allColumns = new JSONArray(StubServer.read("columns.json"));
		for (int i = 0; i < allColumns.length(); i++) {
			JSONObject c = allColumns.getJSONObject(i);
			if (c.getString("page").equals(name)) {
				JSONArray books = new JSONArray();
				JSONArray ids = c.getJSONArray("bookIds");
				for (int j = 0; j < ids.length() && j < COLUMN_BOOKS; j++) {
					books.put(StubServer.bookJson(StubServer.book(ids.getString(j)), host));
				}
				columns.put(new JSONObject().put("columnId", c.getString("columnId")).put("title", c.getString("title"))
						.put("columnName", c.getString("title")).put("color", c.getString("color")).put("books", books));
			}
		}
		if (columns.length() == 0) {
			return new StubServer.Reply("404", "没有这个页面", null);
		}
		return new JSONObject().put("focus", focus).put("columns", columns);
	}

	/**
	 * The books of one list as books.json holds them, in the list's order; a Reply for an id the data
	 * does not hold; null when the list is not one of this area's. Further lists go beside these.
	 */
	Object select(String list, String id) throws Exception {
		JSONArray out = new JSONArray();
		if ("free".equals(list)) {
			JSONArray all = StubServer.books();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).optBoolean("free")) {
					out.put(all.getJSONObject(i));
				}
			}
			return out;
		} else if ("column".equals(list)) {
			return listed("columns.json", "columnId", id, "栏目不存在");
		} else if ("rank".equals(list)) {
			return listed("ranks.json", "id", id, "榜单不存在");
		} else if ("topic".equals(list)) {
			return listed("topics.json", "topicId", id, "专题不存在");
		} else if ("tag".equals(list) && entry("tags.json", "tagId", id) == null) {
			return new StubServer.Reply("404", "标签不存在", null);
		} else if ("tag".equals(list) || "author".equals(list)) {
			// an author is known by the books that name it: one without books has an empty list
			JSONArray all = StubServer.books();
			for (int i = 0; i < all.length(); i++) {
				JSONObject b = all.getJSONObject(i);
				if ("tag".equals(list) ? strings(b.getJSONArray("tagIds")).contains(id) : b.getString("authorId").equals(id)) {
					out.put(b);
				}
			}
			return out;
		}
		return null;
	}

	/**
	 * The books of a category of categories.json: "hot" in the order of the overall rank (7), the
	 * unranked after them; "end" the finished ones (bookStatus "2"); "new" the latest updated first.
	 */
	private static Object category(String id, String order) throws Exception {
		boolean known = false;
		JSONArray groups = new JSONArray(StubServer.read("categories.json"));
		for (int i = 0; i < groups.length(); i++) {
			known |= entry(groups.getJSONObject(i).getJSONArray("books"), "id", id) != null;
		}
		if (!known) {
			return new StubServer.Reply("404", "分类不存在", null);
		}
		List<String> overall = strings(entry("ranks.json", "id", "7").getJSONArray("bookIds"));
		List<JSONObject> books = new ArrayList<JSONObject>();
		JSONArray all = StubServer.books();
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			if (b.getString("categoryId").equals(id) && (!"end".equals(order) || "2".equals(b.getString("bookStatus")))) {
				books.add(b);
			}
		}
		if ("hot".equals(order)) {
			books.sort(Comparator.comparingInt(b -> {
				int at = overall.indexOf(b.optString("bookId"));
				return at < 0 ? overall.size() : at;
			}));
		} else if ("new".equals(order)) {
			books.sort(Comparator.comparingLong((JSONObject b) -> b.optLong("bookUpdateTime")).reversed());
		}
		return new JSONArray(books);
	}

	/** The books (in order) of the entry of file whose key is id, or a "404" Reply with missing. */
	private static Object listed(String file, String key, String id, String missing) throws Exception {
		JSONObject entry = entry(file, key, id);
		if (entry == null) {
			return new StubServer.Reply("404", missing, null);
		}
		JSONArray ids = entry.getJSONArray("bookIds");
		JSONArray out = new JSONArray();
		for (int j = 0; j < ids.length(); j++) {
			out.put(StubServer.book(ids.getString(j)));
		}
		return out;
	}

	private static List<String> strings(JSONArray a) throws JSONException {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.getString(i));
		}
		return out;
	}

	/** The entry of the data file (or array) whose key is id, or null. */
	private static JSONObject entry(Object file, String key, String id) throws Exception {
		JSONArray entries = file instanceof JSONArray ? (JSONArray) file : new JSONArray(StubServer.read((String) file));
		for (int i = 0; i < entries.length(); i++) {
			if (entries.getJSONObject(i).getString(key).equals(id)) {
				return entries.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * One page (p.get("page")) of books as the app's lists get it: {books:[B], totalCount, totalPage};
	 * without a page parameter the whole list (the search page's rank tabs ask for it unpaged).
	 */
	public static JSONObject bookList(JSONArray books, Map<String, String> p, String host) throws JSONException {
		JSONArray page = p.containsKey("page") ? StubServer.page(books, p) : books;
		JSONArray out = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			out.put(StubServer.bookJson(page.getJSONObject(i), host));
		}
		return new JSONObject().put("books", out).put("totalCount", String.valueOf(books.length()))
				.put("totalPage", String.valueOf(StubServer.pages(books.length())));
	}
}
