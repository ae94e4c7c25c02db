/*
 * The stand-in server's endpoints for the other version's screens (com.zalratec): its remote
 * configuration (the ad places, none in the data), its update check against the app's newest version
 * (ShelfArea's, from app.json), and the reader fonts under /fonts/ from data/fonts. Tests change the
 * configuration here, in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

public class ZalratecArea implements StubServer.Area {

	/** zalratec.json: {"ads": {"<place>": [{pri, providerid, appplaceid, info, per, start}]}} */
	public final JSONObject config;
	public ZalratecArea() throws IOException, JSONException {
		config = new JSONObject(StubServer.read("zalratec.json"));
	}

	@Override
	public Object api(String name, Map<String, String> p, String host) throws Exception {
		if (name.equals("app/config")) {
			return config;
		} else if (name.equals("app/version")) {
			JSONObject update = StubServer.area(ShelfArea.class).update(host);
			return update.put("force", update.optBoolean("force"));
		}
		return null;
	}

	@Override
	public boolean serve(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		File file = new File(StubServer.DATA, "fonts/" + new File(path).getName());
		if (!path.startsWith("/fonts/") || !file.isFile()) {
			return false;
		}
		StubServer.send(ex, 200, "font/ttf", Files.readAllBytes(file.toPath()));
		return true;
	}
}
