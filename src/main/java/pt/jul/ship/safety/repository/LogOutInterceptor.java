/*
 * An OkHttp interceptor that lets each request through first and then acts only on the response
 * status. On a 401 it writes blank sign-in values to the OAuthData preferences, deletes all Realm
 * data through EntityHelper, and posts a task that starts LoginActivity with a cleared back stack.
 */
package pt.jul.ship.safety.repository;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Response;

import pt.jul.ship.safety.Helpers.EntityHelper;
import pt.jul.ship.safety.ui.activities.LoginActivity;

/**
 * Ends the session when the API answers 401: the stored credentials and token are blanked, the
 * local data is wiped and Login opens as a new task, as the Log out menu item does. The response
 * still goes on to its caller.
 */
public class LogOutInterceptor implements Interceptor {

    private final Context context;

    public LogOutInterceptor(Context context) {
        // The application context is kept, so holding it for the client's lifetime keeps no
        // activity alive; starting an activity from it needs NEW_TASK, which is set below.
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            SharedPreferences.Editor e = context.getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS).edit();
            e.putString("UserMail", "");
            e.putString("UserPassword", "");
            e.putString("AccessToken", "");
            // commit writes synchronously on this network thread, so the blank token is stored
            // before the response reaches its caller.
            e.putInt("ExpirationToken", 0).commit();
            // The wipe runs on the network thread, before the login screen is posted.
            EntityHelper.cleanupRealm();
            // Interceptors run on OkHttp's threads; the screen change is made on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(context, LoginActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes the old task's screens, so Back
                    // cannot return to a signed-in screen.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(i);
                }
            });
        }
        return response;
    }
}
