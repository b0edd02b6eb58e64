/*
 * Builds a navigation drawer list of four labelled entries (refresh, add newspaper, bookmarks,
 * settings), each with an icon, below a header row that cannot be selected. A click clears the
 * host activity's chosen item, then either refreshes at once or stores a menu id in that activity,
 * and finally closes the drawer. The host must be a NewspaperActivity, because clicks cast to it
 * and write its fields.
 */
package se.welriro;

import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import androidx.core.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import se.welriro.R;

import java.util.ArrayList;

import se.welriro.adapter.DrawerEntryAdapter;

public class DrawerFragment extends ListFragment {

	/**
	 * Labels and icons are parallel lists: index i in this list pairs with index i in mImageList.
	 */
	private ArrayList mMenuList;
	private ArrayList mImageList;
	
	static DrawerFragment newInstance() {
		DrawerFragment fragment = new DrawerFragment();

		return fragment;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both lists are rebuilt here, so a recreated activity gets fresh entries rather than
        // duplicates.
        mMenuList = new ArrayList();
        mImageList = new ArrayList();

        mMenuList.add(getActivity().getString(R.string.refresh));
        mImageList.add(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_refresh_grey600_48dp, null));
        mMenuList.add(getActivity().getString(R.string.add_newspaper));
        mImageList.add(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_add_circle_grey600_48dp, null));   
        mMenuList.add(getActivity().getString(R.string.bookmarks));
        mImageList.add(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_bookmark_grey600_48dp, null));
        mMenuList.add(getActivity().getString(R.string.settings));
        mImageList.add(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_settings_grey600_48dp, null));
        
        DrawerEntryAdapter adapter = new DrawerEntryAdapter(getActivity(), R.layout.drawer_list_item, mMenuList,mImageList);

        //Add header to listview
        View view = getActivity().getLayoutInflater().inflate(R.layout.drawer_header, null);
        // The header sits at position 0 and shifts every entry down by one. Passing false makes it
        // unselectable, so taps on it never reach onListItemClick.
        getListView().addHeaderView(view, null, false);
        
        getListView().setAdapter(adapter);
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getListView() only works if this layout holds a ListView with the id android:id/list.
        return inflater.inflate(R.layout.drawer_fragment, container, false);
    }
 
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        //Reset the chosen drawer item in NewspaperActivity
        ((NewspaperActivity)getActivity()).mDrawerItemChosen = null;
        // Tapping Refresh arrives as position 1 and becomes index 0 in mMenuList.
        position -= 1; //Because we have a header!
        
        /**
         * First we need to check wut item they clicked
         */
        if (mMenuList.get(position).equals(getActivity().getString(R.string.refresh))) {
        	((NewspaperActivity) getActivity()).onRefresh();
        } else {        
        	// Entries are matched by label text, and any label other than add newspaper or
        	// bookmarks maps to settings.
        	String chosen = (String) mMenuList.get(position);
        	((NewspaperActivity)getActivity()).mDrawerItemChosen = chosen.equals(getActivity().getString(R.string.add_newspaper))
        			? R.id.add_newspaper : chosen.equals(getActivity().getString(R.string.bookmarks)) ? R.id.bookmarks : R.id.settings;
        }
        
        ((NewspaperActivity)getActivity()).mDrawerLayout.closeDrawers();
        
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
}
