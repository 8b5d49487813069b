/*
 * Stand-in for the JSR-179 location API (the phone's GPS device), which no
 * package serves for MicroEmulator. Told of each position the provider reports.
 */
package javax.microedition.location;

public interface LocationListener {

    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
