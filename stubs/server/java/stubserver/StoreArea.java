/*
 * Stand-in server, book store area: the book square's pages (store/page?name=recommend|man|woman),
 * the notice texts (store/notices) and the book lists (books?list=...), computed from focus.json,
 * columns.json, notices.json and books.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class StoreArea implements StubServer.Area {

	/** How many of a column's books its page shows; the column's list has them all. */
	static final int COLUMN_BOOKS = 4;

	@Override
	public Object api(String name, Map<String, String> p, String host) throws Exception {
		if (name.equals("store/page")) {
			return page(p.get("name"), host);
		} else if (name.equals("store/notices")) {
			return new JSONArray(StubServer.read("notices.json"));
		} else if (name.equals("books")) {
			Object books = select(p.get("list"), p.get("id"));
			return books instanceof JSONArray ? bookList((JSONArray) books, p, host) : books;
		}
		return null;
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
			JSONArray columns = new JSONArray(StubServer.read("columns.json"));
			for (int i = 0; i < columns.length(); i++) {
				if (columns.getJSONObject(i).getString("columnId").equals(id)) {
					JSONArray ids = columns.getJSONObject(i).getJSONArray("bookIds");
					for (int j = 0; j < ids.length(); j++) {
						out.put(StubServer.book(ids.getString(j)));
					}
					return out;
				}
			}
			return new StubServer.Reply("404", "栏目不存在", null);
		}
		return null;
	}

	/** One page (p.get("page")) of books as the app's lists get it: {books:[B], totalCount, totalPage}. */
	public static JSONObject bookList(JSONArray books, Map<String, String> p, String host) throws JSONException {
		JSONArray page = StubServer.page(books, p);
		JSONArray out = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			out.put(StubServer.bookJson(page.getJSONObject(i), host));
		}
		return new JSONObject().put("books", out).put("totalCount", String.valueOf(books.length()))
				.put("totalPage", String.valueOf(StubServer.pages(books.length())));
	}
}
