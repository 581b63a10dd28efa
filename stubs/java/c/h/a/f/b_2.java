package c.h.a.f;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Stand-in for the unserved title-bar library's style (its shortened names kept): what each
 * c.h.a.TitleBar is built from.
 */
public abstract class b_2 {

    /** Background of the bar. */
    public abstract Drawable k(Context context);

    /** The left, title and right views. */
    public abstract TextView L(Context context);

    public abstract TextView N(Context context);

    public abstract TextView M(Context context);

    /** The back icon shown on the left. */
    public abstract Drawable f(Context context);

    /** Backgrounds of the left and right views. */
    public abstract Drawable F(Context context);

    public abstract Drawable H(Context context);

    /** Text sizes of the left, title and right views, in pixels. */
    public abstract float B(Context context);

    public abstract float h(Context context);

    public abstract float z(Context context);

    /** Horizontal and vertical padding of the three views. */
    public abstract int j(Context context);

    public abstract int r(Context context);

    /** Gap between icon and text in the left, right and title views. */
    public abstract int c(Context context);

    public abstract int e(Context context);

    public abstract int p(Context context);
}
