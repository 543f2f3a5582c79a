/*
 * A Dialog over widget_message_dialog whose title, message and two button views are filled by
 * showTitle and bindButton. The Builder collects texts, listeners and cancelability, and create()
 * makes a new dialog and fills it through the same helpers that MessageDialog uses. A button whose
 * text is null is left as the layout has it.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gongju.dkjsq.R;

/** A dialog with a title, a message and up to two buttons, made by its Builder. */
public class MessageDialog2 extends Dialog {

    public MessageDialog2(Context context) {
        super(context);
        // This has to come before setContentView, because Android rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_message_dialog);
    }

    /** Shows the title, or hides its line when there is none. */
    void showTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        titleView.setText(title);
        // A null or empty title hides the line, so no blank space sits above the message.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /** Shows the button with text, if any; a tap tells the listener, or closes the dialog without one. */
    static void bindButton(final MessageDialog2 dialog, int id, String text,
            final DialogInterface.OnClickListener listener, final int which) {
        // With null text the view is left untouched and gets no click listener.
        if (text == null) {
            return;
        }
        TextView button = (TextView) dialog.findViewById(id);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener the dialog stays open unless the listener dismisses it; the
                // listener receives which, BUTTON_POSITIVE or BUTTON_NEGATIVE.
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Defaults to true, so the back key closes the dialog unless setCancelable(false) is
         * called.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call builds a new dialog, so calling it twice gives two separate dialogs with the
         * same settings.
         */
        public MessageDialog2 create() {
            MessageDialog2 dialog = new MessageDialog2(context);
            dialog.showTitle(title);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
            bindButton(dialog, R.id.dialog_positive, positiveText, positiveListener, BUTTON_POSITIVE);
            bindButton(dialog, R.id.dialog_negative, negativeText, negativeListener, BUTTON_NEGATIVE);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
