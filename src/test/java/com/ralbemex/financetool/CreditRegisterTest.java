/*
 * Runs CreditInfoRegisterSecondActivity in Robolectric against a StubServer, filling its form
 * fields directly and clicking its buttons. The tests cover the order of validation messages in
 * check_tip, the username availability check that fires on blur, the SMS code countdown and its
 * reset on failure or on leaving the screen, and email suffix suggestions. One test covers a full
 * registration that updates UserSession and opens the login screen. A fresh activity and server
 * are created for each test, and the server is stopped in tearDown.
 */
package com.ralbemex.financetool;

import android.app.Application;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.Wait;
import com.ralbemex.stub.StubServer;
import com.ralbemex.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import de.greenrobot.event.EventBus;

import static com.ralbemex.Wait.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreditRegisterTest {
	private static final String PHONE = "13912345678";
	private StubServer server;
	private Application app;
	/**
	 * The controller is kept so a test can drive the lifecycle of the same activity through pause,
	 * stop, restart and resume.
	 */
	private ActivityController<CreditInfoRegisterSecondActivity> screen;
	private CreditInfoRegisterSecondActivity a;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		server = Wait.server();
		screen = Robolectric.buildActivity(CreditInfoRegisterSecondActivity.class).setup();
		a = screen.get();
		idle();
	}

	@After
	public void tearDown() {
		Wait.stop(server);
	}

	@Test
	public void registerWithSmsCodeSavesAccountAndOpensLogin() {
		// Points start at 40 so the registration result (100 afterwards) can be told apart from
		// the starting value.
		UserSession.getInstance(app).setPoints(40);
		a.findViewById(R.id.submit_btn).performClick();
		// The auth code is left empty here and typed later, once the stub has issued one for
		// PHONE.
		fill("zhang_san", "abc123", "abc123", "zs@qq.com", PHONE, "");
		blurUsername();
		// An INVISIBLE tip after the blur check shows the username is free.
		until(() -> a.findViewById(R.id.check_tip).getVisibility() == TextView.INVISIBLE);
		a.findViewById(R.id.request_authcode).performClick();
		// A successful request swaps the request button for a countdown that starts at "60s".
		until(() -> "60s".equals(text(R.id.count_down)));
		assertEquals(TextView.GONE, a.findViewById(R.id.request_authcode).getVisibility());
		until(() -> server.lastCode(PHONE) != null);
		type(R.id.authcode, server.lastCode(PHONE));
		a.findViewById(R.id.submit_btn).performClick();
		until(() -> "注册成功，正在跳转登录界面...".equals(ShadowToast.getTextOfLatestToast()));
		// The stub stores the account under the username, with the password exactly as typed.
		assertEquals("abc123", server.creditAccount("zhang_san").pwd);
		assertEquals(100, UserSession.getInstance(app).getPoints());
		assertEquals("zhang_san", UserSession.getInstance(app).getUsername());
		assertEquals(PHONE, UserSession.getInstance(app).getPhone());
		// Navigation to the login screen is delayed after the toast, so the looper is advanced 500
		// ms before the next started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(CreditInfoLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void formIsCheckedInOrder() {
		// Each row lists the values for username, password, confirm, email, phone and auth code,
		// followed by the tip expected after submit; every row fixes one more field, so the first
		// failing field decides the message.
		String[][] steps = {
				{"", "", "", "", "", "", "请输入用户名"},
				{"ab", "", "", "", "", "", "用户名格式不正确"},
				{"zhang_san", "", "", "", "", "", "请输入密码"},
				{"zhang_san", "abc", "", "", "", "", "密码格式不正确"},
				{"zhang_san", "abc123", "", "", "", "", "请输入确认密码"},
				{"zhang_san", "abc123", "abc124", "", "", "", "确认密码与密码不一致"},
				{"zhang_san", "abc123", "abc123", "", "", "", "请输入电子邮箱"},
				{"zhang_san", "abc123", "abc123", "zs@", "", "", "邮箱格式不正确"},
				{"zhang_san", "abc123", "abc123", "zs@qq.com", "", "", "请输入手机号"},
				{"zhang_san", "abc123", "abc123", "zs@qq.com", "12345678901", "", "手机号不正确"},
				{"zhang_san", "abc123", "abc123", "zs@qq.com", PHONE, "", "请输入验证码"}};
		for (String[] s : steps) {
			fill(s[0], s[1], s[2], s[3], s[4], s[5]);
			a.findViewById(R.id.submit_btn).performClick();
			assertEquals(s[6], text(R.id.check_tip));
		}
		// With the phone cleared, requesting a code gives the phone prompt, and the request button
		// stays in place with no countdown.
		type(R.id.phone_num, "");
		a.findViewById(R.id.request_authcode).performClick();
		assertEquals("请输入手机号", text(R.id.check_tip));
		assertEquals(TextView.VISIBLE, a.findViewById(R.id.request_authcode).getVisibility());
	}

	@Test
	public void failedCodeRequestOrLeavingTheScreenBringsTheRequestButtonBack() {
		type(R.id.phone_num, PHONE);
		StubServer down = StubServer.start(0);
		down.stop();
		UserSession.getInstance(app).setBaseUrl(down.baseUrl());
		a.findViewById(R.id.request_authcode).performClick();
		// A failed code request shows "请求失败" and restores the request button instead of the
		// countdown.
		until(() -> "请求失败".equals(text(R.id.check_tip)));
		assertEquals(TextView.VISIBLE, a.findViewById(R.id.request_authcode).getVisibility());
		assertEquals(TextView.GONE, a.findViewById(R.id.count_down).getVisibility());
		UserSession.getInstance(app).setBaseUrl(server.baseUrl());
		a.findViewById(R.id.request_authcode).performClick();
		until(() -> server.lastCode(PHONE) != null);
		// Leaving and returning to the screen after a successful request resets the countdown
		// state.
		screen.pause().stop().restart().resume();
		assertEquals(TextView.VISIBLE, a.findViewById(R.id.request_authcode).getVisibility());
		assertEquals(TextView.GONE, a.findViewById(R.id.count_down).getVisibility());
	}

	@Test
	public void takenUsernameBlocksSubmitWithServerMessage() {
		server.addCreditAccount("zhang_san", "abc123");
		fill("zhang_san", "abc123", "abc123", "zs@qq.com", PHONE, "123456");
		blurUsername();
		until(() -> "用户名已存在".equals(text(R.id.check_tip)));
		// The tip is cleared first, so seeing the message again proves submit rewrote it; no
		// dialog afterwards means the submit went no further.
		type(R.id.check_tip, "");
		a.findViewById(R.id.submit_btn).performClick();
		assertEquals("用户名已存在", text(R.id.check_tip));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void emailSuggestsSuffixesAfterTwoCharacters() {
		AutoCompleteTextView email = (AutoCompleteTextView) a.findViewById(R.id.email);
		email.requestFocus();
		email.setText("z");
		// The filter threshold is two characters, so "z" offers nothing and "zs" offers eight
		// "zs@" suffixes.
		assertFalse(email.enoughToFilter());
		email.setText("zs");
		until(() -> email.getAdapter() != null && email.getAdapter().getCount() == 8);
		ListAdapter suggestions = email.getAdapter();
		for (int i = 0; i < 8; i++) assertTrue(((String) suggestions.getItem(i)).startsWith("zs@"));
		email.setText("zs@1");
		// The same adapter is re-filtered, so typing "zs@1" narrows its count to 4.
		until(() -> suggestions.getCount() == 4);
	}

	@Test
	public void integerEventClosesScreen() {
		// EventBus delivers on the posting thread by default, so the activity has started
		// finishing by the time the assert runs.
		EventBus.getDefault().post(65547);
		assertTrue(a.isFinishing());
	}

	private void fill(String... values) {
		// Values are taken by position in this id order; every call passes six values.
		int[] ids = {R.id.username, R.id.password, R.id.password_confirm, R.id.email, R.id.phone_num, R.id.authcode};
		for (int i = 0; i < ids.length; i++) type(ids[i], values[i]);
	}

	private void blurUsername() {
		// Moving focus from username to password makes the username field lose focus, which starts
		// the availability check the tests wait on.
		a.findViewById(R.id.username).requestFocus();
		a.findViewById(R.id.password).requestFocus();
	}

	private void type(int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

}
