/*
 * Tests framework widgets on the live canvas of the MIDlet that MicroEmulator's headless runner
 * starts once for the whole class. Each widget is painted into an off-screen image whose pixels
 * are compared. Drags are simulated by writing GameCanvas's static dragDx and dragDy through
 * reflection before a press is delivered, and private scroll offsets are read back the same way.
 */
package framework;

import java.lang.reflect.Field;
import java.util.Arrays;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The framework's widgets, made and worked on the canvas of the MIDlet as MicroEmulator starts it. */
public class WidgetsTest {

    @BeforeClass
    public static void start() throws Exception {
        // Starts the MIDlet on a 320 by 240 device, then polls every 50 ms until a screen is
        // current, since the tests use the canvas and its screen.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "320", "240", "location.LocationMidlet"});
        while (GameCanvas.getInstance().getCurrentScreen() == null) {
            Thread.sleep(50);
        }
    }

    private static Image image(int width, int height, int colour) {
        int[] rgb = new int[width * height];
        Arrays.fill(rgb, colour);
        return Image.createRGBImage(rgb, width, height, false);
    }

    /**
     * A negative translateY draws the widget as if scrolled up by that many pixels; the result
     * holds the pixels row by row, width per row.
     */
    private static int[] paint(Widget widget, int width, int height, int translateY) {
        Image canvas = Image.createImage(width, height);
        Graphics g = canvas.getGraphics();
        g.translate(0, translateY);
        widget.paint(g);
        int[] rgb = new int[width * height];
        canvas.getRGB(rgb, 0, width, 0, 0, width, height);
        return rgb;
    }

    /**
     * Reads a private int field of the widget's own class, such as a scroll offset.
     */
    private static int field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(owner);
    }

    /**
     * Writes the static drag offsets of GameCanvas that each scroll test sets before calling
     * onPressed.
     */
    private static void drag(int dx, int dy) throws Exception {
        Field x = GameCanvas.class.getDeclaredField("dragDx"), y = GameCanvas.class.getDeclaredField("dragDy");
        x.setAccessible(true);
        y.setAccessible(true);
        x.setInt(null, dx);
        y.setInt(null, dy);
    }

    @Test
    public void aTextListScrolledUpDrawsItsLinesWhereTheyStood() {
        TextRenderer font = new TextRenderer(0, 0, 8, 0);
        TextList list = new TextList("one two three four", font.stringWidth("three") + 8, font, 1, false);
        // step is a quarter of the list's height, so from row step plus the font height onward,
        // the plain paint must equal the first 2 × step rows of the paint shifted up by that
        // amount.
        int step = list.getHeight() / 4;
        int[] whole = paint(list, 60, 200, 0), scrolled = paint(list, 60, 200, -step - font.getHeight());
        int from = 60 * (step + font.getHeight());
        assertArrayEquals(Arrays.copyOfRange(whole, from, from + 60 * 2 * step),
                Arrays.copyOfRange(scrolled, 0, 60 * 2 * step));
    }

    @Test
    public void aScrollableImageShowsItsImageAndScrollsNoFurtherThanItsEdges() throws Exception {
        ScrollableImage view = new ScrollableImage(image(400, 400, 0xFF0000), 100, 100);
        assertEquals(0xFFFF0000, paint(view, 100, 100, 0)[0]);
        // Drags of 290 and then 100 pixels ask for 390 in all, past the farthest scroll, so each
        // offset must stop at its limit, for example 400 − 100 = 300 down for the 400-pixel image
        // in a 100-pixel view.
        drag(-290, -290);
        view.onPressed(0, 0);
        drag(-100, -100);
        view.onPressed(0, 0);
        assertEquals(400 - 100, field(view, "scrollY"));
        assertEquals(407 - 100, field(view, "scrollX"));
        // A new source image must be drawn at once by the same widget, here blue in the top-left
        // pixel.
        view.setSourceImage(image(50, 50, 0x0000FF));
        assertEquals(0xFF0000FF, paint(view, 100, 100, 0)[0]);
    }

    @Test
    public void aScrolledContainerStopsAtItsEndAndHandsTapsOnAtTheirPlace() throws Exception {
        ScrollContainer outer = new ScrollContainer(), inner = new ScrollContainer();
        inner.setHeight(300);
        inner.setWidth(100);
        for (int i = 0; i < 3; i++) {
            Widget item = new ImageWidget(image(100, 99, 0));
            item.setPosition(0, i * 100);
            inner.addChild(item);
        }
        outer.addChild(inner);
        outer.setWidth(100);
        outer.setHeight(100);
        outer.blur();
        // Items of height 99 sit at 0, 100 and 200 in a 300-pixel inner container; drags of 150
        // and 100 exceed the 200 it can move in a 100-pixel view, so the offset stops at 200. A
        // release at y 50 then lands at 250 in the content, inside the third item, index 2.
        drag(0, -150);
        outer.onPressed(0, 0);
        drag(0, -100);
        outer.onPressed(0, 0);
        assertEquals(300 - 100, outer.scrollOffset);
        outer.onReleased(50, 50);
        assertEquals(2, inner.getSelectedIndex());
    }

    @Test
    public void theCommandBarIsNoLowerThanItsSoftKeys() {
        // A 4-pixel background with a 30-pixel soft key image must still give a bar at least 30
        // pixels high.
        CommandBar bar = new Screen().getOverlay();
        bar.setBackgroundImage(image(320, 4, 0));
        bar.setSoftKey(4, " ", new TextRenderer(0, 0, 8, 0));
        bar.setSoftKeyImage(4, image(40, 30, 0));
        assertTrue(bar.getBarHeight() >= 30);
    }

    @Test
    public void aKeyReleasedBeforeAnyScreenIsShownIsLeftAlone() {
        // keyReleased(-5) with no current screen must not throw; finally puts the screen back for
        // the other tests.
        GameCanvas canvas = GameCanvas.getInstance();
        BaseScreen shown = canvas.currentScreen;
        canvas.currentScreen = null;
        try {
            canvas.keyReleased(-5);
        } finally {
            canvas.currentScreen = shown;
        }
    }
}
