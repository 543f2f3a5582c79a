/*
 * Lays out one equal-width, centred TextView per title in a horizontal row and marks one of them
 * as selected through its selected state and text colour. setTitles and setupWithPager both
 * rebuild the row through addTabs and differ only in what a tap does. Both click handlers rely on
 * a tab's child index being its position in titles. Calling either method again replaces all tabs.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of tabs. Either on its own (setTitles: a tap selects the tab and tells the listener) or
 * tied to a ViewPager (setupWithPager: a tap turns the pager, a page change selects the tab).
 */
public class CaiyiSwitchTitle extends LinearLayout {

    public interface OnTitleSwitchListener {
        void onTitleSwitch(int index);
    }

    public interface PagerTabListener {
        void onPageChanged(int index);
    }

    public CaiyiSwitchTitle(Context context) {
        this(context, null);
    }

    public CaiyiSwitchTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTitles(List<String> titles, final OnTitleSwitchListener listener) {
        addTabs(titles, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // addTabs adds nothing but tabs, so the child index equals the title's index.
                int index = indexOfChild(v);
                select(index);
                if (listener != null) {
                    listener.onTitleSwitch(index);
                }
            }
        });
        // The first tab starts selected and the listener is not told.
        select(0);
    }

    public void setupWithPager(final ViewPager pager, List<String> titles, final PagerTabListener listener) {
        addTabs(titles, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only turns the pager; the tab colour changes later in onPageSelected, so
                // tabs and pages always follow the same path.
                pager.setCurrentItem(indexOfChild(v));
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
                if (listener != null) {
                    listener.onPageChanged(position);
                }
            }
        });
        // onPageSelected does not fire for the page already shown, so the row is synced to it
        // here.
        select(pager.getCurrentItem());
    }

    private void addTabs(List<String> titles, OnClickListener click) {
        removeAllViews();
        for (String title : titles) {
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(click);
            // A width of 0 with weight 1 splits the row evenly: with three titles each tab gets a
            // third.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * An index outside 0..childCount-1, such as -1, leaves every tab unselected and grey.
     */
    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == index);
            tab.setTextColor(i == index ? Color.parseColor("#3f8ef3") : Color.parseColor("#333333"));
        }
    }
}
