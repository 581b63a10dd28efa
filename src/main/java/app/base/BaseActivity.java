/*
 * Base activity that, from onCreate, sets the layout, finds any TitleBar in the view tree, applies
 * the ImmersionBar status-bar setup, then runs initView() and initData() in that order. A
 * main-thread handler backs post and postDelayed. onDestroy empties that handler and dismisses the
 * waiting dialog, so queued work does not run after the screen is destroyed. The waiting dialog is
 * built on the first showDialog and reused after that. Subclasses change behavior by overriding
 * onClick, onRightClick, isStatusBarEnabled or createStatusBarConfig.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.core.base.action.ToastAction;

import base.PrintJob;

import c.h.a.TitleBar;

import com.galmedex.tattooprint.R;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the app's screens: lays out getLayoutId(), then initView() and initData(); gives the
 * extras, click, waiting-dialog and toast helpers, and answers a TitleBar in the layout (the left
 * action finishes, the activity's title shows in it).
 */
public abstract class BaseActivity extends AppCompatActivity
        implements View.OnClickListener, TitleBar.OnTitleBarListener, ToastAction {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread; shared by post and
     * postDelayed and cleared in onDestroy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The first TitleBar found under the content view, or null when the layout has none, which
     * each title-bar helper checks.
     */
    private TitleBar titleBar;
    /**
     * Null until the first showDialog builds it, then kept for reuse; hideDialog checks for null.
     */
    private PrintJob.Builder<?> waitDialog;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    /**
     * Order matters: the layout must be set before findTitleBar searches it and before initView
     * looks up views, and initData runs last so it can rely on what initView set up.
     */
    public void initActivity() {
        setContentView(getLayoutId());
        // android.R.id.content is the parent of the inflated layout, so the search covers the
        // whole layout.
        titleBar = findTitleBar(findViewById(android.R.id.content));
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this);
        }
        // The title bar is handed to ImmersionBar only when status-bar handling is on and after
        // the config has been initialised.
        if (isStatusBarEnabled()) {
            createStatusBarConfig().init();
            if (titleBar != null) {
                ImmersionBar.setTitleBar(this, titleBar);
            }
        }
        initView();
        initData();
    }

    /**
     * Depth-first search in child order that returns the first TitleBar met, so with two bars the
     * earlier one in the tree wins; a leaf that is not a TitleBar gives null.
     */
    private static TitleBar findTitleBar(View view) {
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar found = findTitleBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public boolean isStatusBarEnabled() {
        return true;
    }

    @NonNull
    public ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Keeps the title bar in step with setTitle calls on the activity.
        super.onTitleChanged(title, color);
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    /** Shows the icon on the right of the title bar (the browser shows the page's icon there). */
    public void setRightIcon(Drawable icon) {
        if (titleBar != null) {
            titleBar.setRightIcon(icon);
        }
    }

    @Override
    public void onLeftClick(View view) {
        finish();
    }

    @Override
    public void onRightClick(View view) {
    }

    @Override
    public void onClick(View view) {
    }

    public Context getContext() {
        return this;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Each id must name a view in the current layout, else findViewById gives null and the call
     * fails.
     */
    public void setOnClickListener(int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    public void startActivity(Class<? extends Activity> activity) {
        startActivity(new Intent(this, activity));
    }

    /** The String extra under key, or null. */
    public String getString(String key) {
        return getIntent().getStringExtra(key);
    }

    /** The long extra under key, or -1 when absent. */
    public long getLongParameter(String key) {
        // -1 doubles as the absent marker, so a stored -1 cannot be told apart from a missing
        // extra.
        return getIntent().getLongExtra(key, -1);
    }

    public Parcelable getParcelable(String key) {
        return getIntent().getParcelableExtra(key);
    }

    public void showDialog() {
        showDialog(null);
    }

    /** Shows the waiting dialog with the message (none when null). */
    public void showDialog(String message) {
        // Showing a dialog on a finishing or destroyed activity would fail, so the call is
        // dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (waitDialog == null) {
            waitDialog = new PrintJob.Builder<>(this)
                    .setContentView(R.layout.wait_dialog);
            waitDialog.setCancelable(false);
        }
        // The same message view is reused, and a null message hides it, so a later call without
        // text does not show the earlier message.
        TextView messageView = waitDialog.findViewById(R.id.tv_wait_message);
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        // Shown only when not already showing, so repeated calls just update the text.
        if (waitDialog.getDialog() == null || !waitDialog.getDialog().isShowing()) {
            waitDialog.show();
        }
    }

    public void hideDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed while the window still exists, and pending runnables are dropped
        // so none touch the destroyed activity.
        hideDialog();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
