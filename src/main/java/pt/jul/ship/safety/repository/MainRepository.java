/*
 * Builds Retrofit clients for one backend host, whose base URL comes from a system property read
 * when each repository instance is created. getRetrofit returns a client whose first interceptor
 * sets a user agent, an optional bearer token, a port context header and a service header, then
 * passes the request on to LogOutInterceptor. getAuthRetrofit returns a lighter client for sign-in
 * that sets only the user agent and a token taken from GlobalParams. The port code is static, so
 * every repository shares it, and it is read each time a request passes the interceptor.
 */
package pt.jul.ship.safety.repository;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pt.jul.ship.safety.GlobalParams;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainRepository {
    /**
     * The backend's base URL is read from this system property, so a run can point it elsewhere.
     */
    public static final String API_URL_SETTING = "pt.jul.ship.safety.apiUrl";
    /**
     * Resolved once per instance when it is constructed, so changing the property later only
     * affects repositories created after the change.
     */
    private final String API_URL = System.getProperty(API_URL_SETTING, "https://api.harbor-safety.example");




    /**
     * Each call builds a new OkHttpClient and Retrofit. The token is captured here, so Calls from
     * this client keep sending the token they were built with. Interceptors run in the order
     * added, so LogOutInterceptor receives the request with the headers already set.
     */
    public Retrofit getRetrofit(final String accessToken, final Context context) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.writeTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

// Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder()
                        .header("User-Agent", "marlo-app");

                // isEmpty is true for both null and an empty string, so either one sends no
                // Authorization header.
                if (!TextUtils.isEmpty(accessToken)) {
                    requestBuilder.header("Authorization", "Bearer " + accessToken);
                }
                // Read when the request is sent, not when the client was built, so a later
                // setPortCode also affects clients built earlier; with no port selected the
                // context falls back to NATIONAL.
                if (MainRepository.getPortCode()!=null) {
                    requestBuilder.header("jul-context", MainRepository.getPortCode());
                } else {
                    requestBuilder.header("jul-context", "NATIONAL");
                }
                // Uses the first segment of the final URL path, e.g.
                // /spem-services/api/inspection-report/7 gives spem-services.
                requestBuilder.header("jul-service", original.url().encodedPathSegments().get(0));

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        }).addInterceptor(new LogOutInterceptor(context));
        // The service paths start with a slash, so Retrofit resolves them from the host root and
        // keeps only the host of API_URL.
        return new Retrofit.Builder()
                .baseUrl(API_URL)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }


    /**
     * Used for the token request, so it sends no port or service header and has no
     * LogOutInterceptor. Unlike getRetrofit, it reads the token from GlobalParams on every
     * request, and only a null token is skipped.
     */
    public Retrofit getAuthRetrofit() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.writeTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

// Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder()
                        .header("User-Agent", "marlo-app");

                if (GlobalParams.getAccessToken() != null) {
                    requestBuilder.header("Authorization", "Bearer " + GlobalParams.getAccessToken());
                }

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        return new Retrofit.Builder()
                .baseUrl(API_URL)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Gets the currently selected port code
     */
    public static String getPortCode() {
        return portCode;
    }

    /**
     * Sets the currently selected port code.
     * This port will be passed as part of the request headers
     * @param portCode   the port code
     */
    public static void setPortCode(String portCode) {
        MainRepository.portCode = portCode;
    }

    /**
     * Static, so a single selection is shared by every repository and every client built from
     * them; null means no port has been selected.
     */
    private static String portCode;


}
