/*
 * Provides a static onCancel for a menu listener whose body is empty.
 */
package app.ui.dialog;

import base.PrintJob;

public final class MenuListenerStub{
    public static void onCancel(MenuDialogs.MenuListener listener, PrintJob dialog){

    };
}
