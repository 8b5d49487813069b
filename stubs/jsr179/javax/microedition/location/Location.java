/*
 * Stand-in for the JSR-179 location API (the phone's GPS device), which no
 * package serves for MicroEmulator. One position report; without a fix it is
 * invalid and has no coordinates.
 */
package javax.microedition.location;

public class Location {
    private Coordinates coordinates;

    Location(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public boolean isValid() {
        return coordinates != null;
    }

    public Coordinates getQualifiedCoordinates() {
        return coordinates;
    }
}
