package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;

/**
 * Stand-in for GPUImage (its rendering needs OpenGL ES, absent on this host): holds an image and a
 * filter and gives the filtered copy, computed on the CPU.
 */
public class GPUImage {

    private Bitmap image;
    private GPUImageSketchFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageSketchFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return filter == null ? image.copy(Bitmap.Config.ARGB_8888, true) : filter.apply(image);
    }
}
