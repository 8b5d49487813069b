package framework;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A widget that shows one image, drawn by renderWithBorder.
 */
public final class ImageWidget extends Widget {

    public ImageWidget(Image image) {
        setImage(image);
    }

    /**
     * Draws nothing itself, so painting this widget alone leaves its area blank.
     */
    public final void paint(Graphics g) {
    }
}
