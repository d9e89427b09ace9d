/*
 * Answers whether the device has a connected network, by asking the ConnectivityManager of the
 * context passed in.
 */
package evnelia.com.evnelia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnectInternet {
    private Context context;

    public CheckConnectInternet(Context context) {
        this.context = context;
    }

    /**
     * True when the device has an active network that is connected.
     */
    public boolean checkMobileInternetConnect() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, as the tests force, so
        // that case reads as offline.
        return info != null && info.isConnected();
    }
}
