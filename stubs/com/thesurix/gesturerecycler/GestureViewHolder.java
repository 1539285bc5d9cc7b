/*
 * Stand-in for GestureViewHolder of the GestureRecycler library, which no registry here serves.
 * Written from CustomizeListActivity's ViewHolder, which overrides all four members. Only canDrag()
 * and canSwipe() are consulted (by GestureManager); the foreground and background views are kept
 * because the caller overrides them, but this stand-in draws no swipe background with them.
 */
package com.thesurix.gesturerecycler;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public abstract class GestureViewHolder extends RecyclerView.ViewHolder {

    public GestureViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /** The part of the row that would move on a swipe. */
    public abstract View getForegroundView();

    /** The view shown behind a swiped row; none by default. */
    @Nullable
    public View getBackgroundView() {
        return null;
    }

    /** Whether this row may be swiped away (only when swiping is enabled in GestureManager). */
    public boolean canSwipe() {
        return false;
    }

    /** Whether this row may be dragged to another position. */
    public boolean canDrag() {
        return false;
    }
}
