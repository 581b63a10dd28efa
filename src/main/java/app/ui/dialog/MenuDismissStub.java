/*
 * Provides a static onCancel that takes a connection listener and does nothing.
 */
package app.ui.dialog;

import base.PrintJob;

public final class MenuDismissStub{
    public static void onCancel(BlueConnectContract.BlueConnectListener listener, PrintJob dialog){

    }
}
