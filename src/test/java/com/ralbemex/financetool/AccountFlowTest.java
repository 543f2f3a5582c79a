/*
 * Drives the account screens end to end against a StubServer. It covers registration and password
 * reset through PhoneNumberActivity and VerificationCodeActivity, the resend countdown, and the
 * profile's avatar, nickname and logout actions. Each test gets a fresh server in setUp, and
 * tearDown waits for all requests to finish. State is checked on three sides: the server's Account
 * records, the keys UserSession stores, and what the screens show through toasts, dialogs, results
 * and started intents.
 */
package com.ralbemex.financetool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.*;

import com.gongju.dkjsq.R;
import com.ralbemex.Wait;
import com.ralbemex.stub.StubServer;
import com.ralbemex.util.UserSession;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import de.greenrobot.event.EventBus;

import static com.ralbemex.Wait.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
	private final UserSession session = UserSession.getInstance(RuntimeEnvironment.getApplication());
	private StubServer server;
	/**
	 * Holds the last Integer that EventBus delivered to onEvent while this object was registered.
	 */
	private Object event;

	@Before
	public void setUp() {
		server = Wait.server();
	}

	@After
	public void tearDown() {
		Wait.stop(server);
	}

	/**
	 * EventBus finds this public onEvent by its name and parameter type, so it must keep this
	 * signature to receive Integer events.
	 */
	public void onEvent(Integer e) { event = e; }

	private static <T extends Activity> T launch(Class<T> c, Intent i) {
		// A null intent is replaced by an empty one before create, start and resume run.
		return Robolectric.buildActivity(c, i == null ? new Intent() : i).setup().get();
	}

	private static void waitToast(String text) throws InterruptedException {
		// The toast appears only after a server reply has been handled, so this waits instead of
		// asserting at once.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types each (id, text) pair, then clicks the view id. */
	private static void click(Activity a, int id, Object... input) {
		// input alternates a view id and a text, so its length must be even; ids are cast from
		// Integer and texts from String.
		for (int i = 0; i < input.length; i += 2) ((EditText) a.findViewById((Integer) input[i])).setText((String) input[i + 1]);
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The signed-in flag as UserSession stores it. */
	private static boolean loggedInStored() {
		// Read straight from the preferences file, because UserSession has no getter for this
		// flag.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_session", 0).getBoolean("loggedIn", false);
	}

	private static String lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the action of the most recent broadcast is compared; earlier broadcasts are
		// ignored.
		return sent.get(sent.size() - 1).getAction();
	}

	/** From PhoneNumberActivity to the code screen it opens for phone, typed with a leading space. */
	private VerificationCodeActivity toCodeScreen(PhoneNumberActivity p, String phone, int procedure) throws Exception {
		click(p, R.id.nextbtn, R.id.phonenumberinput, " " + phone);
		// The next screen opens only after the server answers the phone check, so the test waits
		// for it.
		until(() -> shadowOf(p).peekNextStartedActivity() != null);
		Intent next = shadowOf(p).getNextStartedActivity();
		assertEquals(VerificationCodeActivity.class.getName(), next.getComponent().getClassName());
		// The extra holds the phone without the leading space, so the input is trimmed before it
		// is used.
		assertEquals(phone, next.getStringExtra("KEY_PHONENUMBER"));
		assertEquals(procedure, next.getIntExtra("KEY_PROCEDURE", 0));
		// The progress dialog shown during the request must be closed again before the next screen
		// opens.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return launch(VerificationCodeActivity.class, next);
	}

	@Test
	public void registerWithTheCodeFromTheServer() throws Exception {
		PhoneNumberActivity p = launch(PhoneNumberActivity.class, new Intent().putExtra("KEY_PROCEDURE", 1));
		// A blank entry and a 10-digit number starting with 2 are both rejected on the spot with
		// toasts, so no wait is needed.
		click(p, R.id.nextbtn, R.id.phonenumberinput, " ");
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		click(p, R.id.nextbtn, R.id.phonenumberinput, "2391234567");
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		VerificationCodeActivity v = toCodeScreen(p, "13900000001", 1);
		// The code is read back from the server, which records the code it issued for each phone.
		String code = server.lastCode("13900000001");
		// Appending 9 makes the code wrong; the server's error message is shown after the 出问题啦:
		// prefix.
		click(v, R.id.finish, R.id.codeinput, code + "9", R.id.passwordinput, "abc123");
		waitToast("出问题啦:验证码错误");
		// A 5-character password is refused on the spot, so the toast is already set without
		// waiting.
		click(v, R.id.finish, R.id.codeinput, code, R.id.passwordinput, "12345");
		assertEquals("密码长度至少为6位", ShadowToast.getTextOfLatestToast());
		// Only the password is typed this time; the correct code from the previous click is still
		// in its field.
		click(v, R.id.finish, R.id.passwordinput, "abc123");
		until(v::isFinishing);
		StubServer.Account a = server.account("13900000001");
		assertEquals("abc123", a.pwd);
		// Token and app id are compared joined, so both must match what the server issued for the
		// account.
		assertEquals(a.token + a.appId, session.getAccessToken() + session.getAppId());
		assertTrue(loggedInStored());
		assertEquals("com.ralbemex.financetool.Action.BC_REFRESH_USERINFO", lastBroadcast());
		// Registration closes the phone screen too, not only the code screen.
		assertTrue(p.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void resendUnlocksAfterTheCountdownAndAsksForANewCode() throws Exception {
		// Launched directly without the phone screen, so the server holds no code for this phone
		// until resend is clicked.
		VerificationCodeActivity v = launch(VerificationCodeActivity.class, new Intent().putExtra("KEY_PHONENUMBER", "13900000002"));
		TextView redo = v.findViewById(R.id.redo);
		// After 59 s of looper time the resend label is still locked, and two more seconds unlock
		// it, so the lock ends between 59 and 61 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(redo.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("重新获取", redo.getText().toString());
		assertNull(server.lastCode("13900000002"));
		redo.performClick();
		// The test requires both the new code on the server and the closed dialog, so the reply is
		// fully handled before the clock moves on.
		until(() -> server.lastCode("13900000002") != null && !ShadowDialog.getLatestDialog().isShowing());
		// the countdown starts again from 60
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertFalse(redo.isClickable());
		// 50 + 12 = 62 s after the resend, which is past the same lock window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertTrue(redo.isClickable());
	}

	@Test
	public void resetPasswordLogsOutAndOpensLogin() throws Exception {
		PhoneNumberActivity p = launch(PhoneNumberActivity.class, new Intent().putExtra("KEY_PROCEDURE", 2));
		// On the reset path the server refuses an unregistered phone, and the screen stays open.
		click(p, R.id.nextbtn, R.id.phonenumberinput, "13900000003");
		waitToast("出问题啦:该手机号未注册");
		// The account is created only now, so the next attempt on the same screen goes through.
		StubServer.Account a = loggedIn("13900000003");
		VerificationCodeActivity v = toCodeScreen(p, "13900000003", 2);
		click(v, R.id.finish, R.id.passwordinput, "newpwd1", R.id.codeinput, server.lastCode("13900000003"));
		until(v::isFinishing);
		assertEquals("newpwd1", a.pwd);
		// A password reset also signs the local session out.
		assertFalse(loggedInStored());
		assertNull(session.getAccessToken());
		Intent login = shadowOf(v).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("13900000003", login.getStringExtra("phone"));
	}

	/**
	 * Creates the account on the server and mirrors it in UserSession as a signed-in user, so the
	 * screens behave as they do after a login.
	 */
	private StubServer.Account loggedIn(String phone) {
		StubServer.Account a = server.addAccount(phone, "pwd123");
		session.saveAccount("xiaoming", "pwd123", phone);
		session.saveCredentials(a.token, a.appId);
		session.setNickName("老王");
		session.setLoggedIn(true);
		return a;
	}

	@Test
	public void profileShowsTheAccountAndUploadsTheCroppedAvatar() throws Exception {
		loggedIn("13900000004");
		// Set before launch, so the profile screen sees mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProfileActivity p = launch(ProfileActivity.class, null);
		assertEquals("xiaoming 13900000004 老王", text(p, R.id.username) + " " + text(p, R.id.userphone) + " " + text(p, R.id.nickname));
		// Result code 2 with a content URI makes the screen start a crop request on that URI, with
		// its output set to avatar.jpg.
		p.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
		assertEquals("content://media/1", crop.intent.getDataString());
		File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals("avatar.jpg", out.getName());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// Writes a real 8x8 JPEG to the crop output, so the later upload has bytes to send and
		// compare.
		out.getParentFile().mkdirs();
		Files.write(out.toPath(), jpeg.toByteArray());
		// a camera that wrote the requested file and answers with an intent that has no data
		File photo = new File(out.getParentFile(), "avatar_picture.jpg");
		Files.write(photo.toPath(), jpeg.toByteArray());
		// Result code 1 with an intent that has no data makes the screen crop avatar_picture.jpg,
		// the file beside the crop output.
		p.onActivityResult(1, Activity.RESULT_OK, new Intent());
		assertEquals(Uri.fromFile(photo), shadowOf(p).getNextStartedActivityForResult().intent.getData());
		// Result code 3 with null data uploads the crop output, and the server must receive
		// exactly the JPEG bytes written above.
		p.onActivityResult(3, Activity.RESULT_OK, null);
		waitToast("修改头像成功");
		assertArrayEquals(jpeg.toByteArray(), server.account("13900000004").avatar);
		assertEquals("com.ralbemex.financetool.Action.BC_REFRESH_USERINFO", lastBroadcast());
	}

	@Test
	public void nicknameRowChangesTheNicknameOnTheServer() throws Exception {
		loggedIn("13900000005");
		ProfileActivity p = launch(ProfileActivity.class, null);
		click(p, R.id.nicknamelayout);
		ShadowActivity.IntentForResult edit = shadowOf(p).getNextStartedActivityForResult();
		ChangeNickNameActivity n = launch(ChangeNickNameActivity.class, edit.intent);
		// Two spaces count as empty, so the input is trimmed before the emptiness check; "小@" then
		// fails the name check.
		click(n, R.id.confirm, R.id.nicknameinput, "  ");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		click(n, R.id.confirm, R.id.nicknameinput, "小@");
		assertEquals("用户名不合法", ShadowToast.getTextOfLatestToast());
		click(n, R.id.confirm, R.id.nicknameinput, "新昵称");
		until(n::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// The nickname screen reports RESULT_OK to its caller and updates both the server record
		// and the session.
		assertEquals(Activity.RESULT_OK, shadowOf(n).getResultCode());
		assertEquals("新昵称", server.account("13900000005").nickname);
		assertEquals("新昵称", session.getNickname());
		// Delivering that result back to the profile screen makes it show the new nickname.
		shadowOf(p).receiveResult(edit.intent, Activity.RESULT_OK, null);
		assertEquals("新昵称", text(p, R.id.nickname));
	}

	@Test
	public void logoutClearsTheSessionAndPosts65547() throws Exception {
		loggedIn("13900000006");
		ProfileActivity p = launch(ProfileActivity.class, null);
		// Registered only around the click, so only an event posted during logout is caught; the
		// assert right after the click needs that delivery to have already happened.
		EventBus.getDefault().register(this);
		click(p, R.id.logout_btn);
		EventBus.getDefault().unregister(this);
		// event is an Integer, so the expected int is autoboxed before the values are compared.
		assertEquals(65547, event);
		assertTrue(p.isFinishing());
		assertFalse(loggedInStored());
		assertNull(session.getAccessToken());
		assertNull(session.getNickname());
		// the server now refuses a nickname: its message is shown and nothing is stored
		ChangeNickNameActivity n = launch(ChangeNickNameActivity.class, null);
		click(n, R.id.confirm, R.id.nicknameinput, "新昵称");
		waitToast("设置失败:请先登录");
		// On failure the progress dialog is closed and the screen stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(n.isFinishing());
		assertNull(session.getNickname());
	}

	@Test
	public void aboutShowsTheVersionName() {
		// The whole label is compared, prefix included.
		assertEquals("版本 : V1.0.0", text(launch(AboutActivity.class, null), R.id.about_versioname));
	}
}
