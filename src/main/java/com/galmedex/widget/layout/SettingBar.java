/*
 * Builds a horizontal row in code from two TextViews: a label read once from the bar_leftText
 * attribute, and a value view that callers set later. The value view takes all the remaining width
 * and aligns its text to the end, so the value sits against the right edge.
 */
package com.galmedex.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.galmedex.widget.R;

/**
 * A settings row: its label (app:bar_leftText) on the left and a value on the right.
 */
public final class SettingBar extends LinearLayout {

    private final TextView valueView;

    public SettingBar(Context context) {
        this(context, null);
    }

    public SettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView labelView = new TextView(context);
        valueView = new TextView(context);
        valueView.setGravity(Gravity.END);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingBar);
        labelView.setText(array.getText(R.styleable.SettingBar_bar_leftText));
        // The styled attributes are released as soon as the label text is read, as TypedArray
        // requires.
        array.recycle();
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A width of 0 with weight 1 gives this view all the space the label leaves.
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setValueText(String text) {
        valueView.setText(text);
    }

    public void setValueText(@StringRes int id) {
        valueView.setText(id);
    }
}
