/*
 * A Robolectric test of RequestBuilder and ResponseCallback against the StubServer. Each callback
 * appends to a shared log and is prefixed with "!" when it did not run on the main thread. send
 * clears the log, fires one request and drains the main looper until "finish" arrives. One log
 * string per reply therefore checks which callbacks ran, their order and their thread.
 */
package com.ralbemex.net;

import android.os.Looper;

import com.ralbemex.Wait;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.callback.ResponseCallback;
import com.ralbemex.net.request.RequestBuilder;
import com.ralbemex.stub.StubServer;
import com.ralbemex.util.AppUtils;
import com.squareup.okhttp.Request;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/**
	 * Shared by every callback and read by send, which clears it before each request.
	 */
	private final List<String> log = new ArrayList<>();
	private StubServer server;

	@Before
	public void setUp() {
		server = Wait.server();
	}

	@After
	public void tearDown() {
		Wait.stop(server);
	}

	/** Records each callback, marked "!" when it ran off the main thread. */
	class Xml extends ResponseCallback<XmlHelperData> {
		/**
		 * The parser must arrive unread at START_DOCUMENT. nextTag moves to the root element,
		 * whose name and desc attribute are logged.
		 */
		public void onSuccess(XmlHelperData r) {
			try {
				XmlPullParser p = r.getParser();
				assertEquals(XmlPullParser.START_DOCUMENT, p.getEventType());
				p.nextTag();
				note("success " + p.getName() + " " + p.getAttributeValue(null, "desc"));
			} catch (Exception e) {
				// Checked parser exceptions are rethrown as AssertionError, so a bad parse cannot
				// be passed off as success.
				throw new AssertionError(e);
			}
		}
		public void onFailure(Request request, Exception e) { note("failure"); }
		public void onError(String msg) { note("error " + msg); }
		public void onCredentials(String token, String appId) { note("credentials " + token + " " + appId); }
		public void onFinish() { note("finish"); }
	}

	class Json extends ResponseCallback<JSONObject> {
		public void onSuccess(JSONObject r) { note("json " + r.optString("code") + " " + r.has("data")); }
		public void onFailure(Request request, Exception e) { note("failure"); }
		public void onError(String msg) { note("error " + msg); }
		public void onFinish() { note("finish"); }
	}

	private void note(String s) {
		// A "!" entry never equals the expected string, so any callback off the main thread fails
		// the test.
		log.add(Looper.myLooper() == Looper.getMainLooper() ? s : "!" + s);
	}

	/** Sends and waits; returns the callbacks joined by ", ". */
	private String send(String url, Map<String, String> params, ResponseCallback<?> cb) throws Exception {
		log.clear();
		// A path starting with "/" is resolved against the server's base URL. A full URL is used
		// as it is.
		new RequestBuilder.Builder().url(url.startsWith("/") ? server.baseUrl() + url : url).params(params).execute(cb);
		// Waits up to 250 rounds of 20 ms. If "finish" never arrives, the partial log is returned
		// and the assertion shows what did run.
		for (int i = 0; i < 250 && !log.contains("finish"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return String.join(", ", log);
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<>();
		// Takes arguments as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void everyReplyFollowsTheOneRuleOnTheMainThread() throws Exception {
		// The key is the md5 of uid, then timestamp, then the signing key, which registerCode.go
		// expects.
		String key = AppUtils.md5("13800000001" + "7" + "SIGN_KEY_PLACEHOLDER", false);
		assertEquals("success Resp 验证码已发送, finish",
				send("/user/registerCode.go", map("uid", "13800000001", "timeStamp", "7", "key", key), new Xml()));
		assertEquals("error 验证码错误, finish",
				send("/user/register.go", map("uid", "13800000001", "yzm", "x", "pwd", "secret1"), new Xml()));
		String code = server.lastCode("13800000001");
		// The real code comes from the server. A successful registration calls onCredentials
		// before onSuccess.
		String registered = send("/user/register.go", map("uid", "13800000001", "yzm", code, "pwd", "secret1"), new Xml());
		StubServer.Account a = server.account("13800000001");
		assertEquals("credentials " + a.token + " " + a.appId + ", success Resp 注册成功, finish", registered);
		// An unknown path and an address that cannot be reached both end in onFailure and then
		// onFinish.
		assertEquals("failure, finish", send("/nothing.go", null, new Xml()));
		assertEquals("failure, finish", send("http://127.0.0.1:1/find.go", null, new Xml()));
		// the type argument picks the parser: XML from a JSON body and JSON from an XML body fail
		assertEquals("failure, finish", send("/house/qualification.go", null, new Xml()));
		assertEquals("failure, finish", send("/find.go", null, new Json()));
		assertEquals("json 0 true, finish", send("/house/qualification.go", null, new Json()));
		assertEquals("error 报告不存在, finish", send("/credit/report.go", map("accountId", "1"), new Json()));
		// Question state "2" makes the reply carry code 2 and no data field.
		server.setQuestionState("2", "已有产品");
		assertEquals("json 2 false, finish", send("/credit/questions.go", null, new Json()));
	}
}
