/*
 * Turns the device's active connection into a French warning for the user.
 * getNetworkConnectionState returns an empty string when there is nothing to warn about, and
 * returns a message only for slow mobile links.
 */
package ht.carloproduction.hairaddict.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkConnectionInfo {

    private Context context;

    public NetworkConnectionInfo(Context context) {
        this.context = context;
    }

    public String getNetworkConnectionState() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        String networkInfo = "";

        // No active network at all
        if (activeNetwork == null) {
            // With no active network the result is the empty string, the same value returned for a
            // good connection.
            return networkInfo;
        }

        // The empty string is also returned for Wi-Fi, for mobile subtypes not listed here such as
        // LTE, and for any other connection type.
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            // Wi-Fi needs no warning
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            // GPRS gets the stronger "very slow" text. EDGE, 1xRTT and CDMA share a generic "check
            // your connection" text.
            if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS) {
                networkInfo = "Votre connexion Internet est très lente";
            } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
                networkInfo = "Verifiez la connexion Internet";
            } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_1xRTT) {
                networkInfo = "Verifiez la connexion Internet";
            } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {
                networkInfo = "Verifiez la connexion Internet";
            }
        }

        return networkInfo;
    }
}
