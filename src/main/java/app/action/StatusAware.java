package app.action;

import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.widget.StatusLayout;

/**
 * A screen whose content sits in a StatusLayout: loading, empty, failed with a retry, or shown.
 */
public interface StatusAware {

    StatusLayout getStatusLayout();

    default void showLoading() {
        StatusLayout layout = getStatusLayout();
        layout.show(true, layout.getContext().getString(R.string.common_loading), null);
    }

    default void showEmpty() {
        StatusLayout layout = getStatusLayout();
        layout.show(false, layout.getContext().getString(R.string.status_layout_no_data), null);
    }

    /** Shows the failure; a tap on it calls the listener. */
    default void showError(StatusLayout.RetryListener listener) {
        StatusLayout layout = getStatusLayout();
        layout.show(false, layout.getContext().getString(R.string.status_layout_error_request), listener);
    }

    default void hideStatus() {
        getStatusLayout().hide();
    }
}
