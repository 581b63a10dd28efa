package app.ui.bridge;

import app.base.BaseActivity;

import com.galmedex.tattooprint.ui.activity.CameraActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Closure that calls CameraActivity.logAndStartCamera with the captured arguments
 */
public class CameraStopInvoker extends AroundClosure {

    public CameraStopInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) throws NoSuchMethodException {
        Object[] state = this.state;
        // Same four-entry layout as CameraStartInvoker; a NoSuchMethodException from the call
        // passes out of run.
        CameraActivity.logAndStartCamera((BaseActivity) state[0], Conversions.booleanValue(state[1]), (CameraActivity.CameraCallback) state[2],
                (JoinPoint) state[3]);
        return null;
    }
}
