/*
 * Maps current connectivity to one of three codes: Wi-Fi if that network is connected or
 * connecting, otherwise mobile under the same test, otherwise none.
 */
package com.obdevex.favorstyle.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    public static final int NETWORN_NONE = 0;
    public static final int NETWORN_WIFI = 1;
    public static final int NETWORN_MOBILE = 2;

    /**
     * Returns NETWORN_NONE when the connectivity service is missing, the mobile info or its state
     * is null, or the mobile lookup throws.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            // Wi-Fi is checked first, so it wins when both networks are up.
            NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                NetworkInfo.State state0 = networkInfo.getState();
                if (state0 != null
                        && (state0 == NetworkInfo.State.CONNECTED || state0 == NetworkInfo.State.CONNECTING)) {
                    return NETWORN_WIFI;
                }
            }
            try {
                NetworkInfo networkInfo2 = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo2 != null) {
                    NetworkInfo.State state1 = networkInfo2.getState();
                    if (state1 != null)
                        if (state1 == NetworkInfo.State.CONNECTED || state1 == NetworkInfo.State.CONNECTING) {
                            return NETWORN_MOBILE;
                        } else
                            return NETWORN_NONE;
                }
            } catch (Exception e) {
            }
        }
        return NETWORN_NONE;
    }
}
