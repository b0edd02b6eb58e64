/*
 * Shows the look-and-feel preferences and keeps the theme list's summary showing its chosen entry.
 * bindPreferenceSummaryToValue installs one shared static listener. It then calls that listener
 * once with the stored value, so the summary is correct from the start and after each change.
 */
package se.welriro;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

/**
 * Look and feel settings: theme, flags, newspaper counter and start page.
 */
public class SettingsLookAndFeelFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences_look_and_feel);

		getActivity().setTitle(getString(R.string.preferences_look_and_feel));

		bindPreferenceSummaryToValue(findPreference(getString(R.string.preference_key_theme)));
	}

	/**
	 * Binds a list preference's summary to its value: the summary shows the chosen entry now and after each change.
	 * Also used by SettingsSyncronizationFragment.
	 */
	static void bindPreferenceSummaryToValue(Preference preference) {
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		// Reads the stored string with "" as the default, so a preference that was never set gets
		// an empty summary.
		sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
	}

	/**
	 * A preference value change listener that sets a list preference's summary to the entry of its new value.
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			// Only ListPreferences may be bound; any other type fails this cast.
			ListPreference listPreference = (ListPreference) preference;
			// The index is -1 when the value is not among the entry values, for example for an
			// unset preference.
			int index = listPreference.findIndexOfValue(value.toString());

			preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : "");

			// Returning true lets the new value be stored.
			return true;
		}
	};
}
