/*
 * The pay area of the stand-in server (PROTOCOL.md R50-R57): the recharge home, the channels and
 * amounts of each pay mode, Alipay orders and prepaid-card payments, and the histories of
 * recharges, books bought and chapters bought. Its settings and records are in pay.json. No
 * payment is ever taken here: an Alipay order is handed to the Alipay stand-in, which answers
 * unpaid, and a card payment answers unpaid; both are kept as unpaid orders. The histories are
 * computed from the records, which start empty in the data; only a test adds records, through
 * addRecharge and addPurchase, to show the lists.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PayArea implements StubServer.Area {

	private final JSONObject config;
	private final JSONArray recharges;
	private final JSONArray purchases;
	private final List<JSONObject> orders = new ArrayList<JSONObject>();

	PayArea() throws IOException, JSONException {
		config = new JSONObject(StubServer.read("pay.json"));
		recharges = config.getJSONArray("recharges");
		purchases = config.getJSONArray("purchases");
	}

	/** Records a recharge of the user: amount in yuan by pay mode modeId, in the given state (e.g. "已到账"). */
	public void addRecharge(String userId, String modeId, String amount, String state) throws JSONException {
		recharges.put(new JSONObject().put("userId", userId).put("modeId", modeId).put("amount", amount)
				.put("time", now()).put("state", state));
	}

	/** Records that the user bought a chapter of a book of books.json. */
	public void addPurchase(String userId, String bookId, String chapterId) throws JSONException {
		purchases.put(new JSONObject().put("userId", userId).put("bookId", bookId).put("chapterId", chapterId)
				.put("time", now()));
	}

	/** Whether the user bought anything of the book. */
	boolean bought(String userId, String bookId) throws JSONException {
		return newestFirst(purchases, userId, bookId).length() > 0;
	}

	/** The orders the app placed (Alipay and cards), oldest first; every one unpaid. */
	public List<JSONObject> orders() {
		return new ArrayList<JSONObject>(orders);
	}

	@Override
	public Object api(String name, Map<String, String> p, String host) throws Exception {
		if (!name.startsWith("pay/") && !name.startsWith("history/")) {
			return null;
		}
		JSONObject user = StubServer.currentUser(p);
		if ("8000000".equals(user.getString("userId")) || user.optInt("loginState") != 1) {
			return new StubServer.Reply("201", "请先登录", null);
		}
		String userId = user.getString("userId");
		switch (name) {
		case "pay/info":
			return new JSONObject().put("balance", user.getString("balance")).put("payModes", config.get("modes"))
					.put("descriptions", config.get("descriptions"));
		case "pay/channels":
			JSONArray channels = config.getJSONObject("channels").optJSONArray(String.valueOf(p.get("modeId")));
			return channels == null ? new StubServer.Reply("404", "没有这种充值方式", null)
					: new JSONObject().put("channels", channels);
		case "pay/order":
		case "pay/card":
			return order(name.equals("pay/card"), userId, p);
		case "history/recharges":
			return rechargeHistory(userId, p);
		case "history/books":
			return bookHistory(userId, p);
		case "history/chapters":
			return chapterHistory(userId, p);
		default:
			return null;
		}
	}

	/** An unpaid order for an amount of a channel of the mode; a card's number and password are required. */
	private Object order(boolean card, String userId, Map<String, String> p) throws JSONException {
		JSONObject item = item(p.get("modeId"), p.get("channelId"), p.get("itemId"));
		if (item == null) {
			return new StubServer.Reply("400", "请选择充值金额", null);
		}
		if (card && (empty(p.get("cardNo")) || empty(p.get("cardPwd")))) {
			return new StubServer.Reply("400", "请输入卡号和密码", null);
		}
		String orderId = "N" + (10000 + orders.size());
		JSONObject order = new JSONObject().put("orderId", orderId).put("userId", userId).put("modeId", p.get("modeId"))
				.put("channelId", p.get("channelId")).put("amount", item.getString("amount")).put("state", "unpaid");
		if (card) {
			orders.add(order.put("cardNo", p.get("cardNo")));
			return new StubServer.Reply("200", "充值未到账", new JSONObject().put("payState", "0"));
		}
		orders.add(order);
		String info = "out_trade_no=\"" + orderId + "\"&subject=\"书豆充值\"&total_fee=\"" + item.getString("amount") + "\"";
		return new JSONObject().put("orderInfo", info);
	}

	/** The amount itemId of channel channelId of the pay mode, or null. */
	private JSONObject item(String modeId, String channelId, String itemId) throws JSONException {
		JSONArray channels = config.getJSONObject("channels").optJSONArray(String.valueOf(modeId));
		for (int i = 0; channels != null && i < channels.length(); i++) {
			JSONArray items = channels.getJSONObject(i).getJSONArray("items");
			for (int j = 0; j < items.length() && channels.getJSONObject(i).getString("id").equals(channelId); j++) {
				if (items.getJSONObject(j).getString("id").equals(itemId)) {
					return items.getJSONObject(j);
				}
			}
		}
		return null;
	}

	private JSONObject rechargeHistory(String userId, Map<String, String> p) throws JSONException {
		JSONArray mine = newestFirst(recharges, userId, null);
		Map<String, String> modeNames = new LinkedHashMap<String, String>();
		JSONArray modes = config.getJSONArray("modes");
		for (int i = 0; i < modes.length(); i++) {
			modeNames.put(modes.getJSONObject(i).getString("modeId"), modes.getJSONObject(i).getString("modeName"));
		}
		JSONArray records = new JSONArray();
		JSONArray page = StubServer.page(mine, p);
		for (int i = 0; i < page.length(); i++) {
			JSONObject r = page.getJSONObject(i);
			records.put(new JSONObject().put("amount", r.getString("amount")).put("modeName", modeNames.get(r.getString("modeId")))
					.put("time", r.getString("time")).put("state", r.getString("state")));
		}
		return new JSONObject().put("records", records).put("totalPages", String.valueOf(StubServer.pages(mine.length())))
				.put("hint", config.getString("recordsHint"));
	}

	/** One row per book bought: its chapters bought, their price together and the last time. */
	private JSONObject bookHistory(String userId, Map<String, String> p) throws JSONException {
		Map<String, JSONObject> books = new LinkedHashMap<String, JSONObject>();
		JSONArray mine = newestFirst(purchases, userId, null);
		for (int i = 0; i < mine.length(); i++) {
			JSONObject bought = mine.getJSONObject(i);
			JSONObject row = books.get(bought.getString("bookId"));
			if (row == null) {
				JSONObject b = StubServer.book(bought.getString("bookId"));
				row = new JSONObject().put("bookId", b.getString("bookId")).put("bookName", b.getString("bookName"))
						.put("hideState", b.getString("bookHideState")).put("coverState", String.valueOf(b.get("coverHideState")))
						.put("chapterTotal", "0").put("price", "0").put("payTime", bought.getString("time"));
				books.put(b.getString("bookId"), row);
			}
			double price = Double.parseDouble(row.getString("price")) + Double.parseDouble(chapter(bought).getString("chapterPrice"));
			row.put("chapterTotal", String.valueOf(Integer.parseInt(row.getString("chapterTotal")) + 1))
					.put("price", String.format(Locale.US, "%.2f", price));
		}
		JSONArray all = new JSONArray(books.values());
		return new JSONObject().put("items", StubServer.page(all, p)).put("total", String.valueOf(all.length()));
	}

	private JSONObject chapterHistory(String userId, Map<String, String> p) throws JSONException {
		JSONArray mine = newestFirst(purchases, userId, p.get("bookId"));
		JSONArray items = new JSONArray();
		JSONArray page = StubServer.page(mine, p);
		for (int i = 0; i < page.length(); i++) {
			JSONObject chapter = chapter(page.getJSONObject(i));
			items.put(new JSONObject().put("chapterName", chapter.getString("chapterName"))
					.put("price", chapter.getString("chapterPrice")).put("payTime", page.getJSONObject(i).getString("time")));
		}
		return new JSONObject().put("items", items).put("count", String.valueOf(mine.length()));
	}

	/** The chapter of books.json that a purchase record names. */
	private static JSONObject chapter(JSONObject bought) throws JSONException {
		JSONArray chapters = StubServer.book(bought.getString("bookId")).getJSONArray("chapters");
		for (int i = 0; i < chapters.length(); i++) {
			if (chapters.getJSONObject(i).getString("chapterId").equals(bought.getString("chapterId"))) {
				return chapters.getJSONObject(i);
			}
		}
		throw new JSONException("no chapter " + bought);
	}

	/** The user's records (of one book when bookId is given), the last added first. */
	private static JSONArray newestFirst(JSONArray records, String userId, String bookId) throws JSONException {
		JSONArray mine = new JSONArray();
		for (int i = records.length() - 1; i >= 0; i--) {
			JSONObject r = records.getJSONObject(i);
			if (r.getString("userId").equals(userId) && (bookId == null || bookId.equals(r.optString("bookId")))) {
				mine.put(r);
			}
		}
		return mine;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
