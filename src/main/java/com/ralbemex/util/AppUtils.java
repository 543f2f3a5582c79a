/*
 * Stateless static helpers for the screens: package info from PackageManager, device and network
 * checks, a progress dialog, MD5 hex, regex input checks, two-decimal money formatting, stream and
 * JSON reading, a background image loader, and intents for downloads and the customer-service
 * page. Helpers that touch views or show dialogs expect the main thread; loadImage starts its own
 * thread and posts its result back.
 */
package com.ralbemex.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.financetool.WebActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Static helpers shared by the screens.
 */
public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            // The app's own package is always installed, so the "" fallback only satisfies the
            // checked exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Same fallback as getVersionName, with 0.
            return 0;
        }
    }

    /** A meta-data value of the manifest's application as text, null when absent. */
    public static String getAppMetaData(Context context, String key) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Bundle.get returns whatever type the manifest value was parsed as, for example an
            // Integer for 123, which String.valueOf turns into "123".
            Object value = data == null ? null : data.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A stable device id (ANDROID_ID); needs no permission. */
    public static String getImei(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network gives false; the network must be connected, not
        // just connecting.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Creates, shows and returns a spinner dialog. */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("请稍候...");
        // Outside taps do not close it, but the back key still does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static String md5(String text, boolean upperCase) {
        try {
            // Hashes the UTF-8 bytes; any exception, including a NullPointerException for null
            // text, is rethrown unchecked.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps a negative byte to 0..255 so each byte is exactly two hex digits
                // (byte -1 becomes "ff"), and the 16-byte digest gives 32 characters.
                sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 11 digits starting with 1. */
    public static boolean isPhoneValid(String phone) {
        // matches needs the whole string to fit: "12345678901" passes, while a leading "+" or a
        // 12th digit fails.
        return phone != null && phone.matches("1\\d{10}");
    }

    /** 2 to 16 Chinese characters, letters, digits or underscores. */
    public static boolean isValidUserName(String name) {
        // The range covers the CJK unified ideographs; length counts chars, so "ab" passes and "a"
        // fails.
        return name != null && name.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}");
    }

    /** Two decimals, e.g. 1234.5 → "1234.50". */
    public static String formatMoney(double money) {
        // DecimalFormat rounds half-even with default-locale symbols: 0.125 gives "0.12".
        return new DecimalFormat("#0.00").format(money);
    }

    /** The number in text rounded half-up to two decimals; text that is no number gives 0.00. */
    public static BigDecimal toDecimal(String number) {
        try {
            // Parsing text keeps the exact decimal, so "1.005" rounds up to 1.01, which a double
            // would not.
            return new BigDecimal(number).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            // Scale 2 keeps the zero printing as "0.00".
            return BigDecimal.ZERO.setScale(2);
        }
    }

    /** Plain two-decimal text, e.g. "222.24". */
    public static String formatDecimal(BigDecimal number) {
        // toPlainString avoids exponent form: 1E+3 becomes "1000.00".
        return number.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static float dpToPx(Context context, float dp) {
        // For example 16dp at density 2 is 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String readStream(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks and holds the whole content in memory.
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading fails.
            is.close();
        }
    }

    /** The int under key, 0 when missing. */
    public static int getJsonInt(JSONObject json, String key) {
        // optInt also converts numeric text, so "5" gives 5, and a non-number gives 0.
        return json.optInt(key);
    }

    /** The value under key as text, "" when missing. */
    public static String getJsonString(JSONObject json, String key) {
        return json.optString(key);
    }

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Shows defaultRes, then loads the picture at url off the main thread and shows it if the
     * view's tag is still url (or the view has no tag). Every caller passes null for onLoaded.
     */
    public static void loadImage(final ImageView view, final String url, int defaultRes, Runnable onLoaded) {
        // The default picture replaces any earlier one at once, even when url is empty.
        view.setImageResource(defaultRes);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own thread, with no cache or limit.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    final Bitmap bitmap;
                    try {
                        // decodeStream returns null for data that is not an image; then nothing
                        // changes and the default stays.
                        bitmap = BitmapFactory.decodeStream(conn.getInputStream());
                    } finally {
                        conn.disconnect();
                    }
                    if (bitmap == null) {
                        return;
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // A view whose tag was moved to another url drops this late result, so
                            // a reused row never shows an older picture; a view with no tag takes
                            // whatever loads.
                            Object tag = view.getTag();
                            if (tag == null || url.equals(tag)) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Network or decode errors are only logged, and the default picture stays.
                    Log.w("AppUtils", "loadImage " + url + ": " + e);
                }
            }
        }.start();
    }

    public static void applyTitleStyle(Activity activity, TextView title) {
        title.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /** Hands the download to the system. */
    public static void downloadApk(Context context, String url) {
        // ACTION_VIEW lets a browser or another app handle the url; startActivity throws if no app
        // can.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the customer-service page in WebActivity; title may be empty (在线客服). */
    public static void openCustomerService(Context context, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.WEBPAGE_TITLE, TextUtils.isEmpty(title) ? "在线客服" : title);
        // The url comes from UserSession.
        intent.putExtra(WebActivity.WEBPAGE_URL, UserSession.getInstance(context).getCustomerServiceUrl());
        context.startActivity(intent);
    }
}
