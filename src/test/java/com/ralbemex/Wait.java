/*
 * Test helpers that all drive Robolectric's paused main looper. until idles the looper between
 * checks, so server replies posted to it get handled. server and stop bracket a test: server
 * starts a StubServer and points UserSession's base URL at it, and stop waits for OkHttp's
 * dispatcher to drain before stopping the server. Call server before launching any activity, since
 * the request URLs are built from the base URL.
 */
package com.ralbemex;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.net.request.RequestBuilder;
import com.ralbemex.stub.StubServer;
import com.ralbemex.util.UserSession;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until a condition holds (a server reply has been handled), at most 5 s;
 * starts and stops the tests' StubServer; reads refresh headers.
 */
public final class Wait {
	private Wait() {}

	public static void until(BooleanSupplier condition) {
		// 250 rounds of a 20 ms sleep bound the wait near 5 s; the sleep gives OkHttp's worker
		// threads time to answer.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// The condition is checked again after the loop, so one still false at the limit fails the
		// test instead of passing silently.
		assertTrue(condition.getAsBoolean());
	}

	/** Starts a StubServer on a free port and points the app's base-URL setting at it. */
	public static StubServer server() {
		// Port 0 lets the server pick a free port, and baseUrl() reports the port it chose.
		StubServer server = StubServer.start(0);
		UserSession.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl(server.baseUrl());
		return server;
	}

	/**
	 * Stops the server once no request of the app is in flight and every reply has been handled, so
	 * that none lands on the main looper of the next test.
	 */
	public static void stop(StubServer server) {
		try {
			// The client is a private static field reached by reflection; if the field cannot be
			// found, the test fails with an AssertionError.
			Field client = RequestBuilder.class.getDeclaredField("CLIENT");
			client.setAccessible(true);
			Dispatcher d = ((OkHttpClient) client.get(null)).getDispatcher();
			// Both call counts must reach zero and the looper must be idle, because a finished
			// call may still have a callback posted.
			until(() -> d.getRunningCallCount() + d.getQueuedCallCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		server.stop();
	}

	/** Whether a pull-to-refresh view (XListView, XRefreshView) shows its 正在刷新 header. */
	public static boolean refreshing(View view) {
		TextView header = (TextView) view.findViewById(R.id.refresh_header_text);
		return header.getVisibility() == View.VISIBLE && "正在刷新...".contentEquals(header.getText());
	}
}
