/*
 * Stores the Context that subclasses exposed to WebView JavaScript work with; it adds no methods.
 */
package com.ralbemex.util;

import android.content.Context;

/** Base of the JavaScript interfaces handed to the WebViews ("RalbemexAndroid"). */
public class JsBridge {

    protected final Context context;

    public JsBridge(Context context) {
        this.context = context;
    }
}
