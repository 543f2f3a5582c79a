package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gongju.dkjsq.R;

/** A plain dialog with a title, a message and a confirm button; showMessage shows it. */
public class MessageDialog extends Dialog {

    private TextView messageView;

    public MessageDialog(Context context, String title, final DialogInterface.OnClickListener confirmListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_message_dialog);
        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView = (TextView) findViewById(R.id.dialog_message);
        TextView confirm = (TextView) findViewById(R.id.dialog_positive);
        confirm.setText(R.string.confirm);
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(MessageDialog.this, BUTTON_POSITIVE);
                }
            }
        });
    }

    public void showMessage(String message) {
        messageView.setText(message);
        show();
    }
}
