/*
 * Dialog listener that keeps a print callback, bitmap, settings and copy count from construction.
 * On confirm it calls print with all four values plus the confirmed print job, and cancelling goes
 * to MenuDismissStub.onCancel.
 */
package app.ui.bridge;

import android.graphics.Bitmap;

import base.PrintJob;

import app.ui.dialog.BlueConnectContract;
import app.ui.dialog.MenuDismissStub;

import com.galmedex.tattooprint.ui.activity.PrintPreviewActivity;
import com.galmedex.tattooprint.ui.model.PrintSettingsModel;

/**
 * Forwards the confirmation to the print callback with the captured bitmap, settings and count
 */
public final class PrintBitmapCallback implements BlueConnectContract.BlueConnectListener {
    public final PrintPreviewActivity.PrintCallback callback;
    public final Bitmap bitmap;
    public final PrintSettingsModel settings;
    /**
     * Passed to print unchanged; no range check is made here, so zero or negative counts reach the
     * callback as given.
     */
    public final int copies;

    public PrintBitmapCallback(PrintPreviewActivity.PrintCallback callback, Bitmap bitmap, PrintSettingsModel settings, int copies) {
        this.callback = callback;
        this.bitmap = bitmap;
        this.settings = settings;
        this.copies = copies;
    }

    @Override
    public void onCancel(PrintJob printJob) {
        MenuDismissStub.onCancel(this, printJob);
    }

    @Override
    public final void onConfirm(PrintJob printJob) {
        callback.print(bitmap, settings, copies, printJob);
    }

}
