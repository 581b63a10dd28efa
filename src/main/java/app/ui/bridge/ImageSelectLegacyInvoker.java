package app.ui.bridge;

import app.core.base.MediaSource;

import com.galmedex.tattooprint.ui.activity.ImageSelectActivity;

import i.a.b.c_2;
import i.a.c.b.a_2;
import i.a.c.b.e_2;

/**
 * Closure that calls ImageSelectActivity.selectImagesLegacy with the captured arguments
 */
public class ImageSelectLegacyInvoker extends a_2 {

    public ImageSelectLegacyInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object g(Object[] args) throws NoSuchMethodException {
        Object[] state = this.a;
        // Same four-entry layout as ImageSelectInvoker; a NoSuchMethodException from the call
        // passes out of g.
        ImageSelectActivity.selectImagesLegacy((MediaSource) state[0], e_2.l(state[1]),
                (ImageSelectActivity.ImageSelectCallback) state[2], (c_2) state[3]);
        return null;
    }
}
