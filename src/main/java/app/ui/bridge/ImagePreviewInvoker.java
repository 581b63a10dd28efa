package app.ui.bridge;

import android.content.Context;

import com.galmedex.tattooprint.ui.activity.ImagePreviewActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

import java.util.List;

/**
 * Closure that calls ImagePreviewActivity.startPreview with the captured arguments
 */
public class ImagePreviewInvoker extends AroundClosure {

    public ImagePreviewInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Uses field state, not args: Context, List, an entry converted by Conversions.intValue, then JoinPoint.
        ImagePreviewActivity.startPreview((Context) state[0], (List) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
