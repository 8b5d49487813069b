package framework;

import javax.microedition.lcdui.Graphics;

/**
 * 
 * 
 * TextList is a widget that contains text. The text is split so that the
 * contents don't extend beyond the width specified on construction.
 * 
 * 
 * 
 */

public final class TextList extends Widget {
    String[] lines;
    private TextRenderer font;
    private int alignment;
    private int lineHeight;
    private int lineSpacing = 3;

    /**
     * Generates a new TextList from the provided text.
     * 
     * @param text
     *            the text to be displayed
     * @param maxWidth
     *            the width, in pixels
     * @param font
     *            the font used to draw the text
     * @param alignment
     *            the text alignment
     * @param exact
     *            unused
     */
    public TextList(String text, int maxWidth, TextRenderer font,
            int alignment, boolean exact) {
        // The wrap width leaves 2 pixels of padding and the border width on each side. maxWidth
        // 100 with border 1 gives 94.
        lines = DrawUtils.wrapText(text, font, maxWidth-((2*2)+(getBorderWidth()*2)));
        this.alignment = alignment;
        this.font = font;

        setWidth(maxWidth);
        // This is -1 when the renderer has no font.
        lineHeight = DrawUtils.getTextHeight(font, lines[0]);
        // Index 0 holds the unwrapped text from wrapText, so only lines.length - 1 rows count.
        // Each row is lineHeight plus 3 pixels of spacing.
        setHeight((lineHeight + lineSpacing) * (lines.length-1));
    }

    public final void paint(Graphics g) {
        try {
            TextRenderer activeFont = font;
            int y;
            y = lineSpacing - 1;
            int x = lineSpacing - 1;
            if (alignment == 4) {
                x = width >> 1;
            } else if (alignment == 7) {
                x = width >> 1;
                // The >> 1 halves the whole difference, because - binds tighter, which centres the
                // block vertically.
                y = height - ((lines.length-1) * (lineHeight + lineSpacing)) >> 1;
            }

            if (focused && backgroundColor != -1) {
                g.setColor(backgroundColor);
                g.fillRect(0, 0, width, height-2);
            }
            for (int i = 1; i < lines.length; ++i) {
                /*
                 * Skip lines above the visible area and stop at the first
                 * line below it.
                 */
                int translateY = g.getTranslateY();
                // Skipped lines still advance y, so the visible lines keep their positions.
                if (translateY + y + font.getHeight() < 0) {
                    y += lineHeight + lineSpacing;
                    continue;
                }
                if (translateY + y > GameCanvas.getInstance().getHeight()) {
                    break;
                }

                if (alignment == 4
                        || alignment == 7) {
                    activeFont.drawText(g, lines[i], x, y,
                            4, false);
                } else {
                    activeFont.drawText(g, lines[i], x, y,
                            1, false);
                }

                y += lineHeight + lineSpacing;
            }
        } catch (Exception e) {
            // Any exception stops painting the remaining lines and is only printed.
            e.printStackTrace();
        }
    }
}
