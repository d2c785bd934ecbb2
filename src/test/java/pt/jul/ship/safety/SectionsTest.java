/*
 * Runs SectionsActivity against the backend's seeded reports. Most tests call openReports first,
 * so Realm already holds what the scales and reports screens store. A report is then opened
 * through openReport, which taps the real list row, or through create, which sends a configuration
 * intent. answer drives InspecaoRegisterActivity and feeds its result back, and save presses the
 * save button. Outcomes are checked in three places: the dialog or toast shown, Realm through
 * count and stored, and the server itself through server, which authenticates with the token from
 * signIn. location must be set before a save that needs coordinates, because a save without a
 * last-known GPS location stops with msgNoCoordinates.
 */
package pt.jul.ship.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.realm.Realm;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pt.jul.ship.safety.data.models.common.Attachment;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportArea;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModelData;
import pt.jul.ship.safety.data.modelsRealm.AnswerTypeEntity;
import pt.jul.ship.safety.data.modelsRealm.AttachmentEntityOffline;
import pt.jul.ship.safety.data.modelsRealm.AttachmentEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportAreaEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntityOffline;
import pt.jul.ship.safety.ui.activities.InspecaoActivity;
import pt.jul.ship.safety.ui.activities.InspecaoRegisterActivity;
import pt.jul.ship.safety.ui.activities.ScalesActivity;
import pt.jul.ship.safety.ui.activities.SectionsActivity;

/**
 * Report sections, save and discard, on vessel call VC-1001 of the seed: report RPT-1
 * (area RA-1 complete, area RA-2's one question unanswered) and the possible reports CFG-ENV
 * (two questions, the second needs a photo) and CFG-CARGO (one question). The stored state comes
 * from the screens before, online: ScalesActivity (answer types) and InspecaoActivity (reports,
 * their "|ORIGINAL" copies, areas and summary). Answers are given on InspecaoRegisterActivity.
 */
public class SectionsTest extends AppHost {

    /**
     * The bearer token returned by signIn. server and saveOnAStaleVersion use it to read and write
     * the backend directly, without going through the app.
     */
    private String token;
    /**
     * The reports screen built by openReports. openReport and leavingWhile... tap its first row,
     * so openReports must run before them.
     */
    private InspecaoActivity reports;

    private void openReports() throws Exception {
        // Storage permission is granted before any screen opens. Without it SectionsActivity
        // requests the permission and closes, as withoutTheStoragePermission... shows.
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        token = signIn();
        Robolectric.buildActivity(ScalesActivity.class, new Intent(context, ScalesActivity.class)
                .putExtra("portId", "PORT-LIS").putExtra("portCode", "PTLIS")).setup();
        // Waits until ScalesActivity has stored the three PTLIS answer types whose ids, such as
        // AT-C and AT-NA, answer later picks as radio tags.
        waitFor(() -> count(AnswerTypeEntity.class, "locode", "PTLIS") == 3);
        reports = Robolectric.buildActivity(InspecaoActivity.class, new Intent(context, InspecaoActivity.class)
                .putExtra("portID", "PORT-LIS").putExtra("portCode", "PTLIS").putExtra("scaleID", "VC-1001")).setup().get();
        RecyclerView list = reports.findViewById(R.id.recyclerView);
        // The list, then the last answers: the report photo and the area attachment's file.
        File attachment = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "julpilotageVideos/ADD-1_bomba.jpg");
        // Each condition arrives separately: the report row, the PH-1 attachment, the downloaded
        // attachment file and the last "|ORIGINAL" copy. The wait covers all of them so that a
        // test does not start while a load is still running.
        waitFor(() -> reports.findViewById(R.id.progressBar).getVisibility() == View.GONE && list.getChildCount() == 1
                && count(AttachmentEntity.class, "id", "PH-1") == 1 && attachment.exists()
                && count(InspectionReportModelDataEntity.class, "id", "CFG-CARGO|ORIGINAL") == 1);
    }

    private long count(Class<? extends io.realm.RealmObject> type, String field, String value) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Returns 0 when no row matches, which is how the tests check that a queue or snapshot
            // was emptied.
            return realm.where(type).equalTo(field, value).count();
        }
    }

    private String stored(Class<? extends io.realm.RealmObject> type, String id) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Returns the stored text of a row, and null when no row has that id, which assertNull
            // relies on. The tests search the returned text with contains.
            Object row = realm.where(type).equalTo("id", id).findFirst();
            if (row instanceof InspectionReportAreaEntity) {
                return ((InspectionReportAreaEntity) row).getInspectionReportAreaQuestions();
            }
            // Any row that is not an area is cast to report model data, so only those two types
            // may be passed.
            return row == null ? null : ((InspectionReportModelDataEntity) row).getInspectionReportAreas();
        }
    }

    /** Taps the report row, as the user does, and opens the sections screen it starts. */
    private SectionsActivity openReport() {
        ((RecyclerView) reports.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // getNextStartedActivity takes the intent off the queue, so each call opens the screen for
        // the tap just made.
        return open(shadowOf(reports).getNextStartedActivity());
    }

    /** The intent PossibleReportsAdapter sends for a chosen possible report. */
    private SectionsActivity create(String configurationId) {
        // The intent carries createMode true and no reportID; the configuration id says which
        // report to create.
        return open(new Intent(context, SectionsActivity.class).putExtra("inspectionReportConfigurationID", configurationId)
                .putExtra("createMode", true).putExtra("portID", "PORT-LIS").putExtra("portCode", "PTLIS")
                .putExtra("scaleID", "VC-1001"));
    }

    private SectionsActivity open(Intent intent) {
        SectionsActivity sections = Robolectric.buildActivity(SectionsActivity.class, intent).setup().get();
        // Lets the posted loading work run, so the area list is filled before the test reads it.
        idleFor(100);
        return sections;
    }

    private View area(SectionsActivity sections, int index) {
        return ((RecyclerView) sections.findViewById(R.id.sectors)).getChildAt(index);
    }

    /** Opens an area, picks the answers question by question, concludes and returns to the sections. */
    private void answer(SectionsActivity sections, int index, String... answerIds) {
        area(sections, index).performClick();
        // Robolectric records the started intent but never starts the activity, so the register
        // screen is built from that intent by hand.
        Intent intent = shadowOf(sections).getNextStartedActivity();
        InspecaoRegisterActivity register = Robolectric.buildActivity(InspecaoRegisterActivity.class, intent).setup().get();
        for (int i = 0; i < answerIds.length; i++) {
            ((RadioButton) register.findViewById(R.id.answerGroup).findViewWithTag(answerIds[i])).setChecked(true);
            register.findViewById(i < answerIds.length - 1 ? R.id.button_wrapper_after : R.id.button_wrapper_conclude).performClick();
        }
        // Passes the register screen's result code and intent back to the sections screen as its
        // activity result, using the original intent as the request.
        shadowOf(sections).receiveResult(intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        idleFor(100);
    }

    private void location(Double latitude) {
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        // The GPS provider is enabled in both cases. A null latitude therefore gives an enabled
        // provider with no last-known location, which is how the no-coordinates case is produced.
        // The longitude is always -9.25.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = null;
        if (latitude != null) {
            fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(-9.25);
        }
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private void save(SectionsActivity sections) {
        sections.findViewById(R.id.save_report_button).performClick();
    }

    private AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so a dismissed one left over from an earlier
        // step reads as null.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** The message of the dialog on screen, which is then closed. */
    private String dialogShown() {
        AlertDialog dialog = dialog();
        if (dialog == null) {
            return null;
        }
        // The dialog is dismissed first so the next dialog() call cannot return it. Its message
        // view can still be read after dismissal.
        dialog.dismiss();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        idleFor(10);
    }

    private JSONObject server(String path) throws Exception {
        // Reads the backend directly with the session token, bypassing the app. The tests then
        // read the "data" member of the returned body.
        Request get = new Request.Builder().url(backend.url() + "/spem-services/api/" + path)
                .header("Authorization", "Bearer " + token).build();
        try (Response response = new OkHttpClient().newCall(get).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sectionsShowTheCallTheHeaderAndTheAreasAndOpenAnAreaInEitherMode() throws Exception {
        openReports();
        SectionsActivity sections = openReport();
        assertEquals("Atlântico Star", text(sections, R.id.name));
        assertEquals("2024/1001", text(sections, R.id.vesselCallNumberSections));
        assertEquals("9300001", text(sections, R.id.field));
        assertEquals("7", text(sections, R.id.priority));
        assertEquals("Inspeção de segurança", text(sections, R.id.reportName));
        assertEquals("02/05/2024", text(sections, R.id.reportDate));
        assertEquals("38.7071", text(sections, R.id.reportLatitude));
        assertEquals("-9.1355", text(sections, R.id.reportLongitude));
        assertEquals("Ponte", ((TextView) area(sections, 0).findViewById(R.id.sectorname)).getText().toString());
        assertEquals(100, ((ProgressBar) area(sections, 0).findViewById(R.id.progressBar2)).getProgress());
        assertEquals(0, ((ProgressBar) area(sections, 1).findViewById(R.id.progressBar2)).getProgress());

        // A tap on the report header starts editing the header, and a second tap commits the edits
        // to Realm; idleFor(1000) gives that store time to finish.
        sections.findViewById(R.id.report).performClick();
        sections.findViewById(R.id.reportDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 with day 31 in 2025 displays as 31/01/2025.
        picker.updateDate(2025, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals("31/01/2025", text(sections, R.id.reportDate));
        sections.findViewById(R.id.report).performClick();
        idleFor(1000);

        area(sections, 1).performClick();
        Intent register = shadowOf(sections).getNextStartedActivity();
        assertEquals(InspecaoRegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("RA-2", register.getStringExtra("sectorID"));
        assertEquals("RPT-1", register.getStringExtra("reportID"));
        // The default given is true, so reading false proves the extra was explicitly set to false
        // for an existing report.
        assertFalse(register.getBooleanExtra("createMode", true));

        SectionsActivity created = create("CFG-CARGO");
        assertEquals("Inspeção de carga", text(created, R.id.reportName));
        // A newly created report's date defaults to today, formatted dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(created, R.id.reportDate));
        area(created, 0).performClick();
        register = shadowOf(created).getNextStartedActivity();
        assertEquals("IA-CARGO-1", register.getStringExtra("sectorID"));
        assertEquals("CFG-CARGO", register.getStringExtra("inspectionReportConfigurationID"));
        // The default given is false, so reading true proves create mode was passed on to the
        // register screen.
        assertTrue(register.getBooleanExtra("createMode", false));
    }

    @Test
    public void withoutTheStoragePermissionTheSectionsScreenAsksForItAndCloses() throws Exception {
        openReports();
        // Denied only after openReports, so only the sections screen runs without the permission.
        shadowOf((Application) context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SectionsActivity sections = openReport();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(sections).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(context.getString(R.string.grant_store_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(sections.isFinishing());
    }

    @Test
    public void savingACompleteReportPutsItWithTheFixAndKeepsTheServerCopy() throws Exception {
        openReports();
        // Latitude 38.5 must reach the server as the report's latitude "38.5".
        location(38.5);
        SectionsActivity sections = openReport();
        // RA-2 has one question, so answering it completes RPT-1.
        answer(sections, 1, "AT-NA");
        save(sections);
        waitFor(sections::isFinishing);
        assertEquals(context.getString(R.string.information_saved), ShadowToast.getTextOfLatestToast());
        JSONObject report = server("inspection-report/RPT-1").getJSONObject("data");
        // The seeded report is version 1. The successful PUT raises it to 2, and the local row
        // must now hold the same version.
        assertEquals(2, report.getInt("versionNumber"));
        assertEquals("38.5", report.getString("latitude"));
        assertTrue(report.toString().contains("AT-NA"));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(2, realm.where(InspectionReportModelDataEntity.class).equalTo("id", "RPT-1").findFirst().getVersionNumber());
        }
    }

    @Test
    public void savingACreatedReportPostsItAndStoresItUnderTheServerId() throws Exception {
        openReports();
        location(38.5);
        SectionsActivity sections = create("CFG-CARGO");
        answer(sections, 0, "AT-C");
        save(sections);
        waitFor(sections::isFinishing);
        assertEquals(context.getString(R.string.information_saved), ShadowToast.getTextOfLatestToast());
        // VC-1001 had one report on the server, so a successful POST brings the count to two. The
        // row is then stored under the server's id RPT-2, and no row remains under the
        // configuration id.
        assertEquals(2, server("inspection-report/all-reports/VC-1001").getJSONArray("data").length());
        assertNotNull(stored(InspectionReportModelDataEntity.class, "RPT-2"));
        assertNull(stored(InspectionReportModelDataEntity.class, "CFG-CARGO"));
    }

    @Test
    public void saveStopsAtTheFirstProblemWithItsDialogAndSendsNothing() throws Exception {
        openReports();
        location(38.5);
        SectionsActivity sections = create("CFG-ENV");
        TextView date = sections.findViewById(R.id.reportDate);
        // The checks run in order: date, coordinates, answers, photo. Each later step first clears
        // the previous problem, so every dialog proves that the checks before it passed.
        date.setText("");
        save(sections);
        assertEquals(context.getString(R.string.messageReportWithoutDate), dialogShown());

        date.setText("31/01/2025");
        location(null);
        save(sections);
        assertEquals(context.getString(R.string.msgNoCoordinates), dialogShown());

        location(38.5);
        save(sections);
        assertEquals(context.getString(R.string.messageNoAnswers), dialogShown());

        // Both CFG-ENV questions are answered, but the second needs a photo, so the save stops at
        // the photo check.
        answer(sections, 0, "AT-C", "AT-C");
        save(sections);
        assertEquals(context.getString(R.string.messagetitleAnswersWithoutPhoto), dialogShown());
        idleFor(500);
        assertFalse(sections.isFinishing());
        // Nothing was sent: the call still has only its one seeded report on the server.
        assertEquals(1, server("inspection-report/all-reports/VC-1001").getJSONArray("data").length());
    }

    /**
     * Answers RPT-1's second area, lets another inspector save the report first and saves: the
     * server refuses the stale version and the conflict dialog shows.
     */
    private SectionsActivity saveOnAStaleVersion() throws Exception {
        openReports();
        location(38.5);
        SectionsActivity sections = openReport();
        answer(sections, 1, "AT-NA");
        // Another inspector saves the report first, as that inspector's app does.
        String current = server("inspection-report/RPT-1").getJSONObject("data").toString();
        Request put = new Request.Builder().url(backend.url() + "/spem-services/api/inspection-report")
                .header("Authorization", "Bearer " + token)
                .put(RequestBody.create(MediaType.parse("application/json"), current)).build();
        try (Response response = new OkHttpClient().newCall(put).execute()) {
            assertEquals(200, response.code());
        }
        save(sections);
        // The server's refusal comes back asynchronously, so the test waits for the conflict
        // dialog to appear.
        waitFor(() -> dialog() != null);
        return sections;
    }

    @Test
    public void aSaveOnAStaleVersionOffersToUpdateAndThenPutsTheLocalAnswers() throws Exception {
        SectionsActivity sections = saveOnAStaleVersion();
        assertEquals(context.getString(R.string.ConcurrencyErrorMessage),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The positive button refetches the report and then puts the local answers over it. The
        // server version therefore goes from 2 to 3, and the report contains AT-NA.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(sections::isFinishing);
        assertEquals(context.getString(R.string.information_saved), ShadowToast.getTextOfLatestToast());
        JSONObject report = server("inspection-report/RPT-1").getJSONObject("data");
        assertEquals(3, report.getInt("versionNumber"));
        assertTrue(report.toString().contains("AT-NA"));
    }

    @Test
    public void aFailedRefreshOrAnUnreadableRefusalShowsTheSaveError() throws Exception {
        SectionsActivity sections = saveOnAStaleVersion();
        // With the refetch answering 500, the screen shows the save error. The progress bar is
        // hidden, the content is visible again and the screen stays open, so the user can try
        // again.
        fault("GET /spem-services/api/inspection-report/RPT-1", 500, "{}");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.could_not_save_server), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sections.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, sections.findViewById(R.id.main_container).getVisibility());
        assertFalse(sections.isFinishing());

        ShadowToast.reset();
        // A 400 response with a non-JSON body cannot be read as a version conflict. It therefore
        // shows the same error toast, but this time the screen closes.
        fault("PUT /spem-services/api/inspection-report", 400, "Bad Request");
        save(sections);
        waitFor(sections::isFinishing);
        assertEquals(context.getString(R.string.could_not_save_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClearedDateIsStoredEmptyAndTheReportOpensAgain() throws Exception {
        openReports();
        SectionsActivity sections = openReport();
        sections.findViewById(R.id.report).performClick();
        ((TextView) sections.findViewById(R.id.reportDate)).setText("");
        // The date is cleared between the two header taps. It is stored as an empty string, and a
        // reopened screen shows it empty rather than falling back to a default date.
        sections.findViewById(R.id.report).performClick();
        idleFor(1000);
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals("", realm.where(InspectionReportModelDataEntity.class).equalTo("id", "RPT-1").findFirst().getInspectionDate());
        }
        assertEquals("", text(openReport(), R.id.reportDate));
    }

    @Test
    public void aMissingExtraShowsItsToastAndCloses() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each pair gives the extra to remove and the name of the string resource whose toast must
        // appear.
        String[][] cases = {{"portID", "no_port_id"}, {"portCode", "no_port_id"}, {"scaleID", "no_scale_id"},
                {"reportID", "no_report_name"}, {"inspectionReportConfigurationID", "no_report_name"}};
        for (String[] c : cases) {
            Intent intent = new Intent(context, SectionsActivity.class).putExtra("portID", "PORT-LIS").putExtra("portCode", "PTLIS")
                    .putExtra("scaleID", "VC-1001").putExtra("reportID", "RPT-1").putExtra("inspectionReportConfigurationID", "CFG-ENV")
                    .putExtra("createMode", c[0].equals("inspectionReportConfigurationID"));
            intent.removeExtra(c[0]);
            SectionsActivity sections = Robolectric.buildActivity(SectionsActivity.class, intent).setup().get();
            assertTrue(c[0], sections.isFinishing());
            // The resource name is turned into an id at run time, so the table above can hold
            // plain names.
            assertEquals(context.getString(context.getResources().getIdentifier(c[1], "string", context.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Leaves what InspecaoRegisterFragment.postPhotoToRealm leaves for a photo taken offline on
     * RA-2's question: the queued attachment, the photo on the area and the report, and the
     * report's offline copy built from the report as it was before the photo.
     */
    private void queuePhotoTakenOffline() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                Attachment photo = new Attachment();
                photo.setId("b1a5c0de-0000-4000-8000-000000000001");
                photo.setFilename("20250131_101010.jpeg");
                photo.setContentType("image/jpeg");
                // The photo reuses the content of the downloaded PH-1 attachment.
                photo.setContent(r.where(AttachmentEntity.class).equalTo("id", "PH-1").findFirst().getContent());
                AttachmentEntityOffline queued = new AttachmentEntityOffline(photo);
                queued.setReportId("RPT-1");
                queued.setSectorId("RA-2");
                queued.setNumberQuestion(0);
                queued.setSaveButtonClickedAt(System.currentTimeMillis());
                r.copyToRealmOrUpdate(queued);
                // before and after are built from the same stored row, and only after receives the
                // photo, so the offline copy shows the report as it was before the photo was
                // taken.
                InspectionReportModelData before = new InspectionReportModelData(
                        r.where(InspectionReportModelDataEntity.class).equalTo("id", "RPT-1").findFirst());
                InspectionReportModelData after = new InspectionReportModelData(
                        r.where(InspectionReportModelDataEntity.class).equalTo("id", "RPT-1").findFirst());
                // Area index 1 is RA-2, and its question 0 is the one that gets the photo.
                InspectionReportArea area = after.getInspectionReportAreas().get(1);
                area.getInspectionReportAreaQuestions().get(0).setPhotos(new Attachment[]{photo});
                r.copyToRealmOrUpdate(new InspectionReportAreaEntity(area));
                r.copyToRealmOrUpdate(new InspectionReportModelDataEntity("RPT-1", after));
                InspectionReportModelDataEntityOffline copy = new InspectionReportModelDataEntityOffline("RPT-1", before);
                copy.setSaveButtonClickedAt(System.currentTimeMillis());
                r.copyToRealmOrUpdate(copy);
            });
        }
    }

    @Test
    public void aReportWithQueuedPhotosIsSentWithThemByTheNetworkWorker() throws Exception {
        openReports();
        location(38.5);
        SectionsActivity sections = openReport();
        queuePhotoTakenOffline();
        answer(sections, 1, "AT-NA");
        save(sections);
        waitFor(sections::isFinishing);
        String question = server("inspection-report/RPT-1").getJSONObject("data").getJSONArray("inspectionReportAreas")
                .getJSONObject(1).getJSONArray("inspectionReportAreaQuestions").getJSONObject(0).toString();
        assertTrue(question.contains("AT-NA"));
        // The network worker uploaded the queued photo, which the server stored as PH-2 on the
        // question, and then emptied the queue for RPT-1.
        assertTrue(question.contains("\"PH-2\""));
        assertEquals(0, count(AttachmentEntityOffline.class, "reportId", "RPT-1"));
    }

    @Test
    public void leavingWhileTheWorkerSendsTheQueuedPhotosIsSafe() throws Exception {
        openReports();
        location(38.5);
        ((RecyclerView) reports.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        ActivityController<SectionsActivity> controller =
                Robolectric.buildActivity(SectionsActivity.class, shadowOf(reports).getNextStartedActivity()).setup();
        idleFor(100);
        queuePhotoTakenOffline();
        answer(controller.get(), 1, "AT-NA");
        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected in a list instead of being run, so the activity can be
        // destroyed while the first one is still pending.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        try {
            save(controller.get());
            controller.pause().stop().destroy();
            // The pending task runs only after destroy, and it must still empty the photo queue.
            background.remove(0).run();
            idleFor(100);
        } finally {
            // Reset in finally so that later tests get the normal executor back, even after a
            // failure.
            ShadowPausedAsyncTask.reset();
        }
        assertEquals(0, count(AttachmentEntityOffline.class, "reportId", "RPT-1"));
    }

    @Test
    public void offlineTheSaveIsQueuedWithItsSnapshotAndNothingIsSent() throws Exception {
        openReports();
        location(38.5);
        offline();
        SectionsActivity sections = openReport();
        answer(sections, 1, "AT-NA");
        save(sections);
        // Offline, a save shows noNetworkUpdate and closes. It queues the report for update (not
        // create) along with an "|OFFLINE_ORIGINAL" snapshot, and the server stays at version 1.
        assertEquals(context.getString(R.string.noNetworkUpdate), ShadowToast.getTextOfLatestToast());
        assertTrue(sections.isFinishing());
        try (Realm realm = Realm.getDefaultInstance()) {
            InspectionReportModelDataEntityOffline queued = realm.where(InspectionReportModelDataEntityOffline.class)
                    .equalTo("id", "RPT-1").findFirst();
            assertFalse(queued.isToCreate());
            assertEquals("VC-1001", queued.getVesselCallId());
            assertTrue(queued.getInspectionReportAreas().contains("AT-NA"));
            assertEquals(1, realm.where(InspectionReportModelDataEntityOffline.class).equalTo("id", "RPT-1|OFFLINE_ORIGINAL").count());
        }
        assertEquals(1, server("inspection-report/RPT-1").getJSONObject("data").getInt("versionNumber"));
    }

    @Test
    public void backClosesWhenUnchangedAndAfterAChangeAsksBeforeRestoringTheOriginal() throws Exception {
        openReports();
        SectionsActivity sections = openReport();
        // With nothing changed, back closes the screen at once and shows no dialog.
        sections.onBackPressed();
        assertNull(dialog());
        assertTrue(sections.isFinishing());

        sections = openReport();
        answer(sections, 1, "AT-NA");
        sections.onBackPressed();
        assertEquals(context.getString(R.string.messageBackToVesselCall),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps the screen open with its answers.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(sections.isFinishing());
        sections.onBackPressed();
        // The positive button restores the report and its area from the "|ORIGINAL" copy, so AT-NA
        // is gone from both.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(sections.isFinishing());
        assertFalse(stored(InspectionReportModelDataEntity.class, "RPT-1").contains("AT-NA"));
        assertFalse(stored(InspectionReportAreaEntity.class, "RA-2").contains("AT-NA"));

        // With no snapshot to compare with there is nothing to discard.
        sections = openReport();
        try (Realm realm = Realm.getDefaultInstance()) {
            // With no "|ORIGINAL" copy there is nothing to compare against, so back closes the
            // screen without asking.
            realm.executeTransaction(r -> r.where(InspectionReportModelDataEntity.class).equalTo("id", "RPT-1|ORIGINAL").findFirst().deleteFromRealm());
        }
        sections.onBackPressed();
        assertNull(dialog());
        assertTrue(sections.isFinishing());
    }

    @Test
    public void offlineDiscardRestoresTheReportAndItsAreasFromTheOfflineSnapshot() throws Exception {
        openReports();
        // Offline, a discard restores the report from the "|OFFLINE_ORIGINAL" snapshot and then
        // removes that snapshot.
        offline();
        SectionsActivity sections = openReport();
        answer(sections, 1, "AT-NA");
        sections.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(sections.isFinishing());
        assertFalse(stored(InspectionReportModelDataEntity.class, "RPT-1").contains("AT-NA"));
        assertFalse(stored(InspectionReportAreaEntity.class, "RA-2").contains("AT-NA"));
        assertEquals(0, count(InspectionReportModelDataEntityOffline.class, "id", "RPT-1|OFFLINE_ORIGINAL"));
    }
}
