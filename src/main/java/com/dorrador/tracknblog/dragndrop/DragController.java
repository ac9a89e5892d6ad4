/*
 * Keeps the state of one drag at a time: the source, its payload, the floating DragView and the
 * target last under the finger. onTouchEvent must see the gesture's events before startDrag,
 * because the drag starts at the last raw point it recorded. A drag ends on ACTION_UP, which
 * drops, or on ACTION_CANCEL, which reports failure. Both clear the state and notify the
 * listeners.
 */
package com.dorrador.tracknblog.dragndrop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a dragged item from its DragSource to a DropTarget. The source starts a drag with
 * startDrag and hands every touch event of the gesture to onTouchEvent; the controller shows a
 * DragView under the finger, tells the drop targets when the finger enters, moves over and leaves
 * them, and on release drops the item on the target under the finger if it accepts it.
 */
public class DragController {

    /**
     * The only action value defined here; it is passed to the listeners unchanged.
     */
    public static final int DRAG_ACTION_MOVE = 0;

    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    private final Context context;
    private final List<DropTarget> dropTargets = new ArrayList<>();
    private final List<DragListener> listeners = new ArrayList<>();

    private boolean dragging;
    private DragSource dragSource;
    private Object dragInfo;
    private DragView dragView;
    private DropTarget lastDropTarget;
    private int lastX;
    private int lastY;
    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * Reused buffers, so no object is allocated on each move event.
     */
    private final Rect hitRect = new Rect();
    private final int[] location = new int[2];

    public DragController(Context context) {
        this.context = context;
    }

    public void setDragListener(DragListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeDragListener(DragListener listener) {
        listeners.remove(listener);
    }

    public void addDropTarget(DropTarget target) {
        if (!dropTargets.contains(target))
            dropTargets.add(target);
    }

    public void removeDropTarget(DropTarget target) {
        dropTargets.remove(target);
    }

    /**
     * Starts dragging v from source, at the last point seen by onTouchEvent.
     */
    public void startDrag(View v, DragSource source, Object info, int dragAction) {
        // A second startDrag during a drag, or a source that refuses, is ignored.
        if (dragging || !source.allowDrag())
            return;

        dragging = true;
        dragSource = source;
        dragInfo = info;
        lastDropTarget = null;

        v.getLocationOnScreen(location);
        // Offset of the finger within the view. Example: a finger at (300, 500) and a view at
        // (250, 420) give (50, 80), which keeps that point of the picture under the finger.
        touchOffsetX = lastX - location[0];
        touchOffsetY = lastY - location[1];

        // Listeners are called on a copy, so one may remove itself during the callback.
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragStart(source, info, dragAction);
        }

        // A picture needs an Activity window and a view that has a size. Otherwise the drag runs
        // with a null dragView, and targets receive it as null.
        if (context instanceof Activity && v.getWidth() > 0 && v.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(bitmap));
            dragView = new DragView(context, bitmap, touchOffsetX, touchOffsetY);
            dragView.show((ViewGroup) ((Activity) context).getWindow().getDecorView(), lastX, lastY);
        }
        // Stops a parent, such as a scrolling list, from taking the rest of the gesture.
        if (v.getParent() != null)
            v.getParent().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Takes the touch events of the gesture. It keeps the last point and, while a drag runs,
     * moves it; it returns true only while dragging.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        // Raw screen coordinates are stored even when no drag runs, since startDrag reads them.
        lastX = (int) ev.getRawX();
        lastY = (int) ev.getRawY();
        if (!dragging)
            return false;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragView != null)
                    dragView.move(lastX, lastY);
                DropTarget target = findDropTarget(lastX, lastY);
                // On a change of target, the old one gets exit before the new one gets enter.
                // Staying over the same target gives over.
                if (target != lastDropTarget) {
                    if (lastDropTarget != null)
                        lastDropTarget.onDragExit(dragSource, lastX, lastY, touchOffsetX, touchOffsetY, dragView, dragInfo);
                    if (target != null)
                        target.onDragEnter(dragSource, lastX, lastY, touchOffsetX, touchOffsetY, dragView, dragInfo);
                } else if (target != null) {
                    target.onDragOver(dragSource, lastX, lastY, touchOffsetX, touchOffsetY, dragView, dragInfo);
                }
                lastDropTarget = target;
                break;

            case MotionEvent.ACTION_UP:
                drop(lastX, lastY);
                endDrag();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops nothing and reports failure to the source.
                dragSource.onDropCompleted(null, false);
                endDrag();
                break;

            default:
                break;
        }
        return true;
    }

    private void drop(int x, int y) {
        DropTarget target = findDropTarget(x, y);
        if (target != null) {
            // The target first gets exit, as if the finger had left it, and is then asked whether
            // it accepts.
            target.onDragExit(dragSource, x, y, touchOffsetX, touchOffsetY, dragView, dragInfo);
            if (target.acceptDrop(dragSource, x, y, touchOffsetX, touchOffsetY, dragView, dragInfo)) {
                target.onDrop(dragSource, x, y, touchOffsetX, touchOffsetY, dragView, dragInfo);
                dragSource.onDropCompleted(target.getView(), true);
                return;
            }
        }
        // No target under the finger, or a refusal, is reported to the source as a failure.
        dragSource.onDropCompleted(null, false);
    }

    private void endDrag() {
        dragging = false;
        // The source view is read before dragSource is cleared, so it can still be invalidated at
        // the end.
        View source = dragSource.getView();
        if (dragView != null) {
            dragView.remove();
            dragView = null;
        }
        dragSource = null;
        dragInfo = null;
        lastDropTarget = null;
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragEnd();
        }
        if (source != null)
            source.invalidate();
    }

    private DropTarget findDropTarget(int x, int y) {
        // Searched from the end, so where targets overlap, the last one added wins. Hidden targets
        // and targets with no view are skipped.
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            if (target.getView() == null || target.getView().getVisibility() != View.VISIBLE)
                continue;
            target.getHitRect(hitRect);
            target.getLocationOnScreen(location);
            // Shifting by screen position minus left and top turns a rect in the parent's
            // coordinates into screen coordinates. Example: left 10, top 20, placed on screen at
            // (110, 220), moves the rect by (100, 200).
            hitRect.offset(location[0] - target.getLeft(), location[1] - target.getTop());
            if (hitRect.contains(x, y))
                return target;
        }
        return null;
    }
}
