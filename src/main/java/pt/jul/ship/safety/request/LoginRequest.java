/*
 * A plain holder of token-request fields: four public fields with fixed initial values, plus a
 * username and password set through setters.
 */
package pt.jul.ship.safety.request;

/**
 * Form fields of the token request. The client and grant fields are fixed values for a user name
 * and password sign-in; only username and password come from the login form.
 */
public class LoginRequest {
    public String client_id = "ship-safety-app";
    public String client_secret = "ship-safety-app";
    /**
     * OAuth2 resource owner password grant, so the token is issued for username and password.
     */
    public String grant_type = "password";
    public String scope = "openid";

    /**
     * Both stay null until their setters are called.
     */
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
