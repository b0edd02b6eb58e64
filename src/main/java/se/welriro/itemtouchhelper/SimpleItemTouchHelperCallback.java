/*
 * Lets an ItemTouchHelper reorder the favourites adapter by vertical drags only, passing each step
 * of a drag to the adapter's onItemMove. Swiping and long-press dragging are off, so a drag must
 * be started from code, for example through OnStartDragListener.
 */
package se.welriro.itemtouchhelper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import se.welriro.adapter.NewspaperFavoriteAdapter;

/**
 * Moves a row of the favourites up or down while it is dragged by its handle.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final NewspaperFavoriteAdapter mAdapter;

    public SimpleItemTouchHelperCallback(NewspaperFavoriteAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are zero, so no swipe direction is allowed.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move happened, so the drag carries on from the
        // target position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
