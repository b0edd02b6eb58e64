/*
 * Stores a drag-sorted cursor list's new order in the favorites database.
 */
package se.welriro.adapter;

import android.content.Context;
import android.database.Cursor;

import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;

import se.welriro.database.NewspaperFavoriteDb;

public class SimpleCustomDragSortCursorAdapter extends SimpleDragSortCursorAdapter {
	Context mContext;
	
	public SimpleCustomDragSortCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) 
	{
		super(context, layout, c, from, to, flags);
		mContext = context;
	}
	
	public void persistChanges()
	{
		Cursor c = getCursor();
		// Starting at -1 lets moveToNext visit row 0. Dragging cursor row 3 to the top gives list
		// position 0, shifts rows 0 to 2 down one, and writes those four rows.
		for (c.moveToPosition(-1); c.moveToNext();) {
			int pos = getListPosition(c.getPosition()); 
			if(pos != c.getPosition())
			{
				NewspaperFavoriteDb.updateSortId(mContext, c.getLong(c.getColumnIndex("_id")), pos);
			}
		}
	}
}
