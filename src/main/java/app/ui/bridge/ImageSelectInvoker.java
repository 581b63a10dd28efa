package app.ui.bridge;

import app.base.BaseActivity;

import com.galmedex.tattooprint.ui.activity.ImageSelectActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Closure that calls ImageSelectActivity.selectImages with the captured arguments
 */
public class ImageSelectInvoker extends AroundClosure {

    public ImageSelectInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Uses field state, not args. The four entries must stay in this order for the casts to hold.
        ImageSelectActivity.selectImages((BaseActivity) state[0], Conversions.intValue(state[1]),
                (ImageSelectActivity.ImageSelectCallback) state[2], (JoinPoint) state[3]);
        return null;
    }
}
