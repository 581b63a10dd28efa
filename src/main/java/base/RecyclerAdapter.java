/*
 * Base adapter whose inner ViewHolder reads the adapter's fields directly: the attached
 * RecyclerView, the item listener and the child listeners keyed by view id. onBindViewHolder hands
 * each position to the holder's onBind. Each holder sends item taps and registered child taps
 * through onClick, which resolves the position when the tap happens.
 */
package base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter whose view holders inflate their own layout and bind themselves; taps on an item, or
 * on a child view registered by id, reach the listeners.
 */
public abstract class RecyclerAdapter<VH extends RecyclerAdapter<?>.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    public interface OnChildClickListener {
        void onChildClick(RecyclerView recyclerView, View childView, int position);
    }

    private final Context context;
    /**
     * Set while attached and null after detach. It is the parent used to inflate holders and the
     * view handed to listeners.
     */
    private RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private final SparseArray<OnChildClickListener> childClickListeners = new SparseArray<>();

    public RecyclerAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.onBind(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnChildClickListener(int id, OnChildClickListener listener) {
        // Child listeners are bound when a holder is created, so an id set after holders exist
        // reaches only holders made later. A second listener for the same id replaces the first.
        childClickListeners.put(id, listener);
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(int layoutId) {
            // Inflating against recyclerView with attach false applies the parent's layout params.
            // Before the adapter is attached the parent is null, and the root's layout params are
            // dropped.
            this(LayoutInflater.from(getContext()).inflate(layoutId, recyclerView, false));
        }

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            for (int i = 0; i < childClickListeners.size(); i++) {
                View child = itemView.findViewById(childClickListeners.keyAt(i));
                if (child != null) {
                    child.setOnClickListener(this);
                }
            }
        }

        public abstract void onBind(int position);

        public <V extends View> V findViewById(int id) {
            return itemView.findViewById(id);
        }

        @Override
        public void onClick(View view) {
            // the position in this adapter, also when another one wraps it (WrapRecyclerView)
            int position = getBindingAdapterPosition();
            // NO_POSITION means the holder's item was removed, or the adapter changed and no
            // layout has run since, so the tap is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (view == itemView) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(recyclerView, view, position);
                }
                return;
            }
            OnChildClickListener listener = childClickListeners.get(view.getId());
            if (listener != null) {
                listener.onChildClick(recyclerView, view, position);
            }
        }
    }
}
