/*
 * Keeps one lazily created cache whose image array, sized from ImageResource.nextIndex, is written
 * and read by id through setImage and getImage, next to named image resources held as static
 * constants. loadImage reads a PNG from the application resources and scales it from a design
 * layout to the current canvas. Callers pass a resource to the static getImage, which asks that
 * resource for its image.
 */
package location;

import framework.DrawUtils;
import framework.GameCanvas;

import javax.microedition.lcdui.Image;

public final class ImageCache
{
  private static ImageCache instance;
  private Image[] images;
  public static final ImageResource splash = new ImageResource("splash", (byte)3);

  static
  {
    new ImageResource("right", (byte)0);
  }

  public static final ImageResource titleBg = new ImageResource("titlebg", (byte)3);
  public static final ImageResource bottomBar = new ImageResource("Bottombar", (byte)3);
  public static final ImageResource backButtonOff = new ImageResource("BackbuttonsOff", (byte)3);
  public static final ImageResource nextButtonOff = new ImageResource("NextButtonOff", (byte)3);
  public static final ImageResource exitButtonOff = new ImageResource("ExitbuttonOff", (byte)3);
  public static final ImageResource titleText = new ImageResource("titletext", (byte)3);
  public static final ImageResource blackBox = new ImageResource("Blackbox", (byte)3);
  public static final ImageResource enterNumberButton = new ImageResource("EnteryourNo.button", (byte)3);
  public static final ImageResource numberButton = new ImageResource("NumberButton", (byte)3);

  /**
   * Synchronized so that concurrent first calls create a single instance; the array length is read
   * from ImageResource.nextIndex at that moment.
   */
  public static synchronized ImageCache getInstance()
  {
    if (instance == null)
    {
      instance = new ImageCache();

      instance.images = new Image[ImageResource.nextIndex];
    }
    return instance;
  }

  /**
   * Each dimension is multiplied by the canvas size before dividing by the layout size, which
   * keeps precision: a 40-pixel-wide image with layoutWidth 240 on a 320-pixel canvas becomes 53
   * wide. -1 keeps the native size, and any failure prints the trace and returns null.
   */
  static Image loadImage(String name, int layoutWidth, int layoutHeight)
  {
    try
    {
      Image image = Image.createImage("/" + name + ".png");
      int width = 0;
      int height = 0;
      if (layoutWidth == -1)
        width = image.getWidth();
      else
        width = image.getWidth() * GameCanvas.getInstance().getWidth() / layoutWidth;

      if (layoutHeight == -1)
        height = image.getHeight();
      else
        height = image.getHeight() * GameCanvas.getInstance().getHeight() / layoutHeight;

      return DrawUtils.scaleImage(image, width, height);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return null;
  }

  protected final void setImage(int id, Image image)
  {
    this.images[id] = image;
  }

  protected final Image getImage(int id) {
    return this.images[id];
  }

  public static Image getImage(ImageResource imageResource)
  {
    return imageResource.getImage();
  }
}
