/*
 * Stand-in for GestureManager of the GestureRecycler library, which no registry here serves.
 * Written from CustomizeListActivity, which only uses the Builder. build() attaches androidx's
 * ItemTouchHelper to the RecyclerView: rows whose GestureViewHolder.canDrag() is true can be
 * dragged along the drag flags after a long press (when long-press drag is enabled), and each step
 * of the drag is passed once to the GestureAdapter, which reports it to its OnDataChangeListener.
 * When swiping is enabled, rows whose canSwipe() is true can be swiped away along the swipe flags.
 */
package com.thesurix.gesturerecycler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class GestureManager {

    private GestureManager() {
    }

    public static final class Builder {
        private final RecyclerView recyclerView;
        private boolean swipeEnabled;
        private boolean longPressDragEnabled;
        private int swipeFlags;
        private int dragFlags;

        public Builder(@NonNull RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder setSwipeEnabled(boolean enabled) {
            swipeEnabled = enabled;
            return this;
        }

        public Builder setLongPressDragEnabled(boolean enabled) {
            longPressDragEnabled = enabled;
            return this;
        }

        /**
         * Accepted and ignored: a manual drag is one started from a drag handle, and nothing in
         * the app starts one, so dragging happens through the long press.
         */
        public Builder setManualDragEnabled(boolean enabled) {
            return this;
        }

        /** ItemTouchHelper direction flags (LEFT, RIGHT, ...) for swiping. */
        public Builder setSwipeFlags(int flags) {
            swipeFlags = flags;
            return this;
        }

        /** ItemTouchHelper direction flags (UP, DOWN, ...) for dragging. */
        public Builder setDragFlags(int flags) {
            dragFlags = flags;
            return this;
        }

        public GestureManager build() {
            new ItemTouchHelper(new Callback(recyclerView, swipeEnabled, longPressDragEnabled,
                    swipeFlags, dragFlags)).attachToRecyclerView(recyclerView);
            return new GestureManager();
        }
    }

    private static final class Callback extends ItemTouchHelper.Callback {
        private final RecyclerView recyclerView;
        private final boolean swipeEnabled;
        private final boolean longPressDragEnabled;
        private final int swipeFlags;
        private final int dragFlags;

        Callback(RecyclerView recyclerView, boolean swipeEnabled, boolean longPressDragEnabled,
                 int swipeFlags, int dragFlags) {
            this.recyclerView = recyclerView;
            this.swipeEnabled = swipeEnabled;
            this.longPressDragEnabled = longPressDragEnabled;
            this.swipeFlags = swipeFlags;
            this.dragFlags = dragFlags;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                    @NonNull RecyclerView.ViewHolder viewHolder) {
            if (!(viewHolder instanceof GestureViewHolder)) return 0;
            GestureViewHolder holder = (GestureViewHolder) viewHolder;
            return makeMovementFlags(holder.canDrag() ? dragFlags : 0,
                    swipeEnabled && holder.canSwipe() ? swipeFlags : 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return longPressDragEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return swipeEnabled;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView,
                              @NonNull RecyclerView.ViewHolder viewHolder,
                              @NonNull RecyclerView.ViewHolder target) {
            return recyclerView.getAdapter() instanceof GestureAdapter
                    && ((GestureAdapter<?, ?>) recyclerView.getAdapter()).moveItem(
                    viewHolder.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            if (recyclerView.getAdapter() instanceof GestureAdapter) {
                ((GestureAdapter<?, ?>) recyclerView.getAdapter())
                        .removeItem(viewHolder.getAbsoluteAdapterPosition());
            }
        }
    }
}
