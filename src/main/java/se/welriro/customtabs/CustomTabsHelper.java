/*
 * Chooses which installed browser package to use for custom tabs. It asks the package manager
 * which apps handle web links, then which of those expose the custom tabs service. The default
 * handler wins if it qualifies; otherwise the first qualifying app in query order is returned.
 */
package se.welriro.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.util.List;

/** Finds an installed browser that serves custom tabs. */
public class CustomTabsHelper {

	/** The address that a newspaper with mobilizer "Y" is opened through, as CustomTabActivityHelper builds it. */
	public static final String MOBILIZER_URL = "https://googleweblight.com/?lite_url=";

	/**
	 * The intent action of the custom tabs service that a browser must expose to qualify.
	 */
	private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

	/**
	 * @return the package of the default browser when it serves custom tabs, else of the first
	 *         browser that does, or null when none does
	 */
	public static String getPackageNameToUse(Context context) {
		PackageManager pm = context.getPackageManager();
		// Any web address serves here, since the intent only asks which apps view http links.
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

		ResolveInfo defaultInfo = pm.resolveActivity(viewIntent, 0);
		// The default can be a chooser or null; then no package matches it, and the first
		// qualifying browser wins.
		String defaultPackage = defaultInfo != null && defaultInfo.activityInfo != null ? defaultInfo.activityInfo.packageName : null;

		// On API 23 and above, MATCH_ALL lists every handler instead of only the default ones.
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PackageManager.MATCH_ALL : 0;
		List<ResolveInfo> browsers = pm.queryIntentActivities(viewIntent, flags);
		String first = null;
		for (ResolveInfo info : browsers) {
			String packageName = info.activityInfo.packageName;
			Intent serviceIntent = new Intent(ACTION_CUSTOM_TABS_CONNECTION);
			serviceIntent.setPackage(packageName);
			if (pm.resolveService(serviceIntent, 0) != null) {
				if (packageName.equals(defaultPackage)) {
					return packageName;
				}
				// Keeps the first qualifying package as a fallback but keeps looking for the
				// default.
				if (first == null) {
					first = packageName;
				}
			}
		}
		// Null when no browser exposes the service.
		return first;
	}
}
