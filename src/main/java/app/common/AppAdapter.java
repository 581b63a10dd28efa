/*
 * Recycler adapter backed by its own list of items, with each change followed by the matching
 * notify call so the view updates. setData copies the list, so later changes to the caller's list
 * do not reach the adapter. getData hands out the live list.
 */
package app.common;

import android.content.Context;

import base.RecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items.
 */
public abstract class AppAdapter<T> extends RecyclerAdapter<RecyclerAdapter<?>.ViewHolder> {

    private List<T> data = new ArrayList<>();

    public AppAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        // Null becomes an empty list, and the copy keeps the caller's list separate.
        this.data = data == null ? new ArrayList<>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void appendData(List<T> more) {
        // Items go on the end, so the inserted range starts at the old size; for example, 10 items
        // plus 5 notifies positions 10 to 14.
        int start = data.size();
        data.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        addItem(data.size(), item);
    }

    public void addItem(int position, T item) {
        // position may run from 0 to the current size, where size means the end, as addItem(item)
        // passes.
        data.add(position, item);
        notifyItemInserted(position);
    }

    public boolean containsItem(T item) {
        return data.contains(item);
    }
}
