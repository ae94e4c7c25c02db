/*
 * Stand-in server, offer-wall area: the app and game lists (offerwall/list?type=app|game&page=), one
 * item (offerwall/item?itemId=&sourceType=2|3), the date of the wall's last change (offerwall/date)
 * and each item's package /files/offerwall/<itemId>.apk, computed from offerwall.json.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class OfferWallArea implements StubServer.Area {

	/** The wall's data; a test may change it. */
	public final JSONObject wall;

	OfferWallArea() throws IOException, JSONException {
		wall = new JSONObject(StubServer.read("offerwall.json"));
	}

	@Override
	public Object api(String name, Map<String, String> p, String host) throws Exception {
		if (name.equals("offerwall/date")) {
			return wall.getString("date");
		} else if (name.equals("offerwall/list")) {
			JSONArray all = items(p.get("type"), null, host);
			return all.length() == 0 ? new StubServer.Reply("400", "类型有误", null) : StubServer.page(all, p);
		} else if (name.equals("offerwall/item")) {
			JSONArray one = items("3".equals(p.get("sourceType")) ? "game" : "app", p.get("itemId"), host);
			return one.length() == 0 ? new StubServer.Reply("404", "应用不存在", null) : one;
		}
		return null;
	}

	/** The items of this type (only the one with this id when id is given) as the app gets them (O). */
	private JSONArray items(String type, String id, String host) throws JSONException {
		JSONArray all = wall.getJSONArray("items");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			if (item.getString("type").equals(type) && (id == null || id.equals(item.getString("itemId")))) {
				out.put(item);
			}
		}
		JSONObject grid = wall.getJSONObject("grid").optJSONObject(String.valueOf(type));
		for (int i = 0; i < out.length(); i++) {
			JSONObject o = new JSONObject(wall.getJSONObject("defaults").toString());
			for (Iterator<String> keys = out.getJSONObject(i).keys(); keys.hasNext();) {
				String k = keys.next();
				o.put(k, out.getJSONObject(i).get(k));
			}
			o.put("iconUrl", "http://" + host + o.getString("iconUrl"));
			JSONArray shots = new JSONArray();
			for (int j = 0; j < o.getJSONArray("screenshotUrls").length(); j++) {
				shots.put("http://" + host + o.getJSONArray("screenshotUrls").getString(j));
			}
			o.put("screenshotUrls", shots).put("downloadUrl", "http://" + host + "/files/offerwall/" + o.getString("itemId") + ".apk")
					.put("totalCount", String.valueOf(out.length())).put("gridColumns", grid.getString("gridColumns"))
					.put("gridCount", grid.getString("gridCount"));
			out.put(i, o);
		}
		return out;
	}

	@Override
	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		if (!path.startsWith("/files/offerwall/") || !path.endsWith(".apk")) {
			return false;
		}
		String id = path.substring(17, path.length() - 4);
		JSONArray all = wall.getJSONArray("items");
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			if (item.getString("itemId").equals(id)) {
				// A package of the item's version: one entry naming its package and version code.
				StubServer.sendPackage(ex, "package.txt", item.getString("packageName") + " " + item.getString("versionCode"));
				return true;
			}
		}
		return false;
	}
}
