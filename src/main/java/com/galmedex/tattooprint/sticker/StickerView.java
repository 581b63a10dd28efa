package com.galmedex.tattooprint.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.sticker.BaseSticker;
import app.sticker.DragHandler;
import app.sticker.HandleSticker;
import app.sticker.RotateHandler;
import app.sticker.ScaleHandler;
import app.sticker.StickerCallbackHandler;
import app.sticker.TouchDownHandler;
import app.sticker.TouchHandler;
import app.sticker.ViewRefreshHandler;

import com.galmedex.tattooprint.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds stickers on a template. A touch selects the sticker under it; the handles on the selected
 * sticker's corners drag, rotate and scale it when the finger lifts (the touch handlers of app.sticker).
 * A handle's type is the corner it sits on, in BaseSticker's corner order: 0 top left, 1 top right,
 * 2 bottom left, 3 bottom right.
 */
public class StickerView extends View {

    /** Hears when a handle's action on the selected sticker is done */
    public interface OnStickerListener {
        void onActionFinished(BaseSticker sticker);
    }

    private final List<BaseSticker> stickers = new ArrayList<>();
    private final List<HandleSticker> handles = new ArrayList<>();
    /** Run on every touch the view takes, after the touched handle */
    private final List<TouchHandler> touchHandlers = Arrays.asList(
            new StickerCallbackHandler(), new TouchDownHandler(), new ViewRefreshHandler());
    private final Paint templatePaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int templateLeft;
    private int templateTop;
    private int templateWidth;
    private int templateHeight;

    private BaseSticker currentSticker;
    private HandleSticker currentHandle;
    private OnStickerListener stickerListener;

    /** Where the touch went down, the sticker's matrix and centre then, and where the touch is now */
    private float downX;
    private float downY;
    private final Matrix downMatrix = new Matrix();
    private PointF downCenter;
    private float touchX;
    private float touchY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        templatePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
        handles.add(createHandle(R.drawable.sticker_drag_ic, HandleSticker.TYPE_TOP_LEFT, new DragHandler()));
        handles.add(createHandle(R.drawable.sticker_rotate_ic, HandleSticker.TYPE_TOP_RIGHT, new RotateHandler()));
        handles.add(createHandle(R.drawable.sticker_scale_ic, HandleSticker.TYPE_BOTTOM_RIGHT, new ScaleHandler()));
    }

    private HandleSticker createHandle(int icon, int corner, TouchHandler touchHandler) {
        HandleSticker handle = new HandleSticker(ContextCompat.getDrawable(getContext(), icon), corner);
        handle.setCircleRadius(handle.getWidth() / 2f);
        handle.setTouchHandler(touchHandler);
        return handle;
    }

    /**
     * Places the template: templW x templH is its own size, drawn as width x height at left, top.
     */
    public void setTemplate(int templW, int templH, int width, int height, int left, int top) {
        templateLeft = left;
        templateTop = top;
        templateWidth = width;
        templateHeight = height;
        invalidate();
    }

    public int getTemplateLeft() {
        return templateLeft;
    }

    public int getTemplateTop() {
        return templateTop;
    }

    public int getTemplateWidth() {
        return templateWidth;
    }

    public int getTemplateHeight() {
        return templateHeight;
    }

    /**
     * Adds the sticker fitted into the template (at half that size over other stickers) and selects it.
     */
    public void addSticker(BaseSticker sticker) {
        float scale = Math.min((float) templateWidth / sticker.getWidth(), (float) templateHeight / sticker.getHeight());
        if (!stickers.isEmpty()) {
            scale /= 2;
        }
        Matrix matrix = sticker.getMatrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(templateLeft + (templateWidth - sticker.getWidth() * scale) / 2,
                templateTop + (templateHeight - sticker.getHeight() * scale) / 2);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    public List<BaseSticker> getStickers() {
        return stickers;
    }

    /** Removes every sticker, releasing each when release is true. */
    public void clearStickers(boolean release) {
        if (release) {
            for (BaseSticker sticker : stickers) {
                sticker.release();
            }
        }
        stickers.clear();
        clearSelection();
    }

    public void clearSelection() {
        currentSticker = null;
        invalidate();
    }

    public BaseSticker getCurrentSticker() {
        return currentSticker;
    }

    public OnStickerListener getStickerListener() {
        return stickerListener;
    }

    public void refresh() {
        invalidate();
    }

    /** Selects the top sticker under a touch that is not on a handle. */
    public void handleStickerTouch(MotionEvent event) {
        if (currentHandle == null) {
            currentSticker = findSticker(event.getX(), event.getY());
        }
    }

    public void markTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        downMatrix.set(currentSticker.getMatrix());
        downCenter = currentSticker.getMappedCenter();
    }

    /**
     * Does a handle's action on the selected sticker, from where the touch went down to where it
     * is now: 1 rotates and 2 scales about the sticker's centre, 3 drags.
     */
    public void performAction(int mode) {
        Matrix matrix = new Matrix(downMatrix);
        float centerX = downCenter.x;
        float centerY = downCenter.y;
        if (mode == 1) {
            double degrees = Math.toDegrees(Math.atan2(touchY - centerY, touchX - centerX)
                    - Math.atan2(downY - centerY, downX - centerX));
            matrix.postRotate((float) degrees, centerX, centerY);
        } else if (mode == 2) {
            float scale = (float) (Math.hypot(touchX - centerX, touchY - centerY)
                    / Math.hypot(downX - centerX, downY - centerY));
            matrix.postScale(scale, scale, centerX, centerY);
        } else if (mode == 3) {
            matrix.postTranslate(touchX - downX, touchY - downY);
        }
        currentSticker.setMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            currentHandle = findHandle(touchX, touchY);
            // A touch on no handle and no sticker goes on to the canvas below, which clears the selection.
            if (currentHandle == null && findSticker(touchX, touchY) == null) {
                return false;
            }
        }
        List<TouchHandler> chain = new ArrayList<>();
        if (currentHandle != null) {
            chain.add(currentHandle);
        }
        chain.addAll(touchHandlers);
        for (TouchHandler handler : chain) {
            if (action == MotionEvent.ACTION_DOWN) {
                handler.onActionDown(this, event);
            } else if (action == MotionEvent.ACTION_MOVE) {
                handler.onActionMove(this, event);
            } else if (action == MotionEvent.ACTION_UP) {
                handler.onActionUp(this, event);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            currentHandle = null;
        }
        return true;
    }

    private BaseSticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).containsPoint(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private HandleSticker findHandle(float x, float y) {
        if (currentSticker == null) {
            return null;
        }
        placeHandles();
        for (HandleSticker handle : handles) {
            if (Math.hypot(x - handle.getCenterX(), y - handle.getCenterY())
                    <= handle.getCircleRadius() + handle.getHandleRadius()) {
                return handle;
            }
        }
        return null;
    }

    /** Puts each handle on its corner of the selected sticker. */
    private void placeHandles() {
        float[] corners = currentSticker.getMappedCorners();
        for (HandleSticker handle : handles) {
            float x = corners[handle.getType() * 2];
            float y = corners[handle.getType() * 2 + 1];
            handle.setCenterX(x);
            handle.setCenterY(y);
            handle.getMatrix().setTranslate(x - handle.getWidth() / 2f, y - handle.getHeight() / 2f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(templateLeft, templateTop, templateLeft + templateWidth, templateTop + templateHeight, templatePaint);
        for (BaseSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker != null) {
            placeHandles();
            for (HandleSticker handle : handles) {
                handle.drawOverlay(canvas, handlePaint);
            }
        }
    }
}
