/*
 * Adapts the dialog listener to BlueConnectActivity. Confirming passes the print job to the
 * activity's onLocationEnableClick, and cancelling goes to MenuDismissStub.onCancel with this
 * callback and the job.
 */
package app.ui.bridge;

import base.PrintJob;

import app.ui.dialog.BlueConnectContract;
import app.ui.dialog.MenuDismissStub;

import com.galmedex.tattooprint.ui.activity.BlueConnectActivity;

/**
 * Forwards BlueConnectListener callbacks to BlueConnectActivity
 */
public final class BlueConnectConnectCallback implements BlueConnectContract.BlueConnectListener {
    public final BlueConnectActivity activity;

    public BlueConnectConnectCallback(BlueConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(PrintJob job) {
        MenuDismissStub.onCancel(this, job);
    }

    @Override
    public final void onConfirm(PrintJob job) {
        activity.onLocationEnableClick(job);
    }
}
