/*
 * Builds a FrameLayout title bar whose left, centre and right TextViews come from a static default
 * style. setDefaultStyle must run before any instance exists, or the constructor throws. The right
 * text comes from app:rightTitle, and taps on the left and right views reach the listener when one
 * is set.
 */
package c.h.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import c.h.a.f.b_2;

import com.galmedex.tattooprint.R;

/**
 * Stand-in for the unserved title-bar library's view: a back action on the left, the title in the
 * middle (setTitle) and an optional right action (app:rightTitle), laid out from the style set
 * at start. Taps on the left and right reach the OnTitleBarListener.
 */
public class TitleBar extends FrameLayout implements View.OnClickListener {

    /** What hears the taps on the bar's two actions. */
    public interface OnTitleBarListener {
        void onLeftClick(View view);

        void onRightClick(View view);
    }

    private static b_2 defaultStyle;

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private OnTitleBarListener listener;

    public static void setDefaultStyle(b_2 style) {
        defaultStyle = style;
    }

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        b_2 style = defaultStyle;
        if (style == null) {
            throw new IllegalStateException("the title-bar style is not set up");
        }
        setBackground(style.k(context));
        leftView = place(style.L(context), Gravity.START, style.F(context), style.B(context), style.c(context), style);
        titleView = place(style.N(context), Gravity.CENTER, null, style.h(context), style.p(context), style);
        rightView = place(style.M(context), Gravity.END, style.H(context), style.z(context), style.e(context), style);
        leftView.setCompoundDrawablesRelativeWithIntrinsicBounds(style.f(context), null, null, null);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        rightView.setText(array.getText(R.styleable.TitleBar_rightTitle));
        array.recycle();
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    private TextView place(TextView view, int gravity, Drawable background, float textSize, int iconGap, b_2 style) {
        Context context = getContext();
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setCompoundDrawablePadding(iconGap);
        view.setPadding(style.j(context), style.r(context), style.j(context), style.r(context));
        if (background != null) {
            view.setBackground(background);
        }
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                gravity | Gravity.CENTER_VERTICAL));
        return view;
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setRightIcon(Drawable icon) {
        rightView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        if (view == leftView) {
            listener.onLeftClick(view);
        } else if (view == rightView) {
            listener.onRightClick(view);
        }
    }
}
