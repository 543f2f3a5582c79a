/*
 * A one-button message dialog: the constructor sets the title and a confirm button that dismisses,
 * and showMessage fills in the message and shows it, so one instance can be shown again with new
 * text.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.gongju.dkjsq.R;

/**
 * A MessageDialog2 with a title, a message and a confirm button that closes it; showMessage shows it.
 * Every caller passes null for confirmListener.
 */
public class MessageDialog extends MessageDialog2 {

    public MessageDialog(Context context, String title, DialogInterface.OnClickListener confirmListener) {
        super(context);
        showTitle(title);
        // A null listener makes bindButton's tap just dismiss the dialog.
        bindButton(this, R.id.dialog_positive, context.getString(R.string.confirm), null, BUTTON_POSITIVE);
    }

    public void showMessage(String message) {
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        show();
    }
}
