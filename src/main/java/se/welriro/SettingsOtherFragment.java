/*
 * Loads the other-settings preference screen from XML and sets the host activity's title; the
 * preference framework stores the values.
 */
package se.welriro;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Other settings: hardware acceleration and clearing the cache on exit.
 */
public class SettingsOtherFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences_other);

		getActivity().setTitle(getString(R.string.preferences_other));
	}
}
