package app.sticker;

import android.graphics.RectF;

public final class RectUtils {

    private RectUtils() {
    }

    /**
     * Sets rect to the bounds of the x,y pairs in points (BaseSticker's 8-value corner arrays).
     */
    public static void setFromPoints(RectF rect, float[] points) {
        rect.set(points[0], points[1], points[0], points[1]);
        for (int i = 2; i + 1 < points.length; i += 2) {
            rect.union(points[i], points[i + 1]);
        }
    }
}
