/*
 * Listens for location updates and keeps the most accurate fix whose reported accuracy is 20
 * metres or better; getLocation returns it, or null until such a fix arrives.
 */
package test2.milk.com.myapplication;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

public class GpsLocationListener implements LocationListener {

    Location loc = null;
    public GpsLocationListener() {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes with no accuracy value are ignored entirely.
        if(location.hasAccuracy())
        {
            Log.d("Loc Changed", "Error dist = " +Float.toString(location.getAccuracy())+ " - " +Float.toString((float)location.getLatitude())+ " - " +Float.toString((float)location.getLongitude()));
            if (location.getAccuracy() > 20)
                return;   // No good
            // A later fix replaces the stored one only if it is strictly more accurate.
            if (loc == null)
                loc = location;
            else
                if (location.getAccuracy() < loc.getAccuracy())
                    loc = location;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public Location getLocation()
    {
        return loc;
    }
}
