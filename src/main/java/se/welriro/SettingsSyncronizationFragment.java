/*
 * Loads the synchronization preference screen, titles the host activity, and binds the
 * sync-at-start list's summary to its chosen entry.
 */
package se.welriro;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Synchronization settings: when the newspaper list is synced at start.
 */
public class SettingsSyncronizationFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences_syncronization);

		getActivity().setTitle(getString(R.string.preferences_synchronization));

		// This entry must be a ListPreference, because the shared summary listener casts to that
		// type.
		SettingsLookAndFeelFragment.bindPreferenceSummaryToValue(findPreference(getString(R.string.preference_key_syncing_at_start)));
	}
}
