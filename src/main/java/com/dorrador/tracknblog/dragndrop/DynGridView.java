/*
 * Turns the grid's cells into drag sources for the DragController. Each cell forwards its touches,
 * clicks and long clicks here, and every touch records the last raw screen point. A long click on
 * a cell whose id is a valid position stores that position, arms the delete zone and starts a move
 * drag. When the drag ends, the stored position is cleared. If the adapter is Changeable, the item
 * is then removed on a successful drop on the delete zone, or swapped with the cell under the last
 * touch. setDragController and setDeleteView can come in either order; each one sets the delete
 * zone up with whatever controller is present at that moment.
 */
package com.dorrador.tracknblog.dragndrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView whose cells can be dragged: a long press on a cell starts a drag through the
 * DragController; dropping it on another cell moves it there, dropping it on the delete zone
 * removes it. The adapter must implement Changeable. Cells that can be dragged pass their touch,
 * click and long-click events to this view, and carry their position as their id.
 */
public class DynGridView extends GridView implements DragSource, View.OnTouchListener,
        View.OnClickListener, View.OnLongClickListener {

    /**
     * The adapter must implement this, or onDropCompleted changes nothing. remove gets the dragged
     * position; swapItems gets the dragged position and the target position.
     */
    public interface Changeable {
        void remove(int position);

        void swapItems(int first, int second);
    }

    public interface DynGridViewListener {
        void onItemClick(View v, int pos, int value);

        void onDropCompleted(View target, View dragView);

        void onItemsChanged(int start, int count);

        void onDragStart();

        void onDragStop();

        void onItemFavClick(View v, int pos, int value);

        void onItemDeleted(int start, int count);

        void onSwipeLeft();

        void onSwipeRight();

        void onSwipeUp();

        void onSwipeDown();
    }

    /**
     * While this is null, no drag starts, onTouch consumes nothing and allowDrag reports false.
     */
    private DragController dragController;
    private DeleteZone deleteView;
    private boolean swipeEnabled;
    /**
     * Set by onLongClick and reset by onDropCompleted, so a drop completion with no drag started
     * here is ignored.
     */
    private int dragPosition = AdapterView.INVALID_POSITION;
    /**
     * Raw screen coordinates of the latest touch a cell forwarded; onDropCompleted uses them as
     * the drop point.
     */
    private int lastRawX;
    private int lastRawY;

    public DynGridView(Context context) {
        super(context);
    }

    public DynGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public void setDragController(DragController dragger) {
        dragController = dragger;
        // A delete zone that was already handed over is set up again with the new controller.
        if (deleteView != null)
            deleteView.setup(dragger);
    }

    /**
     * The adapter hands over its delete tile each time it draws it; the newest one takes drops.
     */
    public void setDeleteView(DeleteZone zone) {
        // The previous tile is unregistered before the new one is set up, so only the newest takes
        // drops. This is skipped when there is no previous tile or no controller.
        if (deleteView != null && dragController != null)
            dragController.removeDropTarget(deleteView);
        deleteView = zone;
        zone.setup(dragController);
    }

    @Override
    public boolean allowDrag() {
        return dragController != null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Recorded before the controller sees the event, so the point is kept even when the
        // controller consumes it.
        lastRawX = (int) event.getRawX();
        lastRawY = (int) event.getRawY();
        return dragController != null && dragController.onTouchEvent(event);
    }

    @Override
    public boolean onLongClick(View v) {
        // The id carries the cell's position. Ids outside 0..count-1, for example View.NO_ID (-1),
        // belong to no cell of this grid and start no drag.
        if (dragController == null || v.getId() < 0 || v.getId() >= getCount())
            return false;

        // Stored here because the drag info is the cell's tag, not its position, and
        // onDropCompleted needs the position.
        dragPosition = v.getId();
        if (deleteView != null)
            deleteView.startDrag();
        dragController.startDrag(v, this, v.getTag(), DragController.DRAG_ACTION_MOVE);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicks go through the grid's own item-click path, with the same position range check as
        // long clicks.
        int position = v.getId();
        if (position >= 0 && position < getCount())
            performItemClick(v, position, getItemIdAtPosition(position));
    }

    @Override
    public void onDropCompleted(View target, boolean userDropSuccessful) {
        if (deleteView != null)
            deleteView.stopDrag();

        // Read and reset before any return, so no stale position is left over for the next drag.
        int from = dragPosition;
        dragPosition = AdapterView.INVALID_POSITION;
        ListAdapter adapter = getAdapter();
        if (from == AdapterView.INVALID_POSITION || !(adapter instanceof Changeable))
            return;

        // Removing needs both a drop the controller reports as successful and a target that is the
        // current delete tile's view.
        if (userDropSuccessful && deleteView != null && target == deleteView.getView()) {
            ((Changeable) adapter).remove(from);
            return;
        }

        int[] loc = new int[2];
        getLocationOnScreen(loc);
        // pointToPosition takes coordinates relative to this view, so the grid's screen origin is
        // subtracted. Example: with the grid at (0, 200) on screen and the last touch at (150,
        // 450), the lookup is at (150, 250).
        int to = pointToPosition(lastRawX - loc[0], lastRawY - loc[1]);
        // No swap when the point falls between cells (INVALID_POSITION), on the dragged cell
        // itself, or on a cell whose item is null. This step runs whether or not the drop was
        // reported successful.
        if (to != AdapterView.INVALID_POSITION && to != from && adapter.getItem(to) != null)
            ((Changeable) adapter).swapItems(from, to);
    }

    @Override
    public View getView() {
        return this;
    }
}
