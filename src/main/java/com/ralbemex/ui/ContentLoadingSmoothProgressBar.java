/*
 * An always-indeterminate horizontal ProgressBar; show and hide switch it between visible and
 * gone, so it takes no layout space while hidden.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A thin horizontal loading bar that show() and hide() make visible or gone. */
public class ContentLoadingSmoothProgressBar extends ProgressBar {

    public ContentLoadingSmoothProgressBar(Context context) {
        this(context, null);
    }

    public ContentLoadingSmoothProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style as the default style attribute makes it draw as a bar
        // instead of a spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
