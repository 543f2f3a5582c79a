/*
 * A 280dp-wide popup holding a white single-choice ListView of the given strings. A tap reports
 * the row's position and string to OnPickedListener and then dismisses, which also runs
 * dismissListener. setVisibleCount fixes the height in rows, and setSelectedIndex checks a row and
 * scrolls to it.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/** A popup list of texts; a tap on a row reports its index and text, then closes the popup. */
public class PickerPopupWindow extends PopupWindow {

    public interface OnPickedListener {
        void onPicked(int index, String text);
    }

    private ListView listView;
    /**
     * Pixels per dp, used for both the width and the row height.
     */
    private float density;

    public PickerPopupWindow(Context context, final List<String> items, final OnPickedListener listener,
            OnDismissListener dismissListener) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The list has no headers, so position indexes items directly.
                    listener.onPicked(position, items.get(position));
                }
                // Dismissing after the report also fires the dismissListener given to the
                // constructor.
                dismiss();
            }
        });
        setContentView(listView);
        setWidth((int) (280 * density));
        // Height wraps the list until setVisibleCount sets a fixed one.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Being focusable and outside-touchable with a background lets the back key or a tap
        // outside close the popup.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOnDismissListener(dismissListener);
    }

    /** Shows this many rows at a time (rows of 48dp). */
    public void setVisibleCount(int count) {
        // At density 2, a count of 5 gives 5 * 48 * 2 = 480 px.
        setHeight((int) (count * 48 * density));
    }

    public void setSelectedIndex(int index) {
        // Checks the row and also scrolls it to the top of the list.
        listView.setItemChecked(index, true);
        listView.setSelection(index);
    }
}
