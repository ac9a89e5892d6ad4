package com.dorrador.tracknblog.dragndrop;

import android.graphics.Rect;
import android.view.View;

/**
 * A place where a dragged item can be dropped. The DragController tells it when a drag enters,
 * moves over or leaves it, and asks it whether it takes the drop. Coordinates are screen pixels.
 */
public interface DropTarget {

    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
                DragView dragView, Object dragInfo);

    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
                     DragView dragView, Object dragInfo);

    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
                    DragView dragView, Object dragInfo);

    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
                    DragView dragView, Object dragInfo);

    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
                       DragView dragView, Object dragInfo);

    /**
     * Where the item would land, or null for no particular place.
     */
    Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
                              DragView dragView, Object dragInfo, Rect recycle);

    void getHitRect(Rect outRect);

    View getView();

    int getLeft();

    int getTop();

    void getLocationOnScreen(int[] loc);
}
