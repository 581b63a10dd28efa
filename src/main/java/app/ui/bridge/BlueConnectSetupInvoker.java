package app.ui.bridge;

import com.galmedex.tattooprint.ui.activity.BlueConnectActivity;

import i.a.b.c_2;
import i.a.c.b.a_2;

/**
 * Closure that calls BlueConnectActivity.checkPermissionsAndScan with the captured arguments
 */
public class BlueConnectSetupInvoker extends a_2 {

    public BlueConnectSetupInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object g(Object[] args) {
        Object[] state = this.a;
        // Reads the array in field a, not args: [0] the activity, [1] a c_2 value.
        BlueConnectActivity.checkPermissionsAndScan((BlueConnectActivity) state[0], (c_2) state[1]);
        return null;
    }
}
