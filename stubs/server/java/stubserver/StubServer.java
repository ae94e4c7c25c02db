/*
 * Stand-in for the app's server: a small HTTP server (JDK com.sun.net.httpserver) that tests and the
 * start command run in-process on the port of the string resource server_address. It answers the
 * protocol of the app's network layer ({"code","message","data"} under /api/) from the plain JSON
 * files in stubs/server/data, serves /img/<name> from stubs/server/data/img, and records every
 * request it receives so tests can read them.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

	public static final int PORT = 8642;
	static final File DATA = new File("stubs/server/data");

	/** One received request: method, path (e.g. "/api/user/init", "/img/cover1.png") and its query and form parameters. */
	public static class Call {
		public final String method;
		public final String path;
		public final Map<String, String> params;

		Call(String method, String path, Map<String, String> params) {
			this.method = method;
			this.path = path;
			this.params = params;
		}

		@Override
		public String toString() {
			return method + " " + path + " " + params;
		}
	}

	/**
	 * The endpoints of one area of the app, in a class of its own. Each start makes the areas anew, so
	 * what they keep in memory starts again from the data files.
	 */
	public interface Area {
		/** The payload of an /api/ request (or a {@link Reply}), or null when name is not one of this area's. */
		Object api(String name, Map<String, String> p, String host) throws Exception;

		/** Answers a path outside /api/ (files, pages); false when the path is not one of this area's. */
		default boolean serve(HttpExchange ex, String path, Map<String, String> p) throws Exception {
			return false;
		}
	}

	/** An answer with its own envelope code and message (errors, or a success with a message). */
	public static class Reply {
		final String code;
		final String message;
		final Object data;

		public Reply(String code, String message, Object data) {
			this.code = code;
			this.message = message;
			this.data = data;
		}
	}

	/** The server's page size; pages are 1-based. */
	public static final int PAGE_SIZE = 20;

	private static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
	private static HttpServer server;
	private static ExecutorService executor;
	private static JSONArray users;
	private static JSONArray books;
	private static List<Area> areas;

	public static synchronized void start(int port) throws IOException, JSONException {
		if (server != null) {
			return;
		}
		calls.clear();
		users = new JSONArray(read("users.json"));
		books = new JSONArray(read("books.json"));
		areas = new ArrayList<Area>();
		areas.add(new AccountArea());
		areas.add(new ZalratecArea());
		areas.add(new ShelfArea());
		areas.add(new WebArea());
		areas.add(new ReaderArea());
		areas.add(new StoreArea());
		areas.add(new PayArea());
		areas.add(new FavoriteArea());
		areas.add(new DownloadArea());
		areas.add(new BookArea());
		areas.add(new SearchArea());
		areas.add(new OfferWallArea());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
				} finally {
					ex.close();
				}
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** Every request received since start (or clear), oldest first. */
	public static List<Call> calls() {
		synchronized (calls) {
			return new ArrayList<Call>(calls);
		}
	}

	/** The last request to path (e.g. "/api/stats"), or null. */
	public static Call last(String path) {
		List<Call> all = calls();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).path.equals(path)) {
				return all.get(i);
			}
		}
		return null;
	}

	public static void clear() {
		calls.clear();
	}

	/** The running area of the given class (for tests that read or set what it keeps). */
	public static <T extends Area> T area(Class<T> type) {
		for (Area a : areas) {
			if (type.isInstance(a)) {
				return type.cast(a);
			}
		}
		return null;
	}

	/** All books of books.json, as the data file holds them (with their chapters). */
	public static JSONArray books() {
		return books;
	}

	/** The book of books.json with this id, or null. */
	public static JSONObject book(String bookId) throws JSONException {
		for (int i = 0; i < books.length(); i++) {
			if (books.getJSONObject(i).getString("bookId").equals(bookId)) {
				return books.getJSONObject(i);
			}
		}
		return null;
	}

	/** A book as the app's lists see it (B of the protocol), its cover as a URL on this server. */
	public static JSONObject bookJson(JSONObject b, String host) throws JSONException {
		JSONObject o = new JSONObject();
		String[] keys = { "bookId", "bookName", "bookAuthorName", "bookIntro", "bookType", "bookWordCount", "bookStatus",
				"bookHideState", "coverHideState", "bookPrice", "bookPayMode", "discount", "bookUpdateTime" };
		for (String k : keys) {
			o.put(k, b.opt(k));
		}
		return o.put("bookCoverImgUrl", "http://" + host + b.getString("bookCoverImgUrl"));
	}

	/** The items of the 1-based page p.get("page") (page 1 when absent) of all. */
	public static JSONArray page(JSONArray all, Map<String, String> p) throws JSONException {
		String page = p.get("page");
		int first = (page == null || page.isEmpty() ? 0 : Integer.parseInt(page) - 1) * PAGE_SIZE;
		JSONArray out = new JSONArray();
		for (int i = Math.max(first, 0); i < all.length() && i < first + PAGE_SIZE; i++) {
			out.put(all.get(i));
		}
		return out;
	}

	/** The number of pages of n items. */
	public static int pages(int n) {
		return (n + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	private static void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		if ("POST".equals(ex.getRequestMethod())) {
			parse(new String(readAll(ex.getRequestBody()), "UTF-8"), params);
		}
		calls.add(new Call(ex.getRequestMethod(), path, params));
		if (path.startsWith("/img/")) {
			File file = new File(DATA, "img/" + new File(path).getName());
			if (file.isFile()) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
				return;
			}
		} else if (path.startsWith("/api/")) {
			Object data = api(path.substring(5), params, ex.getRequestHeaders().getFirst("Host"));
			if (data != null) {
				Reply reply = data instanceof Reply ? (Reply) data : new Reply("200", "", data);
				JSONObject answer = new JSONObject().put("code", reply.code).put("message", reply.message)
						.put("data", reply.data == null ? JSONObject.NULL : reply.data);
				send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes("UTF-8"));
				return;
			}
		} else {
			for (Area a : areas) {
				if (a.serve(ex, path, params)) {
					return;
				}
			}
		}
		send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
	}

	/** The payload of an /api/ request (JSONObject.NULL for none), or null for an unknown path; host is "host:port". */
	private static synchronized Object api(String name, Map<String, String> p, String host) throws Exception {
		if (name.equals("user/init")) {
			JSONObject app = new JSONObject(read("app.json"));
			JSONObject update = area(ShelfArea.class).update(host);
			JSONObject urls = new JSONObject().put("4", host + "/web/reader?x=1").put("10", host + "/web/page?name=agreement");
			JSONObject user = currentUser(p);
			if ("8000000".equals(user.getString("userId"))) {
				// A device without an account of its own is given a new one, not logged in.
				user = newUser();
			}
			return new JSONObject().put("user", userJson(user)).put("update", update)
					.put("urls", urls).put("splashUrl", "http://" + host + app.getString("splash"))
					.put("offerWallEnabled", app.getBoolean("offerWallEnabled"));
		} else if (name.equals("stats")) {
			return JSONObject.NULL;
		}
		for (Area a : areas) {
			Object data = a.api(name, p, host);
			if (data != null) {
				return data;
			}
		}
		return null;
	}

	/** The users of users.json as requests have changed them since start. */
	static JSONArray users() {
		return users;
	}

	/** A new user with an id and session of its own, no account, password or login, added to the users. */
	static JSONObject newUser() throws JSONException {
		String id = String.valueOf(9000000 + users.length());
		JSONObject user = new JSONObject().put("userId", id).put("password", "").put("nickName", "书友" + id)
				.put("gender", "1").put("mobile", "").put("email", "").put("sinaUid", "").put("sinaKey", "")
				.put("sinaName", "").put("session", "s" + id).put("balance", "0").put("userState", 0).put("loginState", 0);
		users.put(user);
		return user;
	}

	/** The user named by uid whose session matches, else the guest. */
	static JSONObject currentUser(Map<String, String> p) throws JSONException {
		JSONObject guest = null;
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u.getString("userId").equals(p.get("uid")) && u.getString("session").equals(p.get("session"))) {
				return u;
			}
			if ("8000000".equals(u.getString("userId"))) {
				guest = u;
			}
		}
		return guest;
	}

	/** The user as the app sees it (U of the protocol): no password, grade or member states. */
	static JSONObject userJson(JSONObject u) throws JSONException {
		JSONObject o = new JSONObject();
		String[] keys = { "userId", "nickName", "gender", "mobile", "email", "session", "balance", "sinaName", "sinaKey",
				"userState", "loginState" };
		for (String k : keys) {
			o.put(k, u.opt(k));
		}
		return o.put("hasPassword", u.optString("password").length() > 0);
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parse(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			if (!into.containsKey(key)) {
				into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Sends an app package: a zip with one entry, name, that holds text (what the package is of). */
	static void sendPackage(HttpExchange ex, String name, String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes("UTF-8"));
		zip.close();
		send(ex, 200, "application/vnd.android.package-archive", bytes.toByteArray());
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
