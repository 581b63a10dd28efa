package app.ui.bridge;

import app.core.base.MediaSource;

import com.galmedex.tattooprint.ui.activity.VideoSelectActivity;

import i.a.b.c_2;
import i.a.c.b.a_2;
import i.a.c.b.e_2;

/**
 * Closure that calls VideoSelectActivity.selectVideosLegacy with the captured arguments
 */
public class VideoSelectLegacyInvoker extends a_2 {

    public VideoSelectLegacyInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object g(Object[] args) throws NoSuchMethodException {
        Object[] state = this.a;
        // Same four-entry layout as VideoSelectInvoker; a NoSuchMethodException from the call
        // passes out of g.
        VideoSelectActivity.selectVideosLegacy((MediaSource) state[0], e_2.l(state[1]),
                (VideoSelectActivity.VideoSelectCallback) state[2], (c_2) state[3]);
        return null;
    }
}
