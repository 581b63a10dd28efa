package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for GPUImage's sketch filter, on the CPU: each pixel becomes the inverted strength of
 * the edges (3x3 Sobel) of the image's grey, so flat areas turn white and outlines dark.
 */
public class GPUImageSketchFilter {

    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] grey = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i] = (0.299f * Color.red(p) + 0.587f * Color.green(p) + 0.114f * Color.blue(p)) / 255f;
        }
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float gx = at(grey, width, height, x + 1, y - 1) + 2 * at(grey, width, height, x + 1, y)
                        + at(grey, width, height, x + 1, y + 1) - at(grey, width, height, x - 1, y - 1)
                        - 2 * at(grey, width, height, x - 1, y) - at(grey, width, height, x - 1, y + 1);
                float gy = at(grey, width, height, x - 1, y + 1) + 2 * at(grey, width, height, x, y + 1)
                        + at(grey, width, height, x + 1, y + 1) - at(grey, width, height, x - 1, y - 1)
                        - 2 * at(grey, width, height, x, y - 1) - at(grey, width, height, x + 1, y - 1);
                float edge = Math.min(1f, (float) Math.sqrt(gx * gx + gy * gy));
                int level = Math.round((1f - edge) * 255f);
                out[y * width + x] = Color.argb(Color.alpha(pixels[y * width + x]), level, level, level);
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    /** The grey at (x, y), the nearest edge pixel outside the image. */
    private static float at(float[] grey, int width, int height, int x, int y) {
        x = Math.max(0, Math.min(width - 1, x));
        y = Math.max(0, Math.min(height - 1, y));
        return grey[y * width + x];
    }
}
