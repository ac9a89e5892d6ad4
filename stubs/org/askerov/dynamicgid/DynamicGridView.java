/*
 * Stand-in for the DynamicGrid library's DynamicGridView (in the package spelling the app uses):
 * a GridView whose items are reordered by drag while in edit mode. In edit mode a press picks the
 * item under the finger, each cell the finger enters moves it there (the adapter's reorderItems),
 * and lifting the finger drops it: the drop listener hears onReorderItems(item, new position)
 * when it moved, then onActionDrop.
 */
package org.askerov.dynamicgid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();

        void onReorderItems(Object data, int position);
    }

    private OnDropListener onDropListener;
    private boolean editMode;
    private int dragPosition = INVALID_POSITION;
    private int startPosition = INVALID_POSITION;
    private Object dragItem;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDropListener(OnDropListener listener) {
        onDropListener = listener;
    }

    public void startEditMode() {
        editMode = true;
    }

    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
        dragItem = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode || !(getAdapter() instanceof BaseDynamicGridAdapter)) {
            return super.onTouchEvent(event);
        }
        BaseDynamicGridAdapter adapter = (BaseDynamicGridAdapter) getAdapter();
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (dragItem == null) {
                    // The press that started edit mode may still be going on: its item is picked.
                    if (position != INVALID_POSITION) {
                        dragPosition = position;
                        startPosition = position;
                        dragItem = adapter.getItem(position);
                    }
                } else if (position != INVALID_POSITION && position != dragPosition) {
                    adapter.reorderItems(dragPosition, position);
                    dragPosition = position;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Object dropped = dragItem;
                int droppedAt = dragPosition;
                boolean moved = dropped != null && droppedAt != startPosition;
                dragItem = null;
                dragPosition = INVALID_POSITION;
                if (dropped != null && onDropListener != null) {
                    if (moved) {
                        onDropListener.onReorderItems(dropped, droppedAt);
                    }
                    onDropListener.onActionDrop();
                }
                return true;
            default:
                return true;
        }
    }
}
