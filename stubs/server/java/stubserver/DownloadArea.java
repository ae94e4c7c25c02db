/*
 * The stand-in server's whole-book packages (PROTOCOL.md R44 and 3.4): book/package answers a book's
 * package URL and its exact size, and /files/pkg/<bookId>.sqd.zip serves the package, whole (200) or the
 * byte range a "Range: bytes=a-b" header asks for (206, those bytes, Content-Length to match). Each
 * package is built once from the book's chapters in books.json, in the layout of the app's book bags
 * (chapters/chapterinfo.xml and chapters/<chapterId>.txt, entries dated by the book's update time),
 * and kept, so every call sends the same bytes.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DownloadArea implements StubServer.Area {

	private final Map<String, byte[]> packages = new HashMap<String, byte[]>();
	/** The byte ranges asked of each package, as "bookId first-last", oldest first. */
	public final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

	@Override
	public Object api(String name, Map<String, String> p, String host) throws Exception {
		if (!name.equals("book/package")) {
			return null;
		}
		JSONObject b = StubServer.book(String.valueOf(p.get("bookId")));
		if (b == null) {
			return new StubServer.Reply("404", "书籍不存在", null);
		}
		return new JSONObject().put("url", "/files/pkg/" + b.getString("bookId") + ".sqd.zip").put("size", pkg(b).length);
	}

	@Override
	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		JSONObject b = path.startsWith("/files/pkg/") && path.endsWith(".sqd.zip")
				? StubServer.book(path.substring(11, path.length() - 8)) : null;
		if (b == null) {
			return false;
		}
		byte[] body = pkg(b);
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		if (m == null || !m.matches()) {
			StubServer.send(ex, 200, "application/zip", body);
			return true;
		}
		int first = Integer.parseInt(m.group(1));
		int last = m.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
		ranges.add(b.getString("bookId") + " " + first + "-" + last);
		ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + body.length);
		StubServer.send(ex, 206, "application/zip", Arrays.copyOfRange(body, first, last + 1));
		return true;
	}

	/** The book's package, built at its first request. */
	private synchronized byte[] pkg(JSONObject b) throws JSONException, IOException {
		byte[] zip = packages.get(b.getString("bookId"));
		if (zip != null) {
			return zip;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		StringBuilder info = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<book id=\"")
				.append(attr(b.getString("bookId"))).append("\" name=\"").append(attr(b.getString("bookName")))
				.append("\" author=\"").append(attr(b.getString("bookAuthorName"))).append("\">\n");
		JSONArray chapters = b.getJSONArray("chapters");
		for (int i = 0; i < chapters.length(); i++) {
			JSONObject c = chapters.getJSONObject(i);
			String file = c.getString("chapterId") + ".txt";
			info.append("<chapter id=\"").append(attr(c.getString("chapterId"))).append("\" oid=\"").append(c.getInt("oId"))
					.append("\" name=\"").append(attr(c.getString("chapterName"))).append("\" file=\"").append(file).append("\"/>\n");
			entry(out, b, "chapters/" + file, c.getString("text"));
		}
		entry(out, b, "chapters/chapterinfo.xml", info.append("</book>\n").toString());
		out.close();
		zip = bytes.toByteArray();
		packages.put(b.getString("bookId"), zip);
		return zip;
	}

	private static void entry(ZipOutputStream out, JSONObject b, String name, String text) throws JSONException, IOException {
		ZipEntry e = new ZipEntry(name);
		e.setTime(b.getLong("bookUpdateTime"));
		out.putNextEntry(e);
		out.write(text.getBytes("UTF-8"));
		out.closeEntry();
	}

	private static String attr(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
