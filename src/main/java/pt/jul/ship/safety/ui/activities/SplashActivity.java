/*
 * Shows the splash layout and, half a second later and only when the launch intent carries no data
 * URI, routes by the stored session. If the OAuthData preferences hold an access token and a
 * non-zero expiration it opens HomeActivity. Otherwise it resets the stored credentials, clears
 * local Realm data and opens LoginActivity with a fade.
 */
package pt.jul.ship.safety.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import pt.jul.ship.safety.Helpers.EntityHelper;
import pt.jul.ship.safety.R;

public class SplashActivity extends AppCompatActivity {

    //region Default Method(s)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a data URI this delayed step starts nothing.
                if (getIntent().getData() == null) {
                    doNormalFlow();
                }
            }
        }, 500);
    }
    //endregion

    //region Auxiliary Method(s)

    /**
     * Method to define normal flow location happening in this Activity
     */
    private void doNormalFlow() {
        SharedPreferences sharedPref = getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS);
        String accessToken = sharedPref.getString("AccessToken", "");
        int expirationToken = sharedPref.getInt("ExpirationToken", 0);

        // The expiration is only checked for being non-zero; it is not compared with the current
        // time.
        if (!TextUtils.isEmpty(accessToken) && expirationToken != 0) {
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            finish();
        } else {
            // Email, password, token and expiration are reset to empty defaults before Realm data
            // is cleared, so the login screen starts with no stored session.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("UserMail", "").apply();
            editor.putString("UserPassword", "").commit();

            editor.putString("AccessToken", "").commit();
            editor.putInt("ExpirationToken", 0).commit();

            EntityHelper.cleanupRealm();

            Intent i = new Intent(SplashActivity.this, LoginActivity.class);
            // The data check is repeated here even though the delayed caller has already made it.
            if (getIntent().getData() == null) {
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }
    }
    //endregion
}
