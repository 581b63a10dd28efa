/*
 * Wraps a Drawable as a sticker whose size is the drawable's intrinsic width and height, and draws
 * it through the matrix inherited from BaseSticker. The bounds rect is fixed in the constructor
 * from the drawable passed there, and setDrawable does not change it.
 */
package app.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ImageUtils;

public class DrawableSticker extends BaseSticker {
    /** The wrapped drawable */
    private Drawable drawable;
    /** The bounds */
    private final Rect bounds;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // The drawable must be assigned first, because getWidth and getHeight read its intrinsic
        // size.
        this.bounds = new Rect(0, 0, getWidth(), getHeight());
    }

    /**
     * Create a DrawableSticker from a bitmap
     * @param bitmap the bitmap
     */
    public DrawableSticker(Bitmap bitmap) {
        this.drawable = ImageUtils.bitmap2Drawable(bitmap);
        this.bounds = new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public void release() {
        super.release();
        // After release the drawable is null, so draw, setAlpha and the size getters need a new
        // drawable from setDrawable before they are called again.
        if (drawable != null) {
            drawable = null;
        }
    }

    @NonNull
    @Override
    public DrawableSticker setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        drawable.setAlpha(alpha);
        return this;
    }

    @Override
    public DrawableSticker setDrawable(@NonNull Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Saving before concat and restoring after keeps the sticker matrix from applying to later
        // drawing on the same canvas.
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        // Drawable reports -1 when it has no intrinsic size, as for a plain color, which gives
        // zero or negative bounds.
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    @NonNull
    public Drawable getDrawable() {
        return drawable;
    }
}
