package framework;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Base of the application's MIDlet: shows the canvas and hands on to
 * initialize().
 */
public abstract class FrameWorkMidlet extends MIDlet {
    private static FrameWorkMidlet instance;

    public static FrameWorkMidlet getInstance() {
        return instance;
    }

    public static Display getDisplay() {
        return Display.getDisplay(instance);
    }

    /**
     * Builds the first screen of the application.
     */
    public abstract void initialize();

    protected void startApp() {
        // startApp runs again on every resume after pauseApp. Only the first call sets up the
        // canvas and the first screen, so a resume keeps the screen that was shown.
        if (instance != this) {
            VSERV_BCI_orgApp_Start_000();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * The application's own start. An ad wrapper once showed its ad before
     * it; no ad service is used, so the start goes straight on.
     */
    public void VSERV_BCI_orgApp_Start_000() {
        // Must be set before getDisplay(), which passes instance to Display.getDisplay.
        instance = this;
        getDisplay().setCurrent(GameCanvas.getInstance());
        initialize();
    }
}
