/*
 * Lazily loads an image into a shared ImageCache slot. Each instance takes the next slot index at
 * construction, and getImage fills that slot on first request at a size chosen by scaleMode, then
 * returns the cached image.
 */
package location;

import javax.microedition.lcdui.Image;

public final class ImageResource
{
  private String resourceName;
  private byte scaleMode;
  private byte index;
  static byte nextIndex = 0;

  public ImageResource(String resourceName, byte scaleMode)
  {
    this.resourceName = resourceName;
    this.scaleMode = scaleMode;
    // Since the counter is a byte, it wraps to -128 after index 127.
    index = nextIndex++;
  }

  protected final Image getImage()
  {
    // Mode 1 fixes the width at 320, mode 2 fixes the height at 240, and mode 3 fixes both, with
    // -1 passed for each dimension left unfixed; any other mode loads nothing.
    if (ImageCache.getInstance().getImage(index) == null) switch (scaleMode)
      {
      case 0:
        ImageCache.getInstance().setImage(index, ImageCache.loadImage(resourceName, -1, -1));
        break;
      case 1:
        ImageCache.getInstance().setImage(index, ImageCache.loadImage(resourceName, 320, -1));
        break;
      case 2:
        ImageCache.getInstance().setImage(index, ImageCache.loadImage(resourceName, -1, 240));
        break;
      case 3:
        ImageCache.getInstance().setImage(index, ImageCache.loadImage(resourceName, 320, 240));
      }

    return ImageCache.getInstance().getImage(index);
  }
}
