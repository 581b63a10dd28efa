/*
 * Defines the app's dialog, themed with BaseDialogTheme, and a generic Builder that holds its
 * settings until the first show. A subclass Builder sets its content layout first, then finds its
 * views in it and registers taps, which land in its own onClick override. show creates the
 * PrintJob once, copies content, cancelability, gravity and animation into it and its window, and
 * later calls just show it again. The shared main-thread handler lets builders post delayed work
 * such as auto-dismiss.
 */
package base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;

import com.galmedex.tattooprint.R;

/**
 * The app's dialog; its Builder lays out the content, the gravity and the window animation.
 */
public class PrintJob extends AppCompatDialog {

    public PrintJob(Context context) {
        super(context, R.style.BaseDialogTheme);
    }

    /**
     * Builds and shows one dialog. Subclasses find their views once the content is set and
     * handle taps in onClick.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements View.OnClickListener {

        /**
         * One handler for all builders, on the main looper, so posted runnables run on the UI
         * thread whichever thread posts them.
         */
        private static final Handler HANDLER = new Handler(Looper.getMainLooper());

        private final Context context;
        private View contentView;
        private PrintJob dialog;
        private int animStyle;
        private int gravity = Gravity.CENTER;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public B setContentView(int layoutId) {
            // Inflated against a throwaway FrameLayout with attach false, so the root's layout
            // params are read but the view is not added to it. This must run before findViewById,
            // which would otherwise hit a null content view.
            contentView = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
            return (B) this;
        }

        public B setAnimStyle(int id) {
            animStyle = id;
            // After the first show the window exists, so the animation goes to it directly; before
            // that, it is kept for show.
            if (dialog != null) {
                dialog.getWindow().setWindowAnimations(id);
            }
            return (B) this;
        }

        public B setGravity(int gravity) {
            this.gravity = gravity;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return (B) this;
        }

        public <V extends View> V findViewById(int id) {
            return contentView.findViewById(id);
        }

        public void setOnClickListener(View... views) {
            for (View view : views) {
                view.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
        }

        public Context getContext() {
            return context;
        }

        public Resources getResources() {
            return context.getResources();
        }

        public String getString(int id) {
            return context.getString(id);
        }

        public void post(Runnable runnable) {
            HANDLER.post(runnable);
        }

        public void postDelayed(Runnable runnable, long delayMillis) {
            HANDLER.postDelayed(runnable, delayMillis);
        }

        public PrintJob getDialog() {
            return dialog;
        }

        public void show() {
            // Cancelability, gravity and animation are copied only when the dialog is created.
            // setCancelable or setGravity after the first show change the fields but not the
            // dialog.
            if (dialog == null) {
                dialog = new PrintJob(context);
                dialog.setContentView(contentView);
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(cancelable);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                // Top or bottom gravity makes the window span the width. Gravity.BOTTOM |
                // CENTER_HORIZONTAL masks to BOTTOM, so the width is MATCH_PARENT, while CENTER
                // masks to CENTER_VERTICAL and keeps WRAP_CONTENT.
                boolean edge = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                        || (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
                params.width = edge ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = gravity;
                params.windowAnimations = animStyle;
                window.setAttributes(params);
            }
            dialog.show();
        }

        public void dismiss() {
            // Does nothing before the first show or when the dialog is already hidden.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
