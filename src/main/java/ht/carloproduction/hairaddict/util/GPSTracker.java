/*
 * Reads the last known location once when built and again on each getLocation call. The three
 * getters read the location cached by the latest call and never query the system themselves, so a
 * caller that wants a newer fix must call getLocation first.
 */
package ht.carloproduction.hairaddict.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, from GPS or else the network. Every value is 0 when there is
 * none or the location permission is missing.
 */
public class GPSTracker {
    private Context context;
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    public Location getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS is tried first; the network provider is asked only when GPS has no last fix.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // Without the permission the cached location is cleared, so the getters fall to 0
            // rather than keep an older fix.
            location = null;
        }
        return location;
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public double getAccuracy() {
        return location == null ? 0 : location.getAccuracy();
    }
}
