package app.core.widget.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view of a title bar's left and right actions.
 */
public final class BarTextView extends AppCompatTextView {

    public BarTextView(Context context) {
        super(context);
    }
}
