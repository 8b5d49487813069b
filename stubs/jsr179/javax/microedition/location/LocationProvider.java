/*
 * Stand-in for the JSR-179 location API (the phone's GPS device), which no
 * package serves for MicroEmulator. The GPS: it reports the position given by
 * the system properties gps.latitude and gps.longitude (degrees), or, without
 * them, an invalid location (no fix).
 */
package javax.microedition.location;

import java.util.Timer;
import java.util.TimerTask;

public class LocationProvider {

    private LocationProvider() {
    }

    public static LocationProvider getInstance(Criteria criteria) {
        return new LocationProvider();
    }

    /**
     * Reports the position to the listener at once, then every interval
     * seconds; timeout and maxAge do not apply to a fixed position.
     */
    public void setLocationListener(final LocationListener listener, int interval, int timeout, int maxAge) {
        new Timer(true).schedule(new TimerTask() {
            public void run() {
                listener.locationUpdated(LocationProvider.this, currentLocation());
            }
        }, 0, interval * 1000L);
    }

    private static Location currentLocation() {
        String latitude = System.getProperty("gps.latitude");
        String longitude = System.getProperty("gps.longitude");
        if (latitude == null || longitude == null) {
            return new Location(null);
        }
        return new Location(new Coordinates(Double.parseDouble(latitude), Double.parseDouble(longitude)));
    }
}
