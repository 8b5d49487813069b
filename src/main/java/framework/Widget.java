package framework;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * 
 * A Widget is a visual element that has a position on the screen and a size
 * (width and height) in addition. A Widget may receive key or pointing events,
 * but it does not necessarily have to.
 * 
 * 
 */
public abstract class Widget {

    protected int width, height;
    protected int posX, posY;
    private int focusBorderColor = -1;
    private int borderColor = -1;
    protected int backgroundColor = -1;
    private int focusBackgroundColor = -1;
    private Image image;

    boolean visible = true, focused, enabled = true;
    private ScrollContainer owner;
    private EventHandler listener;
    private int flags = 0;
    Widget touchTarget;
    private int borderWidth = 1;

    /**
     * A widget built while a screen is pending adds itself to that screen's panel, so callers must
     * not add it again.
     */
    public Widget() {
        GameCanvas canvas = GameCanvas.getInstance();
        if (canvas.pendingScreen != null) {
            GameCanvas.getInstance().pendingScreen.getPanel().addChild(this);
        }
    }

    protected boolean onPressed(int x, int y) {
        return false;
    }

    protected boolean onReleased(int x, int y) {
        touchTarget = this;
        if (listener != null) {
            // With a listener, a release pauses the canvas and schedules a ReleaseTask with delay
            // 600. It always reports the event as handled.
            GameCanvas.getInstance().paused = true;
            TickTimer.schedule(600, new ReleaseTask(this), 0);
        }
        return true;
    }

    protected boolean onDragged(int x, int y) {
        return false;
    }

    public final EventHandler getListener() {
        return listener;
    }

    public void setListener(EventHandler listener) {
        this.listener = listener;
    }

    public final void setVisible(boolean v) {
        visible = v;
    }

    /**
     * Sets the image for this Widget. If the width or height of this Widget is
     * smaller than the image, the width and height are adjusted to the width
     * and height of the image to be displayed.
     * 
     * @param img
     *            the image to set, or null to remove any existing image.
     */
    public final void setImage(Image img) {
        image = img;
        // Both sizes take the image's size even if only one was smaller. A 50x10 widget given a
        // 20x30 image becomes 20x30.
        if (img != null && (width < img.getWidth() || height < img.getHeight())) {
            setWidth(img.getWidth());
            setHeight(img.getHeight());
        }
    }

    public final ScrollContainer getOwner() {
        return owner;
    }

    public final void setOwner(ScrollContainer owner) {
        this.owner = owner;
    }

    /**
     * Disables this widget; the argument is ignored.
     * 
     * @param value
     */
    public final void disable(boolean value) {
        enabled = false;
    }

    public abstract void paint(Graphics g);

    /**
     * Sets the position of this Widget.
     * 
     * @param x
     * @param y
     */
    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public boolean onTouch(int x, int y) {
        // By default a touch forwards y to onKey as the game action.
        return onKey(x, y);
    }

    /**
     * Draws this widget's background, image, contents (by calling its own
     * paint() method) and border. Note that this method should not be
     * overriden.
     * 
     * @param g
     */
    public final void renderWithBorder(Graphics g) {
        if (!visible) {
            return;
        }

        // Translation and clip are saved here and undone at the end in reverse order. paint()
        // works in widget-relative coordinates and cannot draw outside width by height. An
        // invisible widget returns before any of this.
        g.translate(posX, posY);
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(0, 0, width, height);

        if (focused && focusBackgroundColor != -1) {
            g.setColor(focusBackgroundColor);
            // Fills one pixel short in each direction, leaving the last column and row to the
            // border.
            g.fillRect(0, 0, width - 1, height - 1);
        } else if (backgroundColor != -1) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, width - 1, height - 1);
        }

        /*
         * Draw the image centered in the widget.
         */
        if (image != null) {
            // An image larger than the widget gets negative offsets and is clipped.
            int x = width - image.getWidth();
            x >>= 1;
            int y = height - image.getHeight();
            y >>= 1;
            g.drawImage(image, x, y, 0);
        }

        paint(g);

        if (focused && focusBorderColor != -1) {
            g.setColor(focusBorderColor);
            // The focused border is drawn borderWidth times, each one pixel further in. The
            // unfocused border is always 1 pixel.
            for (int i = 0; i < borderWidth; ++i) {
                g.drawRect(i, i, width - 1 - (i << 1), height - 1 - (i << 1));
            }
        } else if (borderColor != -1) {
            g.setColor(borderColor);
            g.drawRect(0, 0, width - 1, height - 1);
        }

        g.setClip(cx, cy, cw, ch);
        g.translate(-posX, -posY);
    }

    public final int getBorderWidth() {
        return borderWidth;
    }

    public final int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setFocused(boolean f) {
        focused = f;
    }

    public void setWidth(int w) {
        width = w;
    }

    public void blur() {
        focused = false;
    }

    public void unfocus() {
        focused = false;
    }

    public boolean onKey(int keyCode, int gameAction) {
        if (listener != null) {
        // Event 0 fires when either argument is the center key or keyCode is keypad 5. It returns
        // false, so the key is never consumed here.
        if (gameAction == PhoneKeys.centerKey || keyCode == PhoneKeys.centerKey || keyCode == Canvas.KEY_NUM5) {
            listener.onEvent(0, this, null);
        }
        }   
       
        return false;
    }

    public final int getPosX() {
        return posX;
    }

    public final int getPosY() {
        return posY;
    }

    public boolean isSelectable() {
        return false;
    }

    public final int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Sets the background color for this widget. If border color has not been
     * set, then it is also set to the specified color.
     * 
     * @param backgroundColor
     */
    public final void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        // -1 means unset. Only the first call copies into borderColor, since it is no longer -1
        // afterwards.
        if (borderColor == -1) {
            borderColor = backgroundColor;
        }
    }

    /**
     * Sets the border color for this widget.
     * 
     * @param borderColor
     */
    public final void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public final void setFocusBackgroundColor(int focusedBackgroundColor) {
        this.focusBackgroundColor = focusedBackgroundColor;
        // Only the first call copies, as with setBackgroundColor.
        if (focusBorderColor == -1) {
            focusBorderColor = focusedBackgroundColor;
        }
    }
}
