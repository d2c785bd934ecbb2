/*
 * Robolectric tests of the vessel-call reports screen (InspecaoActivity). tapVesselCall reaches
 * the screen through the ports' vessel-call list as a user would. open drives the main looper
 * until the loading spinner hides. row, text and resource read the laid-out list and its views.
 * The tests cover what is shown and stored online, what is shown offline after saveOffline queues
 * edits in Realm, that the spinner still ends when single requests fail, and that a missing or
 * empty extra closes the screen with a toast.
 */
package pt.jul.ship.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import io.realm.Realm;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModelData;
import pt.jul.ship.safety.data.modelsRealm.AttachmentEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportAreaEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntity;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntityOffline;
import pt.jul.ship.safety.ui.activities.InspecaoActivity;
import pt.jul.ship.safety.ui.activities.ScalesActivity;
import pt.jul.ship.safety.ui.activities.SectionsActivity;

/** The reports of a vessel call (InspecaoActivity / InspecaoFragment). */
public class VesselCallReportsTest extends AppHost {

    /**
     * Opens the port's vessel-call list as the ports screen does (it also stores the answer types
     * and the summaries) and returns the intent its tap on the call's row sends.
     */
    static Intent tapVesselCall(AppHost host, String shipName) throws Exception {
        // This screen is given the extra key "portId", while the InspecaoActivity intents further
        // down carry "portID".
        ScalesActivity scales = Robolectric.buildActivity(ScalesActivity.class, new Intent(host.context, ScalesActivity.class)
                .putExtra("portId", "PORT-LIS").putExtra("portCode", "PTLIS")).setup().get();
        RecyclerView list = scales.findViewById(R.id.scales);
        // The loop reads positions 0 and 1, so the wait must end with exactly two rows. With
        // fewer, findViewHolderForAdapterPosition gives null and the lookup throws.
        host.waitFor(() -> list.getAdapter().getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(shipName)) {
                // Every row whose name matches is clicked. If none matches, getNextStartedActivity
                // gives null and the caller fails on it.
                row.performClick();
            }
        }
        return shadowOf(scales).getNextStartedActivity();
    }

    /**
     * Starts the reports screen and runs the main looper one task at a time until the spinner
     * ends, so the caller sees the screen as it is at that moment; then resumes it.
     */
    static InspecaoActivity open(Intent intent) throws Exception {
        // Only create and start run here, not resume. The spinner is checked after each single
        // task, so the loop stops right after the task that hides it. When the looper is idle,
        // background work may still post results, so the loop sleeps 20 ms and retries until the
        // 15 s deadline. For example, a fetch that finishes after 300 ms costs about fifteen
        // sleeps.
        ActivityController<InspecaoActivity> controller = Robolectric.buildActivity(InspecaoActivity.class, intent).create().start();
        InspecaoActivity screen = controller.get();
        View spinner = screen.findViewById(R.id.progressBar);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (spinner.getVisibility() == View.VISIBLE) {
            if (main.isIdle()) {
                assertTrue("the spinner never ended", System.currentTimeMillis() < end);
                Thread.sleep(20);
            } else {
                main.runOneTask();
            }
        }
        // The remaining lifecycle steps run only after loading, so the rows are attached, laid out
        // and clickable for the caller.
        return controller.postCreate(null).resume().visible().get();
    }

    static View row(InspecaoActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // A measure spec of 0 is UNSPECIFIED with size 0. Measuring, then laying out to 1000 by
        // 2000, makes the RecyclerView bind its holders; without that, the position lookup gives
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int resource(View view) {
        // Uses an ImageView's drawable and any other view's background. Either way it returns the
        // resource id the drawable was created from, which the assertions compare with R.drawable
        // ids.
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    /**
     * Queues a report as SectionFragment's save does offline (another developer's job), through the
     * same entity constructors: the report stored, then its offline copy with toCreate and the time.
     */
    static void saveOffline(String id, boolean create, String observations) {
        // Everything runs in one transaction. The stored report is copied into the model, the
        // first question of its first area gets the observations, and the inspection date and
        // position are set. It is stored back under the same id, then queued as an offline copy
        // with the toCreate flag and the save time. The report must already be in Realm, so an
        // online open has to come first.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                InspectionReportModelData report = new InspectionReportModelData(
                        r.where(InspectionReportModelDataEntity.class).equalTo("id", id).findFirst());
                report.getInspectionReportAreas().get(0).getInspectionReportAreaQuestions().get(0).setObservations(observations);
                report.setInspectionDate("2024-05-03T00:00:00Z");
                report.setLatitude("38.7");
                report.setLongitude("-9.1");
                r.copyToRealmOrUpdate(new InspectionReportModelDataEntity(report.getId(), report));
                InspectionReportModelDataEntityOffline queued = new InspectionReportModelDataEntityOffline(report.getId(), report);
                queued.setToCreate(create);
                queued.setSaveButtonClickedAt(System.currentTimeMillis());
                r.copyToRealmOrUpdate(queued);
            });
        }
    }

    /**
     * Online path: the ship card, the stored reports, templates and files, the single report row,
     * the phone call and the tap into the sections screen.
     */
    @Test
    public void theScreenShowsTheShipAndItsReportsAndKeepsEverythingForOffline() throws Exception {
        signIn();
        InspecaoActivity screen = open(tapVesselCall(this, "Atlântico Star"));

        // The decor view is the root, so text() can reach the ship card's fields anywhere in the
        // window.
        View card = screen.getWindow().getDecorView();
        assertEquals("Atlântico Star", text(card, R.id.name));
        assertEquals("9300001", text(card, R.id.field));
        assertEquals("2024/1001", text(card, R.id.vesselCallNumberInspecao));
        assertEquals("7", text(card, R.id.priority));
        // A priority of 7 is expected to be drawn on the yellow rounded background.
        assertEquals(R.drawable.rounded_corner_yellow, resource(screen.findViewById(R.id.priority)));
        assertEquals(R.drawable.ship_cargo, resource(screen.findViewById(R.id.shipType)));
        assertEquals("Agência Tejo", text(card, R.id.nameShip));

        // When the spinner ends, every report, photo and attachment has been handled.
        try (Realm realm = Realm.getDefaultInstance()) {
            // Each report and area must also be stored under its id plus "|ORIGINAL". The
            // configurations with no report yet (CFG-ENV, CFG-CARGO) are stored under their
            // configuration ids, and only CFG-CARGO's ORIGINAL copy is checked.
            for (String id : new String[] {"RPT-1", "RPT-1|ORIGINAL", "CFG-ENV", "CFG-ENV|ORIGINAL", "CFG-CARGO|ORIGINAL"}) {
                assertNotNull(id, realm.where(InspectionReportModelDataEntity.class).equalTo("id", id).findFirst());
            }
            for (String id : new String[] {"RA-1", "RA-1|ORIGINAL", "RA-2|ORIGINAL", "IA-ENV-1", "IA-CARGO-1|ORIGINAL"}) {
                assertNotNull(id, realm.where(InspectionReportAreaEntity.class).equalTo("id", id).findFirst());
            }
            assertNotNull(realm.where(AttachmentEntity.class).equalTo("id", "PH-1").findFirst());
        }
        // The additional-information attachment ADD-1 must have been written to the public
        // Downloads folder, under julpilotageVideos, as its id and file name joined by "_".
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "julpilotageVideos/ADD-1_bomba.jpg").isFile());

        View report = row(screen, 0);
        // Only one row, although CFG-ENV is stored: online, an unreported configuration is not
        // listed. The offline test lists it after it is queued for creation.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Inspeção de segurança", text(report, R.id.reportName));
        // The report date is shown as day/month/year.
        assertEquals("02/05/2024", text(report, R.id.reportDate));
        assertEquals("Segurança", text(report, R.id.reportGroup));
        // With nothing queued, neither the row's to-sync label nor the sync button shows.
        assertEquals(View.GONE, report.findViewById(R.id.textViewToSync).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnSync).getVisibility());

        // The agent's phone: a call is placed once CALL_PHONE is granted and the SIM is ready.
        View phone = screen.findViewById(R.id.phoneButton);
        assertEquals(View.VISIBLE, phone.getVisibility());
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        // Without CALL_PHONE, the click must still start something (a null here would throw), but
        // not a call. Reading it also consumes it, so the next read sees only the second click.
        phone.performClick();
        assertNotEquals(Intent.ACTION_CALL, shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        phone.performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        // Compared after trim(), so spaces around the number in the tel: URI don't fail the check.
        assertEquals("210000000", call.getData().getSchemeSpecificPart().trim());

        report.performClick();
        Intent sections = shadowOf(screen).getNextStartedActivity();
        assertEquals(SectionsActivity.class.getName(), sections.getComponent().getClassName());
        assertEquals("RPT-1", sections.getStringExtra("reportID"));
        // The default is true, so this passes only if createMode was explicitly sent as false.
        assertFalse(sections.getBooleanExtra("createMode", true));
        assertEquals("VC-1001", sections.getStringExtra("scaleID"));
    }

    @Test
    public void offlineTheListComesFromTheStoreWithUnsyncedReportsFlagged() throws Exception {
        signIn();
        Intent intent = tapVesselCall(this, "Atlântico Star");
        // The online open fills Realm first; saveOffline needs the stored reports it edits.
        open(intent);
        // RPT-1 is queued as an edit and CFG-ENV as a new report, so the offline list must show
        // both, each flagged to sync.
        saveOffline("RPT-1", false, "edited offline");
        saveOffline("CFG-ENV", true, "new offline");
        offline();

        // The same intent is reopened after offline(), so the list is built from what Realm holds.
        InspecaoActivity screen = open(intent);
        assertEquals("Atlântico Star", text(screen.getWindow().getDecorView(), R.id.name));
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.textViewToSync).getVisibility());
        View created = row(screen, 1);
        assertEquals("Inspeção ambiental", text(created, R.id.reportName));
        assertEquals(View.VISIBLE, created.findViewById(R.id.textViewToSync).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnSync).getVisibility());

        created.performClick();
        Intent sections = shadowOf(screen).getNextStartedActivity();
        assertEquals("CFG-ENV", sections.getStringExtra("reportID"));
        assertEquals("CFG-ENV", sections.getStringExtra("inspectionReportConfigurationID"));
        // The defaults are false, so these pass only if both flags were sent as true for the
        // report created offline.
        assertTrue(sections.getBooleanExtra("createMode", false));
        assertTrue(sections.getBooleanExtra("offlineNewReport", false));
    }

    /** Each open waits for the spinner to end, and fails if it never does. */
    @Test
    public void theSpinnerEndsWhenAFetchFailsOrThereIsNothingToFetch() throws Exception {
        // Each open fails if its spinner does not end within 15 s. Every fault is therefore
        // followed by an open of the same vessel call.
        signIn();
        Intent intent = tapVesselCall(this, "Atlântico Star");
        String api = "/spem-services/api/";
        fault("POST " + api + "additional-information-attachment", 0, "");
        open(intent);
        fault("POST " + api + "inspection-report-area-question-photo/with-content", 500, "{}");
        open(intent);
        fault("GET " + api + "inspection-report/all-reports/", 500, "{}");
        open(intent);
        fault("GET " + api + "inspection-report/init-all-possible/", 0, "");
        open(intent);
        // Even when the call's details come back as data null, the list still shows its single
        // report.
        fault("GET " + api + "inspection-planning-board/VC-1001", 200, "{\"data\": null}");
        InspecaoActivity screen = open(intent);
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // A call with no reports and none to create.
        screen = open(new Intent(context, InspecaoActivity.class)
                .putExtra("portID", "PORT-SIN").putExtra("portCode", "PTSIE").putExtra("scaleID", "VC-2001"));
        assertEquals("Sado Breeze", text(screen.getWindow().getDecorView(), R.id.name));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.btnAddInspection).getVisibility());
    }

    @Test
    public void aMissingOrEmptyExtraShowsItsToastAndCloses() {
        // Each case is a key and a value. A null value removes that extra; any other value
        // replaces it. portCode is only tested as missing.
        String[][] cases = {{"portID", null}, {"portID", ""}, {"portCode", null}, {"scaleID", null}, {"scaleID", ""}};
        for (String[] c : cases) {
            Intent intent = new Intent(context, InspecaoActivity.class)
                    .putExtra("portID", "PORT-LIS").putExtra("portCode", "PTLIS").putExtra("scaleID", "VC-1001");
            if (c[1] == null) {
                // The intent starts from all three valid extras, so each case breaks exactly one
                // of them.
                intent.removeExtra(c[0]);
            } else {
                intent.putExtra(c[0], c[1]);
            }
                // setup() runs the whole lifecycle; the screen is expected to be finishing by the
                // end.
                InspecaoActivity screen = Robolectric.buildActivity(InspecaoActivity.class, intent).setup().get();
            assertTrue(c[0], screen.isFinishing());
            // Both scaleID cases expect the no_scale_id text; the portID and portCode cases share
            // no_port_id.
            assertEquals(context.getString(c[0].equals("scaleID") ? R.string.no_scale_id : R.string.no_port_id),
                    ShadowToast.getTextOfLatestToast());
        }
    }
}
