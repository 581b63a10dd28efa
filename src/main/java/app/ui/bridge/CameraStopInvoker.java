package app.ui.bridge;

import app.core.base.MediaSource;

import com.galmedex.tattooprint.ui.activity.CameraActivity;

import i.a.b.c_2;
import i.a.c.b.a_2;
import i.a.c.b.e_2;

/**
 * Closure that calls CameraActivity.stopCamera with the captured arguments
 */
public class CameraStopInvoker extends a_2 {

    public CameraStopInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object g(Object[] args) throws NoSuchMethodException {
        Object[] state = this.a;
        // Same four-entry layout as CameraStartInvoker; a NoSuchMethodException from the call
        // passes out of g.
        CameraActivity.stopCamera((MediaSource) state[0], e_2.b(state[1]), (CameraActivity.CameraCallback) state[2],
                (c_2) state[3]);
        return null;
    }
}
