/*
 * Reads the BSSID of the Wi-Fi network the device is connected to, through the WifiManager of the
 * application context.
 */
package com.elreto.plugins.main.smartconfig;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {
    private final Context mContext;

    public EspWifiAdminSimple(Context context) {
        mContext = context;
    }

    /**
     * The BSSID of the connected Wi-Fi, or null when none is connected.
     */
    public String getWifiConnectedBssid() {
        // The service and connection info are fetched on every call, so a change of network shows
        // up at once.
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // The null check covers a missing connection info object, and getBSSID may itself return
        // null.
        return info != null ? info.getBSSID() : null;
    }
}
