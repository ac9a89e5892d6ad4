/*
 * Stand-in for the Google Maps SDK's BitmapDescriptor: the image of a marker, kept as the bitmap
 * it was made from so the stand-in map can draw it and tests can read it.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
