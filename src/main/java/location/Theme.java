/*
 * Shared text styles and spacing, built once when the class first loads. itemSpacing reads the
 * canvas height then, so GameCanvas must already be usable.
 */
package location;

import framework.GameCanvas;
import framework.Padding;
import framework.TextRenderer;

import widgets.Border;

public final class Theme
{
  public static final TextRenderer noBorderStyle = new TextRenderer(0, 0, 0, 0);

  public static final TextRenderer bottomBorderStyle = new TextRenderer(0, 0, 8, 0);

  public static final TextRenderer plainStyle = new TextRenderer(0, 0, 0, 16777215);

  static
  {
    new TextRenderer(0, 1, 0, 16777215);
  }

  public static final TextRenderer highlightStyle = new TextRenderer(0, 0, 8, 16777215);

  public static final TextRenderer pressedStyle = new TextRenderer(0, 1, 8, 0);
  /**
   * It is three percent of the canvas height, rounded down; a height of 320 gives 960 / 100 = 9.
   */
  public static final int itemSpacing = GameCanvas.getInstance().getHeight() * 3 / 100;

  static
  {
    new Border(itemSpacing);
    new Padding(0, 1, itemSpacing, 1);
  }
}
