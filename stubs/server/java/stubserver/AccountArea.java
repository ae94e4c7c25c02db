/*
 * The account area of the stand-in server (PROTOCOL.md R6-R15): log in with a password or with Sina
 * Weibo, register, SMS codes, binding a mobile number and recovering a password. The users are
 * StubServer's (users.json, changed in memory by these requests); the SMS codes and recovery mails it
 * "sends" are kept here, where a test reads them as the phone or the mailbox would receive them.
 * Passwords are compared in the form the app sends them.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AccountArea implements StubServer.Area {

	/** What an SMS code is for (the app's types): registering, binding a mobile, recovering a password. */
	static final String REGISTER = "1001", BIND = "1002", RECOVER = "1003";

	/** phone -> {type, code} of the last code sent to it and not used yet */
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	private final List<String> mails = new ArrayList<String>();
	private final Random random = new Random();

	/** The code last sent to phone, as the phone received it; null when none is waiting. */
	public String smsCode(String phone) {
		String[] sent = codes.get(phone);
		return sent == null ? null : sent[1];
	}

	/** The addresses a recovery mail was sent to, oldest first. */
	public List<String> mails() {
		return new ArrayList<String>(mails);
	}

	@Override
	public Object api(String name, Map<String, String> p, String host) throws Exception {
		switch (name) {
		case "user/login":
			return login(p);
		case "user/register":
			return register(p);
		case "sms/send":
			return sendCode(p.get("phone"), p.get("type"));
		case "sms/verify":
			if (!checkCode(p.get("phone"), p.get("type"), p.get("code"), false)) {
				return refuse("验证码错误或已失效");
			}
			// the code stays good for the password setting or bind that follows
			JSONObject owner = find("mobile", p.get("phone"));
			String userId = (owner != null ? owner : StubServer.currentUser(p)).getString("userId");
			return new StubServer.Reply("200", "验证成功", new JSONObject().put("userId", userId).put("token", p.get("code")));
		case "user/bind":
			return "1".equals(p.get("type")) ? bindMobile(p) : null;
		case "password/mail":
			if (find("email", p.get("email")) == null) {
				return new StubServer.Reply("404", "该邮箱未注册", null);
			}
			mails.add(p.get("email"));
			return new StubServer.Reply("200", "找回密码的邮件已发送至" + p.get("email"), null);
		case "password/reset":
			return resetPassword(p);
		default:
			return null;
		}
	}

	private Object login(Map<String, String> p) throws JSONException {
		String account = p.get("account");
		JSONObject u;
		if ("sina".equals(p.get("type"))) {
			String token = p.get("token");
			if (empty(account) || empty(token)) {
				return refuse("新浪微博授权失败，请重试");
			}
			u = find("sinaUid", account);
			if (u == null) {
				u = StubServer.newUser().put("sinaUid", account).put("sinaName", "微博用户" + account);
			}
			u.put("sinaKey", token);
		} else {
			u = find(empty(account) || account.indexOf('@') < 0 ? "mobile" : "email", account);
			if (u == null) {
				return new StubServer.Reply("404", "账号不存在", null);
			}
			if (!u.getString("password").equals(p.get("password"))) {
				return refuse("密码错误");
			}
		}
		u.put("userState", 1).put("loginState", 1);
		return new StubServer.Reply("200", "登录成功", StubServer.userJson(u));
	}

	/** type 1 registers a mobile number (with its SMS code), type 2 an e-mail address */
	private Object register(Map<String, String> p) throws JSONException {
		String account = p.get("account");
		boolean mobile = "1".equals(p.get("type"));
		if (empty(account) || empty(p.get("password"))) {
			return refuse("请填写账号和密码");
		}
		if (find(mobile ? "mobile" : "email", account) != null) {
			return refuse("该账号已被注册");
		}
		if (mobile && !checkCode(account, REGISTER, p.get("code"), true)) {
			return refuse("验证码错误或已失效");
		}
		JSONObject u = StubServer.newUser().put(mobile ? "mobile" : "email", account).put("password", p.get("password"))
				.put("userState", 1).put("loginState", 1);
		JSONObject data = new JSONObject();
		for (String k : new String[] { "userId", "nickName", "session", "gender" }) {
			data.put(k, u.get(k));
		}
		return new StubServer.Reply("200", "注册成功", data);
	}

	/** A register or bind code goes only to a number nobody uses; a recovery code only to a registered one. */
	private Object sendCode(String phone, String type) throws JSONException {
		boolean registered = find("mobile", phone) != null;
		if (RECOVER.equals(type) != registered) {
			return refuse(registered ? "该手机号已被使用" : "该手机号未注册");
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, new String[] { type, code });
		return new StubServer.Reply("200", "验证码已发送，请注意查收", null);
	}

	/** Whether code is the one last sent to phone for type; a used or replaced code is stale. */
	private boolean checkCode(String phone, String type, String code, boolean use) {
		String[] sent = codes.get(phone);
		boolean good = sent != null && sent[0].equals(type) && sent[1].equals(code);
		if (good && use) {
			codes.remove(phone);
		}
		return good;
	}

	/** Binds the number to the logged-in user, with a new password when one is given. */
	private Object bindMobile(Map<String, String> p) throws JSONException {
		JSONObject u = StubServer.currentUser(p);
		String phone = p.get("account");
		if ("8000000".equals(u.getString("userId"))) {
			return new StubServer.Reply("201", "请先登录", null);
		}
		if (!checkCode(phone, BIND, p.get("code"), true)) {
			return refuse("验证码错误或已失效");
		}
		u.put("mobile", phone);
		if (!empty(p.get("password"))) {
			u.put("password", p.get("password"));
		}
		return new StubServer.Reply("200", "绑定成功", new JSONObject().put("session", u.getString("session")));
	}

	private Object resetPassword(Map<String, String> p) throws JSONException {
		JSONObject u = find("mobile", p.get("phone"));
		if (u == null) {
			return new StubServer.Reply("404", "该手机号未注册", null);
		}
		if (!checkCode(p.get("phone"), RECOVER, p.get("code"), true)) {
			return refuse("验证码错误或已失效");
		}
		u.put("password", p.get("password"));
		return new StubServer.Reply("200", "密码已重设，请重新登录", null);
	}

	/** The user whose field equals value (never for an empty value), or null. */
	private static JSONObject find(String field, String value) throws JSONException {
		JSONArray users = StubServer.users();
		for (int i = 0; i < users.length() && !empty(value); i++) {
			if (value.equals(users.getJSONObject(i).optString(field))) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static StubServer.Reply refuse(String message) {
		return new StubServer.Reply("400", message, null);
	}
}
