package app.ui.bridge;

import app.base.BaseActivity;

import com.galmedex.tattooprint.ui.activity.ImageCropActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

import java.io.File;

/**
 * Closure that calls ImageCropActivity.startCrop with the captured arguments
 */
public class ImageCropInvoker extends AroundClosure {

    public ImageCropInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Uses field state, not args: source, file, two entries converted by Conversions.intValue, callback, then
        // JoinPoint.
        ImageCropActivity.startCrop((BaseActivity) state[0], (File) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]),
                (ImageCropActivity.ImageCropCallback) state[4], (JoinPoint) state[5]);
        return null;
    }
}
