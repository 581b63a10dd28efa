package app.ui.bridge;

import app.core.base.MediaSource;

import com.galmedex.tattooprint.ui.activity.VideoSelectActivity;

import i.a.b.c_2;
import i.a.c.b.a_2;
import i.a.c.b.e_2;

/**
 * Closure that calls VideoSelectActivity.selectVideos with the captured arguments
 */
public class VideoSelectInvoker extends a_2 {

    public VideoSelectInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object g(Object[] args) {
        Object[] state = this.a;
        // Uses field a, not args. The four entries must stay in this order for the casts to hold.
        VideoSelectActivity.selectVideos((MediaSource) state[0], e_2.l(state[1]),
                (VideoSelectActivity.VideoSelectCallback) state[2], (c_2) state[3]);
        return null;
    }
}
