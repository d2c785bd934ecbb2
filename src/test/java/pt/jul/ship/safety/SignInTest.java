/*
 * Drives the login screen by filling its email and password fields and clicking sign in, then
 * checks what the app leaves behind: field errors, progress bar, toast text, the form's fade, the
 * saved OAuth preferences and the next started activity. Every test starts with open and goes
 * through submit, so all cases use the same click handler. The backend, context and timing helpers
 * come from AppHost and are shared by all tests.
 */
package pt.jul.ship.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pt.jul.ship.safety.repository.MainRepository;
import pt.jul.ship.safety.ui.activities.HomeActivity;
import pt.jul.ship.safety.ui.activities.LoginActivity;

/** Sign in through the login form against the stand-in. */
public class SignInTest extends AppHost {

    /**
     * Replaced by every open call, so later view lookups and shadow checks read the newest screen.
     */
    private LoginActivity login;

    /** Opens the login screen and lets the logo slide and the form fade in. */
    private void open() {
        login = Robolectric.buildActivity(LoginActivity.class, new Intent(context, LoginActivity.class)).setup().get();
        assertEquals(View.INVISIBLE, view(R.id.constraintLayout).getVisibility());
        // Before this wait the form is still INVISIBLE, as the assert above shows; a second of
        // idle time covers the entrance animations.
        idleFor(1000);
        assertEquals(View.VISIBLE, view(R.id.constraintLayout).getVisibility());
    }

    private View view(int id) {
        return login.findViewById(id);
    }

    private void submit(String email, String password) {
        ((EditText) view(R.id.txtEmail)).setText(email);
        ((EditText) view(R.id.txtPassword)).setText(password);
        view(R.id.btnSignIn).performClick();
    }

    /** The alpha a view is left at once its current animation has run. */
    private float endAlpha(View v) {
        Transformation t = new Transformation();
        // Sampling once at time 0 fixes the animation's start there, so the next sample, far past
        // any duration, gives the final transformation; a fade back in yields alpha 1.
        v.getAnimation().getTransformation(0, t);
        v.getAnimation().getTransformation(Long.MAX_VALUE / 2, t);
        return t.getAlpha();
    }

    private SharedPreferences oauth() {
        // OAuthData is the preferences file the tests read the stored AccessToken and
        // ExpirationToken from.
        return context.getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS);
    }

    @Test
    public void theSeededCredentialsStoreTheTokenShowSuccessAndOpenHomeOnce() throws Exception {
        open();
        // The task body runs at once, so its end is seen on the main looper before any answer.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            synchronized (backend) { // the stand-in cannot answer while this is held
                submit("inspector@example.test", "secret");
                // Ten milliseconds let the first click's main-looper work run, so the second click
                // lands while the first attempt is still waiting for its reply.
                idleFor(10);
                submit("inspector@example.test", "secret");
            }
        } finally {
            // Restores the default executor even if a click throws, so later tests get normal task
            // scheduling.
            ShadowPausedAsyncTask.reset();
        }
        // Waiting on the success view's visibility rather than a fixed delay, because the reply
        // only arrives after the lock is released.
        waitFor(() -> view(R.id.successLogin).getVisibility() == View.VISIBLE);
        assertFalse(oauth().getString("AccessToken", "").isEmpty());
        // 3600 is the expiry the backend returns, stored as an int.
        assertEquals(3600, oauth().getInt("ExpirationToken", 0));
        // Nothing is started yet when success first shows; after 2000 ms exactly one HomeActivity
        // start is queued.
        assertNull(shadowOf(login).getNextStartedActivity());
        idleFor(2000);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // getNextStartedActivity removes the entry it returns, so null here means the double click
        // started home only once.
        assertNull("a second click during the attempt started another", shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void eachInvalidFieldGetsItsErrorAndNothingIsSent() {
        open();
        // Each row holds email, password, the field that should carry the error, and the expected
        // message.
        String[][] cases = {
                {"", "secret", "email", login.getString(R.string.error_field_required_mail)},
                {"inspector.example.test", "secret", "email", login.getString(R.string.error_invalid_email)},
                {"inspector@example.test", "", "password", login.getString(R.string.error_field_required_pass)},
                {"inspector@example.test", "ab", "password", login.getString(R.string.error_invalid_password)},
        };
        for (String[] c : cases) {
            submit(c[0], c[1]);
            EditText bad = (EditText) view(c[2].equals("email") ? R.id.txtEmail : R.id.txtPassword);
            EditText good = (EditText) view(c[2].equals("email") ? R.id.txtPassword : R.id.txtEmail);
            // String.valueOf turns a missing error into the text null, so the mismatch reads
            // plainly.
            assertEquals(c[3], String.valueOf(bad.getError()));
            assertNull(good.getError());
            // The progress bar staying GONE shows that validation stopped before any request.
            assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
        }
    }

    @Test
    public void aWrongPasswordAServerErrorOrNoServerShowsItsToastAndTheFormAgain() throws Exception {
        open();
        submit("inspector@example.test", "abc"); // three characters pass the form's check
        assertEquals(View.VISIBLE, view(R.id.progressBar).getVisibility());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Utilizador e/ou password inválidos", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
        // A zero tolerance requires the form to fade back to full opacity.
        assertEquals(1f, endAlpha(view(R.id.constraintLayout)), 0f);
        assertEquals("", oauth().getString("AccessToken", ""));

        ShadowToast.reset();
        // Makes the token endpoint answer 500; open then builds a fresh activity for the next
        // attempt.
        fault("POST /gad-services/api/openid/token", 500, "{}");
        open();
        submit("inspector@example.test", "secret");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Erro de servidor. Por favor contate o suporte do sistema.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
        assertEquals(1f, endAlpha(view(R.id.constraintLayout)), 0f);

        ShadowToast.reset();
        // Points the API setting at port 1 on loopback, where no connection is accepted.
        System.setProperty(MainRepository.API_URL_SETTING, "http://127.0.0.1:1");
        open();
        submit("inspector@example.test", "secret");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Erro de autenticação", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
        assertEquals(1f, endAlpha(view(R.id.constraintLayout)), 0f);
    }
}
