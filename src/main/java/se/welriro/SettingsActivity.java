/*
 * Hosts a single preference screen chosen by the "fragment" intent extra, with a toolbar Up button
 * that finishes the activity. While the activity exists it listens to the default shared
 * preferences. A change to the theme key only sets a flag, and the theme is switched in onResume.
 */
package se.welriro;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import se.welriro.theme.ThemeUtils;

public class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private boolean mChangeTheme = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is set before setContentView, so the layout is inflated with it.
		ThemeUtils.onActivityCreateSetTheme(this, true);
		setContentView(R.layout.settings_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Paired with the unregister call in onDestroy.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// The extra holds a preference key string; if it is missing or matches none of the keys
		// below, the default SettingsFragment assigned next is kept.
		String startFragment = getIntent().getStringExtra("fragment");
		Fragment fragment = new SettingsFragment();

		if (startFragment == null) {
			fragment = new SettingsFragment();
		} else if (startFragment.equals(getString(R.string.preference_key_look_and_feel_menu))) {
			fragment = new SettingsLookAndFeelFragment();
		} else if (startFragment.equals(getString(R.string.preference_key_synchronization_menu))) {
			fragment = new SettingsSyncronizationFragment();
		} else if (startFragment.equals(getString(R.string.preference_key_web_browser_menu))) {
			fragment = new SettingsWebBrowserFragment();
		} else if (startFragment.equals(getString(R.string.preference_key_transparent_menu_icons_menu))) {
			fragment = new SettingsTransparentWebIconsFragment();
		} else if (startFragment.equals(getString(R.string.preference_key_other_menu))) {
			fragment = new SettingsOtherFragment();
		}

		// replace rather than add, so the container shows only this screen.
		transaction.replace(R.id.container, fragment);
		transaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				// The Up button closes the settings.
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mChangeTheme) {
			// The flag is cleared before changeToTheme, so each theme change is applied once.
			mChangeTheme = false;
			ThemeUtils.changeToTheme(this);
		}

	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the theme key sets the flag, which onResume then acts on.
		if (key.equals(getString(R.string.preference_key_theme))) {
			mChangeTheme = true;
		}
	}
}
