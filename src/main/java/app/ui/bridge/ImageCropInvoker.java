package app.ui.bridge;

import app.core.base.MediaSource;

import com.galmedex.tattooprint.ui.activity.ImageCropActivity;

import i.a.b.c_2;
import i.a.c.b.a_2;
import i.a.c.b.e_2;

import java.io.File;

/**
 * Closure that calls ImageCropActivity.startCrop with the captured arguments
 */
public class ImageCropInvoker extends a_2 {

    public ImageCropInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object g(Object[] args) {
        Object[] state = this.a;
        // Uses field a, not args: source, file, two entries converted by e_2.l, callback, then
        // c_2.
        ImageCropActivity.startCrop((MediaSource) state[0], (File) state[1], e_2.l(state[2]), e_2.l(state[3]),
                (ImageCropActivity.ImageCropCallback) state[4], (c_2) state[5]);
        return null;
    }
}
