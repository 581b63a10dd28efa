/*
 * Builds a list-selection dialog, anchored to the bottom by default, from plain text items or
 * string resources. MenuDialog owns a RecyclerView backed by MenuAdapter and routes clicks from
 * list rows and from the cancel view to an optional MenuListener. Calling setItems registers a
 * one-shot layout listener, whose posted run() call caps the list at three quarters of the screen
 * height once its real height is known. Centred gravity drops the cancel text and switches to the
 * centre animation.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import app.annotation.SingleClick;
import app.common.AppAdapter;

import base.PrintJob;
import base.RecyclerAdapter;
import base.action.AnimAction;

import com.galmedex.tattooprint.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 底部菜单列表选择 Dialog
 */

public final class MenuDialogs {

    /**
     * Callback for menu results; the item passed is whatever object sits at that position in the
     * adapter's data.
     */
    public interface MenuListener<T> {
        void onItemClick(PrintJob dialog, int position, T t);

        /**
         * Empty by default, so implementers only need to handle item clicks.
         */
        default void onCancel(PrintJob dialog) { }
    }

    /**
     * Builder-style dialog; every setter returns this so calls can be chained before showing.
     */
    public static final class MenuDialog extends PrintJob.Builder<MenuDialog>
        implements RecyclerAdapter.OnItemClickListener, View.OnLayoutChangeListener, Runnable {

        private final RecyclerView recyclerView;

        private final MenuAdapter adapter;

        private final TextView cancelView;

        private @Nullable MenuListener listener;

        public MenuDialog(Context context) {
            super(context);
            setContentView(R.layout.menu_dialog);
            setAnimStyle(AnimAction.ANIM_BOTTOM);
            recyclerView = findViewById(R.id.rv_menu_list);
            cancelView = findViewById(R.id.tv_menu_cancel);

            // Routes the cancel view's clicks to onClick below.
            setOnClickListener(cancelView);

            adapter = new MenuAdapter(getContext());
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
        }

        /**
         * Defaults to true and is read by both onItemClick and onClick, so turning it off keeps
         * the dialog open for cancel clicks as well as item clicks.
         */
        private boolean dismissOnItemClick = true;

        @Override
        public MenuDialog setGravity(int gravity) {
            // Only the two centred gravities take this path; any other value just falls through to
            // the base setter.
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                setCancelText(null);
                setAnimStyle(AnimAction.ANIM_CENTER);
            }
            return super.setGravity(gravity);
        }

        @Override
        public void onItemClick(RecyclerView parent, View itemView, int position) {
            // Dismissal happens before the listener runs, so a listener sees an already dismissed
            // dialog.
            if (dismissOnItemClick) {
                dismiss();
            }
            if (listener == null) {
                return;
            }
            listener.onItemClick(getDialog(), position, adapter.getItem(position));
        }

        @SingleClick
        @Override
        public void onClick(View v) {
            // Every click routed here is subject to the flag, but only the cancel view goes on to
            // notify the listener.
            if (dismissOnItemClick) {
                dismiss();
            }

            if (v == cancelView) {
                if (listener == null) {
                    return;
                }

                listener.onCancel(getDialog());
            }
        }

        @Override
        public void onLayoutChange(View v, int x, int y, int right, int bottom, int oldX, int oldY, int oldRight, int oldBottom) {
            // Removing the listener first makes the height check run once per setItems call rather
            // than on every later layout pass.
            recyclerView.removeOnLayoutChangeListener(this);
            // Posting defers run() until after the current layout pass, when getHeight reflects
            // the new items.
            post(this);
        }

        @Override
        public void run() {
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            // Division happens before multiplication, so a 1920-pixel screen gives 1920 / 4 * 3 =
            // 1440, and 1921 also gives 1440.
            int maxRecyclerHeight = getScreenHeight() / 4 * 3;
            if (recyclerView.getHeight() > maxRecyclerHeight) {
                // Layout params are only reassigned when the value actually changes, which avoids
                // requesting another layout when the height is already correct.
                if (layoutParams.height != maxRecyclerHeight) {
                    layoutParams.height = maxRecyclerHeight;
                    recyclerView.setLayoutParams(layoutParams);
                }
            } else {
                // Lists that fit are returned to WRAP_CONTENT, so a list that was capped earlier
                // can shrink again.
                if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    recyclerView.setLayoutParams(layoutParams);
                }
            }
        }

        private int getScreenHeight() {
            return getResources().getDisplayMetrics().heightPixels;
        }

        public MenuDialog setDismissOnItemClick(boolean dismissOnItemClick) {
            this.dismissOnItemClick = dismissOnItemClick;
            return this;
        }

        public MenuDialog setCancelTextRes(@StringRes int id) {
            return setCancelText(getString(id));
        }

        public MenuDialog setCancelText(CharSequence text) {
            cancelView.setText(text);
            return this;
        }

        /**
         * Each call re-arms the layout listener so the height cap is recomputed for the new data.
         */
        public MenuDialog setItems(List textList) {
            adapter.setData(textList);
            recyclerView.addOnLayoutChangeListener(this);
            return this;
        }

        /**
         * Resolves each resource id to its string in order, so item positions match the order of
         * the ids.
         */
        public MenuDialog setItemRes(int... id) {
            List<CharSequence> textList = new ArrayList<>(id.length);
            for (int resId : id) {
                textList.add(getString(resId));
            }
            return setItems(textList);
        }

        public MenuDialog setItemTexts(String... text) {
            // Wraps the array without building a new list.
            return setItems(Arrays.asList(text));
        }

        public MenuDialog setOnItemClickListener(MenuListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public static final class MenuAdapter
            extends AppAdapter<Object> { // RecyclerView 适配器

        /**
         * The constructor is private, so only MenuDialog creates this adapter.
         */
        private MenuAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Uses one view type for every row.
            return new MenuViewHolder();
        }

        public final class MenuViewHolder extends RecyclerAdapter<?>.ViewHolder {
            private final TextView textView;
            private final View divider;

            public MenuViewHolder() {
                super(R.layout.menu_item);
                textView = findViewById(R.id.tv_menu_text);
                divider = findViewById(R.id.v_menu_line);
            }

            @Override
            public void onBind(int position) {
                // Items can be any object; the row shows their toString value.
                textView.setText(getItem(position).toString());
                // The divider is hidden on the last row and shown on every other row; a single
                // item counts as the last row. With three items, rows 0 and 1 show it and row 2
                // does not.
                if (position == 0) {
                    if (getCount() == 1) {
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                    }

                } else if (position == getCount() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }

            }
        }
    }
}
