/*
 * RecyclerView adapter over a newspaper cursor that its owner supplies and swaps. Rows are bound
 * by moving the one shared cursor to a position; NewspaperViewBinder then fills the flag and title
 * from the country and name columns. The ViewHolder forwards taps and long presses, with the
 * adapter position, to a listener. The favourites adapter reuses this ViewHolder.
 */
package se.welriro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.welriro.NewspaperViewBinder;
import se.welriro.R;

/**
 * Lists the rows of the loader's cursor; each row is bound through NewspaperViewBinder.
 */
public class NewspaperCursorAdapter extends RecyclerView.Adapter<NewspaperCursorAdapter.ViewHolder> {

    /** Receives taps and long presses on a row. */
    public interface ItemClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    private final NewspaperViewBinder mViewBinder;
    /**
     * Not owned here: swapCursor does not close the old cursor, so the caller must close it.
     */
    private Cursor mCursor;
    private ItemClickListener mClickListener;

    public NewspaperCursorAdapter(Context context, Cursor cursor, List usStateNames, List usStateValues,
                                  String stateSelected) {
        mViewBinder = new NewspaperViewBinder(context, usStateNames, usStateValues, stateSelected);
        mCursor = cursor;
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
        // notifyDataSetChanged redraws every row, since no per-row change is known.
        notifyDataSetChanged();
    }

    /** Returns the cursor moved to the given row. */
    public Cursor getItem(int position) {
        // Moves the one shared cursor, so the returned object changes row on the next call; read
        // it before calling again.
        mCursor.moveToPosition(position);
        return mCursor;
    }

    @Override
    public int getItemCount() {
        // A null cursor gives an empty list.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.newspaper_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // bind receives the cursor already moved to this position.
        holder.bind(mViewBinder, getItem(position), mClickListener);
    }

    /** A newspaper row; also used by the favourites list. */
    static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        final ImageView flag;
        final TextView title;
        final ImageView drag;
        private ItemClickListener mListener;

        ViewHolder(View itemView) {
            super(itemView);
            flag = (ImageView) itemView.findViewById(R.id.flag);
            title = (TextView) itemView.findViewById(R.id.title_one_row);
            drag = (ImageView) itemView.findViewById(R.id.drag);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bind(NewspaperViewBinder viewBinder, Cursor row, ItemClickListener listener) {
            // getColumnIndex gives -1 for a missing column, and the binder gets that index as is.
            viewBinder.setViewValue(flag, row, row.getColumnIndex("country"));
            viewBinder.setViewValue(title, row, row.getColumnIndex("name"));
            // Stored at each bind, so a listener set later reaches a row on its next bind.
            mListener = listener;
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // getAdapterPosition can be NO_POSITION (-1) while the list is changing, and that
                // value is passed on unchanged.
                mListener.onClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mListener != null) {
                mListener.onLongClick(view, getAdapterPosition());
            }
            // Always true, so a long press never also triggers the click.
            return true;
        }
    }
}
