/*
 * Lets a row start a drag, since the touch callback turns off long-press dragging.
 */
package se.welriro.itemtouchhelper;

import androidx.recyclerview.widget.RecyclerView;

/** Starts a drag of a row, e.g. when its handle is touched. */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
