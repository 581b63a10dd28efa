package app.ui.bridge;

import com.galmedex.tattooprint.ui.activity.ResourcesActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that calls ResourcesActivity.saveToAlbum with the captured arguments
 */
public class ResourcesInvoker extends AroundClosure {

    public ResourcesInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Uses field state, not args: [0] the activity, [1] a JoinPoint value.
        ResourcesActivity.saveToAlbum((ResourcesActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
