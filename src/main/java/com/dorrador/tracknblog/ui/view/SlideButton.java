package com.dorrador.tracknblog.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A "slide to start" control: the thumb is dragged along the bar, and only a slide that reaches
 * the end counts. On release the thumb goes back to the start. A touch must begin on the thumb,
 * so a tap on the bar does not jump to the end.
 */
public class SlideButton extends SeekBar {

    public interface SlideButtonListener {
        /** The thumb was released at the end of the bar. */
        void handleSlide();

        void onStartDragButton();

        void onEndDragButton();
    }

    /** Share of the bar that counts as "at the end". */
    private static final float DONE_PART = 0.9f;

    private SlideButtonListener listener;
    private boolean dragging;

    public SlideButton(Context context) {
        super(context);
    }

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSlideButtonListener(SlideButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnThumb(event)) {
                    return false;
                }
                dragging = true;
                if (listener != null) {
                    listener.onStartDragButton();
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                super.onTouchEvent(event);
                dragging = false;
                if (listener != null) {
                    listener.onEndDragButton();
                }
                boolean done = event.getActionMasked() == MotionEvent.ACTION_UP
                        && getProgress() >= getMax() * DONE_PART;
                setProgress(0);
                if (done && listener != null) {
                    listener.handleSlide();
                }
                return true;
            default:
                return dragging && super.onTouchEvent(event);
        }
    }

    private boolean isOnThumb(MotionEvent event) {
        Drawable thumb = getThumb();
        if (thumb == null || thumb.getBounds().isEmpty()) {
            return true;
        }
        Rect bounds = new Rect(thumb.getBounds());
        // The thumb is drawn inside the padding; the touch slop widens it a little.
        bounds.offset(getPaddingLeft() - getThumbOffset(), getPaddingTop());
        int slop = bounds.width() / 2;
        bounds.inset(-slop, -getHeight());
        return bounds.contains((int) event.getX(), (int) event.getY());
    }
}
