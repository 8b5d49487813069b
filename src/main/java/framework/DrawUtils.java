package framework;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * 
 * DrawUtils is a helper class for graphics functions. It provides methods such
 * as clipping region saving and restoration, for example.
 * 
 * 
 */

public final class DrawUtils {
    /**
     * One saved clip is shared by all callers, so a second setClipRect before restoreClip
     * overwrites it and the first clip cannot be restored.
     */
    private static int clipX, clipY, clipWidth, clipHeight;

    public static boolean equalsIgnoreCase(String str1, String str2)
    {
        if(str1.toUpperCase().equals(str2.toUpperCase()) == true)
            return true;
        return false;
    }

    public static int getTextHeight(TextRenderer font, String text)
    {
        // Returns -1 when the renderer has no font.
        if (font.font != null)
            return font.font.getHeight();

        return -1;
    }

    /**
     * Restricts the drawing area to the given rectangle and stores the original
     * clip rect for later use with restoreClip().
     * 
     * @param x
     * @param y
     * @param width
     * @param height
     * @param g
     * 
     * @see #restoreClip(Graphics)
     */
    public static void setClipRect(int x, int y, int width, int height, Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        // clipRect intersects with the current clip, so it can only shrink the drawable area.
        g.clipRect(x, y, width, height);
    }

    /**
     * Restores the clipping region stored during the last invocation of
     * setClipRect. This method must always be called after setClipRect() or the
     * effect would be as if setClipRect() was not called.
     * 
     * @see #setClipRect(int, int, int, int, Graphics)
     */
    public static void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static Image scaleImage(Image image, final int width,
            final int height) {
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.paused = true;
        canvas.loader.reset(0);
        canvas.stopped = false;
        Thread t = new Thread(canvas);
        t.start();
        canvas.repaintNow();

        final int w = image.getWidth();
        final int h = image.getHeight();
        int[] orig = new int[image.getWidth() * image.getHeight()];
        image.getRGB(orig, 0, image.getWidth(), 0, 0, image.getWidth(), image
                .getHeight());

        int[] scaled = new int[width * height];
        for (int y = 0; y < height; ++y) {
            // Nearest-neighbour sampling. sy stays below h because y < height. Halving a 100-pixel
            // height takes every second source row.
            final int sy = y * h / height;
            for (int x = 0; x < width; ++x) {
                final int sx = x * w / width;
                scaled[y * width + x] = orig[sy * w + sx];
            }
        }
        GameCanvas.getInstance().resume();

        // true keeps the alpha channel read by getRGB.
        return Image.createRGBImage(scaled, width, height, true);
    }

    /**
     * Wraps text to lines, returns the lines as a String array.
     * 
     * @param text
     * @param font
     * @param width
     * @return
     * 
     * @doc.public
     */
    public static String[] wrapText(final String text,
            final TextRenderer font, final int width) {
        TextWrapper textWrap;
        Vector lines = new Vector();

        textWrap = new TextWrapper(font, text, width);
        // The unwrapped text goes in index 0, ahead of the wrapped lines. TextList reads from
        // index 1.
        lines.addElement(text);
        while (textWrap.hasMoreElements()) {
            lines.addElement(textWrap.nextElement());
        }

        String[] returnStrings = new String[lines.size()];
        for (int i = 0; i < lines.size(); ++i) {
            returnStrings[i] = lines.elementAt(i).toString();
        }

        return returnStrings;
    }

    public static void drawDiagonalHatch(Graphics g, int x, int y, boolean up,
            int width, boolean right) {
        int y2 = 0;
        boolean draw = true;
        int right_x = width;

        for (; draw;) {
            if (up) {
                g.drawLine(x + y2, y - y2, x + right_x - y2, y - y2);
            } else {
                g.drawLine(x + y2, y + y2, x + right_x - y2, y + y2);
            }
            // Each row is one pixel shorter on each side. Drawing stops after the row where y2
            // reaches width - width/2, so width 10 gives 6 rows, the last a single point. Width 0
            // draws one point.
            if (right_x - y2 == (width >> 1)) {
                draw = false;
            }
            ++y2;
        }
    }

    /**
     * Truncates a text by adding periods (...) to it so that its final width
     * does not go over the specified width.
     * 
     * @param text
     * @param width
     * @param font
     * @return String, or null if no truncating is needed
     */
    public static String truncateWithEllipsis(String text, int width,
            TextRenderer font) {
        if (text == null)
            return null;
        if (font.stringWidth(text) > width) {
            StringBuffer str = new StringBuffer();
            for (int l = 0; l < text.length(); ++l) {
                // The strict < leaves at least one pixel spare. The dots are added after this
                // check by replacing the last three kept characters.
                if (font.stringWidth(str.toString()) + font.charWidth(text.charAt(l)) < width) {
                    str.append(text.charAt(l));
                } else {
                    break;
                }
            }

            if (str.toString().length() > 3) {
                str.delete(str.length() - 3, str.length());
                str.append("...");
            } else {
                // Three or fewer kept characters shrink to the last one, and none stays none, so
                // the result can be just "...".
                str.delete(0, Math.max(0, str.length() - 1));
                str.append("...");
            }

            return str.toString();
        }

        return null;
    }

    /**
     * Tests if a (x,y) coordinate hits a widget's area.
     * 
     * @param w
     * @param x
     * @param y
     * @return
     * 
     * @doc.public
     */
    public static boolean hitTest(Widget w, int x, int y) {
        int widgetX = w.getPosX();
        int widgetY = w.getPosY();
        int widgetWidth = w.getWidth();
        int widgetHeight = w.getHeight();

        // Both ends are inclusive, so x == widgetX + width counts as a hit.
        if (x >= widgetX && x <= widgetX + widgetWidth && y >= widgetY
                && y <= widgetY + widgetHeight) {
            return true;
        }

        return false;
    }

    public static int approximateDistance(int x, int y, int x2, int y2) {
        x = Math.abs(x - x2);
        y = Math.abs(y - y2);

        int min, max;
        if (x < y) {
            min = x;
            max = y;
        } else {
            min = y;
            max = x;
        }
        // The shifts add up to (246*max + 102*min) >> 8, about 0.96*max + 0.40*min. The >> 8
        // applies to the whole sum, because shifts bind looser than + and -. For the points (0,0)
        // and (3,4): (984 + 306) >> 8 = 5.
        return (max << 8) + (max << 3) - (max << 4) - (max << 1)
                + (min << 7) - (min << 5) + (min << 3) - (min << 1) >> 8;
    }

    public static void drawArrow(Graphics g, int x, int y, int size, int type) {
        int old = g.getStrokeStyle();
        g.setStrokeStyle(Graphics.SOLID);
        // Draws size/2 lines, line i being 2i+1 pixels long, with the tip at (x, y). Size 8 draws
        // 4 lines. Types other than 0–3 draw nothing but still restore the stroke style.
        for (int i = 0; i < size >> 1; ++i) {
            switch (type) {
            case 0: // left
                g.drawLine(x + i, y - i, x + i, y + i);
                break;
            case 1: // right
                g.drawLine(x - i, y - i, x - i, y + i);
                break;
            case 2: // up
                g.drawLine(x - i, y + i, x + i, y + i);
                break;
            case 3: // down
                g.drawLine(x - i, y - i, x + i, y - i);
                break;
            }
        }

        g.setStrokeStyle(old);
    }
}
