package com.dorrador.tracknblog.utils;

import android.graphics.Typeface;

import com.dorrador.tracknblog.App;

/**
 * The icon font, loaded once from the app's assets. Its glyphs are the font_* strings, the menu
 * titles and the sport icons.
 */
public class RetinaIconsFont {

    public static final String FONT_ASSET = "fonts/retina_icons.ttf";

    private static Typeface instance;

    public static synchronized Typeface getInstance() {
        if (instance == null) {
            try {
                instance = Typeface.createFromAsset(App.getContext().getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                // Without the asset the glyph strings are still shown, in the default face.
                instance = Typeface.DEFAULT;
            }
        }
        return instance;
    }
}
