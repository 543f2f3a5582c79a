/*
 * Robolectric tests for WebActivity and the loan tab's WebView. ShadowWebView records loads,
 * reloads and back calls instead of fetching pages. open builds a WebActivity from URL, title and
 * need-token extras and rebinds wv, so sw() always reads the latest WebView. js calls the page's
 * Java bridge by reflection, as page script would. Picture results come back through
 * onActivityResult and are checked by the javascript: URL loaded into the page.
 */
package com.ralbemex.financetool;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.ui.MessageDialog2;
import com.ralbemex.ui.refreshview.XRefreshView;
import com.ralbemex.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

import static com.ralbemex.Wait.refreshing;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /**
     * Never fetched, because the shadow WebView only records the URL. It is also the cookie domain
     * checked in the token test.
     */
    private static final String URL = "http://127.0.0.1:9/page";
    /**
     * The URL the loan tab must load at first and after every reload trigger.
     */
    private static final String LOAN = "http://www.cardsite.example/5/dk/?qd=fangdai&xt=az&wz=daikuanpingdao&bm=com.gongju.dkjsq&source=13001";
    private final Application app = RuntimeEnvironment.getApplication();
    private WebActivity web;
    private MainActivity main;
    private WebView wv;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowWebView sw() {
        return shadowOf(wv);
    }

    /**
     * Each call builds a new activity, so a test can open a second page after the first has
     * finished.
     */
    private void open(String title, boolean token) {
        Intent i = new Intent(app, WebActivity.class).putExtra(WebActivity.WEBPAGE_URL, URL)
                .putExtra(WebActivity.WEBPAGE_TITLE, title).putExtra(WebActivity.WEBPAGE_NEEDTOKEN, token);
        web = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        wv = (WebView) web.findViewById(R.id.alipay_web_view);
    }

    /**
     * Calls every public method named name on the object registered as "RalbemexAndroid", with the
     * given arguments. setAccessible is needed when the bridge class itself is not public.
     */
    private void js(String name, Object... args) throws Exception {
        Object bridge = sw().getJavascriptInterface("RalbemexAndroid");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    @Test
    public void loadsTitleAndUrl() {
        open("标题", false);
        assertEquals("标题", ((TextView) web.findViewById(R.id.header_title)).getText().toString());
        assertEquals(URL, sw().getLastLoadedUrl());
        open(null, false);
        // With no title extra, the header falls back to the app name.
        assertEquals(web.getString(R.string.app_name), ((TextView) web.findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void needTokenSetsTokenCookie() {
        // The token and app id are stored first. They become TOKEN and APPID cookies only when
        // WEBPAGE_NEEDTOKEN is true.
        UserSession.getInstance(app).saveCredentials("tok1", "app9");
        open("t", false);
        assertNull(CookieManager.getInstance().getCookie(URL));
        open("t", true);
        String cookie = CookieManager.getInstance().getCookie(URL);
        assertTrue(cookie, cookie.contains("TOKEN=tok1") && cookie.contains("APPID=app9"));
    }

    @Test
    public void backGoesBackInHistoryOrCloses() {
        open("t", false);
        // While history can go back, the header back button and the back key both call goBack,
        // giving 2, and the page stays open. Once it cannot, back finishes the activity.
        sw().setCanGoBack(true);
        web.findViewById(R.id.header_back).performClick();
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, sw().getGoBackInvocations());
        assertFalse(web.isFinishing());
        sw().setCanGoBack(false);
        web.findViewById(R.id.header_back).performClick();
        assertTrue(web.isFinishing());
        open("t", false);
        // Close finishes the page whatever the history holds.
        web.findViewById(R.id.header_close).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void jsBridgeGoesBackAndCloses() throws Exception {
        open("t", false);
        sw().setCanGoBack(true);
        js("jsCallGoBack");
        // jsCallGoBack does its work through the main looper, so the looper is drained before
        // counting. jsCallClose needs no idle.
        idle();
        assertEquals(1, sw().getGoBackInvocations());
        assertFalse(web.isFinishing());
        js("jsCallClose");
        assertTrue(web.isFinishing());
    }

    @Test
    public void userInfoAndLogoutBroadcastsReload() {
        open("t", false);
        // The user-info broadcast and a logout each reload the page once, giving counts of 1 and
        // then 2.
        app.sendBroadcast(new Intent("com.ralbemex.financetool.Action.BC_REFRESH_USERINFO"));
        idle();
        assertEquals(1, sw().getReloadInvocations());
        UserSession.getInstance(app).logout();
        idle();
        assertEquals(2, sw().getReloadInvocations());
    }

    @Test
    public void galleryPictureReachesThePage() throws Exception {
        open("t", false);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG is served for the content URI, standing in for a gallery pick.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Without a key the page gets onReceivePhoto. After jsCallPicImgLibWithKey("k1"), the same
        // result is returned through onReceivePhotoWithKey with the key first.
        receivePhoto(new Intent().setData(uri), "javascript:onReceivePhoto('");
        js("jsCallPicImgLibWithKey", "k1");
        receivePhoto(new Intent().setData(uri), "javascript:onReceivePhotoWithKey('k1','");
    }

    @Test
    public void cameraPictureReachesThePage() throws Exception {
        // The camera path needs mounted external storage and an activity that resolves
        // ACTION_IMAGE_CAPTURE.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        open("t", false);
        js("jsCallCamera");
        Intent shot = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The capture intent names a file URI for the output. The test writes a JPEG there, as a
        // camera app would.
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("file", out.getScheme());
        File file = new File(out.getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream jpeg = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        }
        // A camera result carries no data intent, so the page must be fed from the file named in
        // EXTRA_OUTPUT.
        receivePhoto(null, "javascript:onReceivePhoto('");
    }

    private void receivePhoto(Intent data, String prefix) throws Exception {
        // Loading about:blank first means the loop below only stops on a javascript: URL produced
        // by this result.
        wv.loadUrl("about:blank");
        // -1 is Activity.RESULT_OK.
        shadowOf(web).callOnActivityResult(WebActivity.FILECHOOSER_RESULTCODE, -1, data);
        // The picture is handled asynchronously, so the looper is drained for up to 250 rounds of
        // 20 ms.
        for (int i = 0; i < 250 && !sw().getLastLoadedUrl().startsWith("javascript"); i++) {
            idle();
            Thread.sleep(20);
        }
        String js = sw().getLastLoadedUrl();
        // Beyond the prefix, more than 10 characters of payload must follow before the closing
        // "')".
        assertTrue(js, js.startsWith(prefix) && js.length() > prefix.length() + 10 && js.endsWith("')"));
    }

    @Test
    public void jsAlertShowsDialogAndConfirmsOnDismiss() {
        open("t", false);
        final boolean[] done = {false};
        // The receiver records when the alert is confirmed.
        JsResult result = new JsResult(r -> done[0] = true);
        // True means WebActivity handles the alert itself, showing MessageDialog2 instead of the
        // WebView's default.
        assertTrue(sw().getWebChromeClient().onJsAlert(wv, URL, "请先登录", result));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof MessageDialog2 && d.isShowing());
        assertEquals("请先登录", ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
        // The result stays open until the positive button is clicked.
        assertFalse(done[0]);
        d.findViewById(R.id.dialog_positive).performClick();
        idle();
        assertTrue(done[0] && result.getResult());
    }

    @Test
    public void apkDownloadGoesToAppUtils() {
        open("t", false);
        // A non-APK MIME type starts nothing. Only MIMETYPE_APK is handed on, as an ACTION_VIEW of
        // the download URL.
        sw().getDownloadListener().onDownloadStart("http://h/x.zip", "", "", "application/zip", 1);
        assertNull(shadowOf(web).getNextStartedActivity());
        sw().getDownloadListener().onDownloadStart("http://h/a.apk", "", "", WebActivity.MIMETYPE_APK, 1);
        Intent i = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://h/a.apk", i.getDataString());
    }

    /**
     * Builds MainActivity, picks tab 1 and rebinds wv to the loan WebView, so sw() then reads that
     * view.
     */
    private XRefreshView loanTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tabbar)).getChildAt(1).performClick();
        idle();
        XRefreshView rv = (XRefreshView) main.findViewById(R.id.custom_view);
        wv = (WebView) rv.findViewById(R.id.fragment_houseloanmoney_webview);
        return rv;
    }

    @Test
    public void loanTabLoadsRefreshesAndShowsFailPage() {
        XRefreshView rv = loanTab();
        WebViewClient client = sw().getWebViewClient();
        assertEquals(LOAN, sw().getLastLoadedUrl());
        // The first load shows the refresh indicator, and it clears only after onPageFinished plus
        // a second of looper time.
        assertTrue(refreshing(rv));
        client.onPageFinished(wv, LOAN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(refreshing(rv));
        // Each trigger is tested from the failed state: an error loads the local fail page and
        // ends refreshing, then the trigger must reload LOAN and show refreshing again.
        String[] actions = {"pull", "com.ralbemex.BC_CHANGECITY", "com.ralbemex.financetool.Action.BC_REFRESH_USERINFO", "logout"};
        for (String a : actions) {
            client.onReceivedError(wv, -2, "down", LOAN);
            assertEquals("file:///android_asset/h5loadfail.html", sw().getLastLoadedUrl());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(a, refreshing(rv));
            if (a.equals("pull")) {
                // A drag from y=10 to y=400 on the XRefreshView is the pull that reloads.
                rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
                rv.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 10, 200, 0));
                rv.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 10, 400, 0));
            } else if (a.equals("logout")) {
                UserSession.getInstance(app).logout();
            } else {
                app.sendBroadcast(new Intent(a));
            }
            idle();
            assertEquals(a, LOAN, sw().getLastLoadedUrl());
            assertTrue(a, refreshing(rv));
        }
    }

    @Test
    public void loanLinksGoToOutsideApps() {
        loanTab();
        WebViewClient client = sw().getWebViewClient();
        // mailto, tel, geo and .apk links are intercepted (true) and handed to another app as
        // ACTION_VIEW of the same URL.
        for (String u : new String[]{"mailto:a@b.cn", "tel:10086", "geo:0,0?q=x", "http://h/app.apk"}) {
            assertTrue(u, client.shouldOverrideUrlLoading(wv, u));
            Intent i = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(u, i.getDataString());
        }
        // A plain http page stays in the WebView: false is returned and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(wv, "http://h/page"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
