/*
 * Reads the active network from ConnectivityManager. It reports either whether that network is up
 * or what kind it is, as a NetworkType whose string goes to the server.
 */
package cube.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

    /**
     * The kind of the active network; value is what the server is sent.
     */
    public enum NetworkType {
        NONE("none"),
        WIFI("wifi"),
        MOBILE("mobile"),
        ETHERNET("ethernet"),
        OTHER("other");

        /**
         * Lowercase string sent to the server for this network kind.
         */
        public final String value;

        NetworkType(String value) {
            this.value = value;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service yields null, which both callers treat as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnectedOrConnecting(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Connecting counts as up, so a network that is still coming up already reports its type.
        if (info == null || !info.isConnectedOrConnecting()) {
            return NetworkType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETHERNET;
            // Any other transport, for example Bluetooth or VPN, maps to OTHER.
            default:
                return NetworkType.OTHER;
        }
    }
}
