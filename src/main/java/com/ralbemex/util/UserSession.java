/*
 * Wraps one private SharedPreferences file that holds the signed-in account, its access token and
 * app id, and a few settings. Every server endpoint is derived from the stored base URL, so
 * changing that one setting redirects all requests. Callers get the shared object through
 * getInstance. Writes use apply, so they reach memory at once and disk later. logout removes the
 * account keys and then broadcasts ACTION_LOGOUT within this package.
 */
package com.ralbemex.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The app's one account and settings store (SharedPreferences "user_session"), and the server URLs
 * built on the base-URL setting.
 */
public class UserSession {

    public static final String ACTION_LOGOUT = "com.ralbemex.action_logout";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:18090";

    private static UserSession instance;

    private final Context context;
    private final SharedPreferences prefs;

    private UserSession(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    /**
     * Keyed on the application context: a caller bringing a different Application object gets a
     * new instance over that context, which replaces the old one. Any Activity passed in is
     * reduced to its application context, so no Activity is retained.
     */
    public static synchronized UserSession getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new UserSession(app);
        }
        return instance;
    }

    public String getBaseUrl() {
        // Until setBaseUrl has been called, DEFAULT_BASE_URL is returned.
        return prefs.getString("baseUrl", DEFAULT_BASE_URL);
    }

    public void setBaseUrl(String baseUrl) {
        prefs.edit().putString("baseUrl", baseUrl).apply();
    }

    /**
     * Each endpoint is plain concatenation and every path starts with "/", so the stored base is
     * used as is and is expected without a trailing slash.
     */
    public String getFindUrl() { return getBaseUrl() + "/find.go"; }
    public String getArticleListUrl() { return getBaseUrl() + "/article/list.go"; }
    public String getLoginUrl() { return getBaseUrl() + "/user/login.go"; }
    public String getRegisterUrl() { return getBaseUrl() + "/user/register.go"; }
    public String getRegisterCodeUrl() { return getBaseUrl() + "/user/registerCode.go"; }
    public String getResetPasswordUrl() { return getBaseUrl() + "/user/resetPassword.go"; }
    public String getChangeNickNameUrl() { return getBaseUrl() + "/user/nickname.go"; }
    public String getHouseQualifUrl() { return getBaseUrl() + "/house/qualification.go"; }
    public String getCheckUsernameUrl() { return getBaseUrl() + "/credit/checkUsername.go"; }
    public String getAuthCodeUrl() { return getBaseUrl() + "/credit/authCode.go"; }
    public String getQuestionsUrl() { return getBaseUrl() + "/credit/questions.go"; }
    public String getSubmitAnswersUrl() { return getBaseUrl() + "/credit/submitAnswers.go"; }
    public String getResubmitAnswersUrl() { return getBaseUrl() + "/credit/resubmitAnswers.go"; }
    public String getReapplyUrl() { return getBaseUrl() + "/credit/reapply.go"; }
    public String getReportUrl() { return getBaseUrl() + "/credit/report.go"; }
    public String getCustomerServiceUrl() { return getBaseUrl() + "/service/chat.html"; }

    /**
     * These getters return null, and getPoints returns 0, when the key was never written or was
     * removed by logout.
     */
    public String getUsername() { return prefs.getString("username", null); }
    public String getPhone() { return prefs.getString("phone", null); }
    public String getNickname() { return prefs.getString("nickname", null); }
    public void setNickName(String nickname) { prefs.edit().putString("nickname", nickname).apply(); }
    public String getAvatarUrl() { return prefs.getString("avatarUrl", null); }
    public int getPoints() { return prefs.getInt("points", 0); }
    public void setPoints(int points) { prefs.edit().putInt("points", points).apply(); }
    public String getAccessToken() { return prefs.getString("accessToken", null); }
    public String getAppId() { return prefs.getString("appId", null); }

    /** The channel, from the manifest's meta-data SOURCE. */
    public String getSource() {
        return AppUtils.getAppMetaData(context, "SOURCE");
    }

    /** Annual rate in percent as text; null when never set. */
    public String getLoanRate() { return prefs.getString("loanRate", null); }

    public int getHouseQualifDataVersion() { return prefs.getInt("houseQualifDataVersion", 0); }
    public void setHouseQualifDataVersion(int version) {
        prefs.edit().putInt("houseQualifDataVersion", version).apply();
    }

    /**
     * This class only writes the flag; no getter here reads it back.
     */
    public void setLoggedIn(boolean loggedIn) { prefs.edit().putBoolean("loggedIn", loggedIn).apply(); }

    public void saveAccount(String username, String password, String phone) {
        // All three keys are written in one edit, so they are applied together.
        prefs.edit().putString("username", username).putString("password", password)
                .putString("phone", phone).apply();
    }

    public void saveCredentials(String accessToken, String appId) {
        prefs.edit().putString("accessToken", accessToken).putString("appId", appId).apply();
    }

    /** Clears the account and credentials and tells the app's receivers. */
    public void logout() {
        // baseUrl, loanRate and houseQualifDataVersion survive logout because they are not among
        // the removed keys.
        prefs.edit().remove("username").remove("password").remove("phone").remove("nickname")
                .remove("avatarUrl").remove("points").remove("accessToken").remove("appId")
                .remove("loggedIn").apply();
        Intent intent = new Intent(ACTION_LOGOUT);
        // Limiting the intent to this package delivers the broadcast only to the app's own
        // receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
