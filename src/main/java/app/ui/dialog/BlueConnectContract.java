/*
 * Dialog builder for a confirm-or-cancel prompt. It inflates blue_connect_dialog with a center
 * animation and lets the caller set the message, the confirm text and the listener. Both buttons
 * go through onClick, which dismisses the dialog first. It then calls onConfirm for the confirm
 * view and onCancel for any other, passing the dialog from getDialog().
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import base.PrintJob;
import base.action.AnimAction;

import com.galmedex.tattooprint.R;

/**
 * A message with a confirm and a cancel button.
 */
public final class BlueConnectContract {

    private BlueConnectContract() {
    }

    public interface BlueConnectListener {

        void onConfirm(PrintJob dialog);

        /**
         * By default, cancel hands the listener and dialog to MenuDismissStub.onCancel, so a
         * listener needs to implement only onConfirm.
         */
        default void onCancel(PrintJob dialog) {
            MenuDismissStub.onCancel(this, dialog);
        }
    }

    public static final class Builder extends PrintJob.Builder<Builder> {

        private final TextView messageView;
        private final TextView confirmView;
        private final TextView cancelView;
        private BlueConnectListener listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.blue_connect_dialog);
            setAnimStyle(AnimAction.ANIM_CENTER);
            messageView = findViewById(R.id.tv_message_message);
            confirmView = findViewById(R.id.tv_message_confirm);
            cancelView = findViewById(R.id.tv_message_cancel);
            // These two are the views registered here, and onClick treats any view other than the
            // confirm view as cancel.
            setOnClickListener(confirmView, cancelView);
        }

        public Builder setMessage(int id) {
            messageView.setText(id);
            return this;
        }

        public Builder setMessage(String message) {
            messageView.setText(message);
            return this;
        }

        public Builder setConfirm(int id) {
            confirmView.setText(id);
            return this;
        }

        public Builder setListener(BlueConnectListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            // The dialog is dismissed even when no listener is set, so either button closes it.
            dismiss();
            if (listener == null) {
                return;
            }
            if (view == confirmView) {
                listener.onConfirm(getDialog());
            } else {
                listener.onCancel(getDialog());
            }
        }
    }
}
