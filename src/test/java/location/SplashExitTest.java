/*
 * Checks that the right soft key, pressed while the splash is shown, ends the MIDlet.
 */
package location;

import org.junit.Test;

import static location.Phone.*;
import static org.junit.Assert.assertSame;

public class SplashExitTest {

    @Test
    public void exitOnTheSplashEndsTheMidlet() {
        start();
        assertSame(screen(0), shown());
        key(RIGHT_SOFT_KEY);
        waitFor(Phone::ended);
    }
}
