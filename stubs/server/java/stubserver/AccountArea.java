/*
 * The account area of the stand-in server (PROTOCOL.md R4-R17, R46): log in with a password or with
 * Sina Weibo, register, SMS codes, verify the account, bind a mobile number, an e-mail or a Sina
 * Weibo account and unbind Sina, recover or change a password, save the profile; and which shelf books
 * have new chapters (from books.json). The users are StubServer's (users.json, changed in memory by
 * these requests); the SMS codes and recovery mails it "sends" are kept here, where a test reads them
 * as the phone or the mailbox would receive them. Passwords are compared in the form the app sends them.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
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
		case "user/verify":
			return verify(p);
		case "user/bind":
			return "1".equals(p.get("type")) ? bindMobile(p) : "2".equals(p.get("type")) ? bindMail(p) : bindSina(p);
		case "user/unbind":
			return unbindSina(p);
		case "user/password":
			return changePassword(p);
		case "user/profile":
			return saveProfile(p);
		case "book/updates":
			return updates(p.get("books"));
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
				u = StubServer.newUser().put("sinaUid", account).put("sinaName", sinaName(account));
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

	/**
	 * The grade and member states the data gives the user; a user whose session does not match
	 * (logged in elsewhere, or unknown) fails as quasi state 204 and has to log in again.
	 */
	private static Object verify(Map<String, String> p) throws JSONException {
		JSONObject u = StubServer.currentUser(p);
		JSONObject data = new JSONObject().put("status", "200").put("userGrade", u.optString("grade", "2"));
		if (!u.getString("userId").equals(p.get("uid"))) {
			return data.put("quasiMemberState", "204");
		}
		return data.put("memberState", u.optString("memberState", "0")).put("quasiMemberState", u.optString("quasiState", "200"))
				.put("user", StubServer.userJson(u));
	}

	/** Binds the number to the logged-in user, with a new password when one is given. */
	private Object bindMobile(Map<String, String> p) throws JSONException {
		JSONObject u = member(p);
		String phone = p.get("account");
		if (u == null) {
			return LOGIN;
		}
		if (!checkCode(phone, BIND, p.get("code"), true)) {
			return refuse("验证码错误或已失效");
		}
		u.put("mobile", phone);
		if (!empty(p.get("password"))) {
			u.put("password", p.get("password"));
		}
		return bound(u);
	}

	/** Binds an e-mail address nobody else uses; an account without a password gets the one sent with it. */
	private static Object bindMail(Map<String, String> p) throws JSONException {
		JSONObject u = member(p);
		String email = p.get("account");
		if (u == null) {
			return LOGIN;
		}
		if (empty(email) || email.indexOf('@') < 0) {
			return refuse("邮箱格式错误，请重新输入");
		}
		if (usedByAnother("email", email, u)) {
			return refuse("该邮箱已被绑定");
		}
		if (empty(u.getString("password"))) {
			if (empty(p.get("password"))) {
				return refuse("请设置登录密码");
			}
			u.put("password", p.get("password"));
		}
		u.put("email", email);
		return bound(u);
	}

	/** Binds the Weibo user who authorised (account = the Sina uid, token = the access token). */
	private static Object bindSina(Map<String, String> p) throws JSONException {
		JSONObject u = member(p);
		String uid = p.get("account");
		if (u == null) {
			return LOGIN;
		}
		if (empty(uid) || empty(p.get("token"))) {
			return refuse("新浪微博授权失败，请重试");
		}
		if (usedByAnother("sinaUid", uid, u)) {
			return refuse("该微博账号已绑定其他账号");
		}
		u.put("sinaUid", uid).put("sinaKey", p.get("token")).put("sinaName", sinaName(uid));
		return bound(u, "sinaKey", "sinaName");
	}

	private static Object unbindSina(Map<String, String> p) throws JSONException {
		JSONObject u = member(p, "userId");
		if (u == null) {
			return LOGIN;
		}
		if (empty(u.getString("sinaKey")) || !u.getString("sinaKey").equals(p.get("sinaKey"))) {
			return refuse("未绑定该新浪微博账号");
		}
		u.put("sinaUid", "").put("sinaKey", "").put("sinaName", "");
		return new StubServer.Reply("200", "解绑成功", null);
	}

	private static Object changePassword(Map<String, String> p) throws JSONException {
		JSONObject u = member(p, "userid");
		if (u == null) {
			return LOGIN;
		}
		if (!u.getString("password").equals(p.get("pwd_old"))) {
			return refuse("原密码错误");
		}
		if (empty(p.get("pwd_new")) || !p.get("pwd_new").matches("[A-Za-z0-9]{6,16}")) {
			return refuse("请输入6-16位字母或数字");
		}
		u.put("password", p.get("pwd_new"));
		return new StubServer.Reply("200", "密码修改成功", null);
	}

	private static Object saveProfile(Map<String, String> p) throws JSONException {
		JSONObject u = member(p, "userid");
		String nickName = p.get("nickname") == null ? "" : p.get("nickname").trim();
		if (u == null) {
			return LOGIN;
		}
		if (nickName.isEmpty()) {
			return refuse("昵称没填呀");
		}
		if (!"1".equals(p.get("gender")) && !"2".equals(p.get("gender"))) {
			return refuse("性别错误");
		}
		u.put("nickName", nickName).put("gender", p.get("gender"));
		return new StubServer.Reply("200", "修改成功", null);
	}

	/**
	 * books = "bookId:n,...", n the number of chapters the shelf knows; each known book with its
	 * chapter count and how many chapters came after the n-th (updateFlag).
	 */
	private static Object updates(String books) throws JSONException {
		JSONArray list = new JSONArray();
		List<String> updated = new ArrayList<String>();
		for (String pair : empty(books) ? new String[0] : books.split(",")) {
			String[] idAndCount = pair.split(":");
			JSONObject book = StubServer.book(idAndCount[0]);
			if (book == null) {
				continue;
			}
			JSONArray chapters = book.getJSONArray("chapters");
			int known = idAndCount.length > 1 && idAndCount[1].matches("\\d+") ? Integer.parseInt(idAndCount[1]) : 0;
			int fresh = 0;
			for (int i = 0; i < chapters.length(); i++) {
				fresh += chapters.getJSONObject(i).getInt("oId") > known ? 1 : 0;
			}
			list.put(new JSONObject().put("bookId", book.getString("bookId")).put("totalChapter", chapters.length())
					.put("updateFlag", fresh).put("lastChapterName", chapters.getJSONObject(chapters.length() - 1).getString("chapterName")));
			if (fresh > 0) {
				updated.add(book.getString("bookName"));
			}
		}
		String content = updated.isEmpty() ? "" : "《" + updated.get(0) + "》" + (updated.size() > 1 ? "等" + updated.size() + "本书" : "") + "有新章节";
		return new JSONObject().put("title", "书籍更新").put("content", content).put("books", list);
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

	/** The logged-in user the request comes from (uid and session match), or null for the guest. */
	private static JSONObject member(Map<String, String> p) throws JSONException {
		JSONObject u = StubServer.currentUser(p);
		return "8000000".equals(u.getString("userId")) ? null : u;
	}

	private static boolean usedByAnother(String field, String value, JSONObject u) throws JSONException {
		JSONObject owner = find(field, value);
		return owner != null && owner != u;
	}

	/** The logged-in user when the request names that user's id under idName, else null. */
	private static JSONObject member(Map<String, String> p, String idName) throws JSONException {
		JSONObject u = member(p);
		return u != null && u.getString("userId").equals(p.get(idName)) ? u : null;
	}

	private static String sinaName(String uid) {
		return "微博用户" + uid;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** A bind's success: the user's session and the given fields of the user. */
	private static StubServer.Reply bound(JSONObject u, String... fields) throws JSONException {
		JSONObject data = new JSONObject().put("session", u.getString("session"));
		for (String f : fields) {
			data.put(f, u.getString(f));
		}
		return new StubServer.Reply("200", "绑定成功", data);
	}

	private static final StubServer.Reply LOGIN = new StubServer.Reply("201", "请先登录", null);

	private static StubServer.Reply refuse(String message) {
		return new StubServer.Reply("400", message, null);
	}
}
