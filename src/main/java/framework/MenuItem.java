/*
 * Draws a single-line menu entry with an optional left or right icon, sized to its text plus
 * padding. When the label is wider than the available space, the entry keeps both the full label
 * and a shortened one from DrawUtils.truncateWithEllipsis. The shortened label is drawn normally,
 * while focus or highlight starts a TickTimer whose ticks scroll the full label leftward inside a
 * clip. updateLabels recomputes that split when width, icon or focus changes, and
 * updateScrollTimer starts or cancels the timer to match.
 */
package framework;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuItem extends Widget implements TickListener {
    /**
     * Holds either {full} when the label fits or {full, shortened} when it does not. The array's
     * length is how the rest of the class tells the two cases apart.
     */
    private String[] labels;
    /**
     * The x of the full label while it scrolls, reduced by 2 on every tick.
     */
    private int scrollOffset;
    private boolean highlighted;
    /**
     * Width of the full label, which onTick uses to detect when the label has scrolled completely
     * off the left.
     */
    private int textWidth;
    private int alignment;
    private int textHeight;
    private Image icon;
    private int iconAlign;
    private TickTimer scrollTimer;
    private TextRenderer font;
    TextRenderer selectedFont;

    public final void setIcon(Image icon, int align) {
        this.icon = icon;
        iconAlign = align;
        updateSize();
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public MenuItem(String label, TextRenderer font) {
        scrollOffset = 0;
        highlighted = false;
        // Alignment 4 draws the label from the left padding; paintLabel also handles 1 (centered)
        // and 8 (right).
        alignment = 4;
        if (label == null) {
            label = "";
        }
        this.font = selectedFont = font;
        labels = new String[]{label};
        textHeight = DrawUtils.getTextHeight(font, label);
        updateSize();
    }

    /**
     * Width is the text width plus 4 pixels of padding, plus 2 and the icon width when there is an
     * icon. Height is the larger of text or icon height, plus 4. For example, 60-pixel text, a
     * 16x16 icon and 12-pixel text height give 82x20.
     */
    private void updateSize() {
        int baseWidth = font.stringWidth(labels[0]) + 4;
        width = baseWidth;
        height = textHeight + 4;
        if (icon != null) {
            width += 2 + icon.getWidth();
            if (icon.getHeight() + 4 > height) {
                height = icon.getHeight() + 4;
            }
        }
        updateLabels();
    }

    public final Image getIcon() {
        return icon;
    }

    public final void blur() {
        if (highlighted) {
            scrollOffset = 0;
        }
        updateScrollTimer();
        super.blur();
    }

    public final void setFocused(boolean focused) {
        // Labels are rebuilt first so the length check sees the current split. Gaining focus from
        // unfocused while not highlighted restarts the scrolling at offset 0.
        updateLabels();
        if (focused && labels.length > 1) {
            if (!this.focused && !highlighted) {
                scrollOffset = 0;
            }
        }
        super.setFocused(focused);
        updateScrollTimer();
    }

    // Runs the marquee timer only while a truncated label is focused or highlighted.
    private void updateScrollTimer() {
        if (labels.length > 1) {
            if (!highlighted && !focused) {
                if (scrollTimer != null) {
                    scrollTimer.cancel();
                    scrollTimer = null;
                }
            } else if (scrollTimer == null) {
                scrollTimer = TickTimer.scheduleRepeating(150L, 150L, this, 0);
            }
        } else if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
    }

    public final void paint(Graphics g) {
        TextRenderer renderer = font;
        if (focused) {
            renderer = selectedFont;
        }
        if (labels.length == 1) {
            paintLabel(g, labels[0], renderer);
        } else if ((focused || highlighted) && labels.length > 1) {
            // The clip leaves 2 pixels on each side and, when there is an icon, excludes its width
            // plus 4. The clip's left edge moves only for a left icon, so the scrolled text never
            // covers the icon.
            int clipX = 2;
            int clipW = width - 4;
            if (icon != null) {
                if (iconAlign == 4) {
                    clipX += 4 + icon.getWidth();
                }
                clipW -= 4 + icon.getWidth();
            }
            DrawUtils.setClipRect(clipX, 0, clipW, height, g);
            // Shift binds looser than minus, so the y is (height - textHeight) / 2; for example,
            // 20 and 12 give 4.
            renderer.drawText(g, labels[0], scrollOffset, height - textHeight >> 1, 1);
            DrawUtils.restoreClip(g);
        } else {
            // The shortened label is shown for a long entry that is neither focused nor
            // highlighted.
            paintLabel(g, labels[1], renderer);
        }
        if (icon != null) {
            if (iconAlign == 4) {
                g.drawImage(icon, 2, height - icon.getHeight() >> 1, 0);
            } else if (iconAlign == 8) {
                g.drawImage(icon, width - icon.getWidth() - 2, height - icon.getHeight() >> 1, 0);
            }
        }
    }

    private void paintLabel(Graphics g, String label, TextRenderer renderer) {
        int startX = 2;
        int textW = renderer.stringWidth(label);
        // When the label sits on the same side as the icon, the text starts after the icon plus a
        // 2-pixel gap.
        if (icon != null && alignment == iconAlign) {
            startX = 2 + (icon.getWidth() + 2);
        }
        if (alignment == 1) {
            int dy = height - textHeight >> 1;
            renderer.drawText(g, label, width - textW >> 1, dy, 1);
        } else if (alignment == 4) {
            int dy = height - textHeight >> 1;
            renderer.drawText(g, label, startX, dy, 1);
        } else if (alignment == 8) {
            // For right alignment, startX acts as the right margin, so the text ends before a
            // right-side icon.
            int dx = width - textW - startX;
            int dy = height - textHeight >> 1;
            renderer.drawText(g, label, dx, dy, 1);
        }
    }

    /**
     * Available width is width minus 2, reduced further by the icon width plus 4 when an icon is
     * set. A non-null result from truncateWithEllipsis is taken to mean the label does not fit.
     */
    private void updateLabels() {
        String label = labels[0];
        int availW = width - 2;
        if (icon != null) {
            availW -= icon.getWidth() + 4;
        }
        String cached = DrawUtils.truncateWithEllipsis(labels[0], availW, font);
        if (cached != null) {
            labels = new String[2];
            labels[0] = label;
            labels[1] = cached;
        } else {
            labels = new String[]{label};
        }
        textWidth = font.stringWidth(labels[0]);
        textHeight = DrawUtils.getTextHeight(font, label);
    }

    public final void unfocus() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        super.unfocus();
    }

    /**
     * Each tick moves the label 2 pixels left, and once its right end passes x 0 it restarts at
     * the right edge. For example, with textWidth 100 and width 60, offsets run 0, -2, …, -100;
     * then at -102, 100 - 102 < 0, so the offset becomes 58.
     */
    public final void onTick(int tickCount) {
        scrollOffset -= 2;
        if (textWidth + scrollOffset < 0) {
            scrollOffset = width - 2;
        }
        // Runs on the timer's thread and forces the frame to be drawn right away.
        GameCanvas.getInstance().repaintNow();
    }

    public final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Re-splits the label, since a new width can change whether the shortened form is needed.
     */
    public final void setWidth(int width) {
        super.setWidth(width);
        updateLabels();
    }
}
