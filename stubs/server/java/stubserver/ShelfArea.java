/*
 * Stand-in server, bookshelf area: the bookmark sync (bookmarks/sync), the newest app version
 * (app/update, also handed out by user/init) and the update package /files/app.apk. The bookmarks of
 * each user start from stubs/server/data/bookmarks.json and the version from app.json; both are then
 * kept in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ShelfArea implements StubServer.Area {

	/** {version, message, downloadUrl}; a test may set a newer version here. */
	public final JSONObject update;
	/** user id -> that user's bookmarks on the server */
	private final Map<String, JSONArray> marks = new HashMap<String, JSONArray>();

	ShelfArea() throws IOException, JSONException {
		update = new JSONObject(StubServer.read("app.json")).getJSONObject("update");
		JSONArray all = new JSONArray(StubServer.read("bookmarks.json"));
		for (int i = 0; i < all.length(); i++) {
			marks(all.getJSONObject(i).getString("userId")).put(all.getJSONObject(i));
		}
	}

	/** The bookmarks the server keeps for this user. */
	public synchronized JSONArray marks(String userId) {
		if (!marks.containsKey(userId)) {
			marks.put(userId, new JSONArray());
		}
		return marks.get(userId);
	}

	/** The update info with its package as a URL on this server. */
	public synchronized JSONObject update(String host) throws JSONException {
		JSONObject o = new JSONObject(update.toString());
		return o.put("downloadUrl", "http://" + host + update.getString("downloadUrl"));
	}

	@Override
	public Object api(String name, Map<String, String> p, String host) throws Exception {
		if (name.equals("app/update")) {
			return update(host);
		} else if (name.equals("bookmarks/sync")) {
			String userId = StubServer.currentUser(p).getString("userId");
			if ("8000000".equals(userId)) {
				return new StubServer.Reply("201", "请先登录", null);
			}
			return merge(marks(userId), new JSONArray(p.containsKey("marks") ? p.get("marks") : "[]"), userId);
		}
		return null;
	}

	/** The sent bookmarks replace the kept ones of the same book; kept ones the device lacks stay. */
	private synchronized JSONArray merge(JSONArray kept, JSONArray sent, String userId) throws JSONException {
		for (int i = 0; i < sent.length(); i++) {
			JSONObject mark = sent.getJSONObject(i).put("userId", userId);
			int same = kept.length();
			for (int j = 0; j < kept.length(); j++) {
				if (key(kept.getJSONObject(j)).equals(key(mark))) {
					same = j;
				}
			}
			kept.put(same, mark);
		}
		return kept;
	}

	private static String key(JSONObject mark) {
		return mark.optString("sourceId") + "_" + mark.optString("bookId") + "_" + mark.optInt("bookType");
	}

	@Override
	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		if (!path.equals("/files/app.apk")) {
			return false;
		}
		// A package of the current version: one entry naming it.
		String version;
		synchronized (this) {
			version = update.getString("version");
		}
		StubServer.sendPackage(ex, "version.txt", version);
		return true;
	}
}
