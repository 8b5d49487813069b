package framework;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The bar at the top of a screen; its height is its image's.
 */
public final class Background {
    private BaseScreen screen;
    private Image image;
    private int alpha = 255;
    int y;

    protected Background(BaseScreen screen) {
        this.screen = screen;
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    /**
     * MIDP draws images opaque: an alpha of 0 hides the bar, any other shows it.
     */
    public final void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public final void refresh() {
        screen.update();
    }

    public final int getBarHeight() {
        return image == null ? 0 : image.getHeight();
    }

    public final void paint(Graphics g) {
        if (image != null && alpha != 0) {
            g.drawImage(image, 0, y, 0);
        }
    }
}
