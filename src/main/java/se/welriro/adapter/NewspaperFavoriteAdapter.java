/*
 * RecyclerView adapter over an in-memory list of favourite newspapers that reuses the cursor
 * adapter's ViewHolder. onItemMove swaps rows as a drag passes over them. persistChanges writes
 * each item's index as its sort id, so it must run after sorting for the new order to last. The
 * drag handle shows only while the hosting NewspaperActivity has an action mode, and touching it
 * asks the drag listener to start a drag.
 */
package se.welriro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.MatrixCursor;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.welriro.NewspaperActivity;
import se.welriro.NewspaperViewBinder;
import se.welriro.R;
import se.welriro.data.Newspaper;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.itemtouchhelper.OnStartDragListener;

/**
 * Lists the favourites. While the sort action mode is on, each row shows a drag handle and rows
 * can be moved; persistChanges saves the new order.
 */
public class NewspaperFavoriteAdapter extends RecyclerView.Adapter<NewspaperCursorAdapter.ViewHolder> {

    /** Receives taps and long presses on a row. */
    public interface ItemClickListener extends NewspaperCursorAdapter.ItemClickListener {
    }

    private final Context mContext;
    private final OnStartDragListener mDragStartListener;
    private final NewspaperViewBinder mViewBinder;
    /**
     * Starts empty so the count is 0 before setListContent; the list given there is used as is,
     * not copied.
     */
    private ArrayList<Newspaper> mNewspapers = new ArrayList<>();
    private ItemClickListener mClickListener;

    public NewspaperFavoriteAdapter(Context context, OnStartDragListener dragStartListener, List usStateNames,
                                    List usStateValues, String stateSelected) {
        mContext = context;
        mDragStartListener = dragStartListener;
        mViewBinder = new NewspaperViewBinder(context, usStateNames, usStateValues, stateSelected);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    public void setListContent(ArrayList<Newspaper> newspapers) {
        mNewspapers = newspapers;
        notifyDataSetChanged();
    }

    public Newspaper getItem(int position) {
        return mNewspapers.get(position);
    }

    @Override
    public int getItemCount() {
        return mNewspapers.size();
    }

    /** Moves a dragged row. */
    public void onItemMove(int fromPosition, int toPosition) {
        // A swap equals a move when the positions are neighbours, as each drag step reports them;
        // for example, 2 to 3 swaps those two rows.
        Collections.swap(mNewspapers, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /** Saves the list order as the favourites' sort ids. */
    public void persistChanges() {
        for (int i = 0; i < mNewspapers.size(); i++) {
            // The sort id equals the position: the first favourite gets 0, the second 1, and so
            // on, with one update per item.
            NewspaperFavoriteDb.updateSortId(mContext, mNewspapers.get(i).getId(), i);
        }
    }

    @Override
    public NewspaperCursorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewspaperCursorAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.newspaper_list_item, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final NewspaperCursorAdapter.ViewHolder holder, int position) {
        Newspaper newspaper = mNewspapers.get(position);
        // The binder reads cursor columns, so the favourite is handed to it as a one-row cursor.
        MatrixCursor row = new MatrixCursor(new String[]{"country", "name", "state"});
        // The column names match those that bind reads; the state column is supplied for the
        // binder as well.
        row.addRow(new Object[]{newspaper.getCountry(), newspaper.getName(), newspaper.getUsState()});
        row.moveToFirst();
        holder.bind(mViewBinder, row, mClickListener);
        // Closed right after binding, once the binder has read the values.
        row.close();

        // The context must be a NewspaperActivity; a non-null mActionMode there means sorting is
        // on.
        boolean sorting = ((NewspaperActivity) mContext).mActionMode != null;
        holder.drag.setVisibility(sorting ? View.VISIBLE : View.GONE);
        // Set at every bind so the listener holds this holder; returning false leaves the touch to
        // other handlers.
        holder.drag.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Only the finger going down starts a drag; later move and up events are ignored
                // here.
                mDragStartListener.onStartDrag(holder);
            }
            return false;
        });
    }
}
