/*
 * Builds the shared request parameters. Each call returns a new map, so a caller such as
 * FragmentCIReport can add its own keys without affecting other requests.
 */
package com.ralbemex.net;

import android.content.Context;

import com.ralbemex.util.AppUtils;
import com.ralbemex.util.UserSession;

import java.util.HashMap;

/** The parameters every request carries. */
public class CommonParams {

    public static HashMap<String, String> build(Context context) {
        UserSession session = UserSession.getInstance(context);
        HashMap<String, String> params = new HashMap<String, String>();
        // The version code is turned into a string by concatenating it with "".
        params.put("appVersion", AppUtils.getAppVersionCode(context) + "");
        params.put("source", session.getSource());
        params.put("accessToken", session.getAccessToken());
        params.put("appId", session.getAppId());
        return params;
    }
}
