package app.ui.bridge;

import android.content.Context;

import com.galmedex.tattooprint.ui.activity.ImagePreviewActivity;

import i.a.b.c_2;
import i.a.c.b.a_2;
import i.a.c.b.e_2;

import java.util.List;

/**
 * Closure that calls ImagePreviewActivity.startPreview with the captured arguments
 */
public class ImagePreviewInvoker extends a_2 {

    public ImagePreviewInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object g(Object[] args) {
        Object[] state = this.a;
        // Uses field a, not args: Context, List, an entry converted by e_2.l, then c_2.
        ImagePreviewActivity.startPreview((Context) state[0], (List) state[1], e_2.l(state[2]), (c_2) state[3]);
        return null;
    }
}
