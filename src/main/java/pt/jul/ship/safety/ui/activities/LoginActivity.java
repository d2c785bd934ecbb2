/*
 * Runs the sign-in screen. After a staged entrance animation the form appears, and tapping sign in
 * checks the email and password before starting one background login attempt. UserLoginTask
 * enqueues an asynchronous sign-in call through UserRepository, and the Retrofit callback, not the
 * task's return value, decides the outcome. On success the access token and its expiry go into the
 * "OAuthData" preferences, a success message fades in, and HomeActivity replaces this screen two
 * seconds later. mAuthTask is the shared guard against a second attempt while one is pending, and
 * fadeIn and fadeOut are animations that several methods reuse.
 */
package pt.jul.ship.safety.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.net.HttpURLConnection;

import pt.jul.ship.safety.R;
import pt.jul.ship.safety.data.models.AuthResponseModel;
import pt.jul.ship.safety.repository.UserRepository;
import pt.jul.ship.safety.request.LoginRequest;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private Button btnSignIn;
    private TextView errorLabel;
    /**
     * Non-null while an attempt is pending. attemptLogin returns early while it is set, and the
     * Retrofit callback or onCancelled clears it.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * mProgressView and mainContainer are only looked up in showLoading. Until then both are null
     * and hideLoading does nothing.
     */
    public View mProgressView;
    public View mainContainer;
    /**
     * Shared by the entrance fade, the loading restore and the success message. successfullLogin
     * raises its duration to 1500 ms for the rest of the activity's life.
     */
    AlphaAnimation fadeIn = new AlphaAnimation(0.f, 1.f);
    /**
     * With zero duration and fillAfter, this hides a view at once and keeps it at alpha 0 while it
     * stays in the layout.
     */
    AlphaAnimation fadeOut = new AlphaAnimation(1.f, 0.f);
    private UserRepository authRepository = new UserRepository();
    private EditText txtEmail, txtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        btnSignIn = findViewById(R.id.btnSignIn);
        txtEmail = findViewById(R.id.txtEmail);
        txtPassword = findViewById(R.id.txtPassword);
        errorLabel = findViewById(R.id.errorLabel);

        // setFillAfter keeps the end alpha once the 500 ms fade finishes; without it the view
        // would snap back to its start alpha.
        fadeIn.setDuration(500);
        fadeIn.setFillAfter(true);
        fadeOut.setDuration(0);
        fadeOut.setFillAfter(true);

        final ImageView logo = findViewById(R.id.textView);

        final Animation animSlide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide);

        // Both delays are 500 ms. The logo starts sliding 0.5 s after onCreate and the form starts
        // fading in at 1 s.
        Handler slideHandler = new Handler();
        final Handler fadeHandler = new Handler();
        // Slide the logo in, then fade in the rest of the form
        slideHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                logo.startAnimation(animSlide);
                fadeHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        fadeInEverything();
                    }

                }, 500);
            }
        }, 500);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The LoginRequest built here only carries the two strings into attemptLogin. The
                // task builds its own request from the same values.
                if (validateFieldsBeforeLogin()) {
                    LoginRequest request = new LoginRequest();
                    request.setPassword(txtPassword.getText().toString());
                    request.setUsername(txtEmail.getText().toString());
                    attemptLogin(request.getUsername(), request.getPassword());

                }
            }
        });
    }

    /**
     * The layout is made visible before the animation starts, so it is drawn while its alpha rises
     * from 0 to 1.
     */
    private void fadeInEverything() {
        ConstraintLayout layout = this.findViewById(R.id.constraintLayout);
        layout.setVisibility(View.VISIBLE);

        layout.startAnimation(fadeIn);
    }

    /**
     * Checks the email before the password and stops at the first problem, focusing that field and
     * showing its error. Returns true only when both pass. Example: "a@b" with "abc" passes, while
     * "ab" fails on the email and the password is never examined.
     */
    private boolean validateFieldsBeforeLogin() {
        // Reset errors.
        txtEmail.setError(null);
        txtPassword.setError(null);

        // Store values at the time of the login attempt.
        String email = txtEmail.getText().toString();
        String password = txtPassword.getText().toString();


        // The empty check runs before the format check, so an empty field gets the "required"
        // message rather than the "invalid" one.
        if (TextUtils.isEmpty(email)) {
            txtEmail.requestFocus();
            txtEmail.setError(getString(R.string.error_field_required_mail));
            return false;
        } else if (!isEmailValid(email)) {
            txtEmail.requestFocus();
            txtEmail.setError(getString(R.string.error_invalid_email));
            return false;
        }

        // Example: "ab" is not empty but fails isPasswordValid, which needs at least three
        // characters.
        if (password.isEmpty()) {
            txtPassword.requestFocus();
            txtPassword.setError(getString(R.string.error_field_required_pass));

            return false;
        } else if (!isPasswordValid(password)) {
            txtPassword.requestFocus();
            txtPassword.setError(getString(R.string.error_invalid_password));

            return false;
        }

        return true;
    }

    /**
     * Hides the form at once with fadeOut and shows the progress bar. It also caches both views in
     * fields, and hideLoading depends on them.
     */
    public void showLoading() {
        mProgressView = findViewById(R.id.progressBar);
        mainContainer = findViewById(R.id.constraintLayout);

        mainContainer.startAnimation(fadeOut);

        mProgressView.setVisibility(View.VISIBLE);
        // Animates the progress bar's alpha to 1. The end listener does nothing.
        mProgressView.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
    }

    /**
     * Acts only after showLoading has set both views. It hides the progress bar and restores the
     * form with a zero-length fade, so the form reappears immediately.
     */
    public void hideLoading() {
        if (mProgressView != null) {
            if (mainContainer != null) {
                mProgressView = findViewById(R.id.progressBar);
                mProgressView.setVisibility(View.GONE);

                // A separate animation keeps this restore instant whatever duration has been set
                // on the shared fadeIn.
                AlphaAnimation fadeInAnimation = new AlphaAnimation(0.f, 1.f);
                fadeInAnimation.setDuration(0);
                fadeInAnimation.setFillAfter(true);
                mainContainer.startAnimation(fadeInAnimation);
            }
        }
    }

    /**
     * doInBackground only enqueues the request, so the task ends almost at once and the real
     * result arrives later through the Retrofit callback.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mPassword;


        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }


        @Override
        protected Boolean doInBackground(Void... params) {

            LoginRequest request = new LoginRequest();
            request.setPassword(mPassword);
            request.setUsername(mEmail);

            // A one-element array lets the anonymous callback write the flag. The flag is only
            // read inside that callback.
            final boolean[] sucess = {false};

            authRepository.trySignIn(request).enqueue(new retrofit2.Callback<AuthResponseModel>() {

                @Override
                public void onResponse(Call<AuthResponseModel> call, Response<AuthResponseModel> response) {
                    // The answer ends the attempt: the guard in attemptLogin is cleared here.
                    mAuthTask = null;
                    // 200 and 400 have their own branches; any other answer (404, 500, ...) is a
                    // server error.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        // A 200 response with no body is handled like failed authentication and
                        // shows a toast.
                        if (response.body() != null) {
                            AuthResponseModel info = response.body();

                            // A body without an access token counts as rejected credentials, and
                            // the error label is shown instead of a toast.
                            if (info.getAccess_token() != null) {
                                errorLabel.setVisibility(View.INVISIBLE);
                                sucess[0] = true;
                            } else {
                                errorLabel.setVisibility(View.VISIBLE);
                                sucess[0] = false;
                            }

                            // Loading is hidden before navigation, so on success the form is
                            // restored first and then faded out again by successfullLogin.
                            hideLoading();
                            if (sucess[0]) {
                                successfullLogin(info);
                            } else {
                                errorLabel.setVisibility(View.VISIBLE);
                            }
                        } else {
                            sucess[0] = false;
                            hideLoading();
                            Toast.makeText(LoginActivity.this, "Erro de autenticação", Toast.LENGTH_SHORT).show();
                        }
                    } else if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                        sucess[0] = false;
                        hideLoading();
                        Toast.makeText(LoginActivity.this, "Utilizador e/ou password inválidos", Toast.LENGTH_SHORT).show();
                    } else {
                        sucess[0] = false;
                        hideLoading();
                        Toast.makeText(LoginActivity.this, "Erro de servidor. Por favor contate o suporte do sistema.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<AuthResponseModel> call, Throwable t) {
                    // Network or conversion failure. Clearing the guard lets the user try again.
                    mAuthTask = null;
                    sucess[0] = false;
                    hideLoading();
                    Toast.makeText(LoginActivity.this, "Erro de autenticação", Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The task ends as soon as the request is enqueued; the guard stays set until the
            // answer arrives.
        }

        @Override
        protected void onCancelled() {
            // Cancelling the task also releases the guard.
            mAuthTask = null;
        }
    }


    /**
     * Ignores taps while an attempt is pending. Otherwise it shows loading, sets the guard and
     * then starts the task, so a second tap before the callback returns here early.
     */
    private void attemptLogin(String userName, String password) {
        if (mAuthTask != null) {
            return;
        }

        showLoading();

        mAuthTask = new UserLoginTask(userName, password);
        mAuthTask.execute((Void) null);
    }


    /**
     * Requires only an "@" somewhere in the text, so "@" on its own passes.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * Accepts any password of three or more characters.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 2;
    }

    /**
     * Stores the token, fades the form out, fades the success text in over 1.5 s, and opens
     * HomeActivity after 2 s. Calling finish means Back does not return to this login screen.
     */
    private void successfullLogin(AuthResponseModel response) {

        try {
            SharedPreferences prefs = getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prefs.edit();

            // Each put is committed separately and synchronously. Any exception while saving is
            // caught, and the success animation and navigation still go ahead.
            editor.putString("AccessToken", response.getAccess_token()).commit();
            editor.putInt("ExpirationToken", response.getExpires_in()).commit();

        } catch (Exception exc) {
        }
        TextView successTextView = findViewById(R.id.successLogin);

        mainContainer.startAnimation(fadeOut);

        successTextView.setVisibility(View.VISIBLE);

        // This changes the shared fadeIn. The 1500 ms fade ends before the 2000 ms navigation
        // delay runs out.
        fadeIn.setDuration(1500);
        fadeIn.setFillAfter(true);
        successTextView.startAnimation(fadeIn);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                finish();
            }
        }, 2000);
    }


}
