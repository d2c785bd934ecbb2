/*
 * Supplies one receiver, created with the object and handed out by the getter, whose only work is
 * to log the id of a finished download.
 */
package pt.jul.ship.safety.Helpers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * A started file download, with the receiver told when it completes.
 */
public class DownloadFileFromURL {

    private final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_DOWNLOAD_ID is read as a long, and -1 is logged when the broadcast carries no
            // id.
            Log.d("DownloadFileFromURL", "Download complete: " + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
        }
    };

    public BroadcastReceiver getOnDownloadComplete() {
        return onDownloadComplete;
    }
}
