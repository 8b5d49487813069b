/*
 * Acts as the single full-screen canvas that owns the current screen and routes painting and input
 * to it. Every input handler drops events while paused. Key presses go first to a modal
 * IndexedMenu when one is set, and pointer events go first to an overlay MenuPanel; otherwise both
 * reach the current screen, and the handlers then usually force an immediate repaint. paint draws
 * the screen, then the overlay, then a centered loading animation while the run loop is active,
 * unless a transition is drawing instead. The painting flag, set only inside paint, stops
 * repaintNow from requesting a nested repaint.
 */
package framework;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * When non-null, this menu takes every key press ahead of the current screen.
     */
    IndexedMenu modalMenu;
    private static GameCanvas instance;
    BaseScreen currentScreen;
    /**
     * While true, every key and pointer handler returns without dispatching anything.
     */
    boolean paused;
    AnimatedSprite loader;
    private Graphics graphics;
    /**
     * Starts true. While it is false, run keeps repainting and paint draws the loader sprite.
     */
    boolean stopped;
    /**
     * True only during paint, so a repaintNow call made while painting does not re-enter repaint
     * and serviceRepaints.
     */
    boolean painting;
    private Transition transition;
    BaseScreen pendingScreen;
    MenuPanel overlay;
    private long lastKeyTime;
    private long lastRepaintTime;
    /**
     * Drag deltas are the previous coordinate minus the current one, so dragging upward by 10
     * pixels gives dragDy = 10.
     */
    private static int dragDy;
    private static int lastY;
    private static int dragDx;
    private static int lastX;
    /**
     * Set by any drag and cleared on release; a release that follows a drag is not dispatched, so
     * a drag never doubles as a tap.
     */
    private boolean dragging;

    /**
     * Resets the overlay's panel tree before dropping it, which clears any open child panels.
     */
    public final void closeOverlay() {
        if (overlay != null) {
            overlay.reset();
        }
        overlay = null;
    }

    public final void setPendingScreen(BaseScreen screen, SelectionListener listener) {
        pendingScreen = screen;
    }

    public final void clearPendingScreen() {
        pendingScreen = null;
    }

    /**
     * Private, so getInstance is the only way to obtain the canvas. Any failure while creating or
     * loading the wait animation is swallowed, so construction always completes.
     */
    private GameCanvas() {
        paused = false;
        stopped = true;
        painting = false;
        dragging = false;
        setFullScreenMode(true);
        PhoneKeys.init(this);
        try {
            loader = new AnimatedSprite();
            loader.load(AnimatedSprite.readResource("/wait.GT"), true);
        } catch (Exception e) {
        }
        printSize();
        transition = new Transition();
    }

    private void printSize() {
        System.out.println("Screen Width: " + getWidth() + " Screen Height: " + getHeight());
    }

    /**
     * Sends event 4 to the current screen's listener, then switches to the same screen again so
     * its panel is refocused, updated and repainted.
     */
    protected final void sizeChanged(int w, int h) {
        printSize();
        if (currentScreen != null) {
            currentScreen.getListener().onEvent(4, currentScreen, null);
            switchScreen(currentScreen);
        }
    }

    public final BaseScreen getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Synchronized so two switches cannot interleave. A null screen is ignored. The outgoing panel
     * loses focus before the incoming panel gains it, and the new screen is then updated and
     * painted immediately.
     */
    public final synchronized void switchScreen(BaseScreen screen) {
        if (screen == null) {
            return;
        }
        if (currentScreen != null) {
            if (currentScreen.getBackground() != null) {
                currentScreen.getBackground();
            }
            if (currentScreen.getPanel() != null) {
                currentScreen.getPanel().unfocus();
                currentScreen.getPanel().setFocused(false);
            }
            // Stripe the old frame when switching to a text page.
            if (graphics != null && !(currentScreen instanceof TextPage) && (screen instanceof TextPage)) {
                // Draws on the Graphics kept from the last paint, so the stripes land on the old
                // frame before the text page paints. Tracing from x=0: flip becomes true and the
                // line starts at y 0; at x=2 the line starts at y -2; at x=4 it starts at y 0
                // again, and so on across the width.
                Graphics g = graphics;
                int prevStroke = g.getStrokeStyle();
                g.setStrokeStyle(Graphics.DOTTED);
                g.setColor(0x5C626A);
                boolean flip = false;
                int x = 0;
                while (x < getWidth()) {
                    flip = !flip;
                    if (flip) {
                        g.drawLine(x, 0, x, getHeight());
                    } else {
                        g.drawLine(x, -2, x, getHeight());
                    }
                    x += 2;
                }
                // Restores the stroke style so later drawing is not dotted.
                g.setStrokeStyle(prevStroke);
            }
        }
        currentScreen = screen;
        if (currentScreen.getBackground() != null) {
            currentScreen.getBackground();
        }
        if (currentScreen.getPanel() != null) {
            currentScreen.getPanel().blur();
            currentScreen.getPanel().setFocused(true);
        }
        currentScreen.update();
        repaintNow();
    }

    /**
     * serviceRepaints blocks until the pending paint has run, so callers continue only after the
     * new frame is drawn. Both calls are skipped while painting.
     */
    public final void repaintNow() {
        if (!painting) {
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Creates the canvas on the first call and returns that same canvas afterwards.
     */
    public static GameCanvas getInstance() {
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    protected final void paint(Graphics g) {
        try {
            graphics = g;
            painting = true;
            // While a transition is running, only the transition is drawn, with the current screen
            // passed to it.
            if (transition.isIdle()) {
                if (currentScreen != null) {
                    currentScreen.paint(graphics);
                }
                if (overlay != null) {
                    overlay.paint(graphics);
                }
                // The loader is drawn only while the run loop is active, at half the width and
                // height; for example, a 240x320 screen gives the point 120,160.
                if (!stopped && loader != null) {
                    int centerX = getWidth() >> 1;
                    int centerY = getHeight() >> 1;
                    loader.drawFrame(graphics, 0, centerX, centerY, 0, true);
                }
            } else {
                transition.draw(g, null, currentScreen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            painting = false;
        }
    }

    /**
     * Repeats bypass the debounce and the modal menu that keyPressed uses, and go straight to the
     * current panel. onTouch gets the first chance, and onKey runs only if onTouch reports the key
     * unhandled.
     */
    protected final void keyRepeated(int keyCode) {
        int gameAction = getInstance().getGameAction(keyCode);
        if (paused) {
            return;
        }
        if (currentScreen != null && currentScreen.getPanel() != null) {
            BaseScreen screen = currentScreen;
            boolean handled = screen.getPanel().onTouch(keyCode, gameAction);
            if (!handled) {
                screen.getPanel().onKey(keyCode, gameAction);
            }
        }
        repaintNow();
    }

    /**
     * Presses arriving within 150 ms of the last accepted press are dropped. For example, after a
     * press at 1000 ms, a press at 1100 is ignored and one at 1160 is handled. A key taken by the
     * modal menu returns before lastKeyTime is updated, so it does not restart the debounce
     * window. An OutOfMemoryError calls resume.
     */
    protected final void keyPressed(int keyCode) {
        int gameAction = getInstance().getGameAction(keyCode);
        try {
            if (paused) {
                return;
            }
            if (System.currentTimeMillis() - lastKeyTime < 150) {
                return;
            }
            if (modalMenu != null) {
                modalMenu.onKey(keyCode, gameAction);
                return;
            }
            if (currentScreen != null) {
                currentScreen.keyPressed(keyCode, gameAction);
            }
            repaintNow();
            lastKeyTime = System.currentTimeMillis();
        } catch (OutOfMemoryError e) {
            getInstance().resume();
        }
    }

    /**
     * Passes the release to the current screen's panel and then repaints.
     */
    protected final void keyReleased(int keyCode) {
        if (paused) {
            return;
        }
        BaseScreen screen = currentScreen;
        if (screen != null && screen.getPanel() != null && !screen.getPanel().handleKeyRelease()) {
            screen.getPanel().handleKeyRelease();
        }
        repaintNow();
    }

    /**
     * Canvas.getGameAction throws IllegalArgumentException for an invalid key code. In that case
     * the raw key code is returned, so callers may receive a value that is not a game-action
     * constant.
     */
    public final int getGameAction(int keyCode) {
        try {
            return super.getGameAction(keyCode);
        } catch (Exception e) {
            return keyCode;
        }
    }

    /**
     * Clears paused and sets stopped, which ends run's loop and hides the loader on the next
     * paint.
     */
    public final void resume() {
        paused = false;
        stopped = true;
        repaintNow();
    }

    /**
     * Repaints at most once every 250 ms until stopped becomes true, yielding between checks
     * instead of sleeping. For example, after a repaint at 1000 ms, the next repaint happens at
     * the first check after 1250 ms.
     */
    public final void run() {
        while (!stopped) {
            long now = System.currentTimeMillis();
            long interval = lastRepaintTime + 250L;
            if (interval < now) {
                lastRepaintTime = System.currentTimeMillis();
                repaintNow();
            } else {
                Thread.yield();
            }
        }
    }

    /**
     * Records the press point as the origin for the first drag delta. When an overlay is shown it
     * takes the press exclusively, and only the screen path repaints here.
     */
    protected final void pointerPressed(int x, int y) {
        if (paused) {
            return;
        }
        lastY = y;
        lastX = x;
        if (overlay != null) {
            overlay.handlePointerPressed(x, y);
        } else if (currentScreen != null) {
            currentScreen.pointerPressed(x, y);
            getInstance().repaintNow();
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (paused) {
            return;
        }
        if (!dragging) {
            if (overlay != null) {
                overlay.handlePointerReleased(x, y);
            } else if (currentScreen != null) {
                currentScreen.pointerReleased(x, y);
            }
            getInstance().repaintNow();
        }
        dragging = false;
    }

    /**
     * Deltas are computed against the previous point before the new point is stored, so getDragDx
     * and getDragDy give the step of this one move, not the total since the press.
     */
    protected final void pointerDragged(int x, int y) {
        if (paused) {
            return;
        }
        dragDy = lastY - y;
        dragDx = lastX - x;
        lastY = y;
        lastX = x;
        dragging = true;
        if (overlay != null) {
            overlay.handlePointerDragged(x, y);
        } else if (currentScreen != null) {
            currentScreen.pointerDragged(x, y);
        }
        getInstance().repaintNow();
    }

    protected static int getDragDy() {
        return dragDy;
    }

    protected static int getDragDx() {
        return dragDx;
    }
}
