/*
 * Runs lookups against the local map service, whose port is kept so the same images can be fetched
 * here. The tests run in name order on one MIDlet that was started with a number typed. The first
 * sees the zoom 12 map and later the zoom 2 map; the second goes Home and looks up again; the
 * third swaps the service for a socket that accepts but never answers, and cancels on the wait
 * screen. Maps are compared pixel for pixel between an image fetched here and the panel drawn on
 * screen.
 */
package location;

import framework.BaseScreen;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static location.Phone.*;
import static org.junit.Assert.*;

/** The lookup through the map service stand-in, then Home and Cancel. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapLookupTest {
    private static int port;

    @BeforeClass
    public static void startMidlet() throws Exception {
        port = startMapService();
        start();
        showForm();
        type("5550100");
    }

    private static byte[] get(String url) throws Exception {
        // NO_PROXY sends these fetches straight to the given address rather than through the proxy
        // set in the system properties.
        try (InputStream in = new URL(url).openConnection(Proxy.NO_PROXY).getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** The map image but for its edges, where the panel's border lies, and the busy indicator at the right. */
    private static int[] pixels(Image image, int top) {
        // Copies a 279 by 178 block starting at (1, top + 1) and drops the alpha byte, so a
        // fetched map at row 0 and a screenshot whose panel starts at row 30 compare as plain RGB.
        int[] rgb = new int[279 * 178];
        image.getRGB(rgb, 0, 279, 1, top + 1, 279, 178);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    /** The map the stand-in makes for the GPS position at this zoom and the form panel's size. */
    private static int[] standInMap(int zoom) throws Exception {
        String answer = new String(get("http://127.0.0.1:" + port + "/MapsService/V1/mapImage?appid=test&latitude=" + LATITUDE
                + "&longitude=" + LONGITUDE + "&zoom=" + zoom + "&image_height=180&image_width=320"));
        // The reply is XML with the image address inside a Result element; the regex keeps that
        // content and &amp; is turned back into & before the address is fetched.
        String url = answer.replaceAll("(?s).*<Result>(.*)</Result>.*", "$1").replace("&amp;", "&");
        byte[] png = get(url);
        return pixels(Image.createImage(png, 0, png.length), 0);
    }

    private static int[] panelShown() {
        Image screen = Image.createImage(320, 240);
        shown().paint(screen.getGraphics());
        return pixels(screen, 30);
    }

    private static void seeMapsFrom12To2() throws Exception {
        int[] first = standInMap(12);
        int[] last = standInMap(2);
        // The zoom 12 map must appear first and the zoom 2 map after it; 1.5 s later nothing must
        // have replaced the zoom 2 map.
        waitFor(() -> mapScreenShown() && Arrays.equals(first, panelShown()));
        waitFor(() -> Arrays.equals(last, panelShown()));
        pause(1500);
        assertArrayEquals(last, panelShown());
    }

    /** Home and Cancel then wait 2 s for the connection to close: keys pressed meanwhile are dropped. */
    private static BaseScreen homeOrCancel() {
        key(LEFT_SOFT_KEY);
        BaseScreen form = showForm();
        // Half a second past the 2 s, so the next key press is not dropped.
        pause(2500);
        return form;
    }

    @Test
    public void test1_nextShowsTheStandInsMapsOfThePositionFromZoom12To2() throws Exception {
        key(RIGHT_SOFT_KEY);
        seeMapsFrom12To2();
    }

    @Test
    public void test2_homeReturnsToTheFormAndASecondLookupWorks() throws Exception {
        BaseScreen form = homeOrCancel();
        key(RIGHT_SOFT_KEY);
        seeMapsFrom12To2();
        assertSame(form, homeOrCancel());
    }

    @Test
    public void test3_cancelOnTheWaitScreenReturnsToTheFormAndNothingFollows() throws Exception {
        // The service process is stopped and its port taken by a socket that accepts connections
        // but never sends, which holds the MIDlet on the wait screen, screen 2. The held sockets
        // are closed after the server socket.
        mapService.destroy();
        mapService.waitFor();
        List<Socket> held = new ArrayList<>();
        try (ServerSocket silent = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try {
                    while (true) {
                        held.add(silent.accept());
                    }
                } catch (Exception closed) {
                }
            }).start();
            BaseScreen form = showForm();
            key(RIGHT_SOFT_KEY);
            waitFor(() -> shown() == screen(2));
            int[] dots = panelShown();
            pause(300);
            assertFalse("the wait screen's busy indicator turns", Arrays.equals(dots, panelShown()));
            assertSame(form, homeOrCancel());
            // One more second on the form shows that no map screen or error box follows the
            // cancelled request.
            pause(1000);
            assertSame(form, shown());
        }
        for (Socket socket : held) {
            socket.close();
        }
    }
}
