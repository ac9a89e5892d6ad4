package com.dorrador.tracknblog.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text with a light band that sweeps across it from left to right while animation is on, as a
 * hint to slide ("slide to start"). With animation off it is a plain text.
 */
public class GradientTextView extends TextView {

    /** Time for the band to cross the text once. */
    private static final long SWEEP_TIME = 2000;
    private static final long FRAME_TIME = 40;

    private boolean animate;
    private LinearGradient gradient;
    private int gradientWidth;
    private int gradientColor;
    private final Matrix matrix = new Matrix();

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
        if (!animate) {
            getPaint().setShader(null);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animate && getWidth() > 0) {
            int color = getCurrentTextColor();
            if (gradient == null || gradientWidth != getWidth() || gradientColor != color) {
                gradientWidth = getWidth();
                gradientColor = color;
                gradient = new LinearGradient(0, 0, gradientWidth / 3f, 0,
                        new int[]{color, Color.WHITE, color}, null, Shader.TileMode.CLAMP);
            }
            long phase = SystemClock.uptimeMillis() % SWEEP_TIME;
            float dx = -gradientWidth / 3f + (gradientWidth * 4f / 3f) * phase / SWEEP_TIME;
            matrix.setTranslate(dx, 0);
            gradient.setLocalMatrix(matrix);
            getPaint().setShader(gradient);
            super.onDraw(canvas);
            postInvalidateDelayed(FRAME_TIME);
        } else {
            getPaint().setShader(null);
            super.onDraw(canvas);
        }
    }
}
