// Stand-in for HyperTrack's HyperLog (com.hypertrack.hyperlog.HyperLog), which is not served here.
// It keeps the entries in memory, in order, and also writes them to android.util.Log.
package com.hypertrack.hyperlog;

import android.util.Log;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Error log kept in memory until {@link #deleteLogs()}. Each entry is one string such as
 * "2024-05-01T10:15:30.123Z E/ScaleFragment: portID=12". Safe to call from any thread.
 */
public class HyperLog {

    /**
     * Entries live only in process memory and are lost when it ends, while HyperLog keeps its logs
     * in an SQLite database.
     */
    private static final List<String> LOGS = new ArrayList<>();

    private HyperLog() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
        add(tag, message);
    }

    /** Logs the message followed by the exception's toString(). */
    public static void exception(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
        add(tag, message + " " + throwable);
    }

    /** Removes every stored entry. */
    public static void deleteLogs() {
        synchronized (LOGS) {
            LOGS.clear();
        }
    }

    /** A copy of the stored entries, oldest first. */
    public static List<String> getDeviceLogsAsStringList() {
        synchronized (LOGS) {
            return new ArrayList<>(LOGS);
        }
    }

    private static void add(String tag, String message) {
        String entry = Instant.now() + " E/" + tag + ": " + message;
        synchronized (LOGS) {
            LOGS.add(entry);
        }
    }
}
