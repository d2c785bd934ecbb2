package pt.jul.ship.safety;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;


import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.hypertrack.hyperlog.HyperLog;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import pt.jul.ship.safety.Helpers.LogHelper;
import pt.jul.ship.safety.repository.MainRepository;
import standin.StandInBackend;

/**
 * The host's part for the tests: the app runs under Robolectric against a fresh stand-in backend,
 * with the API and log bin settings pointed at it and Retrofit posting its callbacks to the main
 * looper, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    static {
        // Retrofit picks its Android platform (callbacks on the main looper) from this property.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * Recreated by every startHost, so nothing a test stores at the backend reaches the next test.
     */
    protected StandInBackend backend;
    protected Context context;
    /**
     * Null until fault is called; kept so that stopHost, or a second fault call, can stop it.
     */
    private HttpServer front;

    @Before
    public void startHost() throws Exception {
        backend = StandInBackend.start();
        // Set only after the backend starts, because its port is not known before; fault later
        // replaces this value.
        System.setProperty(MainRepository.API_URL_SETTING, backend.url());
        System.setProperty(LogHelper.LOG_BIN_URL_SETTING, backend.url() + "/request-bin");
        context = RuntimeEnvironment.getApplication();
        // The stores are static in this process: each test starts from nothing.
        try (Realm realm = Realm.getDefaultInstance()) {
            // The same deleteAll transaction that EntityHelper.cleanupRealm runs, written as a
            // lambda.
            realm.executeTransaction(r -> r.deleteAll());
        }
        HyperLog.deleteLogs();
        // setPortCode is static, so a port code left by the previous test would otherwise carry
        // over.
        MainRepository.setPortCode(null);
        // Wi-Fi is the starting state, so work that waits for Wi-Fi runs unless a test calls
        // mobileData or offline.
        wifi();
        // On a device the manifest's androidx.startup provider starts WorkManager with the
        // process; Robolectric creates providers only on first use, and AppInitializer keeps the
        // previous test's components, so the host starts it as a new process would.
        Field initializer = AppInitializer.class.getDeclaredField("sInstance");
        initializer.setAccessible(true);
        // Clearing the private static singleton makes the next AppInitializer use build a new one
        // with no components recorded.
        initializer.set(null, null);
        // Acquiring a client makes Robolectric create the startup provider, whose creation runs
        // the initializers; the client is closed at once because only that side effect is wanted.
        context.getContentResolver().acquireContentProviderClient("pt.jul.ship.safety.androidx-startup").close();
    }

    @After
    public void stopHost() throws Exception {
        backend.stop();
        // front exists only if the test called fault.
        if (front != null) {
            front.stop(0);
        }
        // WorkManager is a process-wide singleton: it is started again for the next test.
        WorkManagerImpl.setDelegate(null);
        Field defaultInstance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    /**
     * Points the app at a front for the stand-in, as a faulty network or server would stand
     * between them: a request whose "METHOD /path" starts with {@code request} gets {@code status}
     * and {@code body} (status 0: the connection is closed with no answer); every other request is
     * passed on to the stand-in.
     */
    protected void fault(String request, int status, String body) throws IOException {
        if (front != null) {
            front.stop(0);
        }
        // Port 0 lets the system pick a free port, which is read back below for the API setting.
        front = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        front.createContext("/", exchange -> {
            // Example: a GET of /api/ships?x=1 gives "GET /api/ships?x=1", which request "GET
            // /api/ships" matches; request "POST" matches every POST.
            String call = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            // The body is read before any decision, so a forwarded request can send it on
            // unchanged.
            byte[] in = exchange.getRequestBody().readAllBytes();
            int code = status;
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            if (!call.startsWith(request)) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                // Only Content-Type and Authorization are carried over as headers; the method and
                // body go on as received.
                Request.Builder forward = new Request.Builder().url(backend.url() + exchange.getRequestURI())
                        .method(exchange.getRequestMethod(), HttpMethod.permitsRequestBody(exchange.getRequestMethod())
                                ? RequestBody.create(type == null ? null : MediaType.parse(type), in) : null);
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                if (authorization != null) {
                    forward.header("Authorization", authorization);
                }
                try (Response response = new OkHttpClient().newCall(forward.build()).execute()) {
                    code = response.code();
                    out = response.body().bytes();
                }
            } else if (status == 0) {
                // Closing without sending headers ends the exchange with no HTTP answer, which the
                // client sees as an I/O failure.
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            // -1 tells HttpServer there is no body; 0 there would mean chunked encoding instead.
            exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        front.start();
        System.setProperty(MainRepository.API_URL_SETTING, "http://127.0.0.1:" + front.getAddress().getPort());
    }

    protected void wifi() {
        // State CONNECTED makes isConnected true, and the Wi-Fi type passes
        // GenericHelpers.isNetworkConnected even for callers that do not allow mobile data.
        connectivity().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected void mobileData() {
        // Connected but of mobile type, so isNetworkConnected answers true only for callers that
        // allow mobile data.
        connectivity().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected void offline() {
        // No active network, which isNetworkConnected reads as offline for every caller.
        connectivity().setActiveNetworkInfo(null);
    }

    private org.robolectric.shadows.ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /** Signs the seeded inspector in at the stand-in and stores the token as LoginActivity does. */
    protected String signIn() throws Exception {
        Request request = new Request.Builder().url(backend.url() + "/gad-services/api/openid/token")
                .post(new FormBody.Builder().add("username", "inspector@example.test").add("password", "secret")
                        .add("grant_type", "password").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject body = new JSONObject(response.body().string());
            // The same OAuthData keys that LogOutInterceptor blanks on a 401.
            context.getSharedPreferences("OAuthData", Context.MODE_MULTI_PROCESS).edit()
                    .putString("AccessToken", body.getString("access_token"))
                    .putInt("ExpirationToken", body.getInt("expires_in")).commit();
            // Returned so a test can send the token itself.
            return body.getString("access_token");
        }
    }

    /** Runs the main looper until the condition holds, as the server's answers come in. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is fixed at 15 seconds of wall time from the call.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (true) {
            // Idling first runs the callbacks already posted to the main looper before the
            // condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The short sleep gives the network threads time to post more work.
            Thread.sleep(20);
        }
    }

    /** Lets delayed main-thread work (splash, login animations) run. */
    protected void idleFor(long millis) {
        // idleFor moves the looper's clock forward, so delayed posts run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
