/*
 * Array adapter for drawer rows that pairs each label with the drawable at the same index of a
 * parallel list.
 */
package se.welriro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import se.welriro.R;

/**
 * Rows of the drawer list: label i with icon i.
 */
public class DrawerEntryAdapter extends ArrayAdapter<String> {
    private final int mLayout;
    /**
     * Raw list of Drawables read by index; it must have at least as many items as there are
     * labels.
     */
    private final ArrayList mImages;

    @SuppressWarnings("unchecked")
    public DrawerEntryAdapter(Context context, int layout, ArrayList labels, ArrayList images) {
        super(context, layout, labels);
        mLayout = layout;
        mImages = images;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Reuses a recycled row when given one and inflates the layout otherwise; the layout
            // must hold the label and icon ids.
            view = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        }
        ((TextView) view.findViewById(R.id.drawer_item_label)).setText(getItem(position));
        ((ImageView) view.findViewById(R.id.drawer_item_icon)).setImageDrawable((Drawable) mImages.get(position));
        return view;
    }
}
