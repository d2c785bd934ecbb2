/*
 * Drives HomeActivity under Robolectric to check several behaviours: the port list online and
 * offline, the account popup menu (refresh, delete day, log out), and the logout expected when the
 * API refuses the stored token. Every test builds the screen through open(), which replaces the
 * shared home field. Helpers such as list(), rows(), visibility() and menu() therefore always act
 * on the latest instance. Port counts are read straight from the default Realm, and the OAuthData
 * preferences are read to check that the session was cleared. Online tests wait on the adapter or
 * the store because loading finishes asynchronously.
 */
package pt.jul.ship.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import io.realm.Realm;
import pt.jul.ship.safety.data.models.PortModel;
import pt.jul.ship.safety.data.modelsRealm.PortEntity;
import pt.jul.ship.safety.repository.MainRepository;
import pt.jul.ship.safety.ui.activities.HomeActivity;
import pt.jul.ship.safety.ui.activities.LoginActivity;
import pt.jul.ship.safety.ui.activities.ScalesActivity;
import pt.jul.ship.safety.ui.adapters.HomeAdapter;

/** Ports, the account menu and session expiry, on the home screen. */
public class HomeTest extends AppHost {

    /**
     * The activity under test; each open() replaces it, so earlier instances are no longer
     * inspected.
     */
    private HomeActivity home;

    private void open() {
        // setup() runs create, start and resume, so the list is bound before a test reads it; the
        // intent carries no extras.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class)).setup().get();
    }

    private ListView list() {
        return home.findViewById(R.id.home_fragment_list);
    }

    /** The texts of the rows on screen. */
    private String rows() {
        ListView list = list();
        // A ListView has no child views until it is measured and laid out; 480x1600 leaves room
        // for the few rows these tests use, so getChildCount() matches the rows shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Joins the portName texts with a comma and space, e.g. two rows give "Lisboa (PTLIS),
            // Sines (PTSIE)"; an empty list gives "", which the delete-day test relies on.
            s.append(s.length() == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(R.id.portName)).getText());
        }
        return s.toString();
    }

    private int visibility(int id) {
        return home.findViewById(id).getVisibility();
    }

    /** Taps the user icon and the popup item with this title. */
    private void menu(int title) {
        // The click on the user icon is what creates the PopupMenu; if it was never shown,
        // getLatestPopupMenu() has nothing to return and the loop cannot run.
        home.findViewById(R.id.imageView).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            // Titles are compared with the string resource, so the lookup follows the resources'
            // language; only the first match is clicked.
            if (item.getTitle().equals(home.getString(title))) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        // Reached only when no item has the title, so a missing menu entry fails the test instead
        // of doing nothing.
        throw new AssertionError("no menu item " + home.getString(title));
    }

    private long storedPorts() {
        // Each helper opens and closes its own Realm on the test thread, so no live results
        // outlive the assertion.
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(PortEntity.class).count();
        }
    }

    private void storePort(String id, String code, String description) {
        PortEntity port = new PortEntity();
        port.setId(id);
        port.setCode(code);
        port.setDescription(description);
        try (Realm realm = Realm.getDefaultInstance()) {
            // copyToRealmOrUpdate keys on the id, so storing an existing id overwrites that port
            // instead of adding a second one.
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(port));
        }
    }

    private SharedPreferences oauth() {
        // The file the app keeps credentials and token in; tests both seed it and read it back.
        return context.getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS);
    }

    /** The session ends: credentials and token blanked, the store empty, Login as a new task. */
    private void assertLoggedOut(Intent next) {
        // The null default matters: a removed key would return null and fail, so the session data
        // must be blanked to empty strings, not deleted.
        assertEquals("", oauth().getString("UserMail", null));
        assertEquals("", oauth().getString("UserPassword", null));
        assertEquals("", oauth().getString("AccessToken", null));
        // The -1 default likewise tells a cleared expiry of 0 apart from an absent key.
        assertEquals(0, oauth().getInt("ExpirationToken", -1));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertTrue(realm.where(PortEntity.class).findAll().isEmpty());
        }
        // getFlags() is compared for equality, so Login must be started with exactly NEW_TASK and
        // CLEAR_TASK and no other flag.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void onlineTheUsersPortsAreListedStoredAndATapOpensTheirVesselCalls() throws Exception {
        signIn();
        // A port code left in MainRepository must be cleared once home has loaded, as the
        // assertNull below checks.
        MainRepository.setPortCode("PTLIS");
        open();
        // Loading is asynchronous; the two ports are the ones the backend lists for the signed-in
        // user.
        waitFor(() -> list().getAdapter().getCount() == 2);
        assertNull(MainRepository.getPortCode());
        assertEquals("Lisboa (PTLIS), Sines (PTSIE)", rows());
        assertEquals(View.GONE, visibility(R.id.progressBar));
        assertEquals(View.GONE, visibility(R.id.infoNoResults));
        // Online results are also persisted, which is what the offline paths later read.
        assertEquals(2, storedPorts());

        // Row 1 is Sines, so its click must start ScalesActivity carrying that port's id and code.
        list().getChildAt(1).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ScalesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PORT-SIN", next.getStringExtra("portId"));
        assertEquals("PTSIE", next.getStringExtra("portCode"));
    }

    @Test
    public void aPortWithoutIdGetsABlankRowThatOpensNothing() {
        offline();
        open();
        PortModel lisbon = new PortModel();
        lisbon.setId("PORT-LIS");
        lisbon.setCode("PTLIS");
        lisbon.setDescription("Lisboa");
        PortModel noId = new PortModel();
        noId.setCode("PTXXX");
        noId.setDescription("Sem id");
        // The adapter is built directly, not taken from the screen, so that a port without an id
        // can be put in the list.
        HomeAdapter adapter = new HomeAdapter(home, R.id.home_fragment_node, new ArrayList<>(List.of(lisbon, noId)));
        // A fresh row (convertView null) for the id-less port shows an empty name.
        assertEquals("", ((TextView) adapter.getView(1, null, list()).findViewById(R.id.portName)).getText().toString());
        // Passing row 0's view as convertView checks that a recycled row is blanked, not left
        // showing Lisboa.
        View row = adapter.getView(1, adapter.getView(0, null, list()), list());
        assertEquals("", ((TextView) row.findViewById(R.id.portName)).getText().toString());
        row.findViewById(R.id.home_fragment_node).performClick();
        // The id-less row starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void offlineTheStoredPortsAreListedOrTheNoResultsPanel() {
        offline();
        open();
        // Offline with an empty store: no rows, the no-results panel shown and the spinner hidden.
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(View.VISIBLE, visibility(R.id.infoNoResults));
        assertEquals(View.GONE, visibility(R.id.progressBar));

        storePort("PORT-LIS", "PTLIS", "Lisboa");
        // Reopening reads the store again; the new instance replaces home.
        open();
        assertEquals("Lisboa (PTLIS)", rows());
        assertEquals(View.GONE, visibility(R.id.infoNoResults));
        // linearLayout6 is shown once there are rows.
        assertEquals(View.VISIBLE, visibility(R.id.linearLayout6));
    }

    @Test
    public void refreshReloadsOnlineOrFromTheStoreAndDeleteDayEmptiesTheList() throws Exception {
        signIn();
        open();
        waitFor(() -> list().getAdapter().getCount() == 2);
        menu(R.string.refresh);
        // Refresh shows the progress bar at once while the reload runs.
        assertEquals(View.VISIBLE, visibility(R.id.progressBar));
        waitFor(() -> visibility(R.id.progressBar) == View.GONE);
        assertEquals("Lisboa (PTLIS), Sines (PTSIE)", rows());
        assertEquals(2, storedPorts());

        offline();
        storePort("PORT-FAO", "PTFAO", "Faro");
        // Offline, refresh reads only the store, so the locally added Faro is listed after the two
        // ports stored online.
        menu(R.string.refresh);
        assertEquals("Lisboa (PTLIS), Sines (PTSIE), Faro (PTFAO)", rows());

        menu(R.string.delete_day);
        // Delete day empties the store, the list and brings back the no-results panel.
        assertEquals(0, storedPorts());
        assertEquals("", rows());
        assertEquals(View.VISIBLE, visibility(R.id.infoNoResults));
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        signIn();
        // Credentials are seeded so that the logout has to blank them actively.
        oauth().edit().putString("UserMail", "inspector@example.test").putString("UserPassword", "secret").commit();
        open();
        // Waits for the ports to be stored so that the logout has data to delete.
        waitFor(() -> storedPorts() == 2);
        menu(R.string.logOut);
        assertLoggedOut(shadowOf(home).getNextStartedActivity());
        // Home must also finish, so back does not return to it.
        assertTrue(home.isFinishing());
    }

    @Test
    public void a401FromTheApiEndsTheSessionAsLogOutDoes() throws Exception {
        // A token the backend does not know, plus credentials and a non-zero expiry, all of which
        // the forced logout must reset.
        oauth().edit().putString("UserMail", "inspector@example.test").putString("UserPassword", "secret")
                .putString("AccessToken", "unknown").putInt("ExpirationToken", 3600).commit();
        // A stored port that the forced logout must delete.
        storePort("PORT-LIS", "PTLIS", "Lisboa");
        open();
        // The Login start is looked for on the application; peek leaves it in place for
        // getNextStartedActivity below.
        waitFor(() -> shadowOf(home.getApplication()).peekNextStartedActivity() != null);
        assertLoggedOut(shadowOf(home.getApplication()).getNextStartedActivity());
    }
}
