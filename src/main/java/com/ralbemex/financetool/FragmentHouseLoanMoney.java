/*
 * Shows a pull-to-refresh web page for a loan channel and keeps it current. onCreate picks the
 * page address from the session's base address, appends the package name and source as query
 * parameters, and registers a broadcast receiver. onCreateView binds the views and starts a
 * refresh, and the refresh listener loads the address into the WebView. City change, user info
 * refresh and logout broadcasts start the same refresh. The page client stops the refresh
 * indicator when loading ends or fails, and shows a bundled asset page in place of a failed page.
 */
package com.ralbemex.financetool;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gongju.dkjsq.R;
import com.ralbemex.ui.MessageDialog2;
import com.ralbemex.ui.refreshview.XRefreshView;
import com.ralbemex.util.AppUtils;
import com.ralbemex.util.JsBridge;
import com.ralbemex.util.UserSession;

public class FragmentHouseLoanMoney extends Fragment {

    private WebView webView;
    private XRefreshView refreshView;
    /**
     * Only a starting value: onCreate always overwrites it before any load.
     */
    private String url = "http://www.cardsite.example/5/dk/?qd=fangdai&xt=az&wz=daikuanpingdao";
    /**
     * Bundled asset page that replaces any page reporting a load error.
     */
    private final String failPageUrl = "file:///android_asset/h5loadfail.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered on the activity for the fragment's whole lifetime, and
        // onDestroy removes it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralbemex.BC_CHANGECITY");
        filter.addAction("com.ralbemex.financetool.Action.BC_REFRESH_USERINFO");
        filter.addAction("com.ralbemex.action_logout");
        getActivity().registerReceiver(receiver, filter);
        // equals is called on the literals, so a null base address selects the production host.
        // Only these two base addresses select the staging host.
        if("http://staging.partnersite.example".equals(UserSession.getInstance(getActivity()).getBaseUrl()) || "http://192.168.1.76:18085".equals(UserSession.getInstance(getActivity()).getBaseUrl())){
            url = "http://staging.partnersite.example/5/dk/?qd=fangdai&xt=az&wz=daikuanpingdao";
        }else{
            url = "http://www.cardsite.example/5/dk/?qd=fangdai&xt=az&wz=daikuanpingdao";
        }
        // Both base addresses already carry a query string, so the extras are joined with "&". The
        // result ends in "&bm=<package name>&source=<session source>".
        StringBuilder urlSb=new StringBuilder(url);
        urlSb.append("&bm=").append(getActivity().getPackageName());
        urlSb.append("&source=").append(UserSession.getInstance(getActivity()).getSource());
        url=urlSb.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_houseloanmoney, null);
        bindViews(view);
        // The listener set in bindViews loads the address on refresh, so this call makes the first
        // page load. bindViews must run first so that refreshView is not null.
        refreshView.startRefresh();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindViews(View view) {
        webView = (WebView) view.findViewById(R.id.fragment_houseloanmoney_webview);
        initWebSettings();
        refreshView=(XRefreshView)view.findViewById(R.id.custom_view);
        // Only pull-down refresh is used. The load-more callback just stops its own indicator
        // after 2000 ms.
        refreshView.setPullLoadEnable(false);
        refreshView.setPinnedTime(1000);
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // The full address is loaded rather than the current page reloaded, so a refresh
                // after an error replaces the fail page with the real one.
                webView.loadUrl(url);

            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.stopLoadMore();
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed with the fragment, not with its view.
        webView.destroy();
        if(receiver!=null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

	@SuppressLint("JavascriptInterface")
	private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(true);
        // From API 11, pinch zoom is built in and the on-screen buttons are hidden. Older versions
        // lack setDisplayZoomControls, so built-in zoom is turned off there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
        } else {
            webSettings.setBuiltInZoomControls(false);
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setGeolocationEnabled(true);
        // Even with the app cache enabled, LOAD_NO_CACHE makes every load fetch from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus();
        webView.setWebViewClient(new LoanWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            // Multiple windows and automatic window opening are enabled, so page popups arrive
            // here. A new WebView is added as a child of the current one and handed back through
            // the transport. The message must be sent for the page's window request to complete.
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog,
                                          boolean userGesture, Message resultMsg) {
                WebView newWebView = new WebView(getActivity());
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            // Returning true marks the alert as handled here. The page waits until result.confirm
            // runs in the dialog's dismiss listener.
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                showAlertDialog(message, result);
                return true;
            }
        });

        // Page scripts can reach a JsBridge instance under the name "RalbemexAndroid".
        webView.addJavascriptInterface(new JsBridge(getActivity()),
                "RalbemexAndroid");
    }

    // Shows a JavaScript alert as a native dialog and confirms the result once it is dismissed
    private void showAlertDialog(String message, final JsResult result) {
        MessageDialog2.Builder builder = new MessageDialog2.Builder(
                getActivity());
        builder.setTitle("\u6e29\u99a8\u63d0\u793a").setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Confirmation is tied to dismissal, not to the button. Both the button and a touch
        // outside release the page's alert, and the button only dismisses.
        MessageDialog2 dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (result != null) {
                    result.confirm();
                }
            }
        });
        dialog.show();
    }

    /**
     * All three actions lead to the same refresh. The two branches differ only in which actions
     * they match.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("com.ralbemex.BC_CHANGECITY".equals(intent.getAction())){
                    refreshView.startRefresh();
                }else if("com.ralbemex.financetool.Action.BC_REFRESH_USERINFO".equals(intent.getAction())
                        ||"com.ralbemex.action_logout".equals(intent.getAction())){
                    refreshView.startRefresh();
                }
            }
        }
    };

    /**
     * Routes special links out of the WebView and drives the refresh indicator and the fail page.
     */
    class LoanWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            try {
                // mailto, geo and tel links and .apk downloads go to whatever activity handles
                // ACTION_VIEW. Returning true stops the WebView from loading them. If starting the
                // activity throws, the error is logged and true is still returned.
                if ((url != null && url.startsWith("mailto:"))
                        || url.startsWith("geo:") || url.startsWith("tel:")|| url.endsWith(".apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    startActivity(intent);
                    return true;
                }

                // Any address containing this host opens the app's customer service screen instead
                // of a page.
                if (url.contains("live800.com")) {
                    AppUtils.openCustomerService(getActivity(), "");
                    return true;
                }

            } catch (Exception e) {
                Log.e("FragmentLoan", e.toString());
                return true;
            }
            // false lets the WebView load every other address itself.
            return false;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for the real page and for the fail page, so the indicator stops either way.
            refreshView.stopRefresh();

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            refreshView.stopRefresh();
            // Loading the fail page runs onPageFinished again when it completes.
            webView.loadUrl(failPageUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling means a page with a certificate error is never shown.
            handler.cancel();
        }
    }
}
