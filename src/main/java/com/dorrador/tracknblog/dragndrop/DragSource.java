package com.dorrador.tracknblog.dragndrop;

import android.view.View;

/**
 * An object that can be picked up, told which controller moves it, and told how the drop ended.
 */
public interface DragSource {
    /**
     * This method is called to determine whether the implementing class
     * wishes to allow the user to drag an item. When this method returns
     * false, no drag will start. When this method returns true, a drag
     * operation begins and DropTarget implementations receive various
     * callbacks as the drag progresses.
     */
    boolean allowDrag();

    /**
     * Set the callback object.
     * @param dragger An implementation of DragController that manages the dragging
     * of this entity from one location to another.
     */
    void setDragController(DragController dragger);

    /**
     * Called by the the target of a drop, exactly one method is called per
     * drag operation. If userDropSuccessful = true, the drop was consumed; if 
     * false, the drop was not consumed.
     */
    void onDropCompleted(android.view.View target, boolean userDropSuccessful);

    /**
     * The view that is dragged and that is passed back in drop callbacks.
     */
    View getView();
}
