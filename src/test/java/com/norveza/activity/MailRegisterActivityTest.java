/*
 * Tests email registration reached through the fast-register chooser: a valid address and password
 * are sent trimmed, a progress and then a success dialog appear, and the saved user carries the
 * email and a nickname built from its id. Registering the same address again ends in the
 * already-registered dialog. The second test walks each local check on the email and password hint
 * views, shows that an unticked agreement checkbox stops the request, and that the agreement link
 * opens the web page.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.norveza.cont2.R;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class MailRegisterActivityTest extends AccountTestBase {

	private static void register(MailRegisterActivity page, String email, String password) {
		type(page, R.id.edit_email, email);
		type(page, R.id.edit_password, password);
		tap(page, R.id.mail_register_ok);
	}

	@Test
	public void acc7_registerWithEmailSavesTheUser() throws Exception {
		StubServer.start(StubServer.PORT);
		FastRegisterActivity chooser = Robolectric.buildActivity(FastRegisterActivity.class).setup().get();
		tap(chooser, R.id.mail_register);
		MailRegisterActivity page = next(MailRegisterActivity.class);
		register(page, " new@example.com ", " abc123 ");
		assertEquals("正在注册", dialogText());
		assertTrue(waitFor(() -> "注册成功".equals(dialogText())));
		assertEquals("new@example.com", StubServer.last("/api/user/register").params.get("account"));
		assertEquals("abc123", StubServer.last("/api/user/register").params.get("password"));
		// read back as after a restart: UserManager loads the current user from its setting
		ReflectionHelpers.setStaticField(UserManager.class, "current", null);
		UserInfo saved = UserManager.getUserInfo(app);
		assertEquals("new@example.com", saved.getEmail());
		// The nickname is a fixed prefix followed by the generated id, so it is compared with the
		// id read back rather than with a literal.
		assertEquals("书友" + saved.getUserId(), saved.getNickName());

		// the address is taken now
		register(page, "new@example.com", "abc123");
		assertTrue(waitFor(() -> "该账号已被注册".equals(dialogText())));
	}

	@Test
	public void acc7_eachWrongInputShowsItsMessageAndTheUntickedAgreementSendsNothing() throws Exception {
		MailRegisterActivity page = Robolectric.buildActivity(MailRegisterActivity.class).setup().get();
		String[][] cases = { { "", "abc123", "请输入邮箱账号" }, { "new@", "abc123", "邮箱格式错误，请重新输入" } };
		for (String[] c : cases) {
			register(page, c[0], c[1]);
			assertEquals(c[2], text(page, R.id.mail_point));
		}
		// Blank, five and seventeen characters cover the empty check and both ends of the
		// six-to-sixteen range.
		cases = new String[][] { { " ", "请设置登录密码" }, { "abc12", "密码过短，请输入6-16位新密码" },
				{ "abcdefghi12345678", "密码过长，请输入6-16位新密码" } };
		for (String[] c : cases) {
			register(page, "new@example.com", c[0]);
			assertEquals(c[1], text(page, R.id.pwd_point));
		}
		((CheckBox) page.findViewById(R.id.checkBox_mail)).setChecked(false);
		register(page, "new@example.com", "abc123");
		// This dialog check holds only because nothing earlier in this test opened a dialog.
		assertNull(ShadowDialog.getLatestDialog());

		tap(page, R.id.proxy_text2);
		assertEquals(WebKitActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}
}
