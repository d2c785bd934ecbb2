/*
 * Stateless static helpers: a connectivity check that can also tell the user there is no
 * connection, a mapping from ship group codes to drawable icons, and a generic append that copies
 * into a new array instead of growing one in place.
 */
package pt.jul.ship.safety.Helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.lang.reflect.Array;
import java.util.Arrays;

import pt.jul.ship.safety.R;

/**
 * Small helpers used by several screens.
 */
public class GenericHelpers {

    /**
     * Tells whether the device has a connection the caller may use.
     *
     * @param showMessage     shows the no-connection toast when the answer is false
     * @param allowMobileData any connected network counts; when false only Wi-Fi does, so uploads
     *                        wait for Wi-Fi as NetworkWorker does
     */
    public static boolean isNetworkConnected(Context context, boolean showMessage, boolean allowMobileData) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both read as offline rather than
        // throwing.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // Example: connected on mobile data with allowMobileData false gives false, and with
        // showMessage true the toast is shown as well.
        boolean connected = networkInfo != null && networkInfo.isConnected()
                && (allowMobileData || networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        if (!connected && showMessage) {
            Toast.makeText(context, R.string.message_no_connection, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    /**
     * The ship-type icon for a ship group code; unknown or null codes get the generic ship.
     */
    public static int getShipImageIdFromCode(String code) {
        // Calling equals on the literal rather than on code lets a null code fall through to the
        // generic icon without a NullPointerException.
        if ("CARGO".equals(code)) {
            return R.drawable.ship_cargo;
        } else if ("TANKER".equals(code)) {
            return R.drawable.ship_tanker;
        } else if ("PASSENGER".equals(code)) {
            return R.drawable.ship_passenger;
        }
        return R.drawable.ship_other;
    }

    /**
     * Returns a new array with element added at the end. A null array gives a one-element array
     * of the element's class.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] append(T[] array, T element) {
        if (array == null) {
            // Array.newInstance builds an array whose runtime component type is the element's
            // class, which a generic new cannot do; the unchecked cast is what the annotation
            // covers.
            array = (T[]) Array.newInstance(element.getClass(), 0);
        }
        // copyOf pads the new last slot with null before it is set; example: [a, b] plus c gives
        // [a, b, c], and the input array is left unchanged.
        T[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = element;
        return result;
    }
}
