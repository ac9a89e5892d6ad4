/*
 * Styles TextViews that show icon-font glyphs on circular backgrounds. The color arguments are
 * resource ids resolved through the app context, except in adjustAlpha, which takes a packed ARGB
 * int. setSportIcon draws the sport's icon text in its color over a ring of that color.
 * setRoundBackground fills the oval instead and leaves the text unchanged.
 */
package com.dorrador.tracknblog.ui.helper;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.utils.RetinaIconsFont;

public class IconsHelper {

    private static Drawable getRingBackground(int color) {
        GradientDrawable borderDrawable = new GradientDrawable();
        final Resources res = App.getContext().getResources();

        // A transparent fill plus a stroke as wide as R.dimen.sport_ring gives a ring, not a disk.
        borderDrawable.setColor(res.getColor(android.R.color.transparent));
        borderDrawable.setShape(GradientDrawable.OVAL);
        borderDrawable.setStroke(res.getDimensionPixelSize(R.dimen.sport_ring), res.getColor(color));

        return borderDrawable;
    }

    private static Drawable getRoundBackground(int color) {
        GradientDrawable borderDrawable = new GradientDrawable();
        final Resources res = App.getContext().getResources();

        // A solid oval with no stroke.
        borderDrawable.setColor(res.getColor(color));
        borderDrawable.setShape(GradientDrawable.OVAL);

        return borderDrawable;
    }

    private static void setBackground(Drawable drawable, TextView view) {
        view.setBackground(drawable);
    }

    public static void setRoundBackground(int color, TextView view) {
        view.setTypeface(RetinaIconsFont.getInstance());
        Drawable drawable = getRoundBackground(color);

        setBackground(drawable, view);
    }

    public static void setSportIcon(Sport sport, TextView view) {
        int color = sport.getColor();

        view.setTypeface(RetinaIconsFont.getInstance());
        // The icon string is parsed as HTML before it is set as text.
        view.setText(Html.fromHtml(sport.getIcon()));

        Drawable drawable = getRingBackground(color);
        Resources res = App.getContext().getResources();

        setBackground(drawable, view);
        view.setTextColor(res.getColor(color));
    }

    public static int adjustAlpha(int color, float factor) {
        // Only alpha is scaled and rounded. For example, alpha 200 with factor 0.5 gives alpha
        // 100, and red, green and blue stay unchanged.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public static void removeSwipe(SwipeRefreshLayout swipe) {
        // A null layout is ignored. Otherwise the refresh spinner is stopped, and the drawing
        // cache and any running animation are cleared.
        if (swipe != null) {
            swipe.setRefreshing(false);
            swipe.destroyDrawingCache();
            swipe.clearAnimation();
        }
    }

}
