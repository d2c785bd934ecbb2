/*
 * A holder of the sign-in reply with getters only: nothing here sets the fields, so every value
 * comes from Gson deserialization.
 */
package pt.jul.ship.safety.data.models;

/**
 * Token response of the sign-in endpoint. The snake_case names follow the OAuth token response
 * keys, because Gson maps each JSON key to the field of the same name.
 */
public class AuthResponseModel {
    /**
     * Null when the reply carries no token, which the login screen treats as a failed sign-in.
     */
    private String access_token;
    private String token_type;
    /**
     * Lifetime in seconds from issue, kept as received. A primitive int, so an absent key reads as
     * 0, and a stored 0 sends the next start back to the login screen.
     */
    private int expires_in;
    /**
     * Kept as received, like token_type and scope, and only handed back through its getter.
     */
    private String refresh_token;
    private String scope;

    public String getAccess_token() {
        return access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    /**
     * Returns the raw seconds; turning them into an expiry time is left to the caller.
     */
    public int getExpires_in() {
        return expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getScope() {
        return scope;
    }
}
