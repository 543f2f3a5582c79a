/*
 * Hosts a full-screen WebView that loads a URL passed in intent extras, can seed a cookie for that
 * URL with the session token and/or an extra info string, and lets page scripts close the screen,
 * go back, or ask for a photo through a JavaScript bridge. A photo request launches a camera or
 * gallery activity with request code FILECHOOSER_RESULTCODE. onActivityResult passes the result to
 * uploadImgFromSysPhotos, which decodes, scales and Base64-encodes the image on a worker thread.
 * messageHandler then delivers it to the page's onReceivePhoto or onReceivePhotoWithKey function.
 * The imgKey field carries state from the bridge call that started a request to that later
 * delivery, and a broadcast receiver reloads the page on user-info refresh or logout.
 */
package com.ralbemex.financetool;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.util.AppUtils;
import com.ralbemex.util.BitmapUtil;
import com.ralbemex.util.JsBridge;
import com.ralbemex.util.UserSession;
import com.ralbemex.ui.ContentLoadingSmoothProgressBar;
import com.ralbemex.ui.MessageDialog2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 通用网页页面，支持 JS 调用拍照或相册
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared request code for both the camera and the gallery activity (1024*4+1 = 4097), so
     * onActivityResult handles both through one path and cannot tell them apart by code.
     */
    public static final int FILECHOOSER_RESULTCODE = 1024 * 4 + 1;
    /**
     * Message.what value (1024*4+2 = 4098) used to hand the encoded photo from the worker thread
     * to messageHandler.
     */
    public static final int IMG_CODE_MSG = 1024 * 4 + 2;

    public static final String JS_IMG_KEY = "js_img_key";

    private String title;//标题
    private String url;//url地址
    private String extendInfo;//remote require info output cookie
    private boolean needToken = false;//remote require token output cookie
    /**
     * When true, extendInfo is appended to the cookie value built in onCreate.
     */
    private boolean needExtendInfo = false;
    private boolean showShare = true;
    /**
     * When true, initHeader hides the header back button and leaves only the close button.
     */
    private boolean showOnlyClose = false;
    private WebView webView;

    private TextView titleView;
    private View closeButton;

    //加载进度条
    private ContentLoadingSmoothProgressBar progressBar;

    /**
     * Most recently decoded bitmap; assigned on the worker thread, recycled after encoding and
     * again before the next pick starts.
     */
    private Bitmap photoBitmap;
    /**
     * Set by the bridge right after the picker is launched; an empty value makes messageHandler
     * call the untagged onReceivePhoto instead of onReceivePhotoWithKey.
     */
    private String imgKey;//用来标识图片的key
    /**
     * Source of the image currently being converted, chosen in uploadImgFromSysPhotos and read by
     * the worker thread.
     */
    private Uri imageUri;


    /**
     * Only downloads with this MIME type are passed to AppUtils.downloadApk; every other download
     * is ignored by the listener.
     */
    public static final String MIMETYPE_APK = "application/vnd.android.package-archive";

    public static final String WEBPAGE_TITLE = "WEBPAGE_TITLE";//标题
    public static final String WEBPAGE_URL = "WEBPAGE_URL";//url地址
    public static final String WEBPAGE_NEEDTOKEN = "WEBPAGE_NEEDTOKEN";//是否需要token，output cookie
    public static final String WEBPAGE_NEEDEXTENDINFO = "WEBPAGE_NEEDEXTENDINFO";//是否需要额外的信息，output cookie
    public static final String WEBPAGE_EXTENDINFO = "WEBPAGE_EXTENDINFO";//额外信息，用来output cookie的
    public static final String WEBPAGE_SHOWSHARE = "WEBPAGE_SHOWSHARE";//右上角显示分享按钮
    public static final String WEBPAGE_SHOWONLYCLOSE = "WEBPAGE_SHOWONLYCLOSE";//只显示关闭按钮，隐藏返回按钮

    public static final String IS_APPLYCARD = "IS_APPLYCARD";
    public static final String IS_APPLYCARD_GUANGFANG = "IS_APPLYCARD_GUANGFANG";
    public static final String IS_APPLYCARD_O2O = "IS_APPLYCARD_O2O";
    public static final String IS_APPLYCARD_GUANGFANG_QUERY = "IS_APPLYCARD_GUANGFANG_QUERY";
    public static final String APPLYCARD_DATA = "APPLYCARD_DATA";
    public static final String GUANGFANG_QUERY_APPLYID = "GUANGFANG_QUERY_APPLYID";

    /**
     * Cookie value that syncCookies writes for url; while it is empty, syncCookies writes nothing.
     */
    private StringBuilder cookieBuilder = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // Extras must be read first, because initHeader and the cookie setup below both depend on
        // the fields set here.
        readIntentExtras(getIntent());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralbemex.financetool.Action.BC_REFRESH_USERINFO");
        filter.addAction("com.ralbemex.action_logout");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(refreshReceiver, filter);

        initHeader();
        webView = (WebView) findViewById(R.id.alipay_web_view);
        progressBar = (ContentLoadingSmoothProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSaveFormData(true);
        // From API 11, pinch zoom is enabled but the on-screen zoom buttons are hidden;
        // setDisplayZoomControls does not exist below that level.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        } else {
            webView.getSettings().setBuiltInZoomControls(false);
        }
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setGeolocationEnabled(true);
        // Every load goes to the network, bypassing the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus();
        webView.setWebViewClient(new LinkWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Because multiple windows are enabled, a page opening a new window gets a child
                // WebView added inside the current one. It is handed back through the
                // WebViewTransport, and sending resultMsg completes the handoff.
                WebView newWebView = new WebView(WebActivity.this);
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if(newProgress == 100) {
                    progressBar.hide();
                } else {
                    progressBar.show();
                }
                // Checked on every progress step: if CookieManager holds nothing for url,
                // syncCookies writes the value again. Exceptions are swallowed so progress updates
                // keep running.
                if((needExtendInfo || needToken)) {
                    try {
                        if(TextUtils.isEmpty(CookieManager.getInstance().getCookie(url))) {
                            syncCookies();
                        }
                    } catch (Exception e){}
                }
                super.onProgressChanged(view, newProgress);

            }

            @Override
            public void onReceivedTitle(WebView view, String webTitle) {
                super.onReceivedTitle(view, webTitle);
                // Only the title field is updated; the header text set in initHeader is not
                // changed here.
                title = webTitle;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true tells the WebView the app handles the alert. The page's script
                // stays blocked until showAlert confirms the result on dismiss.
                showAlert(message, result);
                return true;
            }

        });

        initDownloadListener();
        webView.addJavascriptInterface(new JsInterface(this), "RalbemexAndroid");

        // All cookies are cleared before the value is rebuilt, so only this string is set for url.
        // Example: with needToken, token "t" and app id "a", the value is
        // "&TOKEN=t&APPID=a&ALLEDN", followed by extendInfo when needExtendInfo is set.
        if(needExtendInfo || needToken) {
            cookieBuilder = new StringBuilder();
            CookieManager.getInstance().removeAllCookie();
            if(needToken && !TextUtils.isEmpty(UserSession.getInstance(this).getAccessToken())) {
                // The token part is added only when the session holds a non-empty access token;
                // otherwise the value is just extendInfo or stays empty.
                cookieBuilder.append("&TOKEN="+ UserSession.getInstance(this).getAccessToken() + "&APPID="+ UserSession.getInstance(this).getAppId() + "&ALLEDN");
            }
            if(needExtendInfo) {
                cookieBuilder.append(extendInfo);
            }
            syncCookies();
        }
        // Cookies are synced before loadUrl so the first request already carries them.
        webView.loadUrl(url);

    }

    /**
     * Writes the whole builder contents as one cookie string for the current url. An empty builder
     * is skipped so no empty cookie is set.
     */
    private void syncCookies() {
        if(!TextUtils.isEmpty(cookieBuilder.toString())) {
            CookieManager.getInstance().setCookie(url, cookieBuilder.toString());
        }
    }

    /**
     * Missing extras leave strings null and booleans at the given defaults; a null intent leaves
     * every field at its initial value.
     */
    private void readIntentExtras(Intent intent) {
        if(intent != null) {
            title = intent.getStringExtra(WEBPAGE_TITLE);
            url = intent.getStringExtra(WEBPAGE_URL);
            needToken = intent.getBooleanExtra(WEBPAGE_NEEDTOKEN, false);
            needExtendInfo = intent.getBooleanExtra(WEBPAGE_NEEDEXTENDINFO, false);
            showShare = intent.getBooleanExtra(WEBPAGE_SHOWSHARE, true);
            showOnlyClose = intent.getBooleanExtra(WEBPAGE_SHOWONLYCLOSE, false);
            extendInfo = intent.getStringExtra(WEBPAGE_EXTENDINFO);
        }
    }

    /**
     * The title falls back to the app name when no title extra was given. The back button shows
     * unless showOnlyClose is set, the close button always stays visible, and the share button is
     * always made invisible.
     */
    private void initHeader() {
        titleView = (TextView) findViewById(R.id.header_title);
        titleView.setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(title)) {
            titleView.setText(getString(R.string.app_name));
        } else {
            titleView.setText(title);
        }
        AppUtils.applyTitleStyle(this, titleView);
        titleView.setOnClickListener(this);

        View v = findViewById(R.id.header_back);
        v.setOnClickListener(this);
        if(showOnlyClose) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }

        v = findViewById(R.id.header_close);
        v.setOnClickListener(this);
        closeButton = v;

        v = findViewById(R.id.header_share);
        v.setOnClickListener(this);
        v.setVisibility(View.INVISIBLE);

    }

    private void initDownloadListener(){
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                if(mimetype.equals(MIMETYPE_APK)){
                    AppUtils.downloadApk(WebActivity.this, url);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The back button walks the page history first and finishes the activity only when
            // there is nothing to go back to.
            case R.id.header_back:
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }
                break;
            case R.id.header_close:
                finish();
                break;

        }
    }

    /**
     * 点击了返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed while the page has history; any other key, or back at the first
        // page, goes to the default handling.
        boolean result = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && webView.canGoBack()) {
            webView.goBack();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions reload the current page so it reflects the new login state.
            if(intent != null && ("com.ralbemex.financetool.Action.BC_REFRESH_USERINFO".equals(intent.getAction())
                    || "com.ralbemex.action_logout".equals(intent.getAction()))) {
                if(webView != null) {
                    webView.reload();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and the receiver registered in onCreate is unregistered.
        super.onDestroy();
        webView.destroy();
        if(refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * The JsResult is confirmed in the dismiss listener, so both the confirm button and an outside
     * touch release the waiting script. A null result is tolerated.
     */
    private void showAlert(final String msg, final JsResult result){
        MessageDialog2.Builder builder = new MessageDialog2.Builder(this);
        builder.setTitle("温馨提示").setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        MessageDialog2 dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(result != null){
                    result.confirm();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled results are ignored; any other result code for request 4097 is processed as a
        // photo.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch(requestCode) {
                case FILECHOOSER_RESULTCODE:
                    uploadImgFromSysPhotos(resultCode, intent);
                    break;
            }
        }
    }

    /**
     * Created as a field initializer during activity construction, so it is bound to the main
     * looper and handleMessage runs on the UI thread. It first hides the progress shown when the
     * worker started.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgress();
            switch (msg.what) {
                case WebActivity.IMG_CODE_MSG:
                    final WebActivity.PhotoPayload payload = (WebActivity.PhotoPayload) msg.obj;
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(webView != null) {
                                // A non-empty key from the payload selects the two-argument page
                                // callback; otherwise only the Base64 data is passed.
                                if(!TextUtils.isEmpty(payload.getImgKey())){
                                    webView.loadUrl("javascript:onReceivePhotoWithKey('"
                                            + payload.getImgKey() + "','" + payload.getBase64Data() + "')");
                                }else{
                                    webView.loadUrl("javascript:onReceivePhoto('"
                                            + payload.getBase64Data() + "')");
                                }
                            }
                        }
                    });
                    break;
            }
        }
    };

    //处理从系统图库或相机返回的图片
    private void uploadImgFromSysPhotos(int resultCode, Intent intent) {
        try{
            // A gallery pick returns a content URI in the result data. A camera capture with
            // EXTRA_OUTPUT returns none, so the fixed file that openCamera asked the camera to
            // write is used instead.
            imageUri = null;
            if (intent != null && intent.getData() != null) {
                imageUri = intent.getData();
            } else {
                File file = new File(getPhotoDir(), "webpictemp.jpg");
                if (file != null) {
                    imageUri = Uri.fromFile(file);
                }
            }
            if (imageUri != null) {
                // The previous bitmap is released before a new one is decoded.
                if (photoBitmap != null) {
                    photoBitmap.recycle();
                }
                //在子线程里转换成base64，然后发送到js页面
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            WebActivity.PhotoPayload payload = new WebActivity.PhotoPayload();
                            // The key is copied into the payload now, so a later change to imgKey
                            // does not alter this delivery.
                            payload.setImgKey(imgKey);
                            photoBitmap = MediaStore.Images.Media
                                    .getBitmap(
                                            getContentResolver(),
                                            imageUri);
                            // The decoded bitmap is passed to BitmapUtil.scaleBitmap with 1024 by
                            // 1024 bounds before being encoded.
                            photoBitmap = BitmapUtil.scaleBitmap(photoBitmap, 1024.0F, 1024.0F);
                            payload.setBase64Data(Base64.encodeToString(Bitmap2Bytes(photoBitmap),
                                    Base64.DEFAULT));

                            // obtainMessage already sets what; the payload travels in obj to
                            // handleMessage on the main thread.
                            Message msg = messageHandler.obtainMessage(WebActivity.IMG_CODE_MSG);
                            msg.what = WebActivity.IMG_CODE_MSG;
                            msg.obj = payload;
                            messageHandler.sendMessage(msg);

                            if (photoBitmap != null) {
                                photoBitmap.recycle();
                            }
                        } catch (Exception e) {
                            // Any decode or encode failure is reported on the UI thread, which
                            // also hides the progress that would otherwise stay up.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    showToast("图片转换失败");
                                }
                            });
                        }
                    }
                }).start();
                // Progress is shown after the worker starts; handleMessage or the failure path
                // hides it.
                this.showProgress();
            } else {
                showToast("未获取到图片");
            }

        } catch (Exception e){

        }

    }

    /**
     * Compresses the bitmap to JPEG at quality 100 into memory. Flush and close on a
     * ByteArrayOutputStream do not affect the returned bytes.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        baos.flush();
        baos.close();
        return baos.toByteArray();
    }

    //从系统图库选图片
    private void openGallery() {
        // Asks for an image from the media store's external images; the result comes back to
        // onActivityResult as request 4097.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, FILECHOOSER_RESULTCODE);
        } else {
            showToast("无法打开图库");
        }
    }

    //拍照
    private void openCamera() {
        // The camera is told to write into webpictemp.jpg under getPhotoDir, which is the same
        // file uploadImgFromSysPhotos falls back to when no data URI is returned.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = new File(getPhotoDir(),
                "webpictemp.jpg");
        if (file != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(file));
        }
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, FILECHOOSER_RESULTCODE);
        } else {
            showToast("无法打开相机应用");
        }
    }

    /**
     * Returns null when external storage is not mounted. Otherwise it returns the public DCIM
     * directory on API 8 and above, or, below that, a fixed folder on external storage that it
     * creates if missing.
     */
    private File getPhotoDir() {
        File photoDir = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                photoDir = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            } else {
                photoDir = new File(Environment.getExternalStorageDirectory()
                        + "/data/com.caiyi.lottery/");
                if (!photoDir.exists()) {
                    photoDir.mkdirs();
                }
            }
        }
        return photoDir;
    }

    /**
     * 弹出对话框，选择拍照或相册
     */
    Dialog pickDialog;
    /**
     * The dialog is built once and reused, anchored at the bottom at full width. Each option
     * dismisses it before launching its activity.
     */
    private void showPickDialog(){
        if(pickDialog == null){
            pickDialog = new Dialog(this, R.style.takepicturedialog);
            pickDialog.getWindow().setGravity(Gravity.BOTTOM);
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_pick_picture, null);
            pickDialog.setContentView(v);
            pickDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tvTake = (TextView) v.findViewById(R.id.takepicture);
            TextView tvSelect = (TextView) v.findViewById(R.id.selectpicture);
            TextView tvCancel = (TextView) v.findViewById(R.id.cancel);
            tvTake.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDialog.dismiss();
                    openCamera();
                }
            });
            tvSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDialog.dismiss();
                    openGallery();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDialog.dismiss();
                }
            });
        }
        pickDialog.show();
    }

    class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // mailto, geo and tel links and .apk URLs are handed to the system via
                // ACTION_VIEW, and a URL containing the fixed host string opens the native
                // customer service. For these the method returns true so the WebView does not load
                // them, while returning false lets the WebView load the URL itself.
                if ((null != url && url.startsWith("mailto:")) || url.startsWith("geo:")
                        || url.startsWith("tel:") || (url.endsWith(".apk"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    WebActivity.this.startActivity(intent);
                    return true;
                } else if (url.contains("live800.com")) {
                    AppUtils.openCustomerService(WebActivity.this, "");
                    return true;
                }
            } catch (Exception e) {
                Log.e("WebActivity", e.toString());
                // On any exception the load is still marked as handled, so the WebView does not
                // navigate.
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load of any page whose certificate fails validation.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView webView, String s) {

        }
    }

    /**
     * Immutable-in-practice holder sent through messageHandler, pairing the key captured at worker
     * start with the encoded image.
     */
    private class PhotoPayload{
        public String getImgKey() {
            return imgKey;
        }

        public void setImgKey(String imgKey) {
            this.imgKey = imgKey;
        }

        private  String imgKey;

        public String getBase64Data() {
            return base64Data;
        }

        public void setBase64Data(String base64Data) {
            this.base64Data = base64Data;
        }

        private  String base64Data;


    }

    /**
     * Methods are exposed to the page as RalbemexAndroid and are called on a WebView background
     * thread, which is why navigation is posted to the WebView.
     */
    private class JsInterface extends JsBridge {

        public JsInterface(Context context) {
            super(context);
        }

        @JavascriptInterface
        public void jsCallClose(){
            WebActivity.this.finish();
        }

        @JavascriptInterface
        public void jsCallGoBack(){
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if(webView.canGoBack()){
                        webView.goBack();
                    }else{
                        WebActivity.this.finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void jsCallPicImgLib(){
            // The key is cleared after launching; the result only arrives later through
            // onActivityResult, so it is in place before the worker reads it.
            openGallery();
            imgKey = "";
        }

        @JavascriptInterface
        public void jsCallCamera(){
            openCamera();
            imgKey = "";
        }

        @JavascriptInterface
        public void jsCallCameraOrLib(){
            // The key is set whichever option the user then picks, or even if the dialog is
            // cancelled.
            showPickDialog();
            imgKey = "";
        }

        @JavascriptInterface
        public void jsCallPicImgLibWithKey(String key){
            // The caller's key is later returned with the image through onReceivePhotoWithKey,
            // letting the page tell concurrent requests apart.
            openGallery();
            imgKey = key;
        }

        @JavascriptInterface
        public void jsCallCameraWithKey(String key){
            openCamera();
            imgKey = key;
        }

        @JavascriptInterface
        public void jsCallCameraOrLibWithKey(String key){
            showPickDialog();
            imgKey = key;
        }

    }



}
