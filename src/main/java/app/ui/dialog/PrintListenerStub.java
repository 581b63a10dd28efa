/*
 * PrintSettingsListener's default onCancel calls this empty method, so that default does nothing.
 */
package app.ui.dialog;

import base.PrintJob;

public final class PrintListenerStub  {
    public static void onCancel(PrintSettingsDialogs.PrintSettingsListener listener, PrintJob dialog){

    }
}
