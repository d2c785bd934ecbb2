/*
 * Keeps one process-wide value, the access token, in a private static field that callers can only
 * read through the getter.
 */
package pt.jul.ship.safety;

/**
 * Values shared by the whole app.
 */
public class GlobalParams {

    /**
     * Token for the sign-in client. Nothing signs in with a token yet, so it stays null and the
     * sign-in request goes without an Authorization header.
     */
    private static String accessToken;

    public static String getAccessToken() {
        return accessToken;
    }
}
