package app.ui.bridge;

import android.content.Context;

import com.galmedex.tattooprint.ui.activity.BrowserActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that calls BrowserActivity.launchBrowser with the captured arguments
 */
public class BrowserLoadInvoker extends AroundClosure {

    public BrowserLoadInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Uses field state, not args; the order must stay Context, String, JoinPoint.
        BrowserActivity.launchBrowser((Context) state[0], (String) state[1], (JoinPoint) state[2]);
        return null;
    }
}
