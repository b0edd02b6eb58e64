/*
 * Shows bookmarks from the content provider in a cursor-backed list. refresh queries the provider
 * and swaps in the new cursor after creation and after each delete, and onDestroy releases the
 * last one. A tap goes through openBookmark, which always finishes the activity. A long press goes
 * through confirmDelete.
 */
package se.welriro;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import se.welriro.customtabs.CustomTabActivityHelper;
import se.welriro.data.Newspaper;
import se.welriro.database.BookmarkDb;
import se.welriro.database.MyContentProvider;
import se.welriro.theme.ThemeUtils;

/**
 * Lists the bookmarks. A pick returns result code 2 with extra "id", or opens the bookmark in a
 * custom tab when started from one (extra "fromChromeCustomTabs"); a long press deletes one.
 */
public class BookmarkListActivity extends AppCompatActivity {

	/**
	 * Holds the current bookmark cursor; refresh replaces it and onDestroy releases it.
	 */
	private SimpleCursorAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtils.onActivityCreateSetTheme(this, false);
		setContentView(R.layout.bookmark_list_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.bookmark_toolbar);
		setSupportActionBar(toolbar);

		// Starts with no cursor; the name and url columns map to the two text views by position.
		// Flag 0 sets no content observer, so the list changes only when refresh runs.
		mAdapter = new SimpleCursorAdapter(this, R.layout.bookmark_list_item, null, new String[] { "name", "url" },
				new int[] { R.id.bookmark_name, R.id.bookmark_url }, 0);

		ListView listView = (ListView) findViewById(R.id.bookmark_list);
		listView.setEmptyView(findViewById(R.id.bookmark_empty));
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is the row's _id column, which SimpleCursorAdapter requires.
				openBookmark(id);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns the shared cursor already moved to this row, so the name is read
				// at once.
				Cursor cursor = (Cursor) mAdapter.getItem(position);
				confirmDelete(id, cursor.getString(cursor.getColumnIndexOrThrow("name")));
				// Returning true consumes the press, so a plain click does not also fire.
				return true;
			}
		});

		refresh();
	}

	@Override
	protected void onDestroy() {
		// changeCursor closes the old cursor; passing null releases the last one.
		mAdapter.changeCursor(null);
		super.onDestroy();
	}

	private void openBookmark(long id) {
		if (getIntent().getBooleanExtra("fromChromeCustomTabs", false)) {
			Newspaper newspaper = BookmarkDb.getBookmark(this, id);
			if (newspaper != null) {
				CustomTabActivityHelper.startCustomTab(this, true, newspaper, false, true);
			}
		} else {
			// The caller checks for result code 2 and the id extra; BrowserActivity tests for
			// exactly these.
			setResult(2, new Intent().putExtra("id", id));
		}
		// Finishes in both branches, even when no bookmark was found for the id.
		finish();
	}

	private void confirmDelete(final long id, final String name) {
		new AlertDialog.Builder(this)
				.setTitle(name)
				.setMessage(getString(R.string.bookmark_delete_confirm))
				.setPositiveButton(getString(R.string.delete), (dialog, which) -> {
					// The row is addressed by appending the id to the bookmarks URI.
					getContentResolver().delete(
							Uri.withAppendedPath(MyContentProvider.CONTENT_URI_BOOKMARKS, String.valueOf(id)), null, null);
					Toast.makeText(this, name + " " + getString(R.string.deleted), Toast.LENGTH_SHORT).show();
					// Requeries so the deleted row disappears, since the adapter does not watch
					// the provider.
					refresh();
				})
				.setNegativeButton(getString(android.R.string.cancel), null)
				.create().show();
	}

	/** Reads the bookmarks again into the list. */
	private void refresh() {
		mAdapter.changeCursor(getContentResolver().query(MyContentProvider.CONTENT_URI_BOOKMARKS, null, null, null, null));
	}
}
