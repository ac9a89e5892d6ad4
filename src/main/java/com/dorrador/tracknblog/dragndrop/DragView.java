package com.dorrador.tracknblog.dragndrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The floating picture of the dragged item. It lies over the window's root view and follows the
 * finger, keeping the point of the item that was touched under it.
 */
public class DragView extends View {

    private final Bitmap bitmap;
    private final Paint paint = new Paint();
    private final int touchOffsetX;
    private final int touchOffsetY;

    public DragView(Context context, Bitmap bitmap, int touchOffsetX, int touchOffsetY) {
        super(context);
        this.bitmap = bitmap;
        this.touchOffsetX = touchOffsetX;
        this.touchOffsetY = touchOffsetY;
        paint.setAlpha(180);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    public void show(ViewGroup root, int screenX, int screenY) {
        root.addView(this, new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
        move(screenX, screenY);
    }

    /**
     * Places the picture so that the touched point is at these screen coordinates.
     */
    public void move(int screenX, int screenY) {
        View root = (View) getParent();
        if (root == null)
            return;
        int[] loc = new int[2];
        root.getLocationOnScreen(loc);
        setTranslationX(screenX - loc[0] - touchOffsetX);
        setTranslationY(screenY - loc[1] - touchOffsetY);
    }

    public void remove() {
        ViewGroup root = (ViewGroup) getParent();
        if (root != null)
            root.removeView(this);
    }
}
