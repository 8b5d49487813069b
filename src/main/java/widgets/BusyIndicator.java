/*
 * Shows a ring of eight dot positions with six dots drawn, so a gap of two turns one position on
 * each 100 ms tick. The constructor builds one round dot image and starts the timer; onTick
 * advances the step and repaints the canvas.
 */
package widgets;

import framework.GameCanvas;
import framework.TickListener;
import framework.TickTimer;
import framework.Widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A ring of dots with a gap that turns while something loads.
 */
public final class BusyIndicator extends Widget implements TickListener {
    private static final int DOTS = 8;
    private Image dot;
    private int dotSize;
    private int step = 0;
    private TickTimer timer;

    public BusyIndicator(int alpha, int color) {
        // On a 240-pixel-high canvas this gives a 30-pixel square, dots of 30 / 5 = 6 pixels and r
        // = 3.
        int size = GameCanvas.getInstance().getHeight() / 8;
        setWidth(size);
        setHeight(size);
        dotSize = size / 5;
        int[] pixels = new int[dotSize * dotSize];
        int r = dotSize >> 1;
        for (int i = 0; i < pixels.length; i++) {
            int dx = i % dotSize - r;
            int dy = i / dotSize - r;
            // Pixels outside the circle of radius r stay 0, which the alpha-processed image shows
            // as transparent.
            if (dx * dx + dy * dy <= r * r) {
                pixels[i] = (alpha << 24) | color;
            }
        }
        dot = Image.createRGBImage(pixels, dotSize, dotSize, true);
        setAnimating(true);
    }

    public final void setAnimating(boolean animating) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (animating) {
            timer = TickTimer.scheduleRepeating(100L, 100L, this, 0);
        }
    }

    public final void onTick(int tickCount) {
        step = (step + 1) % DOTS;
        GameCanvas.getInstance().repaintNow();
    }

    public final void paint(Graphics g) {
        // Keeps the dots' top-left corners on a circle within width minus dotSize, so every dot
        // stays inside the widget.
        int radius = (width - dotSize) >> 1;
        for (int i = 0; i < DOTS - 2; i++) {
            double angle = Math.PI * 2 * (step + i) / DOTS;
            int x = radius + (int) (radius * Math.cos(angle));
            int y = radius + (int) (radius * Math.sin(angle));
            g.drawImage(dot, x, y, 0);
        }
    }
}
