package app.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import b.b.b0;
import b.b.k0;

import c.c.a.d.g0;

public class DrawableSticker extends BaseSticker {
    /** The wrapped drawable */
    private Drawable drawable;
    /** The bounds */
    private final Rect bounds;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // The drawable must be assigned first, since getWidth and getHeight read it. A drawable
        // with no intrinsic size reports -1, giving an empty rect. Bounds keep this size;
        // setDrawable does not update them.
        this.bounds = new Rect(0, 0, getWidth(), getHeight());
    }

    /**
     * Create a DrawableSticker from a bitmap
     * @param bitmap the bitmap
     */
    public DrawableSticker(Bitmap bitmap) {
        this.drawable = g0.q(bitmap);
        this.bounds = new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public void release() {
        super.release();
        if (drawable != null) {
            // After release, draw, setAlpha and the size getters throw NullPointerException.
            drawable = null;
        }
    }

    @k0
    @Override
    public DrawableSticker setAlpha(@b0(from = 0, to = 255) int alpha) {
        drawable.setAlpha(alpha);
        return this;
    }

    @Override
    public DrawableSticker setDrawable(@k0 Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    @Override
    public void draw(@k0 Canvas canvas) {
        // Save and restore keep the sticker matrix from affecting anything drawn later on the
        // canvas.
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    @k0
    public Drawable getDrawable() {
        return drawable;
    }
}
