/*
 * Forwards a menu item click to the fragment's language handler, casting the selected item to
 * String; an item of another type fails that cast.
 */
package app.ui.fragment;

import app.ui.dialog.MenuDialogs;
import base.PrintJob;

public final class BindingCallback implements MenuDialogs.MenuListener {
    public final MineFragment fragment;

    public BindingCallback(MineFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onItemClick(PrintJob dialog, int position, Object item) {
         fragment.onLanguageSelected(dialog, position, (String) item); 
    }
}
