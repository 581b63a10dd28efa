package app.ui.bridge;

import app.core.base.MediaSource;

import com.galmedex.tattooprint.ui.activity.CameraActivity;

import i.a.b.c_2;
import i.a.c.b.a_2;
import i.a.c.b.e_2;

/**
 * Closure that calls CameraActivity.startCamera with the captured arguments
 */
public class CameraStartInvoker extends a_2 {

    public CameraStartInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object g(Object[] args) {
        Object[] state = this.a;
        // Uses field a, not args. The four entries must keep this order or the casts throw
        // ClassCastException.
        CameraActivity.startCamera((MediaSource) state[0], e_2.b(state[1]), (CameraActivity.CameraCallback) state[2],
                (c_2) state[3]);
        return null;
    }
}
