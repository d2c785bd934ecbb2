/*
 * Realm-stored token response, copied field by field from an AuthResponseModel: access token,
 * token type, expiry, refresh token and scope. The access token string is the primary key, so a
 * record is identified by the token itself, and a new token has a new key.
 */
package pt.jul.ship.safety.data.modelsRealm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pt.jul.ship.safety.data.models.AuthResponseModel;

public class AuthResponseEntity extends RealmObject{
    @PrimaryKey
    private String access_token;
    private String token_type;
    /**
     * Whole number copied as given, with no start time stored beside it, so an expiry moment
     * cannot be worked out from this record alone.
     */
    private int expires_in;
    private String refresh_token;
    private String scope;

    public AuthResponseEntity(AuthResponseModel authResponseModel) {
        this.setAccess_token(authResponseModel.getAccess_token());
        this.setToken_type(authResponseModel.getToken_type());
        this.setExpires_in(authResponseModel.getExpires_in());
        this.setRefresh_token(authResponseModel.getRefresh_token());
        this.setScope(authResponseModel.getScope());
    }

    /**
     * Empty constructor required by Realm.
     */
    public AuthResponseEntity() {

    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
