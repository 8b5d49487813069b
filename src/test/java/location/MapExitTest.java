/*
 * Looks up a number through the local map service and checks that the right soft key on the map
 * screen ends the MIDlet.
 */
package location;

import org.junit.Test;

import static location.Phone.*;

public class MapExitTest {

    @Test
    public void exitOnTheMapScreenEndsTheMidlet() throws Exception {
        startMapService();
        start();
        showForm();
        type("5550100");
        key(RIGHT_SOFT_KEY);
        waitFor(Phone::mapScreenShown);
        key(RIGHT_SOFT_KEY);
        waitFor(Phone::ended);
    }
}
