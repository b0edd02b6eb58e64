/*
 * Shows the user's favorite newspapers in a reorderable list and offers delete, edit and sort
 * actions on them. A CursorLoader on the favorites content URI serves only as a change signal:
 * each time it delivers, a background task rereads the whole list through NewspaperFavoriteDb,
 * hands it to the adapter, then updates the activity's favorite count and tab title. Sorting runs
 * inside a support action mode. While that mode is open, clicks and long clicks are ignored, the
 * drawer is locked closed and the swipe layout is disabled; closing the mode asks the adapter to
 * persist the new order. onCreateView must run before onActivityCreated, which uses the
 * RecyclerView it creates.
 */
package se.welriro;

import androidx.appcompat.view.ActionMode;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.welriro.adapter.NewspaperFavoriteAdapter;
import se.welriro.data.Newspaper;
import se.welriro.database.MyContentProvider;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.PreferenceHandler;
import se.welriro.itemtouchhelper.OnStartDragListener;
import se.welriro.itemtouchhelper.SimpleItemTouchHelperCallback;
import se.welriro.theme.ThemeUtils;

public class NewspaperFavoriteFragment extends AbstractNewspaperFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, NewspaperFavoriteAdapter.ItemClickListener, OnStartDragListener {
    /**
     * Loader id passed to initLoader and restartLoader; NewspaperFragment uses 0 for its own
     * loader.
     */
    public static final int URL_LOADER = 1;

    private NewspaperFavoriteAdapter mNewspaperAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Built in onActivityCreated around the adapter's callback; onStartDrag hands view holders to
     * it to begin a drag.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Returns a new instance of this fragment
     */
    static NewspaperFavoriteFragment newInstance() {
        return new NewspaperFavoriteFragment();
    }

    /**
     * Called after ActivityCreated - Kick off the loader
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // US state arrays
        List<String> usStateValues = Arrays.asList(getActivity().getResources().getStringArray(R.array.us_state_array_values));
        List<String> usStateNames = Arrays.asList(getActivity().getResources().getStringArray(R.array.us_state_array));

        // The adapter gets this fragment as its OnStartDragListener, the state names and values
        // side by side, and the US state stored in preferences.
        mNewspaperAdapter = new NewspaperFavoriteAdapter(getActivity(), this, usStateNames, usStateValues, PreferenceHandler
                .getUSStateFromPref(null, getActivity()));
        mRecyclerView.setAdapter(mNewspaperAdapter);
        mNewspaperAdapter.setClickListener(this);

        // The callback is built over the adapter so drag gestures reach it; attaching the helper
        // to the RecyclerView is what enables them.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mNewspaperAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Initialize the loader
        getLoaderManager().initLoader(URL_LOADER, null, this);
    }

    @Override
    public void onClick(View view, int position) {
        // mActionMode is non-null only while sort mode is open, so taps during a reorder do not
        // open a newspaper.
        if (((NewspaperActivity) getActivity()).mActionMode == null) {
            Newspaper item = mNewspaperAdapter.getItem(position);
            // true marks the selection as coming from the favorites list; NewspaperFragment passes
            // false.
            mCallbacks.onItemSelected(item, true);
        }
    }

    /**
     * Called on creation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inform the fragment manager that this fragment has menu items to show
        setHasOptionsMenu(true);
    }

    /**
     * Create a CursorLoader which loads from the favorites database
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
        // Only URL_LOADER gets a loader and any other id yields null. Rows are ordered by sort_id,
        // though onLoadFinished does not read this cursor.
        if (id == URL_LOADER) {
            androidx.loader.content.CursorLoader cursorLoader = new androidx.loader.content.CursorLoader(getActivity(), MyContentProvider.CONTENT_URI_FAVORITES, null, null, null,
                    "sort_id");
            return cursorLoader;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.newspaper_fragment, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return rootView;
    }

    /**
     * Reload the favorites list from the database
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The delivered cursor is not used; each load or content change starts a fresh database
        // read off the main thread, and its result replaces the adapter's list.
        new GetNewspaperFavoritesTask().execute();
    }

    /**
     * Nothing to release here, because the adapter holds a list and never the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLongClick(View view, int position) {
        if (((NewspaperActivity) getActivity()).mActionMode == null) {
            longClickAction(mNewspaperAdapter.getItem(position));
        }
    }

    /**
     * Builds the action list by label rather than by fixed position. Items with an org id, which
     * NewspaperFragment sets from the catalog id when adding a favorite, get Delete and Sort;
     * items without one also get Edit. For example, a user-added item shows Delete, Edit, Sort, so
     * a tap on index 1 matches indexOf(edit) == 1, while a catalog item shows Delete, Sort and
     * index 1 matches sort.
     */
    private void longClickAction(final Newspaper item) {
        // Newspapers added by the user can also be edited
        final List<String> itemList = new ArrayList<>();
        if (item.getOrgId() != null) {
            itemList.add(getActivity().getString(R.string.delete));
        } else {
            itemList.add(getActivity().getString(R.string.delete));
            itemList.add(getActivity().getString(R.string.edit_newspaper));
        }
        itemList.add(getActivity().getString(R.string.sort));

        CharSequence items[] = itemList.toArray(new CharSequence[itemList.size()]);

        // Show a dialog with the available actions
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(item.getName()).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The tapped index is compared with where each label sits in itemList; indexOf
                // returns -1 for an absent label, and no tap index equals -1.
                if (which == itemList.indexOf(getString(R.string.delete))) {
                    // User wants to delete the newspaper
                    Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_FAVORITES, String.valueOf(item.getId()));
                    getActivity().getContentResolver().delete(uri, null, null);
                    Toast.makeText(getActivity(), item.getName() + " " + getActivity().getString(R.string.deleted),
                            Toast.LENGTH_SHORT).show();
                } else if (which == itemList.indexOf(getString(R.string.edit_newspaper))) {
                    // Editing goes through the activity's addLink, and only for items without an
                    // org id.
                    if (item.getOrgId() == null) {
                        ((NewspaperActivity) getActivity()).addLink(item);
                    } else {
                        Toast.makeText(getActivity(), R.string.only_added, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (which == itemList.indexOf(getString(R.string.sort))) {
                        startActionMode();
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * The sort_favorites menu entry opens the same sort mode as the long-click dialog, and the
     * call still falls through to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // What was clicked ?
        switch (item.getItemId()) {
        case R.id.sort_favorites:
            startActionMode();
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sort-mode lifecycle: on start it recolors the status bar and locks the drawer, while shown
     * it disables swipe, and on exit it unlocks both, clears the activity's mActionMode and saves
     * the order.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(getActivity(), ThemeUtils.primaryColorDark));
            }
            // Lock the drawer closed
            ((NewspaperActivity) getActivity()).mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            ((NewspaperActivity) getActivity()).mSwipeLayout.setEnabled(false);
            mode.setTitle(R.string.sort_newspapers);
            mode.setSubtitle(R.string.drag_by_the_handle);
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any action item ends the mode; the cleanup and saving then happen in
            // onDestroyActionMode.
            mode.finish();
            return true;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Unlock the drawer
            ((NewspaperActivity) getActivity()).mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            ((NewspaperActivity) getActivity()).mSwipeLayout.setEnabled(true);
            ((NewspaperActivity) getActivity()).mActionMode = null;

            // Saving on destroy writes the dragged order once, however the mode is closed.
            mNewspaperAdapter.persistChanges();
        }
    };

    /**
     * Stores the mode in the activity so the click handlers can tell that sorting is active, then
     * calls notifyDataSetChanged so every row is rebound while the mode is open.
     */
    private void startActionMode() {
        ((NewspaperActivity) getActivity()).mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
        mNewspaperAdapter.notifyDataSetChanged();
    }

    /**
     * Restarts the loader
     */
    public void restart() {
        // restartLoader drops the current loader and queries again; its delivery then starts a
        // fresh list read in onLoadFinished.
        getLoaderManager().restartLoader(URL_LOADER, null, this);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called from the adapter; starts a drag of that row through the helper attached in
        // onActivityCreated.
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Runs on a worker thread, with the application context taken on the main thread when the
     * task is created, as the fragment may be detached by then.
     */
    private class GetNewspaperFavoritesTask extends AsyncTask<String, Void, ArrayList<Newspaper>> {
        private final Context mContext = getActivity().getApplicationContext();

        @Override
        protected ArrayList<Newspaper> doInBackground(String... params) {
            // load data from database
            return NewspaperFavoriteDb.getAllNewspapers(mContext);
        }

        @Override
        protected void onPostExecute(ArrayList<Newspaper> newspaperList) {
            super.onPostExecute(newspaperList);
            // The list is set first. Any exception while updating the activity's count and tab
            // title is caught and ignored, so the list update above stands.
            mNewspaperAdapter.setListContent(newspaperList);
            try {
                ((NewspaperActivity) getActivity()).mFavoriteCount = mNewspaperAdapter.getItemCount();
                ((NewspaperActivity) getActivity()).updateTabTitle();
            } catch (Exception e) {
            }
        }
    }
}
