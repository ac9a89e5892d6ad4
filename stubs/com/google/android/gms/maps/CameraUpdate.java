/*
 * Stand-in for the Google Maps SDK's CameraUpdate: a camera move made by CameraUpdateFactory,
 * worked out against the map's camera and size when moveCamera/animateCamera applies it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        /** The new camera; width and height in px (0 while the map has no layout). */
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
