/*
 * A progress spinner that show() makes visible and hide() removes from the layout entirely, so it
 * takes no space while hidden.
 */
package com.galmedex.tattooprint.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinner shown while something runs.
 */
public final class LoadingView extends ProgressBar {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
