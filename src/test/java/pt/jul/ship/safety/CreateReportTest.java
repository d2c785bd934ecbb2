/*
 * Tests the add-report button of the vessel call reports screen and the chooser it opens. With one
 * possible report the button goes straight to the sections screen in create mode; with several it
 * opens the chooser, whose tapped row does the same. A row with no id shows blank and starts
 * nothing. Configurations already saved offline are dropped from the choices, the button is hidden
 * once none remain, and offline with nothing stored a tap shows the no-connection toast.
 */
package pt.jul.ship.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.jul.ship.safety.VesselCallReportsTest.open;
import static pt.jul.ship.safety.VesselCallReportsTest.saveOffline;
import static pt.jul.ship.safety.VesselCallReportsTest.tapVesselCall;
import static pt.jul.ship.safety.VesselCallReportsTest.text;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pt.jul.ship.safety.data.models.vesselcall.PossibleReportCreation;
import pt.jul.ship.safety.ui.activities.InspecaoActivity;
import pt.jul.ship.safety.ui.activities.PossibleReportsActivity;
import pt.jul.ship.safety.ui.activities.SectionsActivity;

/** The create button of the reports screen. */
public class CreateReportTest extends AppHost {

    /** The intent as the system hands it to the next screen: written to a parcel and read back. */
    static Intent delivered(Intent sent) {
        Parcel parcel = Parcel.obtain();
        // Writing the whole intent flattens its extras, so a PossibleReportCreation list is
        // rebuilt through its CREATOR, as after a real hand-off.
        sent.writeToParcel(parcel, 0);
        // Reading must start at the beginning of what was just written.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Extras are unparcelled lazily, and this class loader can find the app's Parcelable
        // classes when they are.
        intent.setExtrasClassLoader(CreateReportTest.class.getClassLoader());
        return intent;
    }

    static void assertCreates(Intent sections, String configurationId, String vesselCallId) {
        // Every creation must land on the sections screen in create mode, with the configuration,
        // port and vessel call passed as extras.
        assertEquals(SectionsActivity.class.getName(), sections.getComponent().getClassName());
        assertTrue(sections.getBooleanExtra("createMode", false));
        assertEquals(configurationId, sections.getStringExtra("inspectionReportConfigurationID"));
        assertEquals("PORT-LIS", sections.getStringExtra("portID"));
        assertEquals("PTLIS", sections.getStringExtra("portCode"));
        assertEquals(vesselCallId, sections.getStringExtra("scaleID"));
    }

    @Test
    public void withOnePossibleReportTheButtonOpensItsSectionsInCreateMode() throws Exception {
        signIn();
        // Tejo Spirit's call, VC-1002, has one possible report, CFG-SEC, so no chooser appears.
        InspecaoActivity screen = open(tapVesselCall(this, "Tejo Spirit"));
        assertEquals(View.GONE, screen.findViewById(R.id.phoneButton).getVisibility());
        View create = screen.findViewById(R.id.btnAddInspection);
        assertEquals(View.VISIBLE, create.getVisibility());
        create.performClick();
        assertCreates(shadowOf(screen).getNextStartedActivity(), "CFG-SEC", "VC-1002");
    }

    @Test
    public void withSeveralTheChooserListsThemAndOpensTheOneTapped() throws Exception {
        signIn();
        InspecaoActivity screen = open(tapVesselCall(this, "Atlântico Star"));
        screen.findViewById(R.id.btnAddInspection).performClick();
        Intent toChooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(PossibleReportsActivity.class.getName(), toChooser.getComponent().getClassName());

        // The chooser is built from the intent as delivered, so its list has gone through
        // parceling.
        PossibleReportsActivity chooser = Robolectric.buildActivity(PossibleReportsActivity.class, delivered(toChooser)).setup().get();
        ListView list = chooser.findViewById(R.id.possible_report_list);
        // populateItems lays out the ListView's rows so that getChildAt returns them.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        assertEquals("Inspeção ambiental", text(list.getChildAt(0), R.id.possibleReportName));
        assertEquals("Inspeção de carga", text(list.getChildAt(1), R.id.possibleReportName));
        // Rows keep the order of the list as sent, so the second row, cargo, opens CFG-CARGO for
        // VC-1001.
        list.getChildAt(1).performClick();
        assertCreates(shadowOf(chooser).getNextStartedActivity(), "CFG-CARGO", "VC-1001");
    }

    @Test
    public void aPossibleReportWithoutIdGetsABlankRowThatOpensNothing() {
        ArrayList<PossibleReportCreation> possible = new ArrayList<>();
        // Gson parses leniently here, so the unquoted keys and single quotes are accepted.
        possible.add(new Gson().fromJson("{description: 'Inspeção de carga', id: 'CFG-CARGO'}", PossibleReportCreation.class));
        // This entry has no id, so its id stays null while its description is set.
        possible.add(new Gson().fromJson("{description: 'Sem id'}", PossibleReportCreation.class));
        // Built from a plain intent, so the list reaches the chooser without parceling.
        PossibleReportsActivity chooser = Robolectric.buildActivity(PossibleReportsActivity.class, new Intent(context, PossibleReportsActivity.class)
                .putExtra("vesselCallId", "VC-1001").putExtra("portID", "PORT-LIS").putExtra("portCode", "PTLIS")
                .putExtra("scaleID", "VC-1001").putParcelableArrayListExtra("possibleReportCreations", possible)).setup().get();
        ListView list = chooser.findViewById(R.id.possible_report_list);
        shadowOf(list).populateItems();
        // The second row shows blank even though it has a description.
        assertEquals("", text(list.getChildAt(1), R.id.possibleReportName));
        // Passing row 0 as the convertView checks that a recycled row is refilled rather than left
        // showing "Inspeção de carga".
        View recycled = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals("", text(recycled, R.id.possibleReportName));
        // The click goes to the row's node view rather than to the row itself.
        recycled.findViewById(R.id.possible_report_node).performClick();
        // No screen may start for a row without an id.
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void reportsSavedOfflineAreLeftOutAndWithNothingStoredItSaysNoConnection() throws Exception {
        signIn();
        Intent intent = tapVesselCall(this, "Atlântico Star");
        open(intent);
        saveOffline("CFG-ENV", true, "new offline");
        // With CFG-ENV saved offline only CFG-CARGO is left, so the button now goes straight to it
        // instead of to the chooser.
        InspecaoActivity screen = open(intent);
        View create = screen.findViewById(R.id.btnAddInspection);
        assertEquals(View.VISIBLE, create.getVisibility());
        create.performClick();
        assertCreates(shadowOf(screen).getNextStartedActivity(), "CFG-CARGO", "VC-1001");

        saveOffline("CFG-CARGO", true, "new offline");
        // With both configurations saved offline nothing is left to create, so the button is
        // hidden.
        assertEquals(View.GONE, open(intent).findViewById(R.id.btnAddInspection).getVisibility());

        offline();
        // The same intent with the scaleID of the other call, opened with no network.
        screen = open(new Intent(intent).putExtra("scaleID", "VC-1002"));
        // peek does not consume, so the intent seen before the click can be compared with the one
        // seen after.
        Intent lastStarted = shadowOf(screen).peekNextStartedActivity();
        screen.findViewById(R.id.btnAddInspection).performClick();
        // The same object means the click started no new screen.
        assertSame(lastStarted, shadowOf(screen).peekNextStartedActivity());
        // The toast text is the same string resource that GenericHelpers.isNetworkConnected shows.
        assertEquals(context.getString(R.string.message_no_connection), ShadowToast.getTextOfLatestToast());
    }
}
