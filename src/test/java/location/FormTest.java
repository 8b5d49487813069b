/*
 * Drives the form through Phone's simulated keys and taps with no GPS position set, and checks
 * what each input leads to. The tests run in name order because they share one running MIDlet
 * whose number field keeps its text from test to test, and each begins by waiting until the form
 * is shown. Colours are checked by painting a screen into a 320 by 240 image and reading single
 * pixels.
 */
package location;

import framework.BaseScreen;
import framework.TextRenderer;
import framework.TextWrapper;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static location.Phone.*;
import static org.junit.Assert.*;

/** The start, the form and its error boxes, with no GPS position set. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FormTest {

    @BeforeClass
    public static void startMidlet() {
        start();
    }

    /**
     * Paints the screen off-screen and returns one pixel with the alpha byte masked off, so it
     * compares with plain 0xRRGGBB constants.
     */
    private static int pixel(BaseScreen screen, int x, int y) {
        Image image = Image.createImage(320, 240);
        screen.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void test1_splashForAboutASecondThenTheForm() {
        // The splash, screen 0, must be up first, and the form, screen 1, must replace it no
        // sooner than 500 ms after this test began.
        long started = System.currentTimeMillis();
        assertSame(screen(0), shown());
        assertEquals(0x2A4D7A, pixel(shown(), 160, 120));
        BaseScreen form = showForm();
        assertTrue(System.currentTimeMillis() - started > 500);
        assertEquals(0x1F3A5C, pixel(form, 160, 10));
        assertEquals(0xD9E0EB, pixel(form, 300, 60));
        // A point inside the number field, found by fieldX and fieldY, must be white.
        assertEquals(0xFFFFFF, pixel(form, fieldX(), fieldY()));
    }

    @Test
    public void test2_digitsAreTakenLettersAreNotAndClearRemovesTheLast() {
        showForm();
        // The letter a is dropped, so only the three digits reach the field.
        type("12a3");
        assertEquals("123", numberField().getText());
        key(CLEAR);
        assertEquals("12", numberField().getText());
    }

    @Test
    public void test3_nextWithAnEmptyNumberShowsAnErrorAndBackReturns() throws Exception {
        BaseScreen form = showForm();
        // Earlier tests may have left digits in the shared field, so CLEAR is pressed until it is
        // empty.
        while (numberField().getText().length() > 0) {
            key(CLEAR);
        }
        // The right soft key with an empty number opens the error box, and the left soft key there
        // must return to the very same form object.
        key(RIGHT_SOFT_KEY);
        assertEquals("Please enter number to get the location", message());
        key(LEFT_SOFT_KEY);
        assertSame(form, shown());
    }

    /**
     * The field's screen position is the sum of the panel, container and field offsets, plus 20
     * across and 10 down to land inside the field.
     */
    private static int fieldX() {
        return screen(1).getPanel().getPosX() + numberField().getOwner().getPosX() + numberField().getPosX() + 20;
    }

    private static int fieldY() {
        return screen(1).getPanel().getPosY() + numberField().getOwner().getPosY() + numberField().getPosY() + 10;
    }

    /**
     * Tapping the field makes the MIDlet show a TextBox. The test fills it and fires the command
     * with the given label; getCommands is not public, so it is reached by reflection. It then
     * waits until another displayable is current.
     */
    private static void answerTextBox(String text, String command) throws Exception {
        tap(fieldX(), fieldY());
        waitFor(() -> display().getCurrent() instanceof TextBox);
        TextBox box = (TextBox) display().getCurrent();
        box.setString(text);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector) commands.invoke(box)) {
            if (((Command) c).getLabel().equals(command)) {
                display().commandAction((Command) c, box);
            }
        }
        waitFor(() -> display().getCurrent() != box);
    }

    @Test
    public void test4_tappingTheFieldOpensTheTextBoxOkTakesItsTextBackLeavesTheField() throws Exception {
        showForm();
        // Ok copies the TextBox text into the field, while Back leaves the earlier value. A pause
        // and a resume through MicroEmulator's MIDlet access, with 1.5 s to settle, must keep the
        // same form and its text.
        answerTextBox("5550100", "Ok");
        assertEquals("5550100", numberField().getText());
        answerTextBox("999", "Back");
        assertEquals("5550100", numberField().getText());
        BaseScreen form = shown();
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        pause(1500);
        assertSame("a pause and a resume keep the form", form, shown());
        assertEquals("5550100", numberField().getText());
    }

    @Test
    public void test5_nextWithoutAGpsFixShowsAnErrorAndBackReturns() throws Exception {
        BaseScreen form = showForm();
        // One digit passes the empty-number check, so the missing GPS position is what raises this
        // error.
        type("7");
        key(RIGHT_SOFT_KEY);
        assertTrue(message().startsWith("Currently GPS location is not available."));
        key(LEFT_SOFT_KEY);
        assertSame(form, shown());
    }

    @Test
    public void test6_textWrapperLinesFitTheWidthAndKeepTheText() {
        // Wrapped at 120 pixels, each line must fit, the newline must end a line so that "try
        // again" stands alone, and the lines joined must give the text without its newline, so
        // spaces stay at line ends.
        String text = "Currently GPS location is not available. Either try again\nfrom open place";
        TextRenderer font = Theme.bottomBorderStyle;
        TextWrapper lines = new TextWrapper(font, text, 120);
        List<String> found = new ArrayList<>();
        while (lines.hasMoreElements()) {
            String line = (String) lines.nextElement();
            assertTrue(line, font.stringWidth(line) <= 120);
            found.add(line);
        }
        assertTrue(found.size() > 3);
        assertTrue("a line break ends a line", found.contains("try again"));
        assertEquals(text.replace("\n", ""), String.join("", found));
        // At the width of "abc" plus one, "abc d" must split into "abc " and a last line holding
        // only "d".
        lines = new TextWrapper(font, "abc d", font.stringWidth("abc") + 1);
        assertEquals("abc ", lines.nextElement());
        assertTrue("a last line of one character is kept", lines.hasMoreElements());
        assertEquals("d", lines.nextElement());
    }

    @Test
    public void test7_tappingExitEndsTheMidlet() {
        showForm();
        // The point (10, 228) is near the bottom-left corner of the 320 by 240 screen, where the
        // test expects the Exit command.
        tap(10, 228);
        waitFor(Phone::ended);
    }
}
