/*
 * Runs on IntentService's worker thread and ignores intents without the expected extra. It
 * downloads newspapers.json through ServerParametersIntentService.getFromServer and turns the
 * array into rows. Only when the whole array parses does it swap them into the catalogue table
 * through MyContentProvider. In every case it clears the refresh preference and broadcasts
 * ACTION_RESP.
 */
package se.welriro.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import se.welriro.NewspaperActivity;
import se.welriro.database.MyContentProvider;
import se.welriro.handler.PreferenceHandler;
import se.welriro.server.params.ServerParametersIntentService;

/**
 * For extra "imsg" "newspapers": replaces the catalogue with the server's newspaper list, clears the
 * refresh flag and broadcasts ACTION_RESP with "omsg" true on success or "error" true on failure.
 */
public class NewspaperUpdateIntentService extends IntentService {

    public NewspaperUpdateIntentService() {
        super("NewspaperUpdateIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !"newspapers".equals(intent.getStringExtra("imsg"))) {
            return;
        }

        Intent broadcastIntent = new Intent(NewspaperActivity.ResponseReceiver.ACTION_RESP);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits the broadcast to receivers in this app.
        broadcastIntent.setPackage(getPackageName());

        ContentValues[] newspapers = null;
        try {
            newspapers = parseNewspapers(ServerParametersIntentService.getFromServer(this, "newspapers.json"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // Parsing finishes before anything is deleted, so a failed download or one bad entry
        // leaves the old catalogue as it was.
        if (newspapers != null) {
            // Deleting every row first makes the table match the server list exactly, with server
            // ids kept as _id. The provider has no bulkInsert of its own, so the framework default
            // inserts row by row.
            getContentResolver().delete(MyContentProvider.CONTENT_URI, null, null);
            getContentResolver().bulkInsert(MyContentProvider.CONTENT_URI, newspapers);
            broadcastIntent.putExtra("omsg", true);
        } else {
            broadcastIntent.putExtra("error", true);
        }

        PreferenceHandler.setRefreshInPref(null, this, false);
        sendBroadcast(broadcastIntent);
    }

    /** Rows for the newspaper table from a JSON array of newspaper objects. */
    private static ContentValues[] parseNewspapers(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        ContentValues[] newspapers = new ContentValues[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject newspaper = array.getJSONObject(i);
            ContentValues values = new ContentValues();
            // getLong and getString throw on a missing id, country, name or url, which fails the
            // whole list; state, url_non_mobile and mobilizer may be absent.
            values.put("_id", newspaper.getLong("id"));
            values.put("country", newspaper.getString("country"));
            values.put("state", optString(newspaper, "state"));
            values.put("name", newspaper.getString("name"));
            values.put("url", newspaper.getString("url"));
            values.put("url_non_mobile", optString(newspaper, "url_non_mobile"));
            values.put("mobilizer", optString(newspaper, "mobilizer"));
            newspapers[i] = values;
        }
        return newspapers;
    }

    /** The value as a string, or null when missing or JSON null. */
    private static String optString(JSONObject object, String name) throws JSONException {
        return object.isNull(name) ? null : object.getString(name);
    }
}
