package app.ui.bridge;

import app.base.BaseActivity;

import com.galmedex.tattooprint.ui.activity.VideoSelectActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Closure that calls VideoSelectActivity.logAndSelectVideos with the captured arguments
 */
public class VideoSelectLegacyInvoker extends AroundClosure {

    public VideoSelectLegacyInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) throws NoSuchMethodException {
        Object[] state = this.state;
        // Same four-entry layout as VideoSelectInvoker; a NoSuchMethodException from the call
        // passes out of run.
        VideoSelectActivity.logAndSelectVideos((BaseActivity) state[0], Conversions.intValue(state[1]),
                (VideoSelectActivity.VideoSelectCallback) state[2], (JoinPoint) state[3]);
        return null;
    }
}
