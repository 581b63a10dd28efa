package app.ui.fragment;

import app.ui.dialog.MenuDialogs;
import base.PrintJob;

public final class BindingCallback implements MenuDialogs.MenuListener {
    public final MineFragment adapter;

    public BindingCallback(MineFragment adapter) { this.adapter = adapter; }

    /**
     * Casts item to String, so a menu with non-string items throws ClassCastException here.
     */
    @Override
    public final void onItemClick(PrintJob dialog, int position, Object item) {
         adapter.onLanguageSelected(dialog, position, (String) item); 
    }
}
