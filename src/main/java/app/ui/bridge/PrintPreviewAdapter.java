/*
 * Settings dialog listener that passes a confirmed print job and its settings model to
 * PrintPreviewActivity.updateSettings. Cancelling goes to PrintListenerStub.onCancel with this
 * adapter and the job. The activity reference is its only state.
 */
package app.ui.bridge;

import base.PrintJob;

import app.ui.dialog.PrintListenerStub;
import app.ui.dialog.PrintSettingsDialogs;

import com.galmedex.tattooprint.ui.activity.PrintPreviewActivity;
import com.galmedex.tattooprint.ui.model.PrintSettingsModel;

/**
 * Forwards print settings dialog callbacks to PrintPreviewActivity
 */
public final class PrintPreviewAdapter implements PrintSettingsDialogs.PrintSettingsListener {
    public final PrintPreviewActivity activity;

    public PrintPreviewAdapter(PrintPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(PrintJob job) {
        PrintListenerStub.onCancel(this, job);
    }

    @Override
    public final void onConfirm(PrintJob job, PrintSettingsModel model) {
        activity.updateSettings(job, model);
    }
}
