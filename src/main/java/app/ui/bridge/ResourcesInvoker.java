package app.ui.bridge;

import com.galmedex.tattooprint.ui.activity.ResourcesActivity;

import i.a.b.c_2;
import i.a.c.b.a_2;

/**
 * Closure that calls ResourcesActivity.saveToAlbum with the captured arguments
 */
public class ResourcesInvoker extends a_2 {

    public ResourcesInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object g(Object[] args) {
        Object[] state = this.a;
        // Uses field a, not args: [0] the activity, [1] a c_2 value.
        ResourcesActivity.saveToAlbum((ResourcesActivity) state[0], (c_2) state[1]);
        return null;
    }
}
