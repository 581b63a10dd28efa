package app.ui.bridge;

import app.base.BaseActivity;

import com.galmedex.tattooprint.ui.activity.ImageCropActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

import java.io.File;

/**
 * Closure that calls ImageCropActivity.logAndStartCrop with the captured arguments
 */
public class ImageCropLegacyInvoker extends AroundClosure {

    public ImageCropLegacyInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) throws NoSuchMethodException {
        Object[] state = this.state;
        // Same six-entry layout as ImageCropInvoker; a NoSuchMethodException from the call passes
        // out of run.
        ImageCropActivity.logAndStartCrop((BaseActivity) state[0], (File) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]),
                (ImageCropActivity.ImageCropCallback) state[4], (JoinPoint) state[5]);
        return null;
    }
}
