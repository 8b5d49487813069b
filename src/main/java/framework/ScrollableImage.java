/*
 * Shows an image larger than the widget inside a fixed window, scrolled by key presses, repeated
 * touches or pointer drags, with 7-pixel scrollbars along the right and bottom edges. recalculate
 * derives the window, the overflowing extents and the thumb lengths from the widget size and
 * image, and resets the scroll to the origin. The event handlers move scrollX and scrollY within
 * bounds and then call updateThumbs to place the thumbs, and paint reads all of this state. Since
 * recalculate reads the current width and height, a size change only takes effect on the next
 * setSourceImage.
 */
package framework;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * 
 * ScrollableImage is a widget that can display images that are wider or larger
 * than the display. It keeps track of the image's size and the display size.
 * 
 *  
 */
public final class ScrollableImage extends Widget {

    /**
     * Vertical thumb size and top position in pixels along the right-hand bar; the X-suffixed
     * fields hold the same for the bottom bar.
     */
    private int thumbLength, thumbOffset;
    private int scrollY, viewportHeight;
    /**
     * imageWidth and imageHeight stay 0 unless the image overflows the window on that axis, so
     * every overflow check compares them with the viewport size.
     */
    private int imageHeight, imageWidth, viewportWidth, thumbLengthX, thumbOffsetX;
    private int scrollX;
    private Image sourceImage = null;
    /**
     * The last touch y, and how many touches in a row repeated it; isSelectable resets both.
     */
    private int lastY;
    private int repeatCount;
    /**
     * Pixels moved per key press on each axis.
     */
    private int stepX, stepY;

    private boolean doPrerender = false;

    /**
     * Constructs a new ScrollableImage widget with background color set to
     * white, step size set to a quarter of the widget's initial size and the
     * size specified.
     * 
     * @param image
     * @param width
     * @param height
     * 
     * @doc.protected
     */
    public ScrollableImage(Image image, int width, int height) {
        super();
        recalculate();

        stepX = getWidth() >> 2;
        stepY = getHeight() >> 2;

        setWidth(width);
        setHeight(height);
        setBackgroundColor(0xFFFFFF);
        setSourceImage(image);
    }

    /**
     * Sets the source image for this ScrollableImage.
     * 
     * @param img
     * 
     * @doc.public
     */
    public final void setSourceImage(Image img) {
        sourceImage = img;

        viewportWidth = getWidth();
        viewportHeight = getHeight();

        // Rebuilds all scroll state for the new image and puts the view back at the top-left
        // corner.
        recalculate();
    }

    private void recalculate() {
        viewportWidth = getWidth();
        viewportHeight = getHeight();
        imageWidth = imageHeight = 0;
        scrollX = scrollY = 0;

        if (sourceImage == null) {
            return;
        }

        // When both axes overflow, 7 pixels are added to imageWidth so the content can scroll far
        // enough to clear the vertical bar.
        if (sourceImage.getWidth() > viewportWidth) {
            imageWidth = sourceImage.getWidth();
            if (sourceImage.getHeight() > viewportHeight)
                imageWidth += 7;
            // The thumb is track squared over content length, with the track being the window
            // minus 9 pixels, computed in 14-bit fixed point with a percentage factor; e.g. window
            // 100 and image 200 give 91*91/200, so 41 pixels.
            thumbLengthX = 100 << 14;
            thumbLengthX *= viewportWidth - 7 - 2;
            thumbLengthX /= imageWidth;

            thumbLengthX *= viewportWidth - 7 - 2;
            thumbLengthX /= 100;
            thumbLengthX >>= 14;

            thumbOffsetX = 0;

            scrollX = 0;
        }

        if (sourceImage.getHeight() > viewportHeight) {
            imageHeight = sourceImage.getHeight();
            // A horizontal bar takes the bottom 7 pixels, so the vertical window shrinks before
            // its thumb is sized.
            if (imageWidth > viewportWidth)
                viewportHeight -= 7;
            thumbLength = 100 << 14;
            thumbLength *= viewportHeight - 7 - 2;
            thumbLength /= imageHeight;

            thumbLength *= viewportHeight - 7 - 2;
            thumbLength /= 100;
            thumbLength >>= 14;

            thumbOffset = 0;

            scrollY = 0;
        }

        updateThumbs();
    }

    /**
     * The image is drawn shifted by the scroll offsets, and the translation is undone before the
     * bars so they stay fixed on screen.
     */
    public final void paint(Graphics g) {
        /*
         * Draw the image.
         */
        g.translate(-scrollX, -scrollY);
        if (sourceImage != null) {
            g.drawImage(sourceImage, 0, 0, 0);
        }
        g.translate(scrollX, scrollY);

        /*
         * Draw the scrollbars.
         */
        if (imageHeight > viewportHeight) {
            // White track first, then the thumb over it, then an arrow at each end; an arrow size
            // of 8 draws four lines.
            g.setColor(0xFFFFFF);
            g.fillRect(getWidth() - 7, 0, 7, viewportHeight);
            g.setColor(0x2448);
            g.fillRect(getWidth() - 7, thumbOffset, 7, thumbLength);

            DrawUtils.drawArrow(g, getWidth() - 3 - 1, 0, 8,
                    2);
            DrawUtils.drawArrow(g, getWidth() - 3 - 1, viewportHeight - 1, 8,
                    3);
        }

        if (imageWidth > viewportWidth) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, getHeight() - 7, getWidth(), 7);
            g.setColor(0x2448);
            g.fillRect(thumbOffsetX, getHeight() - 7, thumbLengthX, 7);

            DrawUtils.drawArrow(g, 0, getHeight() - 3 - 1, 8,
                    0);
            DrawUtils.drawArrow(g, getWidth() - 1, getHeight() - 3 - 1, 8,
                    1);
        }
    }

    private final void updateThumbs() {
        if (imageHeight > viewportHeight) {
            // Percent of the image down to the window's bottom edge, in 6-bit fixed point, is
            // scaled onto the track less 4 pixels to give the thumb's bottom end, and the length
            // is subtracted; e.g. window 100, image 400, scrollY 100 gives 50 percent, 48 pixels,
            // and with a 20-pixel thumb a top of 28.
            thumbOffset = (scrollY + viewportHeight << 6) * 100;
            thumbOffset /= imageHeight;
            thumbOffset >>= 6;

            thumbOffset = (viewportHeight - 3 - 1) * thumbOffset;
            thumbOffset = thumbOffset << 14;
            thumbOffset /= 100;
            thumbOffset = thumbOffset >> 14;
            thumbOffset -= thumbLength;

            // At the top the thumb is pinned at 4 pixels whatever the formula gives.
            if (scrollY == 0) {
                thumbOffset = 3 + 1;
            }
        }
        if (imageWidth > viewportWidth) {
            thumbOffsetX = (scrollX + viewportWidth << 6) * 100;
            thumbOffsetX /= imageWidth;
            thumbOffsetX >>= 6;

            thumbOffsetX = (viewportWidth - 3 - 1) * thumbOffsetX;

            thumbOffsetX = thumbOffsetX << 14;

            thumbOffsetX /= 100;
            thumbOffsetX = thumbOffsetX >> 14;

            thumbOffsetX -= thumbLengthX;

            if (scrollX == 0) {
                thumbOffsetX = 3 + 1;
            }
        }
    }

    /**
     * Gaining selection clears the touch repeat state, so the next touch counts as new.
     */
    public final boolean isSelectable() {
        repeatCount = 0;
        lastY = Integer.MAX_VALUE;
        return true;
    }

    /*
     * Repeated events with the same y value scroll four steps at a time.
     */
    public final boolean onTouch(int x, int y) {
        // A touch at the same y as the previous one raises the count; from the sixth identical
        // touch on, each touch makes four key steps instead of one. The y value is passed to onKey
        // as the game action.
        if (lastY != y) {
            lastY = y;
            repeatCount = 0;
        } else {
            repeatCount++;
        }
        if (repeatCount > 4) {
            for (int i = 0; i < 4; ++i) {
                onKey(x, y);
            }
        } else {
            onKey(x, y);
        }

        return true;
    }

    public final boolean onKey(int x, int gameAction) {
        int oldX = scrollX, oldY = scrollY;

        switch (gameAction)

        {
        case Canvas.RIGHT:
            // The step is clamped to what remains, so scrollX + viewportWidth never exceeds
            // imageWidth; e.g. 30 pixels left with a step of 50 moves 30.
            if (scrollX + viewportWidth < imageWidth && canScrollX()) {
                int step;
                step = (imageWidth - scrollX - viewportWidth);
                step = (step > stepX) ? stepX : step;
                scrollX += step;
            }

            break;

        case Canvas.LEFT:
            if (canScrollX()) {
                // Leftward and upward moves subtract a full step and clamp at 0 instead.
                scrollX -= stepX;
                if (scrollX < 0) {
                    scrollX = 0;
                }
            }
            break;

        case Canvas.DOWN:
            if (scrollY + viewportHeight < imageHeight && canScrollY()) {
                int step;
                step = (imageHeight - scrollY - viewportHeight);
                step = (step > stepY) ? stepY : step;
                scrollY += step;
            }

            break;

        case Canvas.UP:
            if (canScrollY()) {
                scrollY -= stepY;
                if (scrollY < 0)
                    scrollY = 0;
            }
            break;
        }

        updateThumbs();

        if (oldX != scrollX || oldY != scrollY) {
            // The reason for returning true here is that in this specific case
            // it is the ScrollableImage's decision as to when focus is
            // released.
            // Other widgets may not do this. This decision enables the
            // ScrollableImage to stay "active" at its own discretion.
            return true;
        } else {
            // With no movement, Widget.onKey handles the key: it notifies the listener on a center
            // or 5 key and returns false.
            return super.onKey(x, gameAction);
        }
    }

    protected final boolean onPressed(int x, int y) {
        // Drag deltas are negated, so dragging the pointer one way scrolls the content the other
        // way.
        int dragY = -GameCanvas.getDragDy();
        int dragX = -GameCanvas.getDragDx();
        boolean refresh = false;

        int oldY, oldX;
        oldY = scrollY;
        oldX = scrollX;

        if (canScrollY() && dragY != 0) {
            if (dragY > 0) {
                // Scrolling down is capped at imageHeight minus the widget height.
                if (scrollY + height < imageHeight) {
                    scrollY = Math.min(scrollY + dragY, imageHeight - height);
                } else {
                    scrollY = imageHeight - height;
                }
            } else if (dragY < 0) {
                if (scrollY > 0)
                    scrollY -= Math.abs(dragY);
                if (scrollY < 0)
                    scrollY = 0;
            }
        }

        // A zero dragX enters the else branch, which subtracts nothing and leaves scrollX
        // unchanged.
        if (canScrollX()) {
            if (dragX > 0) {
                if (scrollX + viewportWidth < imageWidth) {
                    scrollX = Math.min(scrollX + dragX, imageWidth - viewportWidth);
                } else {
                    scrollX = imageWidth - viewportWidth;
                }
            } else {
                if (scrollX > 0)
                    scrollX -= Math.abs(dragX);
                if (scrollX < 0)
                    scrollX = 0;
            }
        }

        // Only an actual move recomputes the thumbs and consumes the event; otherwise
        // Widget.onPressed returns false.
        if (scrollY != oldY || scrollX != oldX) {
            updateThumbs();
            refresh = true;
        }

        if (refresh) {
            return true;
        } else
            return super.onPressed(x, y);

    }

    public final void setStepY(int step) {
        stepY = step;
    }

    /**
     * True only when the image is wider than the window, since imageWidth is 0 otherwise.
     */
    private boolean canScrollX() {
        if (imageWidth > viewportWidth) {
            return true;
        }

        return false;
    }

    private boolean canScrollY() {
        if (imageHeight > viewportHeight) {
            return true;
        }

        return false;
    }
}
