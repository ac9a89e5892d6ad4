package com.dorrador.tracknblog.dragndrop;

import android.view.View;

import com.dorrador.tracknblog.db.models.TrackImage;

/**
 * The tag of a photo cell in a DynGridView: the image it shows and its view. It is the drag info
 * of a drag that starts on that cell.
 */
public class GridViewImageWrapper {
    public final TrackImage image;
    public final View view;

    public GridViewImageWrapper(TrackImage image, View view) {
        this.image = image;
        this.view = view;
    }
}
