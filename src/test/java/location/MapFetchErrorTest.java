/*
 * Points the HTTP proxy at a port that was just opened and closed, so nothing listens there, and
 * sets a GPS position. A lookup must then show the connection error box, and Back must return to
 * the same form.
 */
package location;

import framework.BaseScreen;
import java.net.ServerSocket;
import org.junit.Test;

import static location.Phone.*;
import static org.junit.Assert.*;

/** The map service cannot be reached from the start: the first fetch fails. */
public class MapFetchErrorTest {

    @Test
    public void aFailedFirstFetchShowsTheConnectionsErrorAndBackReturns() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + closedPort);
        System.setProperty("gps.latitude", LATITUDE);
        System.setProperty("gps.longitude", LONGITUDE);
        start();
        BaseScreen form = showForm();
        type("5550100");
        key(RIGHT_SOFT_KEY);
        assertEquals("Error while fetching the map data.  Connection refused", message());
        key(LEFT_SOFT_KEY);
        assertSame(form, showForm());
    }
}
