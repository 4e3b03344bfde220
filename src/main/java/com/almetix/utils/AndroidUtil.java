package com.almetix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AndroidUtil {

    /**
     * @return 1 when the active network is connected, 0 when it is not, -1 when there is none
     */
    public static int getNetworkStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return -1;
        }
        // A network that is still connecting counts as not connected and gives 0.
        return networkInfo.isConnected() ? 1 : 0;
    }
}
