/*
 * A vertical layout that puts the refresh header at index 0, so the single child from the layout
 * lands at index 1, where content() finds it. dispatchTouchEvent measures the drag from the last
 * press, checks with canScrollVertically(-1) that the content is at its top, shows the pull hint,
 * and starts a refresh on release past 60dp. stopRefresh hides the header after pinnedTime unless
 * a new refresh has started meanwhile. The load-more methods do nothing.
 */
package com.ralbemex.ui.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gongju.dkjsq.R;

/**
 * Holds one content view (the layout's child, e.g. a WebView) under a refresh header. A drag
 * down while the content is at its top, released beyond the threshold, starts a refresh.
 */
public class XRefreshView extends LinearLayout {

    public interface XRefreshViewListener {
        void onRefresh();

        void onLoadMore(boolean isSilence);
    }

    private XRefreshViewListener listener;
    private TextView headerText;
    private boolean refreshing;
    /**
     * Starts at 0 ms, so by default the header hides on the next pass of the message loop.
     */
    private int pinnedTime;
    private float downY;
    private final float threshold;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = 60 * context.getResources().getDisplayMetrics().density;
        View header = LayoutInflater.from(context).inflate(R.layout.widget_refresh_header, this, false);
        headerText = (TextView) header.findViewById(R.id.refresh_header_text);
        // Added in the constructor, before inflation adds the XML children, which therefore come
        // after the header.
        addView(header, 0);
    }

    public void setXRefreshViewListener(XRefreshViewListener l) {
        listener = l;
    }

    /** Its only caller turns load-more off, so this view has no load-more drag. */
    public void setPullLoadEnable(boolean enable) {
    }

    /** How long (ms) the header stays after a refresh stops. */
    public void setPinnedTime(int time) {
        pinnedTime = time;
    }

    public void startRefresh() {
        refreshing = true;
        headerText.setText("正在刷新...");
        headerText.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        // The check on refreshing at run time keeps the header when startRefresh runs again within
        // pinnedTime.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refreshing) {
                    headerText.setVisibility(View.GONE);
                }
            }
        }, pinnedTime);
    }

    public void stopLoadMore() {
    }

    private View content() {
        // null when the layout gave no child; then touches never show the hint or start a refresh.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = content();
        // Computed before the switch for every action; on ACTION_DOWN it is unused because downY
        // is about to be reset.
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // canScrollVertically(-1) is false when the content is at its top, so only then does a
            // downward drag show the hint instead of scrolling.
            if (!refreshing && dy > 0 && content != null && !content.canScrollVertically(-1)) {
                headerText.setText("下拉刷新");
                headerText.setVisibility(View.VISIBLE);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (content != null && !refreshing) {
                // The top is checked again at release; a drag that started a scroll does not
                // refresh.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy > threshold
                        && !content.canScrollVertically(-1)) {
                    startRefresh();
                } else {
                    // This hides at once, without waiting for pinnedTime.
                    headerText.setVisibility(View.GONE);
                }
            }
            break;
        }
        // Events always reach the children, so the content still scrolls and takes taps.
        return super.dispatchTouchEvent(ev);
    }
}
