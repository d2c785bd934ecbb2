/*
 * Robolectric tests of the launcher screen's routing. Each test seeds the "OAuthData" preferences
 * (and, in the first, a Realm port), launches SplashActivity with the package's launch intent, and
 * checks which activity it starts next.
 */
package pt.jul.ship.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.realm.Realm;
import pt.jul.ship.safety.data.modelsRealm.PortEntity;
import pt.jul.ship.safety.ui.activities.HomeActivity;
import pt.jul.ship.safety.ui.activities.LoginActivity;
import pt.jul.ship.safety.ui.activities.SplashActivity;

/** The launcher screen sends the user to sign in, or home with a stored session. */
public class StartTest extends AppHost {

    /**
     * Builds the splash with the real launcher intent and runs its full setup. It then idles 500
     * ms before reading the next started activity, so a start that the splash posts to run later
     * is still seen.
     */
    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        idleFor(500);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withNothingStoredTheSplashBlanksTheSessionWipesDataAndOpensLogin() {
        SharedPreferences prefs = context.getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS);
        // Mail and password are stored but no token, and a port goes into Realm, so the test can
        // show that both the preferences and the data are wiped.
        prefs.edit().putString("UserMail", "a@b").putString("UserPassword", "pw").commit();
        PortEntity port = new PortEntity();
        port.setId("PORT-LIS");
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(port));
        }
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        // The read defaults are null and -1, so these checks pass only if blank values were
        // written, not if the keys were merely left absent.
        assertEquals("", prefs.getString("UserMail", null));
        assertEquals("", prefs.getString("UserPassword", null));
        assertEquals("", prefs.getString("AccessToken", null));
        assertEquals(0, prefs.getInt("ExpirationToken", -1));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertTrue(realm.where(PortEntity.class).findAll().isEmpty());
        }
    }

    @Test
    public void withAStoredTokenAndExpiryTheSplashOpensHome() {
        // Only a token and an expiry of 3600 are stored; mail and password stay absent.
        context.getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS).edit()
                .putString("AccessToken", "x").putInt("ExpirationToken", 3600).commit();
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
