/*
 * Checks that a failed API call on the reports screen writes HyperLog entries, which are then
 * pushed to a log bin on the backend and removed from HyperLog. logBin() returns the bin's whole
 * contents on every call, so the waits can poll it until a given text appears. The API is first
 * pointed at a closed port, so the connection fails, and then back at the backend, which answers
 * with an error.
 */
package pt.jul.ship.safety;

import static org.junit.Assert.assertTrue;
import static pt.jul.ship.safety.VesselCallReportsTest.tapVesselCall;

import android.content.Intent;

import com.hypertrack.hyperlog.HyperLog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import pt.jul.ship.safety.repository.MainRepository;
import pt.jul.ship.safety.ui.activities.InspecaoActivity;

/** After a failed call the error logs are pushed to the log bin and then dropped. */
public class LogPushTest extends AppHost {

    String logBin() throws Exception {
        // The body is read before try-with-resources closes the response.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(backend.url() + "/request-bin").build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void afterAFailedCallTheLogsWrittenReachTheBinAndHyperLogNoLongerHoldsThem() throws Exception {
        signIn();
        Intent intent = tapVesselCall(this, "Atlântico Star");

        // No server at all for the reports screen's call; the log bin stays up.
        try (ServerSocket socket = new ServerSocket(0)) {
            // Binding port 0 picks a free port and closing the socket frees it again, so calls to
            // it are refused.
            System.setProperty(MainRepository.API_URL_SETTING, "http://127.0.0.1:" + socket.getLocalPort());
        }
        Robolectric.buildActivity(InspecaoActivity.class, intent).setup();
        // Both conditions are needed: the bin holding the vessel call id shows the logs were sent,
        // and an empty HyperLog shows they were then dropped.
        waitFor(() -> HyperLog.getDeviceLogsAsStringList().isEmpty() && logBin().contains("VC-1001"));
        assertTrue(logBin().contains("Error in call to /spem-services/api/inspection-planning-board/VC-1001"));

        // The server answers an error (an unknown vessel call).
        System.setProperty(MainRepository.API_URL_SETTING, backend.url());
        // An unknown vessel call id makes the backend answer 404, which must be logged with
        // response_status.
        Robolectric.buildActivity(InspecaoActivity.class, new Intent(intent).putExtra("scaleID", "VC-9999")).setup();
        waitFor(() -> HyperLog.getDeviceLogsAsStringList().isEmpty() && logBin().contains("response_status=404"));
    }
}
