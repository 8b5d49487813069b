/*
 * Holds the helpers the location tests share. They start the MIDlet headless on a 320 by 240
 * device, send key and pointer events through MicroEmulator's display access, report which screen
 * is current and poll for conditions. Each key or tap is a press, a release and a fixed pause, so
 * the MIDlet can react before the next step. Lookups reach the map service through the
 * http.proxyHost and http.proxyPort properties, and the position through gps.latitude and
 * gps.longitude.
 */
package location;

import framework.BaseScreen;
import framework.GameCanvas;
import framework.ScrollContainer;
import framework.ScrollableImage;
import framework.T9TextEditor;
import framework.TextList;
import framework.TextPage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Runs the MIDlet in MicroEmulator's headless runner and works its keys and screen as a user would. */
final class Phone {
    static final int LEFT_SOFT_KEY = -6, RIGHT_SOFT_KEY = -7, CLEAR = -8;

    static final String LATITUDE = "51.5007", LONGITUDE = "-0.1246";
    static Process mapService;

    /** Starts the map service stand-in as the README says, on a free port, as the proxy; sets the GPS position. */
    static int startMapService() throws IOException {
        // Runs the service's source file with the JVM that runs the tests, passing port 0; a
        // shutdown hook stops it if the tests end while it still runs.
        mapService = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/map-service/MapService.java", "0")
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(mapService::destroy));
        String line = new BufferedReader(new InputStreamReader(mapService.getInputStream())).readLine();
        // The first output line ends with the port after its last colon, so a line ending in
        // ":41234" gives 41234.
        String port = line.substring(line.lastIndexOf(':') + 1);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("gps.latitude", LATITUDE);
        System.setProperty("gps.longitude", LONGITUDE);
        return Integer.parseInt(port);
    }

    static void start() {
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "320", "240", "location.LocationMidlet"});
        // Polls until MicroEmulator has a MIDlet access, a display and a current screen.
        waitFor(() -> MIDletBridge.getMIDletAccess() != null && display() != null && shown() != null);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void key(int code) {
        DisplayAccess display = display();
        display.keyPressed(code);
        display.keyReleased(code);
        pause(250);
    }

    static void type(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            // Each character's code is sent as the key code, so '5' presses 53, MIDP's code for
            // the 5 key.
            key(digits.charAt(i));
        }
    }

    static void tap(int x, int y) {
        DisplayAccess display = display();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        pause(800);
    }

    static BaseScreen shown() {
        return GameCanvas.getInstance().getCurrentScreen();
    }

    static BaseScreen screen(int id) {
        return LocationMidlet.instance.controller.getScreen(id);
    }

    static BaseScreen showForm() {
        waitFor(() -> shown() == screen(1));
        return shown();
    }

    static boolean mapScreenShown() {
        // The map screen is told apart by a ScrollableImage as the first child of its panel.
        return shown().getPanel().getChild(0) instanceof ScrollableImage;
    }

    static T9TextEditor numberField() {
        // The number field is the second child of the ScrollContainer that is the form panel's
        // second child.
        return (T9TextEditor) ((ScrollContainer) screen(1).getPanel().getChild(1)).getChild(1);
    }

    /** The text of the error box shown. */
    static String message() throws Exception {
        waitFor(() -> shown() instanceof TextPage);
        // Reads the private lines array of the TextList at the top of the error box's panel; the
        // message is its first line.
        java.lang.reflect.Field lines = TextList.class.getDeclaredField("lines");
        lines.setAccessible(true);
        return ((String[]) lines.get(shown().getPanel().getChild(0)))[0];
    }

    /**
     * Ended once MicroEmulator's current MIDlet is no longer this MIDlet instance.
     */
    static boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != LocationMidlet.instance;
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 50 ms for up to 15 s, then checks once more so that a timeout fails the test
        // with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            pause(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so callers need not declare InterruptedException.
            throw new RuntimeException(e);
        }
    }
}
