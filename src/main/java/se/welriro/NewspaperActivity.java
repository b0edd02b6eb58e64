/*
 * Main screen of the newspaper reader. It builds a two-page tabbed pager (all newspapers at index
 * 0, favorites at index 1), a navigation drawer, and a floating menu for picking a country, a
 * favorite country or a US state; builds that are not paid also get a banner and an interstitial
 * ad. A refresh sets a refresh flag in preferences and starts NewspaperUpdateIntentService.
 * ResponseReceiver is registered only between onResume and onPause, and it and updateProgressBar
 * keep the swipe spinner in step with that flag. Opening a newspaper always goes through
 * startViewingNewspaper. Theme and flag preference changes are only recorded, then applied when
 * the settings activity returns.
 */
package se.welriro;

import androidx.core.content.res.ResourcesCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import se.welriro.adapter.CountryEntryAdapter;
import se.welriro.customtabs.CustomTabActivityHelper;
import se.welriro.data.Country;
import se.welriro.data.Newspaper;
import se.welriro.database.BookmarkDb;
import se.welriro.database.CountryDb;
import se.welriro.database.MyContentProvider;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.IntentHandler;
import se.welriro.handler.PreferenceHandler;
import se.welriro.server.params.ServerParametersHandler;
import se.welriro.server.params.ServerParametersIntentService;
import se.welriro.service.NewspaperUpdateIntentService;
import se.welriro.theme.ThemeUtils;

public class NewspaperActivity extends androidx.appcompat.app.AppCompatActivity implements AbstractNewspaperFragment.Callbacks,
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /** Enumeration for Intent request. */
    public static final int RESULT_SETTINGS_ACTIVITY = 3;
    /**
     * Request code for the bookmark list; onActivityResult acts on it only when the result code is
     * 2 and the result intent carries an "id" extra.
     */
    public static final int BOOKMARKS = 1;
    /**
     * Request code used when a newspaper is opened in an external browser; any result for it,
     * success or not, leads to displayInterstitial.
     */
    public static final int VIEW_NEWSPAPER = 2;

    /**
     * Shown in the first tab title by updateTabTitle when the show-count preference is on. No code
     * in this class assigns it, so it stays 0 unless it is set from outside through this public
     * field.
     */
    public int mNewspaperCount;

    /**
     * Holds the last DrawerLayout state passed to onDrawerStateChanged by the drawer toggle; no
     * code in this class reads it.
     */
    protected int mDrawerState;

    public DrawerLayout mDrawerLayout;

    public androidx.swiperefreshlayout.widget.SwipeRefreshLayout mSwipeLayout;

    public FloatingActionMenu fabMenuList;

    /**
     * Set in onCreate from the favorites row count, and only when start-with-favorites is on and
     * there is at least one favorite; shown in the second tab title by updateTabTitle.
     */
    public int mFavoriteCount;

    /** A custom Actionbar Action Mode. */
    public androidx.appcompat.view.ActionMode mActionMode;

    /**
     * Banner ad view. onConfigurationChanged replaces it with a new instance, so later code must
     * use this field and not look the view up again by id.
     */
    private AdView mAdView;

    /**
     * A new ResponseReceiver is created and registered in each onResume and unregistered in
     * onPause, so the field always points at the instance registered most recently.
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Navigation item picked while the drawer was open. onDrawerClosed acts on it and then resets
     * it to null, so each pick runs exactly once, after the drawer has finished closing.
     */
    Integer mDrawerItemChosen;

    private androidx.appcompat.app.ActionBarDrawerToggle mDrawerToggle;

    /**
     * Stays null in paid builds because onCreate only creates it for builds that are not paid;
     * every use in this class checks for null first.
     */
    private InterstitialAd mInterstitial;

    /**
     * Holds the fragment instances from getFragments. Index 0 is cast to NewspaperFragment in
     * changeCountry and changeUSState, so the order of the list must not change.
     */
    private pagerAdapter mPagerAdapter;

    private TabLayout mSlidingTabLayout;

    private ViewPager mPager;

    /**
     * The US state button is added to or removed from the floating menu at runtime. A null
     * getParent() is how the code tells that it is currently out of the menu.
     */
    private FloatingActionButton fabListState;

    /**
     * Set by onSharedPreferenceChanged when the theme preference changes; onActivityResult applies
     * the theme when settings returns and clears the flag.
     */
    private boolean mChangeTheme = false;
    /**
     * Set when the show-flags preference changes; on return from settings the pager adapter is set
     * again so the pages are rebuilt. It is never cleared in this class, so every later return
     * from settings rebuilds the pages too.
     */
    public boolean mShowFlagsChanged = false;

    /**
     * Non-static inner class so it can call the activity's updateProgressBar when the update
     * service reports back.
     */
    public class ResponseReceiver extends BroadcastReceiver {

        /**
         * The filter built in onResume matches this action and also adds CATEGORY_DEFAULT, so a
         * broadcast reaches this receiver only if it uses this exact action string.
         */
        public static final String ACTION_RESP = "se.welriro.intent.action.MESSAGE_PROCESSED";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "error" extra takes precedence over "omsg". The success toast appears only when
            // omsg is true and no error is set; with neither extra present, no toast is shown.
            boolean msg = intent.getBooleanExtra("omsg", false);
            boolean error = intent.getBooleanExtra("error", false);

            if (error) {
                Toast.makeText(context, R.string.newspapers_update_error, Toast.LENGTH_SHORT).show();
            } else {
                if (msg) {
                    Toast.makeText(context, R.string.newspapers_updated, Toast.LENGTH_SHORT).show();
                }
            }
            // Runs in every case so the spinner follows the refresh flag in preferences, whatever
            // the outcome.
            updateProgressBar();
        }
    }

    /**
     * One listener is shared by the three floating menu buttons and dispatches on the view id. The
     * menu is closed with animation before the chosen picker opens.
     */
    private View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fabMenuList.close(true);

            switch (v.getId()) {
                case R.id.fab_list_countries:
                    changeCountry(false);
                    break;
                case R.id.fab_list_favorite_countries:
                    changeCountry(true);
                    break;
                case R.id.fab_list_state:
                    changeUSState();
                    break;
            }
        }
    };

    /**
     * Launched from Button by layout.
     */
    public void addLink(final Newspaper newspaper) {
        // One dialog serves both adding (newspaper is null) and editing an existing favorite; the
        // title and the OK action differ by that case.
        @SuppressLint("InflateParams") final View textEntryView = View.inflate(this,
                R.layout.add_newspaper_dialog, null);

        final View linkCountryLabel = textEntryView.findViewById(R.id.country_text_view);
        final TextView linkCountryView = (TextView) textEntryView.findViewById(R.id.link_country_view);
        final ImageView linkFlagView = (ImageView) textEntryView.findViewById(R.id.country_flag);
        final EditText nameEdit = (EditText) textEntryView.findViewById(R.id.name_edit);
        final EditText linkEdit = (EditText) textEntryView.findViewById(R.id.link_edit);
        final EditText linkNonMobileEdit = (EditText) textEntryView.findViewById(R.id.link_non_mobile_edit);
        Country country;

        // A new entry defaults to the saved country. An edit uses the newspaper's own country and
        // falls back to the saved one when CountryDb does not find it. The lines below dereference
        // country without a check, so the fallback code must exist in CountryDb.
        if (newspaper == null) {
            country = CountryDb.getCountry(NewspaperActivity.this, PreferenceHandler.getCountryFromPref(null, this));
        } else {
            country = CountryDb.getCountry(NewspaperActivity.this, newspaper.getCountry());

            if (country == null) {
                country = CountryDb.getCountry(NewspaperActivity.this, PreferenceHandler.getCountryFromPref(null,
                        this));
            }

            nameEdit.setText(newspaper.getName());
            linkEdit.setText(newspaper.getUrl());
            linkNonMobileEdit.setText(newspaper.getUrlNonMobile());
        }

        linkCountryView.setText(country.getName());
        // The Country object kept as the view tag is the single record of the chosen country.
        // goLinkChangeCountry replaces it and the OK handler reads it back from here.
        linkCountryView.setTag(country);
        // The flag drawable is looked up by name, for example "US" becomes "flag_us".
        // getIdentifier returns 0 when no such drawable exists, and then the image is cleared.
        int resID = getResources().getIdentifier("flag_" + country.getCode().toLowerCase(Locale.ENGLISH), "drawable",
                getPackageName());
        linkFlagView.setImageDrawable(resID > 0 ? ResourcesCompat.getDrawable(getResources(), resID, null) : null);

        // Do not allow change country if flavour is not 'world'
        if (!((NewspaperApplication) getApplication()).isWorldNewspaperVersion()) {
            // Only the world flavour lets the user change the country, so the whole country row is
            // hidden in other builds while the default country is still saved with the entry.
            linkCountryLabel.setVisibility(View.GONE);
            linkCountryView.setVisibility(View.GONE);
            linkFlagView.setVisibility(View.GONE);
        }

        new AlertDialog.Builder(this)
                .setTitle(getString(newspaper == null ? R.string.add_newspaper : R.string.edit_newspaper))
                .setView(textEntryView)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Views are found again from the inflated dialog view. They are the same
                        // views captured above, so their text reflects any edits made while the
                        // dialog was open.
                        final EditText nameEdit = (EditText) textEntryView.findViewById(R.id.name_edit);
                        final EditText linkEdit = (EditText) textEntryView.findViewById(R.id.link_edit);
                        final EditText linkNonMobileEdit = (EditText) textEntryView
                                .findViewById(R.id.link_non_mobile_edit);
                        final TextView linkCountryView = (TextView) textEntryView
                                .findViewById(R.id.link_country_view);
                        final Country country = (Country) linkCountryView.getTag();
                        String link = linkEdit.getText().toString().trim();
                        if (link.startsWith("http://") || link.startsWith("https://")) {
                            // all ok
                        } else {
                            link = "http://" + link;
                        }

                        String linkNonMobile = linkNonMobileEdit.getText().toString().trim();
                        // The non-mobile link is optional: an empty value is saved as an empty
                        // string, and anything else gets the same scheme rule as the main link.
                        if (linkNonMobile.length() > 0
                                && !(linkNonMobile.startsWith("http://") || linkNonMobile.startsWith("https://"))) {
                            linkNonMobile = "http://" + linkNonMobile;
                        }

                        String msg;
                        // Adding inserts a row through NewspaperFavoriteDb with a null continent.
                        // Editing updates the row at CONTENT_URI_FAVORITES plus the newspaper id,
                        // writing the country, name, url and url_non_mobile columns.
                        if (newspaper == null) {
                            addNewspaperToFavorite(country.getCode(), null, nameEdit.getText().toString(), link,
                                    linkNonMobile);
                            msg = nameEdit.getText().toString() + " " + getApplicationContext().getString(R.string.added_to_favorites);
                        } else {
                            Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_FAVORITES, String.valueOf(newspaper.getId()));

                            ContentValues values = new ContentValues();
                            values.put("country", country.getCode());
                            values.put("name", nameEdit.getText().toString());
                            values.put("url", link);
                            values.put("url_non_mobile", linkNonMobile);

                            getContentResolver().update(uri, values, null, null);
                            msg = nameEdit.getText().toString() + " " + getApplicationContext().getString(R.string.saved);
                        }

                        // The toast joins the typed name with the added or saved text, for example
                        // the name followed by a space and the saved string.
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing
                    }
                }).create().show();
    }

    /**
     * Passes all arguments through unchanged and fills the last createNewspaper argument with
     * null.
     */
    public void addNewspaperToFavorite(String country, String continent, String name, String url, String urlnonMobile) {
        NewspaperFavoriteDb.createNewspaper(this, country, continent, name, url, urlnonMobile, null);
    }

    /** Create a list with fragments. */
    private List<Fragment> getFragments() {
        // List order fixes the page indices: 0 is the all-newspapers page and 1 the favorites
        // page. The pager titles, onPrepareOptionsMenu and the favorites jump in onCreate all rely
        // on this order.
        final List<Fragment> fList = new ArrayList<>();
        fList.add(NewspaperFragment.newInstance());
        fList.add(NewspaperFavoriteFragment.newInstance());
        return fList;
    }

    /** @return iso code of country current device set to */
    private String getPhoneCountry() {
        // Locale.getCountry returns an empty string when the default locale has no region, and
        // isCountrySupported then decides on that value.
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    private boolean isCountrySupported(String countryCode) {
        // A code counts as supported only when CountryDb finds a row for it.
        return CountryDb.getCountry(this, countryCode) != null;
    }

    /** @return true if this device is connected with wifi */
    private boolean isWifiConnected() {
        // Returns false when there is no connectivity service or no active network; otherwise it
        // returns true only for an active Wi-Fi network that is connected.
        ConnectivityManager mConnectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (mConnectivity != null) {
            info = mConnectivity.getActiveNetworkInfo();
        }
        if (info == null)
            return false;
        int netType = info.getType();
        return (netType == ConnectivityManager.TYPE_WIFI && info.isConnected());
    }

    /**
     * Opens the country picker. With favorite true, the list starts on the favorites filter and
     * continent choices are not saved. Picking a country saves it, updates the title, may sync,
     * rebuilds the menu, restarts the all-newspapers page and shows or hides the state button.
     */
    protected void changeCountry(boolean favorite) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String currentContinent;
        final List<Country> allCountries;

        if (favorite) {
            // The favorites string is used as a filter key, so it is also looked up in
            // continent_array_values to place the spinner.
            currentContinent = getString(R.string.fav);
        } else {
            currentContinent = sharedPref.getString("savedContinent", "");
        }

        allCountries = CountryDb.getAllCountries(this);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.country_dialog);

        final String[] continentValues = getResources().getStringArray(R.array.continent_array_values);

        // Setup list of countries
        final TextView countryCountView = (TextView) dialog.findViewById(R.id.countryCount);
        final TextView emptyView = (TextView) dialog.findViewById(R.id.emptyFavoriteList);
        final ListView mCountryList = (ListView) dialog.findViewById(R.id.dialogList);
        // The adapter gets the count and empty views so it can update them itself, and it starts
        // with currentContinent as its filter.
        final CountryEntryAdapter mAdapter = new CountryEntryAdapter(this, allCountries, countryCountView, emptyView, currentContinent);
        mCountryList.setAdapter(mAdapter);
        mCountryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final Country country = (Country) adapterView.getItemAtPosition(position);
                // The country is saved first because setActionBarTitle, syncAtStart and the
                // fragment restart all read the country from preferences.
                PreferenceHandler.saveCountryCode(null, country.getCode(), NewspaperActivity.this);
                setActionBarTitle(null);
                syncAtStart();
                supportInvalidateOptionsMenu();

                NewspaperFragment fragment = (NewspaperFragment) mPagerAdapter.getItem(0);
                if (fragment != null) {
                    fragment.restart();
                }

                // The country is read back from preferences. For US the state button is added
                // unless it is already in the menu; for any other country it is removed if
                // present.
                if (PreferenceHandler.getCountryFromPref(null, NewspaperActivity.this).equals("US")) {
                    if (fabListState.getParent() == null) {
                        fabMenuList.addMenuButton(fabListState);
                    }
                } else {
                    if (fabListState.getParent() != null) {
                        fabMenuList.removeMenuButton(fabListState);
                    }
                }
                dialog.dismiss();
            }
        });

        mCountryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Country country = (Country) parent.getItemAtPosition(position);
                AlertDialog.Builder builder;

                // A long press toggles the country's favorite column. Whether it offers removal or
                // addition depends on whether the adapter is showing the favorites list.
                if (mAdapter.isFavoriteList()) {
                    builder = new AlertDialog.Builder(NewspaperActivity.this)
                            .setTitle(country.getName())
                            .setMessage(R.string.remove_country_from_favorites)
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_COUNTRIES, String.valueOf(country.getId()));

                                    ContentValues values = new ContentValues();
                                    // Clears the flag, reloads all countries so the adapter sees
                                    // the change, then filters by the first entry of
                                    // continent_array_values.
                                    values.put("favorite", 0);

                                    getContentResolver().update(uri, values, null, null);
                                    mAdapter.setAllCountries(CountryDb.getAllCountries(NewspaperActivity.this));
                                    mAdapter.getFilter().filter(continentValues[0]);
                                }
                            });
                } else {
                    builder = new AlertDialog.Builder(NewspaperActivity.this)
                            .setTitle(country.getName())
                            .setMessage(R.string.add_country_to_favorites)
                            .setPositiveButton(getString(android.R.string.ok),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_COUNTRIES,
                                                    String.valueOf(country.getId()));

                                            ContentValues values = new ContentValues();
                                            // Sets the flag and reloads the country list. The
                                            // current filter is not applied again here, unlike in
                                            // the removal branch.
                                            values.put("favorite", 1);

                                            getContentResolver().update(uri, values, null, null);
                                            mAdapter.setAllCountries(CountryDb.getAllCountries(NewspaperActivity.this));
                                            Toast.makeText(NewspaperActivity.this, country.getName() + getString(R.string.country_added_to_favorite_list), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                }

                builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing
                    }
                }).create().show();
                // Returning true consumes the long press, so no item click, and no country change,
                // follows it.
                return true;
            }
        });

        // Setup Spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                NewspaperActivity.this, R.array.continent_array, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinnerContinent);
        spinner.setAdapter(adapter);
        // The index comes from the values array, not the display array; the two arrays are
        // expected to line up entry for entry.
        int spinnerPosition = Arrays.asList(continentValues).indexOf(currentContinent);
        spinner.setSelection(spinnerPosition);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Only the normal picker saves the continent. In favorites mode the spinner
                // changes the filter for this dialog only.
                if (!favorite) {
                    // Save continent setting
                    PreferenceHandler.saveContinent(null, continentValues[position], NewspaperActivity.this);
                }
                // Set adapter in list view
                mAdapter.getFilter().filter(continentValues[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The dialog is sized to its content width and full height, and it is shown only when it
        // has a window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();
        }
    }

    /** Shows the interstitial ad if it has been loaded. */
    public void displayInterstitial() {
        // Nothing happens until the ad has finished loading. After a show, the show time and a
        // wait count of -1 are saved through ServerParametersHandler.
        if (mInterstitial != null) {
            if (mInterstitial.isLoaded()) {
                mInterstitial.show();
                ServerParametersHandler.setInterstitialAdShowedDate(null, System.currentTimeMillis(), this);
                ServerParametersHandler.setInterstitialWaitCount(null, -1, this); // reset waitcount
            }
        }
    }

    /** Called when user chooses View Bookmarks option in menu. */
    public void goBookmarks() {
        // The result comes back to onActivityResult under BOOKMARKS.
        Intent intent = new Intent(this, BookmarkListActivity.class);
        startActivityForResult(intent, BOOKMARKS);
    }

    /** Called when user click country/state in Add Newspaper dialog. */
    public void goLinkChangeCountry(View view) {
        // Country picker for the add or edit dialog. view is the clicked country row, which must
        // be a LinearLayout containing link_country_view and country_flag. The choice changes that
        // row's text, tag and flag only and is not saved to preferences.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String currentContinent = sharedPref.getString("savedContinent", "");
        final List<Country> allCountries = CountryDb.getAllCountries(this);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.country_dialog);

        // Setup list of countries
        final String[] continentValues = getResources().getStringArray(R.array.continent_array_values);

        // Setup Spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.continent_array, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        final TextView countryCountView = (TextView) dialog.findViewById(R.id.countryCount);
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinnerContinent);
        spinner.setAdapter(adapter);
        int spinnerPosition = Arrays.asList(continentValues).indexOf(currentContinent);
        spinner.setSelection(spinnerPosition);

        final ListView mCountryList = (ListView) dialog.findViewById(R.id.dialogList);
        final CountryEntryAdapter mAdapter = new CountryEntryAdapter(this, allCountries, countryCountView, null, currentContinent);
        // The filter is applied here directly to match the spinner position set above.
        mAdapter.getFilter().filter(continentValues[spinnerPosition]);
        mCountryList.setAdapter(mAdapter);
        mCountryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                final Country country = (Country) adapterView.getItemAtPosition(position);
                // The row that launched the picker gets the new country, so the OK handler in
                // addLink reads it from the tag.
                LinearLayout layout = (LinearLayout) view;
                final TextView linkCountryView = (TextView) layout.findViewById(R.id.link_country_view);
                final ImageView flagView = (ImageView) layout.findViewById(R.id.country_flag);

                linkCountryView.setText(country.getName());
                linkCountryView.setTag(country);
                int resID = getResources().getIdentifier("flag_" + country.getCode().toLowerCase(Locale.ENGLISH), "drawable",
                        getPackageName());
                // When no flag drawable matches, resID is 0 and the image is cleared.
                flagView.setImageResource(resID);
                dialog.dismiss();
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Set adapter in list view
                mAdapter.getFilter().filter(continentValues[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();
        }

    }

    /** Called when interstitial ad should be loaded. So it is ready to view on next page view. */
    public void loadInterstitial() {
        // Load interstitial ad
        if (mInterstitial != null) {
            // Builds a request that marks one device as a test device and starts loading
            // asynchronously; displayInterstitial later shows the ad only if loading has finished.
            com.google.android.gms.ads.AdRequest.Builder mAdRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
            mAdRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            com.google.android.gms.ads.AdRequest mAdRequest =
                    mAdRequestBuilder.build();
            mInterstitial.loadAd(mAdRequest);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case BOOKMARKS:
                // A result code of 2 means a bookmark was chosen. Its id, -1 if missing, is used
                // to fetch the row from CONTENT_URI_BOOKMARKS. If no row matches, newspaper stays
                // null and startViewingNewspaper returns at once. Bookmarks open with favorite
                // false and fromBookmark true.
                if (resultCode == 2) {
                    long id = intent.getLongExtra("id", -1);
                    Newspaper newspaper = null;

                    Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_BOOKMARKS, String.valueOf(id));
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            newspaper = BookmarkDb.cursorToNewspaper(cursor);
                        }
                        cursor.close();
                    }
                    startViewingNewspaper(newspaper, false, true);
                }
                break;
            case VIEW_NEWSPAPER:
                // Ad clicked (or not)
                displayInterstitial();
                break;
            case RESULT_SETTINGS_ACTIVITY:
                // In case theme has been changed.
                if (mChangeTheme) {
                    mChangeTheme = false;
                    ThemeUtils.changeToTheme(this);
                }

                if (mShowFlagsChanged) {
                    // Setting the same adapter again rebuilds the pages so they pick up the new
                    // flag setting.
                    mPager.setAdapter(mPagerAdapter);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The banner is removed from its RelativeLayout parent, destroyed, and replaced by a new
        // one with the same id and layout params, so RelativeLayout rules that name R.id.ad still
        // apply. The new banner then loads a fresh request. Paid builds have no ad to replace.
        if (!((NewspaperApplication) getApplication()).isPaidVersion()) {
            // Replace the ad view so it fits the new configuration.
            RelativeLayout rl = (RelativeLayout) mAdView.getParent();
            ViewGroup.LayoutParams layoutParams = mAdView.getLayoutParams();
            rl.removeView(mAdView);
            mAdView.destroy();
            // Create the adView from scratch.
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.admob_id));
            mAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            mAdView.setId(R.id.ad);
            rl.addView(mAdView, layoutParams);
            com.google.android.gms.ads.AdRequest.Builder mAdRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
            mAdRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            com.google.android.gms.ads.AdRequest mAdRequest = mAdRequestBuilder.build();
            mAdView.loadAd(mAdRequest);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the inflated views use it.
        ThemeUtils.onActivityCreateSetTheme(this, false);
        setContentView(R.layout.newspaper_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setElevation(0.0F);
            }
        }

        // Makes the status bar transparent; the drawer later paints the status bar area with the
        // theme's dark primary color.
        getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.transparent));

        // Set default preference values (first time run) and check preference values for validity
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Each preference is written back with its current value, so defaults are stored on first
        // run and invalid values are replaced.
        PreferenceHandler.setTheme(sharedPref, this, PreferenceHandler.getTheme(sharedPref, this));
        PreferenceHandler.setShowFlags(sharedPref, this, PreferenceHandler.showFlags(sharedPref, this));
        // From here on, theme and flag changes made anywhere set the flags read in
        // onActivityResult.
        sharedPref.registerOnSharedPreferenceChangeListener(this);

        // Init the refresh layout
        mSwipeLayout = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if (mSwipeLayout != null) {
            mSwipeLayout.setOnRefreshListener(this);
            mSwipeLayout.setColorSchemeResources(ThemeUtils.primaryColor);
        }

        if (mSwipeLayout != null) {
            // Moves the refresh spinner's end position 24 dp below the top. applyDimension
            // converts dp to pixels, for example 48 px at a density of 2.0.
            mSwipeLayout.setProgressViewOffset(false, 0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                            .getDisplayMetrics()));
        }

        // Look up the AdView
        mAdView = (AdView) findViewById(R.id.ad);

        // Paid builds hide the banner and never create the interstitial, so mInterstitial stays
        // null and the ad methods do nothing.
        if (((NewspaperApplication) getApplication()).isPaidVersion()) {
            mAdView.setVisibility(View.GONE);
        } else {

            // Show ad
            mAdView.setVisibility(View.VISIBLE);
            // Request for Ads
            com.google.android.gms.ads.AdRequest.Builder mAdRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
            mAdRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            com.google.android.gms.ads.AdRequest mAdRequest =
                    mAdRequestBuilder.build();
            // Start loading the ad in the background.
            mAdView.loadAd(mAdRequest);

            // Only created here. loadInterstitial loads it when a newspaper is opened and the
            // server parameters allow it.
            mInterstitial = new InterstitialAd(NewspaperActivity.this);
            mInterstitial.setAdUnitId(getString(R.string.admob_id_interstitial));
        }

        // Runs before the pager is built. On first run it may open a country dialog and return
        // without saving a country.
        setCountryAndBrowser(null);

        // Initiate the adapter and set it to the viewpager
        final List<Fragment> fragments = getFragments();
        mPagerAdapter = new pagerAdapter(getSupportFragmentManager(), fragments);
        mPager = (ViewPager) findViewById(R.id.pager);

        if (mPager != null) {
            // With only two pages, a limit of 3 keeps both fragments alive while the user switches
            // tabs.
            mPager.setOffscreenPageLimit(3);
            mPager.setAdapter(mPagerAdapter);
        }

        // Set the ViewPager to the tab layout.
        mSlidingTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setBackgroundResource(ThemeUtils.primaryColor);
        mSlidingTabLayout.setupWithViewPager(mPager);
        // This page listener keeps the tab indicator in step with swipes, and the tab listener
        // below moves the pager when a tab is tapped.
        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mSlidingTabLayout));
        mSlidingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Do nothing
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mPager.setCurrentItem(tab.getPosition());

                // Going to the first tab finishes any open action mode. The menu is then rebuilt
                // so onPrepareOptionsMenu can swap the sort and search items.
                if (tab.getPosition() == 0) {
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                }
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Do nothing
            }
        });

        NavigationView navigation = (NavigationView) findViewById(R.id.navigation_view);
        View header = navigation.getHeaderView(0);
        header.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, ThemeUtils.primaryColor));
        // The listener only records the item and closes the drawer; the action runs later in
        // onDrawerClosed.
        navigation.setNavigationItemSelectedListener(menuItem -> {
            mDrawerItemChosen = menuItem.getItemId();
            mDrawerLayout.closeDrawers();
            return true;
        });

        // Setup drawer view
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setStatusBarBackgroundColor(androidx.core.content.ContextCompat.getColor(this, ThemeUtils.primaryColorDark));
        mDrawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @SuppressLint("NewApi")
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                if (mDrawerItemChosen != null) {
                    // Each drawer item maps to one action; an unknown id does nothing, and the
                    // choice is cleared either way.
                    if (mDrawerItemChosen == R.id.refresh) {
                        onRefresh();
                    } else if (mDrawerItemChosen == R.id.add_newspaper) {
                        addLink(null);
                    } else if (mDrawerItemChosen == R.id.bookmarks) {
                        goBookmarks();
                    } else if (mDrawerItemChosen == R.id.settings) {
                        final Intent settingsActivity = new Intent(getApplicationContext(),
                                SettingsActivity.class);
                        startActivityForResult(settingsActivity, RESULT_SETTINGS_ACTIVITY);
                    }
                }
                // Reset choice
                mDrawerItemChosen = null;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                mDrawerState = newState;
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // When the start-with-favorites setting is on, only ids are queried to count favorites.
        // With at least one favorite, the count is kept and the pager jumps to the favorites page
        // without animation; with none, the first page stays.
        if (PreferenceHandler.startWithFavorite(sharedPref, this)) {

            Cursor cursor = getContentResolver().query(MyContentProvider.CONTENT_URI_FAVORITES, new String[]{"_id"},
                    null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    mFavoriteCount = cursor.getCount();
                    mPager.setCurrentItem(1, false); // Select favorites tab
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // Server parameters are requested only on a fresh start and not when the activity is
        // recreated from saved state, for example after rotation or a theme change.
        if (savedInstanceState == null) {
            ServerParametersIntentService.getParametersFromServer(this);
        }

        // AppRater.app_launched runs on every onCreate, and the floating menu is set up last,
        // after the country has been resolved, because setupFabMenu reads the saved country.
        AppRater.app_launched(this);
        setupFabMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // Inflates every item; onPrepareOptionsMenu then hides either sort or search depending on
        // the current page.
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the activity is torn down; it may be null if onCreate did
        // not get as far as looking it up.
        if (mAdView != null) {
            mAdView.destroy();
        }

        super.onDestroy();
    }

    /** Callback for Callbacks interface. */
    @Override
    public void onItemSelected(final Newspaper newspaper, boolean favorite) {
        // Items picked in the fragments open the same way as bookmarks, but with fromBookmark
        // false.
        startViewingNewspaper(newspaper, favorite, false);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The hardware menu key is ignored. Back first closes an open drawer, then finishes an
        // action mode, and only then falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true; // Ignore

        if (keyCode == KeyEvent.KEYCODE_BACK && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && mActionMode != null) {
            mActionMode.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume. The spinner is also stopped while paused, and
        // onResume sets it again from the refresh flag.
        unregisterReceiver(mBroadcastReceiver);

        if (mAdView != null) {
            mAdView.pause();
        }

        mSwipeLayout.setRefreshing(false);

        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Page 1 (favorites) shows the sort item and hides search, and page 0 does the reverse.
        if (mPager.getCurrentItem() == 1) {
            menu.findItem(R.id.sort_favorites).setVisible(true);
            menu.findItem(R.id.action_search).setVisible(false);
        } else {
            menu.findItem(R.id.sort_favorites).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Sets the refresh flag before the service starts so that updateProgressBar, called right
        // after, already shows the spinner.
        PreferenceHandler.setRefreshInPref(sharedPref, this, true);

        // Synchronize with server
        Intent msgIntent = new Intent(this, NewspaperUpdateIntentService.class);
        msgIntent.putExtra("imsg", "newspapers");
        startService(msgIntent);
        updateProgressBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }

        // Register BroadcastReceiver to receive event from our service
        IntentFilter intentFilter = new IntentFilter(ResponseReceiver.ACTION_RESP);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mBroadcastReceiver = new ResponseReceiver();
        registerReceiver(mBroadcastReceiver, intentFilter);

        // The title, tab counts and spinner are refreshed on every resume, since the country,
        // counts or refresh flag may have changed while paused.
        setActionBarTitle(null);

        updateTabTitle();

        updateProgressBar();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes are only recorded here. They take effect in onActivityResult when the settings
        // activity returns.
        if (key.equals(getString(R.string.preference_key_theme))) {
            mChangeTheme = true;
        }
        if (key.equals(getString(R.string.preference_key_show_flags))) {
            mShowFlagsChanged = true;
        }
    }

    /** Sets ActionBar title. */
    public void setActionBarTitle(SharedPreferences sharedPref) {
        // Do not update title if flavour != world
        if (((NewspaperApplication) getApplication()).isWorldNewspaperVersion()) {

            if (sharedPref == null) {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            }

            String country = PreferenceHandler.getCountryFromPref(sharedPref, this);
            String state = PreferenceHandler.getUSStateFromPref(sharedPref, this);
            String[] stateList = getResources().getStringArray(R.array.us_state_array_values);
            int stateIndex = Arrays.asList(stateList).indexOf(state);

            if (stateIndex != -1) {
                state = getResources().getStringArray(R.array.us_state_array)[stateIndex];
            }

            final Country ct = CountryDb.getCountry(this, country);

            if (ct != null && getSupportActionBar() != null) {
                if (country.equals("US")) {
                    getSupportActionBar().setTitle(ct.getName());
                    getSupportActionBar().setSubtitle(state);
                } else {
                    getSupportActionBar().setTitle(ct.getName());
                    getSupportActionBar().setSubtitle(null);
                }
            }
        }
    }

    /** Syncs the newspaper list if the sync-at-start setting allows it. */
    @Override
    public void syncAtStart() {
        // A value of 1 always syncs, 2 syncs only on connected Wi-Fi, and any other value never
        // syncs.
        int frequency = PreferenceHandler.getSyncAtStartFromPref(null, this);
        if ((frequency == 1) || ((frequency == 2) && isWifiConnected())) {// 1=always or
            // 2=only on wifi
            // and connection
            syncNewspapers();
        }
    }

    /** Starts viewing newspaper. If user is not paid user, an interstitial may be loaded. The newspaper is
     * opened in an external browser, a custom tab or the internal browser depending on settings. */
    private void startViewingNewspaper(Newspaper newspaper, boolean favorite, boolean fromBookmark) {
        // A null newspaper, for example a bookmark id with no matching row, is ignored.
        if (newspaper == null) {
            return;
        }

        if (!((NewspaperApplication) getApplication()).isPaidVersion()) {
            // If not paid version, decide to load interstitial or not.
            if (ServerParametersHandler.showInterstitial(this)) {
                loadInterstitial();
            }
        }

        if(PreferenceHandler.isExtenalBrowser(null, this)) {
            try {
                // The URL is passed both as the intent data and as a "url" extra. If no app can
                // handle it, a toast shows the invalid URL and nothing else happens.
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
                        .parse(newspaper.getUrl()));
                intent.putExtra("url", newspaper.getUrl());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, VIEW_NEWSPAPER);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, getString(R.string.invalid_url) + ": " + newspaper.getUrl(),
                        Toast.LENGTH_SHORT).show();
            }
        }
        else if (PreferenceHandler.isCustomTabsBrowser(null, this)) {
            CustomTabActivityHelper.startCustomTab(this, true, newspaper, favorite, fromBookmark);
        }
        else {
            IntentHandler.startInternalBrowser(this, newspaper, favorite, fromBookmark);
        }
    }

    /** Starts synchronizing the newspaper list with the server. */
    private void syncNewspapers() {
        // Starts the same service and request as onRefresh, then sets the refresh flag and updates
        // the spinner.
        Intent msgIntent = new Intent(this, NewspaperUpdateIntentService.class);
        msgIntent.putExtra("imsg", "newspapers");
        startService(msgIntent);
        PreferenceHandler.setRefreshInPref(null, this, true);
        updateProgressBar();
    }

    /** Updates Swipe layout based on if refreshing is started or stopped. */
    private void updateProgressBar() {
        if (mSwipeLayout != null) {
            // The spinner simply mirrors the refresh flag stored in preferences, so every path
            // that changes the flag calls this method afterwards.
            mSwipeLayout.setRefreshing(PreferenceHandler.isRefreshSet(null, this));
        }
    }

    /** A fragmentpageradapter. */
    private class pagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private String[] titles;

        private pagerAdapter(final androidx.fragment.app.FragmentManager fm, final List<Fragment> fragments) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = fragments;
            this.titles = new String[]{getApplicationContext().getString(R.string.all).toUpperCase(Locale.ENGLISH),
                    getApplicationContext().getString(R.string.favorites).toUpperCase(Locale.ENGLISH)};
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(final int position) {
            return this.fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return this.titles[position];
        }

        private void setPageTitle(final int position, final String title) {
            this.titles[position] = title;
        }
    }

    /** Updates tabtitle on synchronize. */
    public void updateTabTitle() {
        // Titles are rebuilt from the base strings each time, so counts never pile up. With the
        // count setting on, a count of 12 turns the base title into the title followed by " (12)".
        String tabTitle1 = getString(R.string.all).toUpperCase(Locale.ENGLISH);
        String tabTitle2 = getString(R.string.favorites).toUpperCase(Locale.ENGLISH);

        if (PreferenceHandler.showNumberOfNewspapers(null, this)) {
            tabTitle1 += " (" + mNewspaperCount + ")";
            tabTitle2 += " (" + mFavoriteCount + ")";
        }

        mPagerAdapter.setPageTitle(0, tabTitle1);
        mPagerAdapter.setPageTitle(1, tabTitle2);
        // getTabAt can return null before the tabs exist; in that case the titles are still stored
        // in the adapter and the tab text is left as it is.
        try {
            mSlidingTabLayout.getTabAt(0).setText(mPagerAdapter.getPageTitle(0));
            mSlidingTabLayout.getTabAt(1).setText(mPagerAdapter.getPageTitle(1));
        } catch (NullPointerException e) {
            // Do nothing
        }
    }

    /**
     * Builds the animation for the menu icon toggle. The icon shrinks to 20% in 50 ms, then grows
     * back over 150 ms with an overshoot of tension 2.
     */
    private void createCustomAnimation() {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenuList.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenuList.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fabMenuList.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fabMenuList.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX
                        .addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The icon is swapped as the grow phase starts, or when it is
                                // cancelled. isOpened at that moment picks the map icon or the
                                // close icon, so the new icon appears as it grows.
                                fabMenuList.getMenuIconView().setImageResource(
                                    fabMenuList.isOpened() ? R.drawable.ic_map_white_24dp : R.drawable.ic_close_white_24dp);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                fabMenuList.getMenuIconView().setImageResource(
                                        fabMenuList.isOpened() ? R.drawable.ic_map_white_24dp : R.drawable.ic_close_white_24dp);
                            }
                        });

        set.play(scaleOutX).with(scaleOutY);
        // after(scaleOutX) makes the grow pair wait until the shrink pair has finished, and the
        // overshoot interpolator applies to all four animators.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        fabMenuList.setIconToggleAnimatorSet(set);
    }

    /**
     * Looks up the floating menu and its three buttons, gives them the theme color, and attaches
     * the shared click listener.
     */
    private void setupFabMenu() {
        fabMenuList = (FloatingActionMenu) findViewById(R.id.fab_menu_list);

        FloatingActionButton fabListCountries = (FloatingActionButton) findViewById(R.id.fab_list_countries);
        fabListState = (FloatingActionButton) findViewById(R.id.fab_list_state);
        FloatingActionButton fabFavoriteCountries = (FloatingActionButton) findViewById(R.id.fab_list_favorite_countries);
        fabMenuList.setMenuButtonColorNormalResId(ThemeUtils.primaryColor);
        fabMenuList.setMenuButtonColorPressedResId(ThemeUtils.primaryColor);
        fabListCountries.setColorNormalResId(ThemeUtils.primaryColor);
        fabListCountries.setColorPressedResId(ThemeUtils.primaryColor);
        fabListState.setColorNormalResId(ThemeUtils.primaryColor);
        fabListState.setColorPressedResId(ThemeUtils.primaryColor);
        fabFavoriteCountries.setColorNormalResId(ThemeUtils.primaryColor);
        fabFavoriteCountries.setColorPressedResId(ThemeUtils.primaryColor);
        fabMenuList.setClosedOnTouchOutside(true);

        fabListCountries.setOnClickListener(fabClickListener);
        fabListState.setOnClickListener(fabClickListener);
        fabFavoriteCountries.setOnClickListener(fabClickListener);

        // The state button is only shown for US
        if (!PreferenceHandler.getCountryFromPref(null, this).equals("US")) {
            if (fabListState.getParent() != null) {
                fabMenuList.removeMenuButton(fabListState);
            }
        }

        // The menu button starts hidden without animation. Only the world flavour shows it, after
        // a 400 ms delay, so in other builds it stays hidden.
        fabMenuList.hideMenuButton(false);

        if (((NewspaperApplication) getApplication()).isWorldNewspaperVersion()) {
            // Have some delay before showing fab button
            new Handler().postDelayed(
                    () -> fabMenuList.showMenuButton(true), 400);
        }

        createCustomAnimation();
    }

    /**
     * Lists state display names. The tapped index selects the code from us_state_array_values,
     * which is saved before the title and the all-newspapers page are refreshed; unlike a country
     * change, no sync is started.
     */
    private void changeUSState() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewspaperActivity.this);
        builder.setTitle("US States")
                .setItems(R.array.us_state_array, (dialog, which) -> {
                    PreferenceHandler.saveUSState(null, NewspaperActivity.this
                                                                        .getResources()
                                                                        .getStringArray(R.array.us_state_array_values)[which]
                            , NewspaperActivity.this);
                    setActionBarTitle(null);

                    NewspaperFragment fragment = (NewspaperFragment) mPagerAdapter.getItem(0);
                    if (fragment != null) {
                        fragment.restart();
                    }
                });
        builder.create().show();
    }

    /**
     * Does nothing once a country is saved. Otherwise it resets the browser setting to "0" and
     * picks a country: the world flavour uses the phone's region if CountryDb supports it, and
     * other builds use the newspaper_country string.
     */
    private void setCountryAndBrowser(SharedPreferences sharedPref){
        if (sharedPref == null) {
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        }

        //First start must set country or if country was not saved for some reason (error)
        if (!PreferenceHandler.isCountryInPrefSet(sharedPref, this)) {
            PreferenceHandler.setBrowser(sharedPref, this, "0");
            String country;//iso code for country
            if (((NewspaperApplication) getApplication()).isWorldNewspaperVersion()) {
                // Find out user country
                String phoneCountry = getPhoneCountry();

                // If the phone country is not supported then let user
                // select country on first run.
                if (!isCountrySupported(phoneCountry)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            NewspaperActivity.this);
                    // The dialog cannot be cancelled, and its OK button opens the normal country
                    // picker, which saves whichever country the user picks.
                    builder.setTitle(getString(R.string.country_not_set_title)).setCancelable(false)
                            .setMessage(getString(R.string.country_not_set_message))
                            .setPositiveButton(R.string.ok,
                                    (dialog, id) -> changeCountry(false));
                    builder.create().show();
                    // Returning here leaves the country unset until the user picks one, so the
                    // next onCreate repeats this check if no country was chosen.
                    return; // Lets user select country
                } else {
                    country = getPhoneCountry();
                }
            } else {
                country = getString(R.string.newspaper_country);
            }
            // The resolved country is saved, then the title is refreshed to match it.
            PreferenceHandler.setCountryInPref(sharedPref, country, this);
            setActionBarTitle(null);
        }
    }
}
