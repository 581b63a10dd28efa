/*
 * Base fragment that inflates getLayoutId() without attaching it, keeps the root view for
 * findViewById, and calls initView() then updateViews() once the view exists. The host activity is
 * cast to A on attach and cleared on detach, so getAttachActivity returns null outside that span.
 * A main-thread handler backs post and is emptied in onDestroy. Status-bar setup runs in onResume
 * only when a subclass turns it on.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.core.base.action.ToastAction;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the app's pages: inflates getLayoutId(), then initView() and updateViews(); gives the
 * attached activity and the argument, click and toast helpers.
 */
public abstract class BaseFragment<A extends BaseActivity> extends Fragment
        implements View.OnClickListener, ToastAction {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in onAttach and null again after onDetach.
     */
    private A activity;
    private View rootView;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void updateViews();

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (A) requireActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after inflation so initView can use findViewById, and updateViews follows once the
        // views are ready.
        initView();
        updateViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isStatusBarEnabled()) {
            // Applied on each resume, so the page's status-bar style comes back whenever it
            // returns to the front.
            ImmersionBar.with(this).init();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public boolean isStatusBarEnabled() {
        return false;
    }

    /**
     * Valid only after onCreateView; before that rootView is null.
     */
    public <V extends View> V findViewById(int id) {
        return rootView.findViewById(id);
    }

    public A getAttachActivity() {
        return activity;
    }

    public Context getActivityContext() {
        return activity;
    }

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

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void startActivity(Class<? extends Activity> activity) {
        // getContext() is the fragment's own context, which is null while detached.
        startActivity(new Intent(getContext(), activity));
    }

    /** The String argument under key, or null. */
    public String getString(String key) {
        Bundle arguments = getArguments();
        // A missing arguments bundle gives null, the same as a missing key.
        return arguments == null ? null : arguments.getString(key);
    }

    @Override
    public void onClick(View view) {
    }
}
