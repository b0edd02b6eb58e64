/*
 * Runs on IntentService's worker thread. getParametersFromServer queues a start, and
 * onHandleIntent downloads parameters.json and writes its two interstitial limits into the default
 * preferences. getFromServer is public and static, so other services use the same request code for
 * other files under the server address.
 */
package se.welriro.server.params;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import se.welriro.R;

/**
 * Fetches the ad parameters from the server and stores them through ServerParametersHandler. On
 * failure the stored parameters are kept.
 */
public class ServerParametersIntentService extends IntentService {

    public ServerParametersIntentService() {
        super("ServerParametersIntentService");
    }

    /** Starts this service. */
    public static void getParametersFromServer(Context context) {
        context.startService(new Intent(context, ServerParametersIntentService.class));
    }

    /** Returns the body of GET server_url + file; IOException on any failure or a status other than 200. */
    public static String getFromServer(Context context, String file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.server_url) + file)
                .openConnection();
        // Five-second limits on connecting and on each read stop an unresponsive server from
        // holding the worker thread.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            // getResponseCode sends the request; e.g. a 404 becomes an IOException with the
            // message "HTTP 404".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line endings, so each line gets '\n' back, and a non-empty
                    // body always ends with a newline.
                    body.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            return body.toString();
        } finally {
            // disconnect runs on every path, the thrown status error included.
            connection.disconnect();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            JSONObject parameters = new JSONObject(getFromServer(this, "parameters.json"));
            // getInt throws JSONException on a missing key, and both writes come after both reads,
            // so neither value is stored unless both parse.
            int waitCount = parameters.getInt("interstitial_wait_count");
            int waitMinutes = parameters.getInt("interstitial_wait_minutes");
            ServerParametersHandler.setServerInterstitialWaitCount(null, waitCount, this);
            ServerParametersHandler.setServerInterstitialWaitMinutes(null, waitMinutes, this);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
