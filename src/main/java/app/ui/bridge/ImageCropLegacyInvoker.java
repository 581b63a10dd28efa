package app.ui.bridge;

import app.core.base.MediaSource;

import com.galmedex.tattooprint.ui.activity.ImageCropActivity;

import i.a.b.c_2;
import i.a.c.b.a_2;
import i.a.c.b.e_2;

import java.io.File;

/**
 * Closure that calls ImageCropActivity.startCropLegacy with the captured arguments
 */
public class ImageCropLegacyInvoker extends a_2 {

    public ImageCropLegacyInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object g(Object[] args) throws NoSuchMethodException {
        Object[] state = this.a;
        // Same six-entry layout as ImageCropInvoker; a NoSuchMethodException from the call passes
        // out of g.
        ImageCropActivity.startCropLegacy((MediaSource) state[0], (File) state[1], e_2.l(state[2]), e_2.l(state[3]),
                (ImageCropActivity.ImageCropCallback) state[4], (c_2) state[5]);
        return null;
    }
}
