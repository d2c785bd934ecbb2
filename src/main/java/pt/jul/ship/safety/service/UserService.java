/*
 * Declares the token request as a form-encoded POST whose six fields become the request body.
 */
package pt.jul.ship.safety.service;

import pt.jul.ship.safety.data.models.AuthResponseModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserService {
    /**
     * FormUrlEncoded makes Retrofit URL-encode each Field value, and a field whose value is null
     * is left out of the body.
     */
    @FormUrlEncoded
    @POST("/gad-services/api/openid/token")
    Call<AuthResponseModel> trySignIn(
            @Field("client_id") String client_id,
            @Field("client_secret") String client_secret,
            @Field("grant_type") String grant_type,
            @Field("scope") String scope,
            @Field("password") String password,
            @Field("username") String username
    );

}
