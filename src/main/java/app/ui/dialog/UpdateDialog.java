/*
 * Builds the update prompt on the shared dialog Builder. The name and notes fill two text views,
 * and taps on download and close both reach onClick through the listener registered in the
 * constructor. setForceUpdate hides the close view and turns cancelling off, so with force on, the
 * download view is the only way out, and it then leaves the dialog open.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import base.PrintJob;
import base.action.AnimAction;

import com.galmedex.tattooprint.R;

/**
 * Offers a new version: its name and notes, a download action, and a close action unless the
 * update is forced.
 */
public final class UpdateDialog {

    private UpdateDialog() {
    }

    public static final class Builder extends PrintJob.Builder<Builder> {

        private final TextView nameView;
        private final TextView contentView;
        private final TextView downloadView;
        private final TextView closeView;
        private String downloadUrl;
        private boolean forceUpdate;
        private DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.update_dialog);
            setAnimStyle(AnimAction.ANIM_CENTER);
            nameView = findViewById(R.id.tv_update_name);
            contentView = findViewById(R.id.tv_update_content);
            downloadView = findViewById(R.id.tv_update_download);
            closeView = findViewById(R.id.tv_update_close);
            setOnClickListener(downloadView, closeView);
        }

        public Builder setVersionName(String name) {
            nameView.setText(name);
            return this;
        }

        public Builder setContent(String content) {
            contentView.setText(content);
            return this;
        }

        /** A forced update can't be closed or cancelled. */
        public Builder setForceUpdate(boolean force) {
            forceUpdate = force;
            closeView.setVisibility(force ? View.GONE : View.VISIBLE);
            setCancelable(!force);
            return this;
        }

        public Builder setDownloadUrl(String url) {
            downloadUrl = url;
            return this;
        }

        /** Told when the user closes the dialog without updating. */
        public Builder setCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            if (view == downloadView) {
                // Opens the URL with ACTION_VIEW, so setDownloadUrl must come first, because
                // Uri.parse throws on null. startActivity throws ActivityNotFoundException when no
                // app handles the URL.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                if (!forceUpdate) {
                    dismiss();
                }
            } else {
                // Only the close view is also registered, so it lands here. The listener gets
                // onCancel with the dialog even though the dialog was dismissed, not cancelled.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel(getDialog());
                }
            }
        }
    }
}
