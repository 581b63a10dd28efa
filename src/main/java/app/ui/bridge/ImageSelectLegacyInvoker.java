package app.ui.bridge;

import app.base.BaseActivity;

import com.galmedex.tattooprint.ui.activity.ImageSelectActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Closure that calls ImageSelectActivity.logAndSelectImages with the captured arguments
 */
public class ImageSelectLegacyInvoker extends AroundClosure {

    public ImageSelectLegacyInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) throws NoSuchMethodException {
        Object[] state = this.state;
        // Same four-entry layout as ImageSelectInvoker; a NoSuchMethodException from the call
        // passes out of run.
        ImageSelectActivity.logAndSelectImages((BaseActivity) state[0], Conversions.intValue(state[1]),
                (ImageSelectActivity.ImageSelectCallback) state[2], (JoinPoint) state[3]);
        return null;
    }
}
