/*
 * Lists the newspapers for the country chosen in preferences, narrowed by US state and by the text
 * typed into the action-bar search. A long click lets the user add a newspaper to favorites or
 * email a report about it. A CursorLoader on the newspaper content URI builds its selection from
 * preferences and mCursorFilter, and each result is swapped into the cursor adapter, with its
 * count pushed to the activity's tab title. Typing in the search view stores the filter and
 * restarts the loader, and the filter is saved across configuration changes. On a fresh start the
 * fragment also clears the refresh preference and asks the host to sync, unless the activity has
 * just changed its show flags.
 */
package se.welriro;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.welriro.adapter.NewspaperCursorAdapter;
import se.welriro.data.Newspaper;
import se.welriro.database.MyContentProvider;
import se.welriro.database.NewspaperDb;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.PreferenceHandler;

public class NewspaperFragment extends AbstractNewspaperFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		SearchView.OnQueryTextListener, NewspaperCursorAdapter.ItemClickListener {
	/**
	 * Loader id; the favorites fragment uses 1.
	 */
	public static final int URL_LOADER = 0;
	/**
	 * Bundle key under which mCursorFilter is saved and restored.
	 */
	private static final String ID_CURSOR_FILTER = "CursorFilter";

	private SearchView mSearchView;
	private NewspaperCursorAdapter mNewspaperAdapter;
	private RecyclerView mRecyclerView;

	/**
	 * Current name search text, or null for no filter; it is read each time the loader is created.
	 */
	String mCursorFilter;

	/**
	 * Returns a new instance of this fragment
	 */
	static NewspaperFragment newInstance() {
		return new NewspaperFragment();
	}

	/**
	 * Called after ActivityCreated - Kick off the loader
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs only on a first creation, not when recreated from saved state. It resets the
		// refresh flag and then either consumes the activity's show-flags-changed marker by
		// clearing it or, if the marker is not set, starts a sync.
		if (savedInstanceState == null) {
			PreferenceHandler.setRefreshInPref(null, getActivity(), false);

			if (((NewspaperActivity) getActivity()).mShowFlagsChanged) {
				((NewspaperActivity) getActivity()).mShowFlagsChanged = false;
			} else {
				mCallbacks.syncAtStart();
			}
		}

		// US state arrays
		List<String> usStateValues = Arrays.asList(getActivity().getResources().getStringArray(R.array.us_state_array_values));
		List<String> usStateNames = Arrays.asList(getActivity().getResources().getStringArray(R.array.us_state_array));

		// The adapter starts with no cursor; onLoadFinished swaps one in.
		mNewspaperAdapter = new NewspaperCursorAdapter(getActivity(), null, usStateNames, usStateValues, PreferenceHandler
				.getUSStateFromPref(null, getActivity()));
		mRecyclerView.setAdapter(mNewspaperAdapter);
		mNewspaperAdapter.setClickListener(this);

		if (savedInstanceState != null) {
			// Restore the last search filter.
			mCursorFilter = savedInstanceState.getString(ID_CURSOR_FILTER);
		}

		// Initialize the loader
		if (mCursorFilter == null) {
			// With no filter, an existing loader, if any, is reused as is.
			getLoaderManager().initLoader(URL_LOADER, null, this);
		} else {
			// Clear filter
			mCursorFilter = null;
			// A restored filter is dropped and the loader restarted. An existing loader was
			// created with that filter, and initLoader would hand back its filtered rows, while
			// restartLoader builds a new one from the now-null filter, so the list comes back
			// unfiltered.
			getLoaderManager().restartLoader(URL_LOADER, null, this);
		}
	}

	@Override
	public void onClick(View view, int position) {
		// cursorToNewspaper turns what the adapter returns for this position into a Newspaper;
		// false marks the selection as coming from the catalog list.
		Newspaper newspaper = NewspaperDb.cursorToNewspaper(mNewspaperAdapter.getItem(position));
		mCallbacks.onItemSelected(newspaper, false);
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
	 * Create a CursorLoader which loads from the newspaper database
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
		if (id == URL_LOADER) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String country = PreferenceHandler.getCountryFromPref(sharedPref, getActivity());
			String usStateKey = PreferenceHandler.getUSStateFromPref(sharedPref, getActivity());

			// The selection grows one condition at a time, and args are kept in the same order as
			// the ? marks. Example: country US, state key CA and search "post" give "country = ?
			// AND state LIKE ? AND name like ?" with args US, %CA%, %post%.
			String filter = "country = ?";
			List<String> args = new ArrayList<>();
			args.add(country);
			// The state filter applies only for US and a non-empty key other than All (case
			// ignored); the wildcards match the key anywhere inside the state column.
			if (country.equals("US") && usStateKey != null && usStateKey.length() > 0
					&& !usStateKey.equalsIgnoreCase("All")) {
				filter += " AND state LIKE ?";
				args.add("%" + usStateKey + "%");
			}

			if (mCursorFilter != null && mCursorFilter.length() > 0) {
				filter += " AND name like ?";
				args.add("%" + mCursorFilter + "%");
			}

			String[] selectionArray = args.toArray(new String[args.size()]);
			// No projection is given, so all columns are returned, sorted by name.
			CursorLoader cursorLoader = new CursorLoader(getActivity(), MyContentProvider.CONTENT_URI, null,
					filter, selectionArray, "name");
			return cursorLoader;
		}
		return null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is not inflated here, so action_search must already be in it; the whole setup
		// is skipped when the fragment is not attached, because it needs getActivity.
		if (isAdded()) {
			// Get the search menu.
			MenuItem searchItem = menu.findItem(R.id.action_search);

			mSearchView = (SearchView) searchItem.getActionView();
			mSearchView.setQueryHint(getActivity().getResources().getString(R.string.search_for_newspapers));
			mSearchView.setIconifiedByDefault(true);
			mSearchView.setOnQueryTextListener(this);

			super.onCreateOptionsMenu(menu, inflater);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.newspaper_fragment, container, false);
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		return rootView;
	}

	/**
	 * Swap the cursor with the reclyclerview
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The count is read after the swap, so the tab title shows the filtered total.
		mNewspaperAdapter.swapCursor(data);
		((NewspaperActivity) getActivity()).mNewspaperCount = mNewspaperAdapter.getItemCount();
		((NewspaperActivity) getActivity()).updateTabTitle();
	}

	/**
	 * Delete the cursor from the reclyclerview
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Removes the adapter's reference to the old cursor, which the loader is about to release.
		mNewspaperAdapter.swapCursor(null);
	}

	@Override
	public void onLongClick(View view, int position) {
		addToFavoriteDialog(NewspaperDb.cursorToNewspaper(mNewspaperAdapter.getItem(position)));
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Called when the action bar search text has changed. Update the search filter, and restart
		// the loader to do a new query with this filter.
		mCursorFilter = !TextUtils.isEmpty(newText) ? newText : null;
		getLoaderManager().restartLoader(URL_LOADER, null, this);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Submitting only hides the keyboard, since filtering already happened on each text
			// change; returning false leaves the SearchView's default submit handling in place.
			imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
		}

		return false;
	}

	/**
	 * Save the search filter (in case of screen rotation)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the filter even when it is null; onActivityCreated reads it back.
		outState.putString(ID_CURSOR_FILTER, mCursorFilter);
	}

	private void addToFavoriteDialog(final Newspaper newspaper) {
		CharSequence items[] = new CharSequence[]{getActivity().getString(R.string.add_to_favorites),
				getActivity().getString(R.string.report_broken)};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(newspaper.getName()).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Indexes follow the items array: 0 adds to favorites, 1 reports the newspaper.
				if (which == 0) {
					addNewspaperToFavorite(newspaper);
				} else if (which == 1) {
					reportBroken(newspaper);
				}
			}
		});
		builder.create().show();
	}

	private void reportBroken(Newspaper newspaper) {
		// ACTION_SENDTO with a mailto URI limits the choice to email apps; the address, subject
		// and labels come from resources, and the body carries the newspaper's name, country and
		// id.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getActivity().getString(
				R.string.feedback_mail_address), null));
		intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.report_broken_subject));
		intent.putExtra(
				Intent.EXTRA_TEXT,
				getActivity().getString(R.string.name) + ": " + newspaper.getName() + " \n"
						+ getActivity().getString(R.string.country) + ": " + newspaper.getCountry() + " \n"
						+ getActivity().getString(R.string.id) + ": " + newspaper.getId() + "\n\n");

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No app can handle the intent, so a toast is shown instead of letting the exception
			// escape.
			Toast.makeText(getActivity(), R.string.there_are_no_email_clients_installed, Toast.LENGTH_SHORT).show();
		}
	}

	public void addNewspaperToFavorite(Newspaper newspaper) {
		// Duplicate check: a favorite stores the catalog id in org_id, so any matching row means
		// the newspaper is already a favorite.
		Cursor cursor = getActivity().getContentResolver().query(MyContentProvider.CONTENT_URI_FAVORITES, null,
				"org_id = ?", new String[]{String.valueOf(newspaper.getId())}, null);
		// If the query returns null, nothing is added and no message is shown.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				Toast.makeText(getActivity(),
						newspaper.getName() + " " + getActivity().getString(R.string.already_exist), Toast.LENGTH_SHORT)
						.show();
				// We should not insert the newspaper if it is already in the favorite list.
			} else {
				NewspaperFavoriteDb.createNewspaper(getActivity(), newspaper);
				Toast.makeText(getActivity(),
						newspaper.getName() + " " + getActivity().getString(R.string.added_to_favorites),
						Toast.LENGTH_SHORT).show();
			}
			cursor.close();
		}
	}

	public void restart() {
		// getLoaderManager needs the fragment to be attached, so nothing is restarted otherwise.
		if (isAdded()) {
			getLoaderManager().restartLoader(URL_LOADER, null, this);
		}
	}
}
