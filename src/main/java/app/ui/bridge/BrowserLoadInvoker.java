package app.ui.bridge;

import android.content.Context;

import com.galmedex.tattooprint.ui.activity.BrowserActivity;

import i.a.b.c_2;
import i.a.c.b.a_2;

/**
 * Closure that calls BrowserActivity.launchBrowser with the captured arguments
 */
public class BrowserLoadInvoker extends a_2 {

    public BrowserLoadInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object g(Object[] args) {
        Object[] state = this.a;
        // Uses field a, not args; the order must stay Context, String, c_2.
        BrowserActivity.launchBrowser((Context) state[0], (String) state[1], (c_2) state[2]);
        return null;
    }
}
