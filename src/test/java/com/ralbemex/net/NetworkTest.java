package com.ralbemex.net;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.callback.ResponseCallback;
import com.ralbemex.net.request.RequestBuilder;
import com.ralbemex.stub.StubServer;
import com.ralbemex.util.UserSession;
import com.squareup.okhttp.Request;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final List<String> log = new ArrayList<>();
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start(0);
		UserSession.getInstance(app).setBaseUrl(server.baseUrl());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Records each callback, marked "!" when it ran off the main thread. */
	class Xml extends ResponseCallback<XmlHelperData> {
		public void onSuccess(XmlHelperData r) {
			try {
				XmlPullParser p = r.getParser();
				assertEquals(XmlPullParser.START_DOCUMENT, p.getEventType());
				p.nextTag();
				note("success " + p.getName() + " " + p.getAttributeValue(null, "desc"));
			} catch (Exception e) {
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
		log.add(Looper.myLooper() == Looper.getMainLooper() ? s : "!" + s);
	}

	/** Sends and waits; returns the callbacks joined by ", ". */
	private String send(String url, Map<String, String> params, File file, ResponseCallback<?> cb) throws Exception {
		log.clear();
		RequestBuilder.Builder b = new RequestBuilder.Builder().url(url.startsWith("/") ? server.baseUrl() + url : url).params(params);
		if (file != null) b.file(new Pair<>("upfile", file));
		b.execute(cb);
		for (int i = 0; i < 250 && !log.contains("finish"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return String.join(", ", log);
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void everyReplyFollowsTheOneRuleOnTheMainThread() throws Exception {
		StubServer.Account a = server.addAccount("13800000001", "secret1");
		assertEquals("credentials " + a.token + " " + a.appId + ", success Resp 登录成功, finish",
				send("/user/login.go", map("uid", "13800000001", "pwd", "secret1"), null, new Xml()));
		assertEquals("error 用户名或密码错误, finish",
				send("/user/login.go", map("uid", "13800000001", "pwd", "wrong"), null, new Xml()));
		assertEquals("failure, finish", send("/nothing.go", null, null, new Xml()));
		assertEquals("failure, finish", send("http://127.0.0.1:1/find.go", null, null, new Xml()));
		// the type argument picks the parser: XML from a JSON body and JSON from an XML body fail
		assertEquals("failure, finish", send("/house/qualification.go", null, null, new Xml()));
		assertEquals("failure, finish", send("/find.go", null, null, new Json()));
		assertEquals("json 0 true, finish", send("/house/qualification.go", null, null, new Json()));
		assertEquals("error 报告不存在, finish", send("/credit/report.go", map("accountId", "1"), null, new Json()));
		server.setQuestionState("2", "已有产品");
		assertEquals("json 2 false, finish", send("/credit/questions.go", null, null, new Json()));
	}

	@Test
	public void fileMakesAMultipartUploadWithTheParams() throws Exception {
		StubServer.Account a = server.addAccount("13800000002", "secret2");
		File f = File.createTempFile("avatar", ".jpg");
		byte[] bytes = {(byte) 0xff, (byte) 0xd8, 0, 13, 10, 45, 45, 1, (byte) 0xd9};
		Files.write(f.toPath(), bytes);
		assertEquals("success Resp 上传成功, finish",
				send("/user/uploadIcon.go", map("accessToken", a.token, "mtype", "1"), f, new Xml()));
		assertArrayEquals(bytes, server.avatar("13800000002"));
	}

	@Test
	public void commonParamsCarryVersionSourceAndCredentials() {
		UserSession.getInstance(app).saveCredentials("tok", "app1");
		assertEquals(map("appVersion", "1", "source", "13001", "accessToken", "tok", "appId", "app1"), CommonParams.build(app));
	}
}
