package com.galmedex.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows header views above its adapter's items. The headers have an adapter
 * of their own in front of the given one, so the given adapter keeps its own positions; in a grid
 * each header spans the whole row.
 */
public final class WrapRecyclerView extends RecyclerView {

    private final HeaderAdapter headerAdapter = new HeaderAdapter();

    public WrapRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public WrapRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position < getHeaderViewsCount() ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter == null ? null : new ConcatAdapter(headerAdapter, adapter));
    }

    /** Inflates the layout as the last header and returns it; refreshHeaders() shows it. */
    public View addHeaderView(int layoutId) {
        View header = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        headerAdapter.headers.put(headerAdapter.nextType++, header);
        return header;
    }

    /** Shows the headers as they are now. */
    public void refreshHeaders() {
        headerAdapter.notifyDataSetChanged();
    }

    public int getHeaderViewsCount() {
        return headerAdapter.headers.size();
    }

    public void removeHeaderView(View header) {
        int index = headerAdapter.headers.indexOfValue(header);
        if (index >= 0) {
            headerAdapter.headers.removeAt(index);
            headerAdapter.notifyItemRemoved(index);
        }
    }

    private static final class HeaderAdapter extends Adapter<ViewHolder> {

        /** The headers in order, each under a view type of its own. */
        private final SparseArray<View> headers = new SparseArray<>();
        private int nextType;

        @Override
        public int getItemCount() {
            return headers.size();
        }

        @Override
        public int getItemViewType(int position) {
            return headers.keyAt(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(headers.get(viewType)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        }
    }
}
