/*
 * Lays a full-size status panel over a FrameLayout's content to show loading, a hint, or a hint
 * that retries on tap. The panel is built on the first show() and reused afterwards. Each show()
 * resets the progress visibility, the text and the retry listener. hide() only hides the panel, so
 * the content below stays in place.
 */
package com.galmedex.tattooprint.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmedex.tattooprint.R;

/**
 * Holds a screen's content and lays a status over it: loading, a hint, or a hint whose tap
 * retries.
 */
public final class StatusLayout extends FrameLayout {

    /** What a tap on the status does. */
    public interface RetryListener {
        void onRetry(StatusLayout layout);
    }

    private LinearLayout statusView;
    private ProgressBar progressView;
    private TextView hintView;
    private RetryListener retryListener;

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the status: the progress while loading, the hint, and a retry on tap if given. */
    public void show(boolean loading, CharSequence hint, RetryListener retry) {
        // Built once; later calls only update the existing views.
        if (statusView == null) {
            statusView = new LinearLayout(getContext());
            statusView.setOrientation(LinearLayout.VERTICAL);
            statusView.setGravity(Gravity.CENTER);
            statusView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_window_background_color));
            progressView = new ProgressBar(getContext());
            hintView = new TextView(getContext());
            hintView.setGravity(Gravity.CENTER);
            statusView.addView(progressView);
            statusView.addView(hintView);
            statusView.setOnClickListener(v -> {
                if (retryListener != null) {
                    retryListener.onRetry(this);
                }
            });
            // Added with match-parent size after the content children, so it covers them
            // completely.
            addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        hintView.setText(hint);
        retryListener = retry;
        // A panel that is not clickable ignores taps, so the click listener fires only when a
        // retry was given; the assignment above also replaces any earlier retry.
        statusView.setClickable(retry != null);
        statusView.setVisibility(View.VISIBLE);
        // Moves the panel above any children added after it, so it stays on top.
        statusView.bringToFront();
    }

    public void hide() {
        if (statusView != null) {
            statusView.setVisibility(View.GONE);
        }
    }
}
