/*
 * Supplies fixed look-and-feel values by overriding c.h.a.f.b_2: text sizes, pixel spacings, text
 * views and drawables. Each value is read from the app's resources through the Context passed in
 * on every call. Nothing is cached, so each call re-reads resources and the view-creating methods
 * return a new view every time.
 */
package app.ui.refresh;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.core.widget.view.BarTextView;

import com.galmedex.tattooprint.R;

public final class DefaultRefreshStyle extends c.h.a.f.b_2 {

    // 获取文字大小
    @Override
    public float B(Context context) {
        // getDimension already returns pixels for the current display, so the sp_13 value comes
        // back scaled.
        return context.getResources().getDimension(R.dimen.sp_13);
    }

    @Override
    public Drawable F(Context context) {
        return null;
    }

    @Override
    public Drawable H(Context context) {
        return null;
    }

    @Override
    public TextView L(Context context) {
        // L and M each build a new BarTextView, while N returns a plain AppCompatTextView.
        return new BarTextView(context);
    }

    @Override
    public TextView M(Context context) {
        return new BarTextView(context);
    }

    @Override
    public TextView N(Context context) {
        return new AppCompatTextView(context);
    }

    @Override
    public int c(Context context) {
        // The int methods truncate the pixel dimension, so 2 dp at a density of 2.625 is 5.25
        // pixels and becomes 5.
        return (int) context.getResources().getDimension(R.dimen.dp_2);
    }

    @Override
    public int e(Context context) {
        return (int) context.getResources().getDimension(R.dimen.dp_2);
    }

    // 获取箭头图标
    @Override
    public Drawable f(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.arrows_left_ic);
    }

    @Override
    public float h(Context context) {
        return context.getResources().getDimension(R.dimen.sp_15);
    }

    @Override
    public int j(Context context) {
        return (int) context.getResources().getDimension(R.dimen.dp_14);
    }

    // 获取主要的颜色
    @Override
    public Drawable k(Context context) {
        // Wraps the primary colour resource in a new ColorDrawable on each call.
        return new ColorDrawable(ContextCompat.getColor(context, R.color.common_primary_color));
    }

    @Override
    public int p(Context context) {
        return (int) context.getResources().getDimension(R.dimen.dp_2);
    }

    @Override
    public int r(Context context) {
        return (int) context.getResources().getDimension(R.dimen.dp_12);
    }

    @Override
    public float z(Context context) {
        return context.getResources().getDimension(R.dimen.sp_13);
    }
}
