/*
 * A horizontal row whose label shows the XML's android:text and whose input field shows
 * android:hint and takes the remaining width; callers read and fill the input through getEditText.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A label (android:text) beside an input field (android:hint); getEditText gives the field. */
public class CreditInfoEditView extends LinearLayout {

    private EditText editText;

    public CreditInfoEditView(Context context) {
        this(context, null);
    }

    public CreditInfoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The indexes 0 and 1 used below follow the order of this array, so reordering it swaps
        // label and hint; a missing attribute reads as null and leaves that text empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text, android.R.attr.hint });
        TextView label = new TextView(context);
        label.setText(a.getText(0));
        editText = new EditText(context);
        editText.setHint(a.getText(1));
        // Recycled only after both values have been read.
        a.recycle();
        addView(label);
        // Width 0 with weight 1 gives the field all the width the label does not use.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public EditText getEditText() {
        return editText;
    }
}
