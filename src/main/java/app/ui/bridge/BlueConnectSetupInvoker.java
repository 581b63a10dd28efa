package app.ui.bridge;

import com.galmedex.tattooprint.ui.activity.BlueConnectActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that calls BlueConnectActivity.checkPermissionsAndScan with the captured arguments
 */
public class BlueConnectSetupInvoker extends AroundClosure {

    public BlueConnectSetupInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Reads the array in field state, not args: [0] the activity, [1] a JoinPoint value.
        BlueConnectActivity.checkPermissionsAndScan((BlueConnectActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
