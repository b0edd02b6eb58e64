package se.welriro;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

/**
 * Web browser settings. Each bound list preference shows its current choice as its summary.
 */
public class SettingsWebBrowserFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupSimplePreferencesScreen();

		getActivity().setTitle(getString(R.string.preferences_web_browser));
		Preference transparentPref = findPreference(getString(R.string.preference_key_transparent_menu_icons_menu));
		transparentPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Opens another SettingsActivity. The extra must equal a key that
				// SettingsActivity.onCreate compares against.
				Intent i = new Intent(getActivity(), se.welriro.SettingsActivity.class);
				i.putExtra("fragment", getString(R.string.preference_key_transparent_menu_icons_menu));
				startActivity(i);
				return true;
			}
		});
	}

	/**
	 * Binds a preference's summary to its value. More specifically, when the preference's value is changed, its summary (line of text below the preference title) is updated to
	 * reflect the value. The summary is also immediately updated upon calling this method. The exact display format is dependent on the type of preference.
	 * 
	 * @see #sBindPreferenceSummaryToValueListener
	 */
	private void bindPreferenceSummaryToValue(Preference preference) {
		// Set the listener to watch for value changes.
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		// Trigger the listener immediately with the preference's
		// current value.
		sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
	}

	/**
	 * Loads the web browser preferences and binds their summaries to their values.
	 */
	private void setupSimplePreferencesScreen() {
		// Add web browser preferences.
		addPreferencesFromResource(R.xml.preferences_web_browser);

		// Bind the summaries of the preferences to their values. When their
		// values change, their summaries are updated to reflect the new value.
		bindPreferenceSummaryToValue(findPreference(getActivity().getString(R.string.preference_key_screen_orientation)));
		bindPreferenceSummaryToValue(findPreference(getActivity().getString(R.string.preference_key_text_size)));
		bindPreferenceSummaryToValue(findPreference(getActivity().getString(R.string.preference_key_webbrowser)));
	}

	/**
	 * A preference value change listener that updates the preference's summary to reflect its new value.
	 */
	private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			// Bound preferences are read with getString, so each must store a string value.
			String stringValue = value.toString();

			if (preference instanceof ListPreference) {
				// For list preferences, look up the correct display value in
				// the preference's 'entries' list.
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(stringValue);

				// Set the summary to reflect the new value.
				if (index >= 0) {
					stringValue = listPreference.getEntries()[index].toString();
				} else {
					// A stored value that is not among the list's values shows an empty summary.
					stringValue = "";
				}

				// The comparison uses the display entry, not the stored value, so entry labels
				// must match these strings exactly.
				if (stringValue.equals(getActivity().getString(R.string.custom_tabs_browser))) {
					// Add summary
					stringValue = getActivity().getString(R.string.custom_tabs_browser_summary);
				} else if (stringValue.equals(getActivity().getString(R.string.webview_browser))) {
					// Add summary
					stringValue = getActivity().getString(R.string.webview_browser_summary);
				}
			}

			preference.setSummary(stringValue);

			// Returning true lets the new value be saved.
			return true;
		}
	};
}
