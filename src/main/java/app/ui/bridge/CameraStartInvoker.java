package app.ui.bridge;

import app.base.BaseActivity;

import com.galmedex.tattooprint.ui.activity.CameraActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Closure that calls CameraActivity.startCamera with the captured arguments
 */
public class CameraStartInvoker extends AroundClosure {

    public CameraStartInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Uses field state, not args. The four entries must keep this order or the casts throw
        // ClassCastException.
        CameraActivity.startCamera((BaseActivity) state[0], Conversions.booleanValue(state[1]), (CameraActivity.CameraCallback) state[2],
                (JoinPoint) state[3]);
        return null;
    }
}
