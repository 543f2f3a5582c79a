/*
 * Watches touches in dispatchTouchEvent without consuming them, so normal ListView scrolling is
 * untouched. A press while position 0 is first visible arms a drag, moving below it shows the pull
 * hint, and releasing more than 60dp below the press calls startRefresh, which shows the
 * refreshing text and calls the listener. The caller ends a refresh with stopRefresh, which hides
 * the header; while refreshing, gestures leave the header alone.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gongju.dkjsq.R;

/**
 * A ListView with pull-to-refresh: a drag down at the top beyond the threshold, then release,
 * starts a refresh. The refresh header is the first header of the list.
 */
public class XListView extends ListView {

    public interface RefreshListener {
        void onRefresh();
    }

    private RefreshListener listener;
    private TextView headerText;
    private boolean refreshing;
    /**
     * -1 marks a gesture that did not start with the list at its top.
     */
    private float downY = -1;
    private final float threshold;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp in pixels: at density 3 this is 180 px.
        threshold = 60 * context.getResources().getDisplayMetrics().density;
        View header = LayoutInflater.from(context).inflate(R.layout.widget_refresh_header, this, false);
        headerText = (TextView) header.findViewById(R.id.refresh_header_text);
        // The header is not selectable and takes list position 0, so positions in item clicks are
        // one ahead of adapter data.
        addHeaderView(header, null, false);
    }

    public void setXListViewListener(RefreshListener l) {
        listener = l;
    }

    public void startRefresh() {
        refreshing = true;
        headerText.setText("正在刷新...");
        headerText.setVisibility(View.VISIBLE);
        // Scrolls back to the header so the refreshing text can be seen.
        setSelection(0);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Same as startRefresh.
     */
    public void autoRefresh() {
        startRefresh();
    }

    public void stopRefresh() {
        refreshing = false;
        headerText.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Armed only when the first visible row is position 0, the header row.
            downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (downY >= 0 && !refreshing && ev.getY() > downY) {
                headerText.setText("下拉刷新");
                headerText.setVisibility(View.VISIBLE);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (downY >= 0 && !refreshing) {
                // CANCEL never starts a refresh. At density 2 (threshold 120 px), a press at y 100
                // released at 250 gives 150 and refreshes, while a release at 200 gives 100 and
                // only hides the header.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - downY > threshold) {
                    startRefresh();
                } else {
                    stopRefresh();
                }
            }
            downY = -1;
            break;
        }
        // The event always goes on to ListView, so clicks and scrolling behave as usual.
        return super.dispatchTouchEvent(ev);
    }
}
