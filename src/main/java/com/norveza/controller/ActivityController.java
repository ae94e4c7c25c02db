/*
 * Base class for all server calls. request asks the subclass's route for an Api, then runs send on
 * a TaskRunner worker. send checks the network, turns args into form parameters, and fetch adds
 * the common uid, session and ver before the HTTP call. The body is parsed as JSON and passed to
 * onAnswer, which picks the result code. answer hands that code to whichever callback is set at
 * that moment. The static callApi, toBean and host reuse fetch and convert for blocking calls off
 * the callback path.
 */
package com.norveza.controller;

import android.content.Context;
import android.text.TextUtils;

import com.cc.cache.utils.FileUtils;
import com.norveza.callback.DataCallback;
import com.norveza.common.TaskRunner;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求控制器基类. 子类用 route 把 request(what, args) 映射为一个接口 Api(请求方式, 路径, 参数名, 结果类型);
 * 基类在工作线程发送 HTTP 请求(附带 uid, session, ver), 解析应答 {"code","message","data"} 并回调:
 * -1 成功, -2 无网络, -3 code 非 200(data 为 message), -102 网络错误, -200 解析错误.
 */
public abstract class ActivityController {

	/**
	 * Sent as "ver" unless the caller already gives one.
	 */
	public static final String VERSION = "140623";
	protected static final boolean GET = false;
	protected static final boolean POST = true;
	private static final String TAG = "ActivityController";

	/** 一个接口: args[i] 以 names[i] 发送(List<BasicNameValuePair> 原样发送, null 不发送); type 为 null 时结果是应答的 message. */
	protected static class Api {
		final boolean post;
		final String path;
		final Class<?> type;
		final String[] names;
		/**
		 * Set only through reply(), before the Api is shared.
		 */
		boolean reply;

		public Api(boolean post, String path, Class<?> type, String... names) {
			this.post = post;
			this.path = path;
			this.type = type;
			this.names = names;
		}

		/** 应答类结果: 不论 code 都以 -1 回调, 并填入应答的 code, message, state(= code), status(成功为 1). */
		public Api reply() {
			reply = true;
			return this;
		}
	}

	protected final Context context;
	/**
	 * Volatile, because it is written on the UI thread and read on workers in answer.
	 */
	private volatile DataCallback callback;

	public ActivityController(Context context) {
		this.context = context;
	}

	public void setCallback(DataCallback callback) {
		this.callback = callback;
	}

	public void release() {
		// Results that arrive later are dropped; requests already started still run.
		callback = null;
	}

	/** 接口表: (what, 首个参数) -> Api */
	protected abstract Api route(int what, Object[] args);

	public void request(int what, final Object... args) {
		// route runs on the calling thread, and the worker only sends.
		final Api api = route(what, args);
		TaskRunner.run(new Runnable() {
			@Override
			public void run() {
				send(api, args);
			}
		}, true);
	}

	@SuppressWarnings("unchecked")
	private void send(Api api, Object[] args) {
		if (!CommonUtils.isNetworkAvailable(context)) {
			// No request is made when the device reports no connection.
			answer(-2, null);
			return;
		}
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// args[i] is sent as names[i]: bind("a", "p", 1, null, "t") sends account=a, password=p,
		// type=1 and token=t. Nulls and args beyond the names are dropped, and List args are added
		// whole.
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof List) {
				params.addAll((List<BasicNameValuePair>) args[i]);
			} else if (args[i] != null && i < api.names.length) {
				params.add(new BasicNameValuePair(api.names[i], String.valueOf(args[i])));
			}
		}
		String body = fetch(context, api.post, api.path, params);
		if (body == null) {
			answer(-102, null);
			return;
		}
		try {
			onAnswer(new JSONObject(body), api);
		} catch (Exception e) {
			Logger.e(TAG, api.path + ": " + e);
			// Invalid JSON and conversion failures both end as -200.
			answer(-200, null);
		}
	}

	/** 把应答交给回调; 子类可改写失败时的结果. */
	protected void onAnswer(JSONObject envelope, Api api) throws Exception {
		// With a null type, the message goes back with -1 whatever the code is.
		String code = envelope.optString("code");
		if (api.type == null) {
			answer(-1, envelope.optString("message"));
		} else if (api.reply) {
			JSONObject data = envelope.optJSONObject("data");
			data = data == null ? new JSONObject() : data;
			// Only keys missing from data are added. A code "403" gives state "403" and status
			// "0", while "200" gives status "1".
			String[][] fields = { { "code", code }, { "message", envelope.optString("message") }, { "state", code },
					{ "status", "200".equals(code) ? "1" : "0" } };
			for (String[] f : fields) {
				if (!data.has(f[0])) {
					data.put(f[0], f[1]);
				}
			}
			answer(-1, convert(data, api.type, api.type));
		} else if (!"200".equals(code)) {
			answer(-3, envelope.optString("message"));
		} else {
			answer(-1, convert(envelope.opt("data"), api.type, api.type));
		}
	}

	protected void answer(int code, Object data) {
		// A local copy, so a release on another thread between the check and the call cannot cause
		// a null dereference.
		DataCallback cb = callback;
		if (cb != null) {
			cb.onEvent(code, data);
		}
	}

	/**
	 * 阻塞调用一个接口(在工作线程调用), 自动附带 uid, session, ver(调用方未给出时).
	 * @return 应答 {"code","message","data"}, 网络或解析错误时为 null
	 */
	public static JSONObject callApi(Context ctx, boolean post, String path, List<BasicNameValuePair> params) {
		// Null params are allowed and mean only the common parameters.
		String body = fetch(ctx, post, path, params == null ? new ArrayList<BasicNameValuePair>() : params);
		try {
			return body == null ? null : new JSONObject(body);
		} catch (JSONException e) {
			Logger.e(TAG, path + ": " + e);
			return null;
		}
	}

	/** 按字段名(公有或私有)把 JSON 对象填入 type 的新实例; 失败时为 null. */
	@SuppressWarnings("unchecked")
	public static <T> T toBean(Object json, Class<T> type) {
		try {
			return (T) convert(json, type, type);
		} catch (Exception e) {
			Logger.e(TAG, type.getSimpleName() + ": " + e);
			return null;
		}
	}

	private static Object convert(Object v, Class<?> type, Type generic) throws Exception {
		// JSON null converts to null, which leaves a bean field at its default.
		if (v == null || v == JSONObject.NULL) {
			return null;
		} else if (type == String.class) {
			return String.valueOf(v);
		} else if (type == int.class || type == Integer.class) {
			// Numbers are narrowed, so 12.9 gives 12. Strings are trimmed and parsed, so " 7 "
			// gives 7, and "abc" throws, which send reports as -200.
			return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
		} else if (type == long.class || type == Long.class) {
			return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
		} else if (type == float.class || type == Float.class) {
			return v instanceof Number ? ((Number) v).floatValue() : Float.valueOf(v.toString().trim());
		} else if (type == boolean.class || type == Boolean.class) {
			// Only "1" or "true" in any case count as true; "0" and "yes" are false.
			return v instanceof Boolean ? v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
		} else if (v instanceof JSONArray) {
			// The element type comes from a field's List<Foo>. A top-level array converted with
			// Foo.class becomes an ArrayList of Foo. A raw or nested List keeps the raw JSON
			// elements.
			Type t = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0] : type;
			Class<?> item = !(t instanceof Class) || List.class.isAssignableFrom((Class<?>) t) ? Object.class : (Class<?>) t;
			JSONArray array = (JSONArray) v;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(item == Object.class ? array.opt(i) : convert(array.opt(i), item, item));
			}
			return list;
		} else if (type == Object.class) {
			return v;
		}
		// Any other value must be a JSONObject here, otherwise the cast throws.
		JSONObject o = (JSONObject) v;
		// The type needs a no-argument constructor of any visibility, otherwise conversion fails.
		Constructor<?> ctor = type.getDeclaredConstructor();
		ctor.setAccessible(true);
		Object bean = ctor.newInstance();
		// Superclass fields are filled too. Static fields and keys the JSON lacks are left
		// untouched.
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && o.has(f.getName())) {
					Object value = convert(o.opt(f.getName()), f.getType(), f.getGenericType());
					if (value != null) {
						f.setAccessible(true);
						f.set(bean, value);
					}
				}
			}
		}
		return bean;
	}

	/** 服务器地址 host:port: 设置里选的线路(config:standby_server), 否则为资源 server_address. */
	public static String host(Context ctx) {
		// A non-empty server saved in the "config" preferences wins over the built-in address.
		String host = ctx.getSharedPreferences("config", Context.MODE_PRIVATE).getString("standby_server", null);
		return TextUtils.isEmpty(host) ? ctx.getString(R.string.server_address) : host;
	}

	/** 公共参数; 调用方已给出的不再重复 */
	private static void addIfAbsent(List<BasicNameValuePair> params, String name, String value) {
		// Stops at the first parameter with that name, so a value the caller gave is never
		// replaced.
		for (BasicNameValuePair p : params) {
			if (p.getName().equals(name)) {
				return;
			}
		}
		params.add(new BasicNameValuePair(name, value));
	}

	private static String fetch(Context ctx, boolean post, String path, List<BasicNameValuePair> params) {
		// A copy, so the common parameters do not end up in the caller's list.
		List<BasicNameValuePair> all = new ArrayList<BasicNameValuePair>(params);
		UserInfo user = UserManager.getUserInfo(ctx);
		if (user != null) {
			addIfAbsent(all, "uid", user.getUserId());
			addIfAbsent(all, "session", user.getSession());
		}
		addIfAbsent(all, "ver", VERSION);
		String url = "http://" + host(ctx) + "/api/" + path;
		HttpURLConnection conn = null;
		try {
			StringBuilder query = new StringBuilder();
			for (BasicNameValuePair p : all) {
				// A null value drops the whole pair, name included. Names and values are
				// URL-encoded as UTF-8 form fields.
				if (p.getValue() != null) {
					query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue(), "UTF-8"));
				}
			}
			if (!post) {
				// A path that already has a query gets "&": "book/list?t=1" becomes
				// "book/list?t=1&ver=...".
				url += (path.indexOf('?') < 0 ? "?" : "&") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A connect or read timeout throws IOException, which returns null and makes send
			// answer -102.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// Any HTTP status other than 200 is logged and treated like a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.e(TAG, url + ": HTTP " + conn.getResponseCode());
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			FileUtils.copyStream(conn.getInputStream(), body);
			// The body is decoded as UTF-8 whatever the response headers say.
			return body.toString("UTF-8");
		} catch (IOException e) {
			Logger.e(TAG, url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				// The connection is closed on every path, including failures.
				conn.disconnect();
			}
		}
	}
}
