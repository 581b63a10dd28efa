package app.ui.bridge;

import app.base.BaseActivity;

import com.galmedex.tattooprint.ui.activity.VideoSelectActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Closure that calls VideoSelectActivity.selectVideos with the captured arguments
 */
public class VideoSelectInvoker extends AroundClosure {

    public VideoSelectInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Uses field state, not args. The four entries must stay in this order for the casts to hold.
        VideoSelectActivity.selectVideos((BaseActivity) state[0], Conversions.intValue(state[1]),
                (VideoSelectActivity.VideoSelectCallback) state[2], (JoinPoint) state[3]);
        return null;
    }
}
