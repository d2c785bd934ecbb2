/*
 * Exercises the offline queue of inspection reports and question photos and its upload, through
 * the reports screen's sync button and through NetworkWorker's network callback. Tests fill the
 * queue the way the app's screens do, with saveOffline from VesselCallReportsTest and
 * takePhotoOffline here. They then check the backend with authenticated GETs and count the Realm
 * tables. startWorker() must come after the queue is filled: it builds HomeActivity, waits until
 * WorkManager reports the unique work succeeded, and only then returns the registered callback for
 * the test to fire by hand. The API base URL is a system property, so tests can point it at a
 * closed port or back at the backend.
 */
package pt.jul.ship.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.jul.ship.safety.VesselCallReportsTest.open;
import static pt.jul.ship.safety.VesselCallReportsTest.row;
import static pt.jul.ship.safety.VesselCallReportsTest.saveOffline;
import static pt.jul.ship.safety.VesselCallReportsTest.tapVesselCall;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import io.realm.Realm;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import pt.jul.ship.safety.Helpers.GenericHelpers;
import pt.jul.ship.safety.data.models.common.Attachment;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportArea;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportAreaQuestion;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModelData;
import pt.jul.ship.safety.data.modelsRealm.AttachmentEntityOffline;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportAreaEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntityOffline;
import pt.jul.ship.safety.repository.MainRepository;
import pt.jul.ship.safety.ui.activities.HomeActivity;
import pt.jul.ship.safety.ui.activities.InspecaoActivity;

/** Offline work synced by the reports screen's button and by NetworkWorker when Wi-Fi comes. */
public class OfflineSyncTest extends AppHost {

    /**
     * Sends the token as a Bearer header and parses the body as one JSON object; callers read the
     * report or the list under its data key.
     */
    JSONObject get(String token, String path) throws Exception {
        Request request = new Request.Builder().url(backend.url() + path).header("Authorization", "Bearer " + token).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /**
     * Queues a photo of a question of a report in create mode as InspecaoRegisterFragment does
     * offline (postPhotoToRealm, through its entity constructors): queued, and added to the area
     * and the report.
     */
    static String takePhotoOffline(String configurationId, String areaId, String filename, boolean listed) {
        Attachment photo = new Attachment();
        // A new random id on each call, so two photos queued in one test never collide.
        photo.setId(UUID.randomUUID().toString());
        photo.setFilename(filename);
        photo.setContentType("image/jpeg");
        photo.setContent(Base64.encodeToString(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3}, Base64.DEFAULT));
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                // The queue entry ties the photo to its report, its area and question index 0; the
                // sync reads these to put the photo back in place.
                AttachmentEntityOffline queued = new AttachmentEntityOffline(photo);
                queued.setReportId(configurationId);
                // Records the save time, as the question screen's save button would.
                queued.setSaveButtonClickedAt(System.currentTimeMillis());
                queued.setNumberQuestion(0);
                queued.setSectorId(areaId);
                r.copyToRealmOrUpdate(queued);
                // With listed false the photo is queued but no question references it; the Wi-Fi
                // test expects such a photo not to be uploaded.
                if (!listed) {
                    return; // removed again on the question screen: no question lists it
                }
                // The stored area is turned into its model, the photo is appended to its first
                // question, and the area is written back. The same is then done in the report so
                // both copies list it.
                InspectionReportArea area = new InspectionReportArea(r.where(InspectionReportAreaEntity.class).equalTo("id", areaId).findFirst());
                InspectionReportAreaQuestion question = area.getInspectionReportAreaQuestions().get(0);
                question.setPhotos(GenericHelpers.append(question.getPhotos(), photo));
                r.copyToRealmOrUpdate(new InspectionReportAreaEntity(area));
                InspectionReportModelData report = new InspectionReportModelData(
                        r.where(InspectionReportModelDataEntity.class).equalTo("id", configurationId).findFirst());
                question = report.getInspectionReportAreas().get(0).getInspectionReportAreaQuestions().get(0);
                question.setPhotos(GenericHelpers.append(question.getPhotos(), photo));
                // The report entity is rebuilt with its own id as key, so it replaces the stored
                // report instead of adding one.
                r.copyToRealmOrUpdate(new InspectionReportModelDataEntity(report.getId(), report));
            });
        }
        // Callers keep the id to find the queued AttachmentEntityOffline afterwards.
        return photo.getId();
    }

    /** HomeActivity enqueues the worker and WorkManager runs it. */
    ConnectivityManager.NetworkCallback startWorker() throws Exception {
        // Building HomeActivity is what enqueues the worker.
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> {
            List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("NetworkWorker").get();
            // Exactly one run of the unique work NetworkWorker, in state SUCCEEDED, is the point
            // at which its callback is expected to be registered.
            return work.size() == 1 && work.get(0).getState() == WorkInfo.State.SUCCEEDED;
        });
        Set<ConnectivityManager.NetworkCallback> callbacks = shadowOf((ConnectivityManager)
                context.getSystemService(ConnectivityManager.class)).getNetworkCallbacks();
        // Only one network callback may exist, so the one returned belongs to the worker.
        assertEquals(1, callbacks.size());
        return callbacks.iterator().next();
    }

    static long count(Class<? extends io.realm.RealmModel> type, String id) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // A null id counts the whole table; otherwise only rows with that id, which is 0 or 1.
            return id == null ? realm.where(type).count() : realm.where(type).equalTo("id", id).count();
        }
    }

    @Test
    public void theSyncButtonSendsTheQueuedEditAndTheListShowsTheServersCopy() throws Exception {
        String token = signIn();
        Intent intent = tapVesselCall(this, "Atlântico Star");
        // Opening the reports screen first stores RPT-1 locally; saveOffline then queues an edited
        // copy with the given observation.
        open(intent);
        saveOffline("RPT-1", false, "edited offline");

        // Reopened so it reads the queue: the sync button and the first row's to-sync label must
        // be shown.
        InspecaoActivity screen = open(intent);
        View sync = screen.findViewById(R.id.btnSync);
        assertEquals(View.VISIBLE, sync.getVisibility());
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.textViewToSync).getVisibility());
        mobileData();
        sync.performClick();
        // On mobile data the button only shows the no-connection toast, and the server's RPT-1
        // stays at version 1.
        assertEquals(context.getString(R.string.message_no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(1, get(token, "/spem-services/api/inspection-report/RPT-1").getJSONObject("data").getInt("versionNumber"));
        wifi();
        sync.performClick();
        View spinner = screen.findViewById(R.id.progressBar);
        // On Wi-Fi the sync runs; both the button and the spinner hide when it ends.
        waitFor(() -> sync.getVisibility() == View.GONE && spinner.getVisibility() == View.GONE);

        JSONObject report = get(token, "/spem-services/api/inspection-report/RPT-1").getJSONObject("data");
        // The upload raised the version from 1 to 2 and carried the offline observation on the
        // first question of the first area.
        assertEquals(2, report.getInt("versionNumber"));
        assertEquals("edited offline", report.getJSONArray("inspectionReportAreas").getJSONObject(0)
                .getJSONArray("inspectionReportAreaQuestions").getJSONObject(0).getString("observations"));
        // The queue is empty and the row no longer shows the to-sync label.
        assertEquals(0, count(InspectionReportModelDataEntityOffline.class, null));
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.textViewToSync).getVisibility());
    }

    @Test
    public void whenWifiComesTheQueuedPhotoAndReportsGoToTheServer() throws Exception {
        String token = signIn();
        // Opening both vessel calls stores their reports and areas, which the offline edits below
        // need.
        open(tapVesselCall(this, "Atlântico Star"));
        open(tapVesselCall(this, "Tejo Spirit"));
        offline();
        // Queued offline: an edit of RPT-1, a photo no question lists, a listed photo, and a new
        // report from configuration CFG-SEC.
        saveOffline("RPT-1", false, "edited offline");
        takePhotoOffline("CFG-SEC", "IA-SEC-1", "removed.jpeg", false);
        takePhotoOffline("CFG-SEC", "IA-SEC-1", "kept.jpeg", true);
        saveOffline("CFG-SEC", true, "new offline");
        ConnectivityManager.NetworkCallback worker = startWorker();

        wifi();
        // onAvailable is called directly and the assertions after it do not wait, so the whole
        // upload must be done when the call returns.
        worker.onAvailable(context.getSystemService(ConnectivityManager.class).getActiveNetwork());

        JSONArray created = get(token, "/spem-services/api/inspection-report/all-reports/VC-1002").getJSONArray("data");
        // Exactly one report was created for VC-1002.
        assertEquals(1, created.length());
        JSONObject question = created.getJSONObject(0).getJSONArray("inspectionReportAreas").getJSONObject(0)
                .getJSONArray("inspectionReportAreaQuestions").getJSONObject(0);
        assertEquals("new offline", question.getString("observations"));
        JSONArray photos = question.getJSONArray("photos");
        List<String> uploaded = new ArrayList<>();
        for (int i = 0; i < photos.length(); i++) {
            // Only photos with a server id (prefix PH-) count as uploaded; of the two queued, only
            // kept.jpeg, the one a question lists, is among them.
            if (photos.getJSONObject(i).getString("id").startsWith("PH-")) {
                uploaded.add(photos.getJSONObject(i).getString("filename"));
            }
        }
        assertEquals(Collections.singletonList("kept.jpeg"), uploaded);
        JSONObject edited = get(token, "/spem-services/api/inspection-report/RPT-1").getJSONObject("data");
        // The queued edit of RPT-1 reached the server as version 2.
        assertEquals(2, edited.getInt("versionNumber"));

        // The queue is empty and the server's copies replace the local ones.
        assertEquals(0, count(InspectionReportModelDataEntityOffline.class, null));
        assertEquals(0, count(AttachmentEntityOffline.class, null));
        // The local CFG-SEC copy is gone and the created report is stored under the id the server
        // gave it.
        assertEquals(0, count(InspectionReportModelDataEntity.class, "CFG-SEC"));
        assertEquals(1, count(InspectionReportModelDataEntity.class, created.getJSONObject(0).getString("id")));
        try (Realm realm = Realm.getDefaultInstance()) {
            InspectionReportModelDataEntity stored = realm.where(InspectionReportModelDataEntity.class).equalTo("id", "RPT-1").findFirst();
            assertNotNull(stored);
            // The stored RPT-1 is now the server's version 2.
            assertEquals(2, new InspectionReportModelData(stored).getVersionNumber());
        }
    }

    @Test
    public void aPhotoThatCannotBeSentKeepsItsReportQueuedUntilBothGo() throws Exception {
        String token = signIn();
        open(tapVesselCall(this, "Tejo Spirit"));
        offline();
        String photoId = takePhotoOffline("CFG-SEC", "IA-SEC-1", "kept.jpeg", true);
        saveOffline("CFG-SEC", true, "new offline");
        ConnectivityManager.NetworkCallback worker = startWorker();

        // fault() makes the photo upload fail while the report endpoints still answer.
        fault("POST /spem-services/api/inspection-report-area-question-photo", 0, "");
        wifi();
        worker.onAvailable(context.getSystemService(ConnectivityManager.class).getActiveNetwork());
        // The report waits for its photo: both stay queued and nothing is created on the server.
        assertEquals(1, count(InspectionReportModelDataEntityOffline.class, "CFG-SEC"));
        assertEquals(1, count(AttachmentEntityOffline.class, photoId));
        assertEquals(0, get(token, "/spem-services/api/inspection-report/all-reports/VC-1002").getJSONArray("data").length());

        // Pointing the API back at backend.url() before firing the callback again lets photo and
        // report both go.
        System.setProperty(MainRepository.API_URL_SETTING, backend.url());
        worker.onAvailable(context.getSystemService(ConnectivityManager.class).getActiveNetwork());
        JSONArray photos = get(token, "/spem-services/api/inspection-report/all-reports/VC-1002").getJSONArray("data")
                .getJSONObject(0).getJSONArray("inspectionReportAreas").getJSONObject(0)
                .getJSONArray("inspectionReportAreaQuestions").getJSONObject(0).getJSONArray("photos");
        // The uploaded photo is the last in the question's list and has a server id.
        assertEquals("kept.jpeg", photos.getJSONObject(photos.length() - 1).getString("filename"));
        assertTrue(photos.getJSONObject(photos.length() - 1).getString("id").startsWith("PH-"));
        assertEquals(0, count(InspectionReportModelDataEntityOffline.class, null));
        assertEquals(0, count(AttachmentEntityOffline.class, null));
    }

    @Test
    public void withTheServerDownEverythingStaysQueued() throws Exception {
        String token = signIn();
        open(tapVesselCall(this, "Tejo Spirit"));
        offline();
        String photoId = takePhotoOffline("CFG-SEC", "IA-SEC-1", "kept.jpeg", true);
        saveOffline("CFG-SEC", true, "new offline");
        // SectionFragment's snapshot of a reopened offline report: dropped, never sent.
        try (Realm realm = Realm.getDefaultInstance()) {
            // A copy keyed with the OFFLINE_ORIGINAL suffix is seeded as SectionFragment's
            // snapshot; the test expects it deleted even though nothing is sent.
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(new InspectionReportModelDataEntityOffline("CFG-SEC|OFFLINE_ORIGINAL",
                    new InspectionReportModelData(r.where(InspectionReportModelDataEntity.class).equalTo("id", "CFG-SEC").findFirst()))));
        }
        ConnectivityManager.NetworkCallback worker = startWorker();

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            // A port freed right after binding refuses every connection, so every call of the
            // upload fails.
            closedPort = socket.getLocalPort();
        }
        System.setProperty(MainRepository.API_URL_SETTING, "http://127.0.0.1:" + closedPort);
        wifi();
        worker.onAvailable(context.getSystemService(ConnectivityManager.class).getActiveNetwork());

        // Report and photo stay queued, the snapshot is gone, and the server holds no report for
        // VC-1002.
        assertEquals(1, count(InspectionReportModelDataEntityOffline.class, "CFG-SEC"));
        assertEquals(1, count(AttachmentEntityOffline.class, photoId));
        assertEquals(0, count(InspectionReportModelDataEntityOffline.class, "CFG-SEC|OFFLINE_ORIGINAL"));
        assertEquals(0, get(token, "/spem-services/api/inspection-report/all-reports/VC-1002").getJSONArray("data").length());
    }
}
