/*
 * Shows the top settings screen and turns four of its entries into links. A click starts a new
 * SettingsActivity that carries the clicked entry's key as the extra "fragment". One shared
 * listener serves all four entries.
 */
package se.welriro;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

/**
 * The first settings page. Each entry opens SettingsActivity on the page named by its key.
 */
public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		getActivity().setTitle(getString(R.string.settings));

		int[] pageKeys = { R.string.preference_key_look_and_feel_menu, R.string.preference_key_synchronization_menu,
				R.string.preference_key_web_browser_menu, R.string.preference_key_other_menu };
		for (int pageKey : pageKeys) {
			// Each key must exist in R.xml.preferences; findPreference returns null otherwise, and
			// this call throws.
			findPreference(getString(pageKey)).setOnPreferenceClickListener(mOpenPageListener);
		}
	}

	/**
	 * Opens another SettingsActivity with the clicked entry's key as the extra "fragment".
	 */
	private Preference.OnPreferenceClickListener mOpenPageListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			Intent i = new Intent(getActivity(), SettingsActivity.class);
			i.putExtra("fragment", preference.getKey());
			startActivity(i);
			// Returning true marks the click as handled.
			return true;
		}
	};
}
