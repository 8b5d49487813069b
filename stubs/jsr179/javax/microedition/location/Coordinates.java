/*
 * Stand-in for the JSR-179 location API (the phone's GPS device), which no
 * package serves for MicroEmulator. A latitude and a longitude in degrees.
 */
package javax.microedition.location;

public class Coordinates {
    private double latitude;
    private double longitude;

    Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
