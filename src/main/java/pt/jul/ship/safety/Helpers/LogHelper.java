/*
 * Pushes HyperLog's stored device logs to an HTTP endpoint in one POST, asynchronously through
 * OkHttp. The endpoint comes from a system property with a built-in default, the body is the Gson
 * JSON of the list of lines, and the response callback decides whether the local copy is cleared.
 */
package pt.jul.ship.safety.Helpers;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.hypertrack.hyperlog.HyperLog;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the error logs collected by HyperLog to the log bin.
 */
public class LogHelper {

    /**
     * The log bin's URL is read from this system property, so a run can point it elsewhere.
     */
    public static final String LOG_BIN_URL_SETTING = "pt.jul.ship.safety.logBinUrl";
    private static final String DEFAULT_LOG_BIN_URL = "https://api.harbor-safety.example/request-bin";

    /**
     * Posts the stored entries, as a JSON array of lines, off the calling thread. They are
     * deleted only after the bin accepts them, so a failed push keeps them for the next one.
     */
    public static void pushLogsToRequestBin() {
        List<String> logs = HyperLog.getDeviceLogsAsStringList();
        // An empty store makes no request at all.
        if (logs.isEmpty()) {
            return;
        }
        Request request = new Request.Builder()
                .url(System.getProperty(LOG_BIN_URL_SETTING, DEFAULT_LOG_BIN_URL))
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(logs)))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Only a log line is written here; the stored entries stay untouched.
                Log.e("LogHelper", "The logs could not be pushed", e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Accepted means any 2xx status; any other status leaves the logs in place, as a
                // network failure does.
                if (response.isSuccessful()) {
                    HyperLog.deleteLogs();
                }
                // The body is never read, so the response is closed on both branches to release
                // the connection.
                response.close();
            }
        });
    }
}
