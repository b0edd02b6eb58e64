/*
 * Displays one newspaper in an embedded WebView. onCreate reads fullscreen, hardware acceleration,
 * orientation, zoom and viewport from PreferenceHandler. The options menu shows items by
 * preference and acts on the page: reload, open elsewhere, bookmark, switch to the non-mobile
 * address, or pick a bookmark whose result replaces mNewspaper and reloads. getNewspaperUrl
 * derives the address from the current newspaper, and getCurrentUrl falls back to that address
 * until the WebView has a page.
 */
package se.welriro;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import se.welriro.customtabs.CustomTabsHelper;
import se.welriro.data.Newspaper;
import se.welriro.database.BookmarkDb;
import se.welriro.handler.PreferenceHandler;
import se.welriro.theme.ThemeUtils;

/**
 * The app's own browser: shows the newspaper in extra "se.welriro" in a WebView set up by the web
 * browser settings.
 */
public class BrowserActivity extends AppCompatActivity {

	/**
	 * The newspaper shown now; it drives the title, the menu and the URLs. It is set from the
	 * intent and replaced when a bookmark is picked.
	 */
	private Newspaper mNewspaper;

	private ProgressBar mProgress;

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtils.onActivityCreateSetTheme(this, false);
		if (PreferenceHandler.fullscreen(null, this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		boolean hardwareAcceleration = PreferenceHandler.hardwareAcceleration(null, this);
		if (hardwareAcceleration) {
			// Window-level acceleration is set before setContentView so that it applies to the
			// views inflated there.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// The orientation value comes from preferences and is applied before the layout is set.
		setRequestedOrientation(PreferenceHandler.getScreenOrientation(null, this));
		setContentView(R.layout.browser_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.browser_toolbar);
		setSupportActionBar(toolbar);

		// Expected under the key se.welriro; its name becomes the title straight away.
		mNewspaper = (Newspaper) getIntent().getSerializableExtra("se.welriro");
		setTitle(mNewspaper.getName());

		mProgress = (ProgressBar) findViewById(R.id.browser_progress);
		mWebView = (WebView) findViewById(R.id.webview);
		// Without acceleration, the view also renders in software, so view and window agree.
		if (!hardwareAcceleration) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		WebSettings settings = mWebView.getSettings();
		// JavaScript is on for every page loaded here, hence the SetJavaScriptEnabled lint
		// suppression.
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(PreferenceHandler.overviewMode(null, this));
		settings.setUseWideViewPort(PreferenceHandler.wideViewPort(null, this));
		settings.setTextZoom(PreferenceHandler.getTextSize(null, this));

		// A WebViewClient keeps the links that the user follows inside this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgress.setProgress(newProgress);
				// The bar hides when progress reaches 100 and shows again for the next load below
				// 100.
				mProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});

		// The hardware acceleration notice shows once: the preference is turned off right after
		// the toast.
		if (hardwareAcceleration && PreferenceHandler.hwAccInform(null, this)) {
			Toast.makeText(this, getString(R.string.browser_hw_acceleration_on), Toast.LENGTH_LONG).show();
			PreferenceHandler.setHWAccInformInPref(null, this, false);
		}

		mWebView.loadUrl(getNewspaperUrl(mNewspaper));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.browser_menu, menu);

		// Each item's visibility follows its preference and is read each time the menu is built.
		menu.findItem(R.id.browser_home).setVisible(PreferenceHandler.TransparentHome(null, this));
		menu.findItem(R.id.browser_refresh).setVisible(PreferenceHandler.TransparentRefresh(null, this));
		menu.findItem(R.id.browser_bookmarks).setVisible(PreferenceHandler.TransparentBookmarks(null, this));
		menu.findItem(R.id.browser_open_in_browser).setVisible(PreferenceHandler.TransparentBrowser(null, this));
		menu.findItem(R.id.browser_options).setVisible(PreferenceHandler.TransparentOptionMenu(null, this));

		String urlNonMobile = mNewspaper.getUrlNonMobile();
		// The non-mobile item appears only when the newspaper has a non-empty alternate address;
		// invalidateOptionsMenu recomputes this after a bookmark switch.
		menu.findItem(R.id.browser_non_mobile).setVisible(urlNonMobile != null && urlNonMobile.length() > 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.browser_home:
				// Home only finishes, which returns to whatever started this activity.
				finish();
				return true;
			case R.id.browser_refresh:
				mWebView.reload();
				return true;
			case R.id.browser_bookmarks:
				// The picked bookmark comes back through onActivityResult under the same request
				// code.
				startActivityForResult(new Intent(this, BookmarkListActivity.class), NewspaperActivity.BOOKMARKS);
				return true;
			case R.id.browser_open_in_browser:
				try {
					// Hands the current page to another app; with no handler, a toast shows the
					// address instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getCurrentUrl())));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, getString(R.string.invalid_url) + ": " + getCurrentUrl(), Toast.LENGTH_SHORT).show();
				}
				return true;
			case R.id.browser_add_bookmark:
				addBookmark();
				return true;
			case R.id.browser_non_mobile:
				// Loads the alternate address directly, without going through the mobilizer.
				mWebView.loadUrl(mNewspaper.getUrlNonMobile());
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** A bookmark picked in BookmarkListActivity (result code 2, extra "id") opens here. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == NewspaperActivity.BOOKMARKS && resultCode == 2) {
			// -1 is used when the extra is absent; a null lookup leaves the page unchanged.
			Newspaper newspaper = BookmarkDb.getBookmark(this, intent.getLongExtra("id", -1));
			if (newspaper != null) {
				mNewspaper = newspaper;
				setTitle(mNewspaper.getName());
				// Rebuilds the menu so that the non-mobile item matches the new newspaper.
				invalidateOptionsMenu();
				mWebView.loadUrl(getNewspaperUrl(mNewspaper));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView history first and leaves the activity only when there is none.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Passing true to clearCache also removes the cached files on disk.
		if (PreferenceHandler.clearCacheOnexit(null, this)) {
			mWebView.clearCache(true);
		}
		super.onDestroy();
	}

	/** Stores the page shown as a bookmark of the newspaper. */
	private void addBookmark() {
		// Saves the page shown, which can differ from the newspaper's own address after following
		// links.
		BookmarkDb.createBookmark(this, mNewspaper, getCurrentUrl());

		Toast.makeText(this, mNewspaper.getName() + " " + getString(R.string.bookmark_added), Toast.LENGTH_SHORT).show();
	}

	/** @return the page shown, or the newspaper's address before the WebView has one */
	private String getCurrentUrl() {
		String url = mWebView.getUrl();
		// getUrl is null before the first load starts.
		return url != null ? url : getNewspaperUrl(mNewspaper);
	}

	/** @return the newspaper's url, through the mobilizer when its mobilizer is "Y" */
	private String getNewspaperUrl(Newspaper newspaper) {
		if (newspaper.getMobilizer() != null && newspaper.getMobilizer().equalsIgnoreCase("Y")) {
			return CustomTabsHelper.MOBILIZER_URL + newspaper.getUrl();
		}
		return newspaper.getUrl();
	}
}
