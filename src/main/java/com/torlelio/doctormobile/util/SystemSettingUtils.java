package com.torlelio.doctormobile.util;

import android.content.Context;
import android.location.LocationManager;

public class SystemSettingUtils {

    /**
     * True when location is switched on in the system settings, by satellite (GPS) or by network.
     */
    public static boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
