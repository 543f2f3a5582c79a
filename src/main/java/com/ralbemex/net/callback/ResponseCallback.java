/*
 * Turns one raw reply into callbacks. deliver is the single entry point. It uses responseType to
 * choose between XML and JSON parsing, reads code, desc, accessToken and appId from the reply, and
 * then calls exactly one of onFailure, onError or onSuccess, with onCredentials possibly before
 * onSuccess. A subclass must fix T directly on its ResponseCallback superclass, because
 * responseType reads it by reflection.
 */
package com.ralbemex.net.callback;

import com.ralbemex.data.XmlHelperData;
import com.squareup.okhttp.Request;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The reply of one request, parsed into T (XmlHelperData or JSONObject, the subclass's type
 * argument). Code "1" is a refusal (onError with desc); any other code is onSuccess, preceded by
 * onCredentials when the reply carries an accessToken. A request that cannot be made or answered,
 * or a body that cannot be parsed, is onFailure. onFinish comes last every time.
 */
public abstract class ResponseCallback<T> {

    public abstract void onSuccess(T response);

    public abstract void onFailure(Request request, Exception e);

    public abstract void onError(String errorMsg);

    public void onFinish() {
    }

    public void onCredentials(String accessToken, String appId) {
    }

    /** Called by RequestBuilder on the main thread with the body, or with the error. */
    @SuppressWarnings("unchecked")
    public void deliver(Request request, String body, Exception error) {
        // The finally block makes onFinish run even after an early return or an exception thrown
        // by another callback.
        try {
            if (error != null) {
                onFailure(request, error);
                return;
            }
            Object data;
            String code, desc, token, appId;
            try {
                // Any T other than XmlHelperData goes through the JSON branch, so the data is then
                // always a JSONObject.
                if (responseType() == XmlHelperData.class) {
                    XmlHelperData xml = new XmlHelperData(body);
                    data = xml;
                    XmlPullParser root = xml.getParser();
                    // Moves to the first start tag, the root element, whose attributes hold the
                    // status fields.
                    root.nextTag();
                    code = root.getAttributeValue(null, "code");
                    desc = root.getAttributeValue(null, "desc");
                    token = root.getAttributeValue(null, "accessToken");
                    appId = root.getAttributeValue(null, "appId");
                } else {
                    JSONObject json = new JSONObject(body);
                    data = json;
                    code = json.optString("code");
                    desc = json.optString("desc");
                    // A missing token or appId stays null, while a missing code or desc becomes
                    // "".
                    token = json.optString("accessToken", null);
                    appId = json.optString("appId", null);
                }
            } catch (Exception e) {
                onFailure(request, e);
                return;
            }
            // Only an exact "1" is a refusal; a missing code ("") or "0" goes on to success.
            if ("1".equals(code)) {
                onError(desc);
                return;
            }
            // An empty token does not trigger onCredentials.
            if (token != null && token.length() > 0) {
                onCredentials(token, appId);
            }
            onSuccess((T) data);
        } finally {
            onFinish();
        }
    }

    /**
     * Climbs from the runtime class to the class that directly extends ResponseCallback and
     * returns its type argument. For new ResponseCallback<JSONObject>() {} the loop does not run
     * and the result is JSONObject.class.
     */
    private Type responseType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != ResponseCallback.class) {
            c = c.getSuperclass();
        }
        return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
