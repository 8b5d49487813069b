/*
 * Wraps an LCDUI Font with a fixed color to measure and draw strings, optionally reversing the
 * characters for right-to-left display.
 */
package framework;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    Font font;
    private int color;
    private StringBuffer buffer = new StringBuffer();

    /**
     * Alignment 2 moves x left by the string width, 4 centers horizontally, 3 centers vertically,
     * and 7 does both; any other value, such as 1, treats x,y as the top-left. For example, with
     * width 40, x 100 and align 4, drawing starts at 80. Nothing is drawn without a font.
     */
    public final void drawText(Graphics g, String text, int x, int y, int align, boolean reverse) {
        if (reverse) {
            // The shared buffer is emptied first, so no text from a previous call remains.
            buffer.delete(0, buffer.length());
            buffer.append(text);
            text = buffer.reverse().toString();
        }
        if (font != null) {
            if ((align == 2)) {
                int sw = stringWidth(text);
                x = x - sw;
            }
            if ((align == 4) || (align == 7)) {
                int sw = stringWidth(text);
                x = x - (sw >> 1);
            }
            if ((align == 3) || (align == 7)) {
                y = y - (font.getHeight() >> 1);
            }
            // Saves the graphics color and font so they can be restored after drawing, leaving the
            // caller's state unchanged.
            int origColor = g.getColor();
            Font origFont = g.getFont();
            g.setColor(color);
            g.setFont(font);
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            g.setFont(origFont);
            g.setColor(origColor);
        }
    }

    public final int getHeight() {
        if (font != null) {
            return font.getHeight();
        }
        // -1 signals that there is no font, as in charWidth and stringWidth.
        return -1;
    }

    public final int charWidth(char ch) {
        if (font != null) {
            return font.charWidth(ch);
        }
        return -1;
    }

    public final int stringWidth(String str) {
        if (font != null) {
            return font.stringWidth(str);
        }
        return -1;
    }

    public TextRenderer(int face, int style, int size, int color) {
        // Requests the system face with the given style and size.
        font = Font.getFont(Font.FACE_SYSTEM, style, size);
        this.color = color;
    }

    public final void drawText(Graphics g, String text, int x, int y, int align) {
        // Text is reversed only when both PhoneKeys' device test and RightToLeft.isEnabled() are
        // true.
        boolean reversed = PhoneKeys.isSonyOrMotorola() &&
                RightToLeft.isEnabled();
        drawText(g, text, x, y, align, reversed);
    }
}
