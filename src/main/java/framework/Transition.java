package framework;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the change from one screen to the next. No transition is ever
 * started, so it is always idle and draws the new screen as it is.
 */
final class Transition {

    final boolean isIdle() {
        return true;
    }

    /**
     * from is ignored: only the new screen is painted.
     */
    final void draw(Graphics g, BaseScreen from, BaseScreen to) {
        to.paint(g);
    }
}
