/*
 * Exchanges login credentials for an AuthResponseModel by posting them as form fields through the
 * auth client, which adds no port or service headers.
 */
package pt.jul.ship.safety.repository;

import pt.jul.ship.safety.data.models.AuthResponseModel;
import pt.jul.ship.safety.request.LoginRequest;
import pt.jul.ship.safety.service.UserService;

import retrofit2.Call;

public class UserRepository extends MainRepository {

    public Call<AuthResponseModel> trySignIn(LoginRequest loginRequest) {

       // Reads the public client fields and the password and username getters; the arguments must
       // follow UserService's parameter order, with password before username.
       return getAuthRetrofit().create(UserService.class).
               trySignIn(loginRequest.client_id, loginRequest.client_secret, loginRequest.grant_type, loginRequest.scope,
                            loginRequest.getPassword(), loginRequest.getUsername());
    }

}
