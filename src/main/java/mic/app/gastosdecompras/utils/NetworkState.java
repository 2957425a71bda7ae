package mic.app.gastosdecompras.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/**
 * The device's connection as ConnectivityManager reports it.
 */
public class NetworkState {

    private final ConnectivityManager manager;

    public NetworkState(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Some network is connected. */
    public boolean isOnline() {
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The active network is Wi-Fi. */
    public boolean isWiFiAvailable() {
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return isOnline() && capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** Any network (Wi-Fi or mobile data) is connected. */
    public boolean isNetworkAvailable() {
        return isOnline();
    }
}
