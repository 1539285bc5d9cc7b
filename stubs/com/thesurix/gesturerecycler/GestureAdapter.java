/*
 * Stand-in for GestureAdapter of the GestureRecycler library, which no registry here serves.
 * Written from CustomizeListActivity's RecyclerViewAdapter, which calls setData(list) and
 * setDataChangeListener with the nested OnDataChangeListener; GestureManager's touch handling
 * reaches the listener through moveItem and removeItem below.
 *
 * The adapter keeps the very list it was given and never changes it: on a drag or swipe it tells
 * the listener, which changes the list (CustomizeListActivity moves the item in its customizeList,
 * the same instance), and then notifies the RecyclerView. So an item is moved exactly once.
 */
package com.thesurix.gesturerecycler;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public abstract class GestureAdapter<T, VH extends GestureViewHolder> extends RecyclerView.Adapter<VH> {

    /** Applies a row's move or removal to the list given to setData. */
    public interface OnDataChangeListener<T> {
        void onItemRemoved(T item, int position);

        void onItemReorder(T item, int fromPos, int toPos);
    }

    private List<T> data = Collections.emptyList();
    @Nullable
    private OnDataChangeListener<T> dataChangeListener;

    /** Shows the given list (kept by reference, not copied) and redraws all rows. */
    public void setData(List<T> newData) {
        data = newData != null ? newData : Collections.<T>emptyList();
        notifyDataSetChanged();
    }

    public void setDataChangeListener(@Nullable OnDataChangeListener<T> listener) {
        dataChangeListener = listener;
    }

    /** One step of a drag: reports it once, then moves the row; false for positions out of range. */
    boolean moveItem(int fromPos, int toPos) {
        if (fromPos < 0 || toPos < 0 || fromPos >= data.size() || toPos >= data.size()) return false;
        T item = data.get(fromPos);
        if (dataChangeListener != null) dataChangeListener.onItemReorder(item, fromPos, toPos);
        notifyItemMoved(fromPos, toPos);
        return true;
    }

    /** A swiped-away row: reports it, then removes the row. */
    void removeItem(int position) {
        if (position < 0 || position >= data.size()) return;
        T item = data.get(position);
        if (dataChangeListener != null) dataChangeListener.onItemRemoved(item, position);
        notifyItemRemoved(position);
    }
}
