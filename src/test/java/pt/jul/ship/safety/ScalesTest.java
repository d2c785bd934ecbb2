/*
 * Drives ScalesActivity under Robolectric for one port's vessel calls, starting it with the same
 * port extras that open puts on the intent. Online tests wait until the screen's fetch has
 * replaced the seeded Realm state, checked through stored, and then read the laid-out RecyclerView
 * back through rows as pipe-joined strings. Offline tests seed Realm with storeCall first, so the
 * screen has calls to list without the backend. Every Realm read or write opens its own instance
 * in try-with-resources, so no instance outlives the helper that used it.
 */
package pt.jul.ship.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import pt.jul.ship.safety.data.models.common.VesselSummaryInfo;
import pt.jul.ship.safety.data.modelsRealm.AnswerTypeEntity;
import pt.jul.ship.safety.data.modelsRealm.VesselSummaryInfoEntity;
import pt.jul.ship.safety.repository.MainRepository;
import pt.jul.ship.safety.ui.activities.InspecaoActivity;
import pt.jul.ship.safety.ui.activities.ScalesActivity;

/** A port's vessel calls on ScalesActivity, started as HomeAdapter starts it. */
public class ScalesTest extends AppHost {

    /**
     * The activity under test. Each call to open replaces it, so a test that must return to an
     * earlier screen keeps its own reference, as eachScreenKeepsItsOwnPort does with lisbon.
     */
    private ScalesActivity scales;

    /**
     * A null argument leaves the extra out entirely instead of putting a null value, which is how
     * the missing-extra test reaches the no-port path.
     */
    private void open(String portId, String portCode) {
        Intent intent = new Intent(context, ScalesActivity.class);
        if (portId != null) {
            intent.putExtra("portId", portId);
        }
        if (portCode != null) {
            intent.putExtra("portCode", portCode);
        }
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // loading has already begun when open returns.
        scales = Robolectric.buildActivity(ScalesActivity.class, intent).setup().get();
    }

    private RecyclerView list() {
        return scales.findViewById(R.id.scales);
    }

    /** The rows on screen, each as "name|call number|IMO|score|badge drawable|ship drawable". */
    private List<String> rows() {
        RecyclerView list = list();
        // A RecyclerView creates child views only when it is measured and laid out. A fixed 480 by
        // 4000 pixel box fits every row of these short lists, so getChildCount equals the number
        // of rows shown; a smaller height would drop the lower rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView badge = row.findViewById(R.id.priority);
            // The badge colour and ship icon are compared by the resource entry name that the
            // shadow drawable recorded, so an HR call reads rounded_corner_red here.
            rows.add(text(row, R.id.name) + "|" + text(row, R.id.vesselCallNumber) + "|" + text(row, R.id.field)
                    + "|" + badge.getText() + "|" + name(shadowOf(badge.getBackground()).getCreatedFromResId())
                    + "|" + name(shadowOf(((ImageView) row.findViewById(R.id.shipType)).getDrawable()).getCreatedFromResId()));
        }
        return rows;
    }

    private static String text(View row, int id) {
        // Empty text stays empty in the joined row, as in the offline row "Ship VC-A|||0|...".
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    private String name(int resId) {
        return scales.getResources().getResourceEntryName(resId);
    }

    private void storeCall(String id, String portId, String risk) {
        // The JSON is assembled from the arguments. A null risk becomes a JSON null, so the entity
        // carries no risk index; theBadgeIs... expects a green badge for that case.
        VesselSummaryInfo info = new Gson().fromJson("{vesselCallId: '" + id + "', shipParticularsName: 'Ship " + id
                + "', shipParticularsRiskIndex: " + (risk == null ? "null" : "{code: '" + risk + "'}") + "}",
                VesselSummaryInfo.class);
        VesselSummaryInfoEntity entity = new VesselSummaryInfoEntity(info);
        entity.setPortId(portId);
        try (Realm realm = Realm.getDefaultInstance()) {
            // copyToRealmOrUpdate replaces a row that has the same id instead of failing, so
            // reseeding a call is harmless.
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(entity));
        }
    }

    /** The stored calls as "vesselCallId@PortId", and the answer types as "id@locode". */
    private String stored() {
        StringBuilder s = new StringBuilder();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (VesselSummaryInfoEntity e : realm.where(VesselSummaryInfoEntity.class).findAll()) {
                s.append(e.getVesselCallId()).append('@').append(e.getPortId()).append(' ');
            }
            for (AnswerTypeEntity e : realm.where(AnswerTypeEntity.class).findAll()) {
                s.append(e.getId()).append('@').append(e.getLocode()).append(' ');
            }
        }
        // trim drops the trailing separator, so the result can be compared exactly with
        // LISBON_STORED.
        return s.toString().trim();
    }

    /**
     * The state expected after the online load for PORT-LIS: two calls and three PTLIS answer
     * types. VC-OLD is absent, so matching this string also proves that the stale seeded call was
     * removed.
     */
    private static final String LISBON_STORED = "VC-1001@PORT-LIS VC-1002@PORT-LIS AT-C@PTLIS AT-NC@PTLIS AT-NA@PTLIS";

    @Test
    public void onlineThePortsCallsAreListedStoredRefreshedAndATapOpensTheCall() throws Exception {
        signIn();
        // A stale call for the same port, which must be gone once the fetch completes.
        storeCall("VC-OLD", "PORT-LIS", "SR");
        open("PORT-LIS", "PTLIS");
        waitFor(() -> stored().equals(LISBON_STORED));
        // The portCode extra becomes the repository's current port code.
        assertEquals("PTLIS", MainRepository.getPortCode());
        assertEquals(List.of(
                "Atlântico Star|2024/1001|9300001|7|rounded_corner_yellow|ship_cargo",
                "Tejo Spirit|2024/1002|9300002|15|rounded_corner_red|ship_tanker"), rows());

        // Realm is emptied before the refresh, so the second wait only passes if the refresh
        // fetched the data again and stored it again.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.deleteAll());
        }
        // The image view opens a popup menu whose first item must be the refresh entry.
        scales.findViewById(R.id.imageView).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem refresh = popup.getMenu().getItem(0);
        assertEquals(scales.getString(R.string.refresh), refresh.getTitle());
        // The listener is called through the shadow rather than by tapping the menu, because the
        // popup is never laid out on screen.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(refresh);
        waitFor(() -> stored().equals(LISBON_STORED));
        assertEquals(2, rows().size());

        // The second row is Tejo Spirit, VC-1002. The started intent uses the key "portID", unlike
        // this screen's own "portId", so a key must not be renamed on one side only.
        list().getChildAt(1).performClick();
        Intent next = shadowOf(scales).getNextStartedActivity();
        assertEquals(InspecaoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PORT-LIS", next.getStringExtra("portID"));
        assertEquals("PTLIS", next.getStringExtra("portCode"));
        assertEquals("VC-1002", next.getStringExtra("scaleID"));
    }

    @Test
    public void eachScreenKeepsItsOwnPort() throws Exception {
        signIn();
        open("PORT-LIS", "PTLIS");
        ScalesActivity lisbon = scales;
        // PORT-LIS has two calls and PORT-SIN has one, so the count tells which port each screen
        // loaded.
        waitFor(() -> list().getAdapter().getItemCount() == 2);
        open("PORT-SIN", "PTSIE");
        waitFor(() -> list().getAdapter().getItemCount() == 1);
        // The Lisbon screen is restored and refreshed. Still listing its two rows shows that
        // opening the second screen did not overwrite the first screen's port.
        scales = lisbon;
        scales.findViewById(R.id.imageView).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        // The progress bar going GONE marks the end of the refresh.
        waitFor(() -> scales.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(2, rows().size());
        assertTrue(rows().get(1).startsWith("Tejo Spirit|"));
    }

    @Test
    public void offlineOnlyThisPortsStoredCallsAreListedOrTheNoResultsPanel() {
        storeCall("VC-A", "PORT-LIS", "SR");
        storeCall("VC-B", "PORT-SIN", "SR");
        // No signIn is made here and the app is put offline, so the list can only come from the
        // Realm rows seeded above.
        offline();
        open("PORT-LIS", "PTLIS");
        // Offline, a row shows only the stored name: the call number and IMO are empty, the score
        // is 0 and the icon is ship_other, since the seeded entity has none of these fields.
        assertEquals(List.of("Ship VC-A|||0|rounded_corner_yellow|ship_other"), rows());
        assertEquals(View.GONE, scales.findViewById(R.id.infoNoResults).getVisibility());

        // PORT-FAO has no stored calls, so the adapter is empty and the no-results panel shows
        // instead.
        open("PORT-FAO", "PTFAO");
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, scales.findViewById(R.id.infoNoResults).getVisibility());
    }

    @Test
    public void theBadgeIsYellowForSrRedForHrAndGreenOtherwise() {
        // The rows come out in the order the calls were stored, so the expected badges below are
        // matched by position.
        storeCall("VC-1", "PORT-LIS", "SR");
        storeCall("VC-2", "PORT-LIS", "HR");
        storeCall("VC-3", "PORT-LIS", "LR");
        storeCall("VC-4", "PORT-LIS", null);
        offline();
        open("PORT-LIS", "PTLIS");
        List<String> badges = new ArrayList<>();
        for (String row : rows()) {
            // Index 4 is the badge drawable field in the row format built by rows().
            badges.add(row.split("\\|")[4]);
        }
        assertEquals(List.of("rounded_corner_yellow", "rounded_corner_red", "rounded_corner_green",
                "rounded_corner_green"), badges);
    }

    @Test
    public void aMissingPortIdOrCodeShowsTheNoPortToastAndCloses() throws Exception {
        signIn();
        // Whichever extra is missing, portCode here or portId below, the same no_port_id toast
        // appears and the activity finishes.
        open("PORT-LIS", null);
        assertEquals(scales.getString(R.string.no_port_id), ShadowToast.getTextOfLatestToast());
        assertTrue(scales.isFinishing());

        // The toast is reset so the second assertion cannot pass on the first case's toast.
        ShadowToast.reset();
        open(null, "PTLIS");
        assertEquals(scales.getString(R.string.no_port_id), ShadowToast.getTextOfLatestToast());
        assertTrue(scales.isFinishing());
    }
}
