/*
 * A drawable sticker used as a handle. It holds a corner type, a center point and a circle radius
 * for a selection indicator, and forwards each touch event to an optional TouchHandler. The center
 * starts at 0,0, so callers set it with setCenterX and setCenterY before drawOverlay. While no
 * touch handler is set, every down, up and move event is ignored.
 */
package app.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.galmedex.tattooprint.sticker.StickerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Drawable sticker that forwards touch events to a touch handler.
 */
public class HandleSticker extends DrawableSticker implements TouchHandler {

    /** Default radius for drawing the selecting indicator */
    public static final float DEFAULT_CIRCLE_RADIUS = 30f;
    /** Default handle radius */
    public static final float DEFAULT_HANDLE_RADIUS = 10f;

    /**
     * Corner values stored in type. StickerType has source retention only, so nothing at runtime
     * limits type to these four.
     */
    public static final int TYPE_TOP_LEFT = 0;
    public static final int TYPE_TOP_RIGHT = 1;
    public static final int TYPE_BOTTOM_LEFT = 2;
    public static final int TYPE_BOTTOM_RIGHT = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface StickerType {}

    /** The handler for this item's touch events */
    private TouchHandler touchHandler;
    /**
     * Center of the selection circle, in the coordinates of the canvas passed to drawOverlay,
     * which does not apply the sticker matrix to it.
     */
    private float centerX;
    private float centerY;

    /** Properties of drawing related stuff */
    private float circleRadius = DEFAULT_CIRCLE_RADIUS;
    /**
     * Only stored and returned; drawOverlay uses circleRadius, not this value.
     */
    private float handleRadius = DEFAULT_HANDLE_RADIUS;

    private @StickerType int type = TYPE_TOP_LEFT;

    /**
     * The type passed here replaces the TYPE_TOP_LEFT field default.
     */
    public HandleSticker(Drawable drawable, @StickerType int type) {
        super(drawable);
        this.type = type;
    }

    /**
     * Draw the selection circle indicator
     */
    public void drawOverlay(final Canvas canvas, final Paint paint) {
        // draw circle for selecting indicator
        canvas.drawCircle(centerX, centerY, circleRadius, paint);
        // The circle is drawn first, then the drawable goes through the sticker matrix on top of
        // it, so the drawable covers the circle where the two overlap.
        super.draw(canvas);
    }

    /** Returns the touch handler associated with this item */
    public TouchHandler getTouchHandler() {
        return touchHandler;
    }

    public float getHandleRadius() {
        return handleRadius;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public int getType() {
        return type;
    }
    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setTouchHandler(TouchHandler touchHandler) {
        this.touchHandler = touchHandler;
    }

    public void setHandleRadius(float handleRadius) {
        this.handleRadius = handleRadius;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void setType(@StickerType int type) {
        this.type = type;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    @Override
    public void onActionDown(StickerView owner, MotionEvent event) {
        // With no handler set the event is dropped, so a handle can exist without any touch
        // behavior.
        if (touchHandler != null) {
            touchHandler.onActionDown(owner, event);
        }
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    @Override
    public void onActionUp(StickerView owner, MotionEvent event) {
        if (touchHandler != null) {
            touchHandler.onActionUp(owner, event);
        }
    }

    @Override
    public void onActionMove(StickerView owner, MotionEvent event) {
        if (touchHandler != null) {
            touchHandler.onActionMove(owner, event);
        }
    }
}
