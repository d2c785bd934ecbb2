/*
 * Drives InspecaoRegisterActivity, the question-by-question screen, against the backend. It covers
 * moving between questions and storing answers and observations, and leaving with or without a
 * result. It also covers photo capture through a simulated camera result, online upload and
 * offline queueing, the confirmation and photo dialogs, and video playback through the
 * FileProvider. The @Before method walks the app's own earlier screens so that answer types,
 * reports, areas and a reference download exist before any test opens this one. Tests open the
 * screen with intent() and open(), drive it by clicks, and read results back from Realm through
 * area() and reportQuestion() and from the server through server(). Some tests capture AsyncTask
 * runnables so that background photo work runs only when the test says.
 */
package pt.jul.ship.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import io.realm.Realm;
import io.realm.RealmModel;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportArea;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportAreaQuestion;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModelData;
import pt.jul.ship.safety.data.modelsRealm.AnswerTypeEntity;
import pt.jul.ship.safety.data.modelsRealm.AttachmentEntityOffline;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportAreaEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntityOffline;
import pt.jul.ship.safety.realm.Question;
import pt.jul.ship.safety.ui.activities.InspecaoActivity;
import pt.jul.ship.safety.ui.activities.InspecaoRegisterActivity;
import pt.jul.ship.safety.ui.activities.ScalesActivity;
import pt.jul.ship.safety.ui.adapters.CarrousselMultimediaAdapter;
import pt.jul.ship.safety.ui.fragments.InspecaoRegisterConfirmation;
import pt.jul.ship.safety.ui.fragments.InspecaoRegisterConfirmationDenied;
import pt.jul.ship.safety.ui.fragments.InspecaoRegisterConfirmationPhoto;
import pt.jul.ship.safety.ui.fragments.InspecaoRegisterFragment;

/** Answering questions, question photos and register confirmations (InspecaoRegisterActivity). */
public class QuestionsTest extends AppHost {

    /** The state the question screen reads: answer types (vessel calls screen), reports and areas (reports screen). */
    @Before
    public void openPortAndVesselCall() throws Exception {
        // Granted on the sections screen, the way here.
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn();
        // The vessel calls screen for PORT-LIS stores the answer types; three are expected.
        Robolectric.buildActivity(ScalesActivity.class, new Intent(context, ScalesActivity.class)
                .putExtra("portId", "PORT-LIS").putExtra("portCode", "PTLIS")).setup();
        waitFor(() -> count(AnswerTypeEntity.class) == 3);
        // The reports screen for VC-1001 stores the reports and their areas and downloads the
        // reference media.
        Robolectric.buildActivity(InspecaoActivity.class, new Intent(context, InspecaoActivity.class)
                .putExtra("portID", "PORT-LIS").putExtra("portCode", "PTLIS").putExtra("scaleID", "VC-1001")).setup();
        File reference = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "julpilotageVideos/ADD-1_bomba.jpg");
        // The reference file and both areas must exist before the question screen can show them.
        waitFor(() -> reference.exists() && area("RA-1") != null && area("IA-ENV-1") != null);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE so that the camera intent the photo
        // button sends resolves to something.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // FileProvider caches its roots statically; each test here has its own files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The private sCache field is cleared through reflection so that the next FileProvider
        // lookup reads the paths for this test's folders.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void answersAreShownMovedStoredAndReturnedToTheSections() throws Exception {
        InspecaoRegisterActivity screen = open("RA-1", false, "RPT-1", null, false);
        assertEquals("Ponte", text(screen, R.id.zone_name));
        // The counter is position over the area's question count: RA-1 has two questions.
        assertEquals("1 / 2", text(screen, R.id.question_number));
        assertEquals("1. Extintores em validade?", text(screen, R.id.question));
        RadioGroup answers = screen.findViewById(R.id.answerGroup);
        assertEquals(3, answers.getChildCount());
        // The stored answer comes pre-checked.
        assertEquals("Conforme", checked(answers));
        ((RadioButton) answers.getChildAt(2)).setChecked(true);
        ((EditText) screen.findViewById(R.id.note)).setText("obs 1");

        // Next moves to question 2 and shows its stored answer and note; conclude is shown only on
        // the last question.
        screen.findViewById(R.id.button_wrapper_after).performClick();
        assertEquals("2 / 2", text(screen, R.id.question_number));
        assertEquals("2. Coletes salva-vidas?", text(screen, R.id.question));
        assertEquals("Não conforme", checked(answers));
        assertEquals("Faltam 2", text(screen, R.id.note));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_wrapper_conclude).getVisibility());
        ((RadioButton) answers.getChildAt(0)).setChecked(true);
        ((EditText) screen.findViewById(R.id.note)).setText("obs 2");

        screen.findViewById(R.id.button_wrapper_before).performClick();
        assertEquals("Não aplicável", checked(answers));
        // Going back shows what was chosen before leaving question 1, child 2 with obs 1, so the
        // edits were kept when moving.
        assertEquals("obs 1", text(screen, R.id.note));
        screen.findViewById(R.id.button_wrapper_after).performClick();
        screen.findViewById(R.id.button_wrapper_conclude).performClick();
        assertTrue(screen.isFinishing());
        // Conclude on the last question finishes with RESULT_OK, the report id and createMode
        // false for the sections screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("RPT-1", shadowOf(screen).getResultIntent().getStringExtra("reportID"));
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("createMode", true));
        // What the sections screen reads again: the report and its area.
        assertAnswer(reportQuestion("RPT-1", 0, 0), "AT-NA", "obs 1");
        assertAnswer(reportQuestion("RPT-1", 0, 1), "AT-C", "obs 2");
        assertAnswer(area("RA-1").get(1), "AT-C", "obs 2");

        // Create mode: the template area, its mandatory-photo note, and back stores and closes.
        screen = open("IA-ENV-1", true, null, "CFG-ENV", false);
        answers = screen.findViewById(R.id.answerGroup);
        // -1 means no button is checked, so the template question has no answer yet.
        assertEquals(-1, answers.getCheckedRadioButtonId());
        ((RadioButton) answers.getChildAt(1)).setChecked(true);
        screen.findViewById(R.id.button_wrapper_after).performClick();
        // After choosing child 1 and moving on, the mandatory-photo note is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.photoMandatory).getVisibility());
        ((RadioButton) answers.getChildAt(0)).setChecked(true);
        // The action bar's back button stores both answers and closes; observations stay empty.
        back(screen);
        assertTrue(screen.isFinishing());
        assertAnswer(reportQuestion("CFG-ENV", 0, 0), "AT-NC", "");
        assertAnswer(reportQuestion("CFG-ENV", 0, 1), "AT-C", "");
    }

    @Test
    public void anUnansweredQuestionOrAnAnswerTypeNotOfferedHereOpensWithNoAnswerChecked() throws Exception {
        // The server's RPT-1 with its first question unanswered and its second answered with a
        // type this port does not offer, then the reports screen loads it again.
        JSONObject report = server("GET", "/spem-services/api/inspection-report/RPT-1", null).getJSONObject("data");
        JSONArray questions = report.getJSONArray("inspectionReportAreas").getJSONObject(0).getJSONArray("inspectionReportAreaQuestions");
        questions.getJSONObject(0).put("answer", JSONObject.NULL);
        questions.getJSONObject(1).getJSONObject("answer").put("id", "AT-OTHER");
        server("PUT", "/spem-services/api/inspection-report", report.toString());
        openPortAndVesselCall();
        // Waits until the stored area shows the null answer, so the reloaded copy is in place.
        waitFor(() -> area("RA-1").get(0).getAnswer() == null);

        InspecaoRegisterActivity screen = open("RA-1", false, "RPT-1", null, false);
        RadioGroup answers = screen.findViewById(R.id.answerGroup);
        // No button is checked for either question; moving on keeps the null answer, and
        // concluding keeps AT-OTHER rather than overwriting it.
        assertEquals(-1, answers.getCheckedRadioButtonId());
        screen.findViewById(R.id.button_wrapper_after).performClick();
        assertNull(reportQuestion("RPT-1", 0, 0).getAnswer());
        assertEquals(-1, answers.getCheckedRadioButtonId());
        screen.findViewById(R.id.button_wrapper_conclude).performClick();
        assertEquals("AT-OTHER", reportQuestion("RPT-1", 0, 1).getAnswer().id);
    }

    @Test
    public void missingOrEmptyExtrasShowTheirToastAndClose() {
        Activity screen = Robolectric.buildActivity(InspecaoRegisterActivity.class,
                new Intent(context, InspecaoRegisterActivity.class)).setup().get();
        assertTrue(screen.isFinishing());
        // With no extras at all, the port check fails first: no_port_id toast and finish.
        assertEquals(context.getString(R.string.no_port_id), ShadowToast.getTextOfLatestToast());

        screen = Robolectric.buildActivity(InspecaoRegisterActivity.class, intent("", false, "RPT-1", null, false)).setup().get();
        assertTrue(screen.isFinishing());
        // With a port but an empty sector id, no_sector_id is shown instead, so an empty extra
        // counts as missing.
        assertEquals(context.getString(R.string.no_sector_id), ShadowToast.getTextOfLatestToast());
    }

    /** Question photos and the online upload: camera file, scaled and rotated photo, server id, shown again, removed. */
    @Test
    public void aPhotoTakenOnlineIsShownUploadedShownAgainAndRemoved() throws Exception {
        InspecaoRegisterActivity screen = open("RA-2", false, "RPT-1", null, false);
        // Before any photo is taken, the question's own media count and pager both show one item.
        assertEquals(context.getString(R.string.textNumberOfPhotosOfQuestionText) + " 1", text(screen, R.id.textNumberOfPhotosOfQuestion));
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.questionVideoImages)).getAdapter().getCount());

        List<Runnable> background = new ArrayList<>();
        // Captured AsyncTask work lets the test run each background step by hand and look at the
        // screen between them.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        takePhoto(screen);
        // The photo shows in the carousel before any upload runs.
        assertEquals(1, carousel(screen));
        assertEquals(context.getString(R.string.numberOfPhotos) + " 1", text(screen, R.id.textNumberOfPhotos));
        // Running the first captured task and idling the main looper starts the upload.
        background.remove(0).run();
        idle();
        // The upload has started: back only warns.
        back(screen);
        // Back during the upload only shows sendingPhotosAlert and does not finish the screen.
        assertEquals(context.getString(R.string.sendingPhotosAlert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());
        // The second task completes the upload; the report question then lists exactly one photo.
        background.remove(0).run();
        waitFor(() -> reportQuestion("RPT-1", 1, 0).getPhotos().length == 1);

        String id = reportQuestion("RPT-1", 1, 0).getPhotos()[0].getId();
        // The server's PH- id replaces the local one in both the report and the area.
        assertTrue(id.startsWith("PH-"));
        assertEquals(id, area("RA-2").get(0).getPhotos()[0].getId());
        // 200x100 taken with EXIF "rotate 90": portrait, longer side 1080.
        String photos = "/spem-services/api/inspection-report-area-question-photo/with-content";
        // Fetches the photo's content by id; the request body is a JSON array of ids.
        JSONObject photo = server("POST", photos, "[\"" + id + "\"]").getJSONArray("data").getJSONObject(0);
        byte[] jpeg = Base64.getMimeDecoder().decode(photo.getString("content"));
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(jpeg));
        // 200x100 rotated 90 degrees is 100x200, and scaling the longer side to 1080 gives
        // 540x1080.
        assertEquals(540, sent.getWidth());
        assertEquals(1080, sent.getHeight());

        back(screen);
        // With the upload finished, back now closes.
        assertTrue(screen.isFinishing());
        InspecaoRegisterActivity reopened = open("RA-2", false, "RPT-1", null, false);
        // Reopened, the photo comes back from the store; removing it empties the carousel, shows
        // the take-photo button again and clears it from both report and area.
        assertEquals(1, carousel(reopened));
        reopened.findViewById(R.id.btnRemoverPhoto).performClick();
        assertEquals(0, carousel(reopened));
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.btnTakePhoto).getVisibility());
        assertEquals(0, reportQuestion("RPT-1", 1, 0).getPhotos().length);
        assertEquals(0, area("RA-2").get(0).getPhotos().length);
    }

    /** Offline, or for a report created offline, the photo is queued with the report to sync. */
    @Test
    public void aPhotoTakenOfflineIsQueuedWithItsReportAndShownAgain() throws Exception {
        offline();
        InspecaoRegisterActivity screen = open("RA-2", false, "RPT-1", null, false);
        takePhoto(screen);
        waitFor(() -> count(AttachmentEntityOffline.class) == 1);
        // Offline the photo is queued and the NoNetworkPhoto toast is shown.
        assertEquals(context.getString(R.string.NoNetworkPhoto), ShadowToast.getTextOfLatestToast());
        String id;
        try (Realm realm = Realm.getDefaultInstance()) {
            AttachmentEntityOffline queued = realm.where(AttachmentEntityOffline.class).findFirst();
            id = queued.getId();
            // The queue entry points at report RPT-1, area RA-2 and question index 0, with
            // non-empty content.
            assertEquals(Arrays.asList("RPT-1", "RA-2", 0), Arrays.asList(queued.getReportId(), queued.getSectorId(), queued.getNumberQuestion()));
            assertTrue(queued.getContent().length() > 0);
            InspectionReportModelData toSync = realm.where(InspectionReportModelDataEntityOffline.class)
                    .equalTo("id", "RPT-1").findFirst().convertToInspectionReportModelData();
            // RPT-1 is queued too; its second area's first question lists the photo under the same
            // id.
            assertEquals(id, toSync.getInspectionReportAreas().get(1).getInspectionReportAreaQuestions().get(0).getPhotos()[0].getId());
        }
        // The stored report and area list the same id, so the screen shows the photo again.
        assertEquals(id, reportQuestion("RPT-1", 1, 0).getPhotos()[0].getId());
        assertEquals(id, area("RA-2").get(0).getPhotos()[0].getId());
        screen.findViewById(R.id.button_wrapper_conclude).performClick();
        // After conclude, reopening shows the queued photo from the store.
        screen = open("RA-2", false, "RPT-1", null, false);
        assertEquals(1, carousel(screen));

        wifi();
        // Even on Wi-Fi, a report created offline (offlineNewReport true) queues its photo, as the
        // count of 2 shows.
        screen = open("IA-ENV-1", true, "CFG-ENV", "CFG-ENV", true);
        takePhoto(screen);
        waitFor(() -> count(AttachmentEntityOffline.class) == 2);
        screen.findViewById(R.id.button_wrapper_after).performClick();
        screen.findViewById(R.id.button_wrapper_before).performClick();
        // Moving away and back keeps the new photo in the carousel.
        assertEquals(1, carousel(screen));
    }

    @Test
    public void aprovarShowsTheConfirmationAndReprovarTheDenialEachClosedByItsButton() throws Exception {
        InspecaoRegisterActivity screen = open("RA-1", false, "RPT-1", null, false);
        // No question here needs a photo it lacks (the first has foto.jpg, the second needs none),
        // so aprovar shows the confirmation.
        screen.aprovar(Arrays.asList(question("Extintores?", "foto.jpg", true), question("Coletes?", "", false)));
        closeWith(screen, "confirmation", InspecaoRegisterConfirmation.class, R.id.btnPhoto);
        screen.reprovar(new ArrayList<>());
        // reprovar with an empty list shows the denial, under the same tag confirmation; btnPhoto
        // closes both.
        closeWith(screen, "confirmation", InspecaoRegisterConfirmationDenied.class, R.id.btnPhoto);
    }

    @Test
    public void thePhotoDialogNumbersTheFirstQuestionMissingARequiredPhotoAndItsPhotoJoinsTheQuestion() throws Exception {
        InspecaoRegisterActivity screen = open("RA-1", false, "RPT-1", null, false);
        List<Question> questions = Arrays.asList(question("Extintores?", "foto.jpg", true),
                question("Coletes?", "", false), question("Bombas?", "", true), question("Casco?", "", true));
        screen.aprovar(questions);
        idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("photo");
        // The first required question with no photo is Bombas?, third in the list, and the dialog
        // numbers it from 1: "3 - Bombas?".
        assertEquals("3 - Bombas?", ((TextView) dialog.requireView().findViewById(R.id.questionDetail)).getText().toString());
        // btnNaoAplica closes the photo dialog without a photo.
        closeWith(screen, "photo", InspecaoRegisterConfirmationPhoto.class, R.id.btnNaoAplica);
        screen.aprovar(questions);
        closeWith(screen, "photo", InspecaoRegisterConfirmationPhoto.class, R.id.btnPhoto);
        // btnPhoto starts the camera instead, writing into the external cache folder, and the
        // carousel count becomes 2.
        camera(screen, context.getExternalCacheDir());
        assertEquals(2, carousel(screen));
    }

    /** A question's video is handed to a video app through the FileProvider, readable by it. */
    @Test
    public void aQuestionVideoOpensInAVideoApp() throws Exception {
        InspecaoRegisterActivity screen = open("RA-1", false, "RPT-1", null, false);
        // As on a device, the public Downloads folder is in the external storage.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        File video = new File(downloads, "julpilotageVideos/ADD-9_briefing.mp4");
        // Four bytes of content, which the reader below must get back.
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24});
        CarrousselMultimediaAdapter videos = new CarrousselMultimediaAdapter(screen);
        View page = screen.getLayoutInflater().inflate(R.layout.question_multimedia_layout, null);
        // The page is set up for a file name that matches the video written under
        // julpilotageVideos.
        videos.addView(page, "ADD-9_briefing.mp4", 0);
        // Drains every activity start recorded so far, so the next one read below is the player.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the screens before asked for permissions
        }
        page.findViewById(R.id.video_detail_play).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        // ACTION_VIEW with video/mp4, a content URI and read permission granted, so that another
        // app can open it.
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals("content", play.getData().getScheme());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = context.getContentResolver().openInputStream(play.getData())) {
            // Reading through the resolver shows the URI maps back to the four-byte file.
            assertEquals(4, in.readAllBytes().length);
        }
    }

    /** Photos on their way to the server: moving on waits from the shot; a removed one stays out; all others are kept. */
    @Test
    public void photosOnTheirWayAreKeptWithTheirQuestion() throws Exception {
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        InspecaoRegisterFragment register;
        try {
            InspecaoRegisterActivity screen = open("RA-1", false, "RPT-1", null, false);
            // The first fragment is the register fragment; the test waits on its
            // isSendingPhotosOnline after the loop.
            register = (InspecaoRegisterFragment) screen.getSupportFragmentManager().getFragments().get(0);
            takePhoto(screen);
            screen.findViewById(R.id.button_wrapper_after).performClick();
            // Moving on while the upload is pending shows sendingPhotosAlert and stays on question
            // 1.
            assertEquals(context.getString(R.string.sendingPhotosAlert),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals("1 / 2", text(screen, R.id.question_number));
            takePhoto(screen);
            takePhoto(screen);
            screen.findViewById(R.id.btnRemoverPhoto).performClick();
            // Two more photos taken and one removed still leave three in the carousel.
            assertEquals(3, carousel(screen));
            // Each is encoded from the report as stored before any upload answers.
            while (!background.isEmpty()) {
                background.remove(0).run();
                idle();
            }
        } finally {
            // Restores the normal executor in finally, even if an assertion failed, so no later
            // test is left with manual tasks.
            ShadowPausedAsyncTask.reset();
        }
        waitFor(() -> !register.isSendingPhotosOnline());
        // Once sending ends, both report and area keep three photos: the removed one stays out and
        // no upload overwrote another.
        assertEquals(3, reportQuestion("RPT-1", 0, 0).getPhotos().length);
        assertEquals(3, area("RA-1").get(0).getPhotos().length);
    }

    @Test
    public void photosStillDownloadingStayWithTheirQuestion() throws Exception {
        InspecaoRegisterActivity screen;
        // While the backend's monitor is held its answers are kept back, as the screen opens and
        // moves to question 2.
        synchronized (backend) { // the stand-in cannot answer while this is held
            // Built directly rather than through open(), which would wait for the downloads being
            // held back.
            screen = Robolectric.buildActivity(InspecaoRegisterActivity.class, intent("RA-1", false, "RPT-1", null, false)).setup().get();
            screen.findViewById(R.id.button_wrapper_after).performClick();
        }
        // The first question's photo answers now, while the second is shown.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals("2 / 2", text(screen, R.id.question_number));
        // Still on question 2 with an empty carousel: the late photo was not shown on the wrong
        // question.
        assertEquals(0, carousel(screen));
    }

    // ---------------------------------------------------------------- the screen as a user drives it

    private Intent intent(String sectorId, boolean createMode, String reportId, String configurationId, boolean offlineNew) {
        // Every extra the screen reads; a null reportID or inspectionReportConfigurationID is
        // passed as a null extra.
        return new Intent(context, InspecaoRegisterActivity.class).putExtra("portID", "PORT-LIS").putExtra("portCode", "PTLIS")
                .putExtra("scaleID", "VC-1001").putExtra("reportID", reportId).putExtra("sectorID", sectorId)
                .putExtra("createMode", createMode).putExtra("inspectionReportConfigurationID", configurationId)
                .putExtra("offlineNewReport", offlineNew);
    }

    private InspecaoRegisterActivity open(String sectorId, boolean createMode, String reportId, String configurationId,
                                          boolean offlineNew) throws Exception {
        InspecaoRegisterActivity screen = Robolectric.buildActivity(InspecaoRegisterActivity.class,
                intent(sectorId, createMode, reportId, configurationId, offlineNew)).setup().get();
        // The downloading_photos indicator hides when the photo downloads end, so the screen is
        // ready.
        waitFor(() -> screen.findViewById(R.id.downloading_photos).getVisibility() == View.GONE);
        return screen;
    }

    /** Take photo, then the camera writes a real 200x100 JPEG (EXIF rotate 90) to the file it was given. */
    private void takePhoto(Activity screen) throws Exception {
        screen.findViewById(R.id.btnTakePhoto).performClick();
        // The take-photo button starts the camera, which writes into the app's external Pictures
        // folder.
        camera(screen, context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    /** The camera started for a result writes its JPEG to the file in this folder it was given through the FileProvider. */
    private void camera(Activity screen, File folder) throws Exception {
        // Only the intent of the recorded start-for-result is needed to answer it.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must belong to the app's FileProvider authority.
        assertEquals("pt.jul.ship.safety.filepath", output.getAuthority());
        // The URI is mapped back to a file by its last segment inside the given folder.
        File file = new File(folder, output.getLastPathSegment());
        // A 200x100 JPEG tagged ROTATE_90, so the screen has to both rotate and scale it.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // RESULT_OK with no data, as when the camera was given EXTRA_OUTPUT and saved there.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private void back(InspecaoRegisterActivity screen) {
        // The back button lives in the action bar's custom view, not in the system back.
        screen.getSupportActionBar().getCustomView().findViewById(R.id.back_button).performClick();
    }

    private void closeWith(InspecaoRegisterActivity screen, String tag, Class<?> type, int button) {
        // Idles so that the dialog's fragment transaction commits before it is looked up.
        idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        // Checks both the dialog's class and that its dialog is actually showing.
        assertTrue(type.isInstance(dialog) && dialog.requireDialog().isShowing());
        dialog.requireView().findViewById(button).performClick();
        idle();
        // After the button click and an idle, the fragment must be gone.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** realm.Question has no setters: built from its fields as Gson reads them. */
    private static Question question(String text, String photo, boolean required) {
        // Gson's lenient parsing takes the unquoted keys and single quotes; a quote inside the
        // text would break this JSON.
        return new Gson().fromJson("{question:'" + text + "',fotoUrl:'" + photo + "',photo_required:" + required + "}", Question.class);
    }

    private static int carousel(InspecaoRegisterActivity screen) {
        ViewPager pager = screen.findViewById(R.id.carrouselImages);
        // A hidden carousel counts as 0, whatever its adapter holds.
        return pager.getVisibility() == View.VISIBLE ? pager.getAdapter().getCount() : 0;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String checked(RadioGroup group) {
        // With nothing checked the id is -1, findViewById returns null and the cast call throws.
        return ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString();
    }

    private static void idle() {
        // Runs all pending main-looper work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- the store and the stand-in

    private static void assertAnswer(InspectionReportAreaQuestion question, String answerId, String observations) {
        // A null answer throws here, so use getAnswer() directly for questions expected to have
        // none.
        assertEquals(answerId, question.getAnswer().id);
        assertEquals(observations, question.getObservations());
    }

    private static long count(Class<? extends RealmModel> type) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(type).count();
        }
    }

    private static List<InspectionReportAreaQuestion> area(String id) {
        try (Realm realm = Realm.getDefaultInstance()) {
            InspectionReportAreaEntity area = realm.where(InspectionReportAreaEntity.class).equalTo("id", id).findFirst();
            // Null when the area is not stored yet, which the setup's wait relies on.
            return area == null ? null : new InspectionReportArea(area).getInspectionReportAreaQuestions();
        }
    }

    private static InspectionReportAreaQuestion reportQuestion(String reportId, int area, int question) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Converted while the Realm is still open, before try-with-resources closes it.
            return new InspectionReportModelData(realm.where(InspectionReportModelDataEntity.class).equalTo("id", reportId).findFirst())
                    .getInspectionReportAreas().get(area).getInspectionReportAreaQuestions().get(question);
        }
    }

    private JSONObject server(String method, String path, String json) throws Exception {
        // Uses the token signIn() stored, or an empty one if none.
        String token = context.getSharedPreferences("OAuthData", 0).getString("AccessToken", "");
        Request request = new Request.Builder().url(backend.url() + path).header("Authorization", "Bearer " + token)
                .method(method, json == null ? null : RequestBody.create(MediaType.get("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Any status other than 200 fails the test.
            assertEquals(200, response.code());
            return new JSONObject(response.body().string());
        }
    }
}
