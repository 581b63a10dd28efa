package app.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseSticker {

    /** Bit flag constants */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BaseStickerFlags {
        /**
         * Powers of two, so flags can be OR-combined and tested with a bit mask.
         */
        int FLAG_ONE = 1;
        int FLAG_TWO = 2;
        int FLAG_FOUR = 4;
        int FLAG_EIGHT = 8;
        int FLAG_SIXTEEN = 16;
    }

    /*
     * Scratch buffer for matrix values
     */
    private final float[] matrixValues = new float[9];

    /*
     * Mapped corners rotated back by the sticker's rotation, and the touch point rotated the same way
     */
    private final float[] rotatedCorners = new float[8];
    private final float[] touchPoint = new float[2];

    /** Corners before transformation */
    private final float[] localCorners = new float[8];
    /** Corners after matrix transformation */
    private final float[] mappedCorners = new float[8];

    /** Scratch rect for hit testing */
    private final RectF rect = new RectF();

    /** The sticker transformations */
    private final Matrix matrix = new Matrix();

    /** The drawable associated with this sticker */
    @NonNull
    public abstract Drawable getDrawable();

    /**
     * Sets drawable
     *
     * @return this
     */
    public abstract BaseSticker setDrawable(@NonNull final Drawable drawable);

    /**
     * Draws the sticker on the canvas
     * @param canvas the canvas used for drawing
     */
    public abstract void draw(@NonNull final Canvas canvas);

    /**
     * Default does nothing; DrawableSticker drops its drawable here.
     */
    public void release() {
        // nothing
    }

    @NonNull
    public abstract BaseSticker setAlpha(@IntRange(from = 0, to = 255) final int alpha);

    /*
    Hit detection, bounds checks
     */

    /**
     * @param matrix the matrix in consideration
     * @param valueChoice the index of the matrix value to return
     * @return the desired matrix value
     */
    public float getMatrixValue(@NonNull final Matrix matrix, @IntRange(from = 0, to = 9) int valueChoice) {
        // Overwrites the shared nine-value buffer. The index is one of the Matrix.M* constants, 0
        // to 8.
        matrix.getValues(matrixValues);
        return matrixValues[valueChoice];
    }

    /**
     * @param matrix Determines scale from this matrix
     * @return the scale of the sticker
     */
    public float calcScale(@NonNull final Matrix matrix) {
        // Length of the first column, so rotation does not change it. Scale 2 rotated 90 degrees
        // gives MSCALE_X 0 and MSKEW_Y 2, so the result is 2.
        return (float) Math.sqrt(
                Math.pow(getMatrixValue(matrix, Matrix.MSCALE_X), 2)
                        + Math.pow(getMatrixValue(matrix, Matrix.MSKEW_Y), 2));
    }

    /**
     * @param matrix the matrix used to calculate rotation of the sticker
     * @return the rotation of the sticker
     */
    public float calcRotation(@NonNull final Matrix matrix) {
        // A rotation by t stores cos t in MSCALE_X and -sin t in MSKEW_X, and the negation
        // restores t. Example: 30 degrees gives atan2(-0.5, 0.866) = -30, negated to 30.
        return (float)
                Math.toDegrees(-(Math.atan2(getMatrixValue(matrix, Matrix.MSKEW_X), getMatrixValue(matrix, Matrix.MSCALE_X))));
    }

    /**
     * Flips are not applied to the matrix; they only reorder corners in fillLocalCorners.
     */
    private boolean flippedHorizontally;
    private boolean flippedVertically;

    public boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    public boolean isFlippedVertically() {
        return flippedVertically;
    }

    @NonNull
    public BaseSticker setFlippedHorizontally(boolean flippedHorizontally) {
        this.flippedHorizontally = flippedHorizontally;
        return this;
    }

    @NonNull
    public BaseSticker setFlippedVertically(boolean flippedVertically) {
        this.flippedVertically = flippedVertically;
        return this;
    }

    public boolean containsPoint(final float x, final float y) {
        return containsPointArray(new float[]{x, y});
    }

    /**
     * @param point the point to test
     * @return true if the point is within the bounds of the sticker, false otherwise
     */
    public boolean containsPointArray(@NonNull final float[] point) {
        // Undo the rotation so the mapped corners form an axis-aligned box, then test the touch
        // point rotated the same way. Only point[0] and point[1] are read.
        Matrix tempMatrix = new Matrix();
        // Rotation is about the origin; corners and point share it, so the containment test holds.
        tempMatrix.setRotate(-getRotation());
        // map corners to local coordinates
        fillLocalCorners(localCorners);
        mapPoints(mappedCorners, localCorners);
        tempMatrix.mapPoints(rotatedCorners, mappedCorners);
        // map point to same coordinate system
        tempMatrix.mapPoints(touchPoint, point);
        // build bounds with rotated values
        RectUtils.setFromPoints(rect, rotatedCorners);
        // check
        return rect.contains(touchPoint[0], touchPoint[1]);
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /*
    Getters for bounds, corners, center
    */

    /**
     * @return a deep copy of the bounds
     */
    @NonNull
    public RectF getBounds() {
        RectF tempRect = new RectF();
        fillBounds(tempRect);
        return tempRect;
    }

    /**
     * @param tempRect the rect to populate with bounds values
     */
    public void fillBounds(@NonNull RectF tempRect) {
        // bounds are the same even if rotated
        tempRect.set(0, 0, getWidth(), getHeight());
    }

    /**
     * @param localCorners float array to populate with corner values
     */
    public void fillLocalCorners(@NonNull final float[] localCorners) {
        // Fills x,y pairs. The unflipped order is top-left, top-right, bottom-left, bottom-right,
        // and a flip swaps the matching coordinates. For 100x50 unflipped: {0,0, 100,0, 0,50,
        // 100,50}. Flipped horizontally: {100,0, 0,0, 100,50, 0,50}. The array needs at least 8
        // slots.
        if (isFlippedHorizontally()) {
            if (isFlippedVertically()) {
                // both are flipped
                localCorners[0] = getWidth();
                localCorners[1] = getHeight();
                localCorners[2] = 0;
                localCorners[3] = getHeight();
                localCorners[4] = getWidth();
                localCorners[5] = 0;
                localCorners[6] = 0;
                localCorners[7] = 0;
            } else {
                // only horizontal is flipped
                localCorners[0] = getWidth();
                localCorners[1] = 0;
                localCorners[2] = 0;
                localCorners[3] = 0;
                localCorners[4] = getWidth();
                localCorners[5] = getHeight();
                localCorners[6] = 0;
                localCorners[7] = getHeight();
            }
        } else {
            if (isFlippedVertically()) {
                // only vertical is flipped
                localCorners[0] = 0;
                localCorners[1] = getHeight();
                localCorners[2] = getWidth();
                localCorners[3] = getHeight();
                localCorners[4] = 0;
                localCorners[5] = 0;
                localCorners[6] = getWidth();
                localCorners[7] = 0;
            } else {
                // neither are flipped
                localCorners[0] = 0;
                localCorners[1] = 0;
                localCorners[2] = getWidth();
                localCorners[3] = 0;
                localCorners[4] = 0;
                localCorners[5] = getHeight();
                localCorners[6] = getWidth();
                localCorners[7] = getHeight();
            }
        }
    }

    /**
     * @return a deep copy of the sticker's corner values
     */
    public float[] getLocalCorners() {
        float[] result = new float[8];
        fillLocalCorners(result);
        return result;
    }

    /**
     * @return a deep copy of the sticker's center values
     */
    @NonNull
    public PointF getCenter() {
        PointF result = new PointF();
        fillCenter(result);
        return result;
    }

    public void fillCenter(@NonNull final PointF result) {
        // Multiplying by 1.0f avoids integer division, so width 101 gives 50.5, not 50.
        result.set(getWidth() * 1.0f / 2, getHeight() * 1.0f / 2);
    }

    /*
    Getters for Matrix related values, scale, rotation
     */

    /**
     * @return the current rotation of the sticker
     */
    public float getRotation() {
        // Computed from the matrix on each call, in degrees.
        return calcRotation(matrix);
    }

    /**
     * @return the current scale of the sticker
     */
    public float getScale() {
        return calcScale(matrix);
    }

    /**
     * @return the scaled width of the sticker
     */
    public float getScaledWidth() {
        // Example: width 200 at scale 1.5 gives 300; rotation does not change it.
        return calcScale(matrix) * getWidth();
    }

    /**
     * @return the scaled height of the sticker
     */
    public float getScaledHeight() {
        return calcScale(matrix) * getHeight();
    }

    /**
     * @return a copy of the bounds mapped through the matrix
     */
    @NonNull
    public RectF getMappedBounds() {
        RectF result = new RectF();
        // Matrix.mapRect returns the axis-aligned box around the transformed rect: 100x50 rotated
        // 90 degrees becomes 50 wide and 100 tall.
        mapRect(result, getBounds());
        return result;
    }

    /**
     * Maps 'src' rect with the internal matrix into 'dst' rect.
     */
    public void mapRect(@NonNull final RectF dst, @NonNull final RectF src) {
        matrix.mapRect(dst, src);
    }

    /**
     * @return a copy of the mapped corners
     */
    @NonNull
    public float[] getMappedCorners() {
        float[] result = new float[8];
        // Flip state affects the corner order here as well.
        mapPoints(result, getLocalCorners());
        return result;
    }

    /**
     * @return a deep copy of the mapped center
     */
    @NonNull
    public PointF getMappedCenter() {
        PointF result = getCenter();
        mapCenter(result, new float[2], new float[2]);
        return result;
    }

    /**
     * @param result Gets populated with mapped center values
     */
    public void mapCenter(@NonNull final PointF result, @NonNull final float[] resultPoint, @NonNull final float[] tempPoint) {
        // Incoming result values are discarded. resultPoint and tempPoint are caller scratch
        // arrays of at least two slots.
        fillCenter(result);
        tempPoint[0] = result.x;
        tempPoint[1] = result.y;
        mapPoints(resultPoint, tempPoint);
        result.set(resultPoint[0], resultPoint[1]);
    }

    /**
     * Maps given points according to the Matrix stored by the object.
     * @param src the source float array to map through the sticker matrix
     * @param dst the result float array after 'src' is mapped through the sticker matrix
     */
    public void mapPoints(@NonNull final float[] dst, @NonNull final float[] src) {
        matrix.mapPoints(dst, src);
    }

    @NonNull
    public float[] mapPointsCopy(@NonNull final float[] src) {
        // The result has the same length as src, and the source array is left unchanged.
        float[] result = new float[src.length];
        matrix.mapPoints(result, src);
        return result;
    }

    public BaseSticker setMatrix(@Nullable final Matrix matrix) {
        // Copies the values, so later changes to the argument do not move the sticker; null resets
        // to identity.
        this.matrix.set(matrix);
        return this;
    }

    @NonNull
    public Matrix getMatrix() {
        // Returns the live matrix, so changes made through it transform the sticker directly.
        return matrix;
    }
}
