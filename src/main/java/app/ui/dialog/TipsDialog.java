/*
 * Shows a tip that cannot be cancelled, built from an icon and a message resource. show posts the
 * Builder itself on the shared main-thread handler, and run dismisses the dialog once the duration
 * in milliseconds has passed.
 */
package app.ui.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import base.PrintJob;
import base.action.AnimAction;

import com.galmedex.tattooprint.R;

/**
 * A short tip with an icon that closes by itself after its duration.
 */
public final class TipsDialog {

    private TipsDialog() {
    }

    public static final class Builder extends PrintJob.Builder<Builder> implements Runnable {

        private final ImageView iconView;
        private final TextView messageView;
        private int duration = 2000;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.tips_dialog);
            setAnimStyle(AnimAction.ANIM_CENTER);
            // With cancelling off, neither back nor a touch outside closes the tip; only the
            // posted run does.
            setCancelable(false);
            iconView = findViewById(R.id.iv_tips_icon);
            messageView = findViewById(R.id.tv_tips_message);
        }

        public Builder setIcon(int id) {
            iconView.setImageResource(id);
            return this;
        }

        public Builder setMessage(int id) {
            messageView.setText(id);
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        @Override
        public void show() {
            super.show();
            // The delay counts from this call. A later setDuration does not move a run already
            // posted, and each extra show posts one more run.
            postDelayed(this, duration);
        }

        @Override
        public void run() {
            dismiss();
        }
    }
}
