/*
 * Loads the transparent-menu-icon preference screen from XML and sets the host activity's title;
 * the preference framework stores the values.
 */
package se.welriro;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Which of the app browser's menu icons are transparent.
 */
public class SettingsTransparentWebIconsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences_transparent_web_icons);

		getActivity().setTitle(getString(R.string.preferences_transparent_menu_icons));
	}
}
