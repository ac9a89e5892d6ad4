package com.dorrador.tracknblog.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports the direction of scrolling to a listener: toward the end of the
 * content (down), toward its beginning (up), and when the scrolling has stopped.
 */
public class ResponsiveScrollView extends ScrollView {

    public interface ScrollListener {
        /** The view has come to rest after scrolling. */
        void onScrollEnded();

        /** The content moves back toward its beginning. */
        void onScrollToBegin();

        /** The content moves toward its end. */
        void onScrollToEnd();
    }

    /** The view counts as stopped when its position has not changed for this long. */
    private static final int STOP_DELAY = 100;

    private ScrollListener mScrollListener;
    private int lastCheckedY;

    private final Runnable stopChecker = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() == lastCheckedY) {
                if (mScrollListener != null) {
                    mScrollListener.onScrollEnded();
                }
            } else {
                lastCheckedY = getScrollY();
                postDelayed(this, STOP_DELAY);
            }
        }
    };

    public ResponsiveScrollView(Context context) {
        super(context);
    }

    public ResponsiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResponsiveScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setmScrollListener(ScrollListener listener) {
        this.mScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            if (t > oldt) {
                mScrollListener.onScrollToEnd();
            } else if (t < oldt) {
                mScrollListener.onScrollToBegin();
            }
        }
        removeCallbacks(stopChecker);
        lastCheckedY = t;
        postDelayed(stopChecker, STOP_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(stopChecker);
        super.onDetachedFromWindow();
    }
}
