/*
 * Builds the app's framed screens, which share the title background, the bottom bar and a light
 * panel colour, and sends a dismissed message page back to a remembered screen.
 * showMessageReturning and showError store that screen in static state and switch to a message
 * page. The page's listener is one lazily created shared instance, whose onEvent switches back to
 * the stored screen on event type 1.
 */
package location;

import framework.BaseScreen;
import framework.DrawUtils;
import framework.EventHandler;
import framework.GameCanvas;
import framework.Screen;
import framework.TextPage;

public final class DialogFactory
  implements EventHandler
{
  private static DialogFactory instance;
  /**
   * Shared by every message page; it is overwritten on each showMessageReturning but only
   * sometimes by showError.
   */
  private static BaseScreen returnScreen;

  public static Screen buildMenuScreen(String leftSoftKeyLabel, String rightSoftKeyLabel)
  {
    Screen menu = new Screen();
    menu.getBackground().setImage(ImageCache.getImage(ImageCache.titleBg));
    menu.setListener(LocationMidlet.instance.controller);
    menu.getOverlay().setBackgroundImage(ImageCache.getImage(ImageCache.bottomBar));

    // Each soft key gets a blank text label with an image drawn over it; "Exit" in any letter case
    // picks the exit image, and any other non-null label picks the back image (slot 4) or next
    // image (slot 8).
    if (leftSoftKeyLabel != null) {
      menu.getOverlay().setSoftKey(4, " ", Theme.plainStyle);
      
      if (DrawUtils.equalsIgnoreCase(leftSoftKeyLabel, "Exit")) {
    	  menu.getOverlay().setSoftKeyImage(4, ImageCache.getImage(ImageCache.exitButtonOff));
      }
      else  menu.getOverlay().setSoftKeyImage(4, ImageCache.getImage(ImageCache.backButtonOff));
     
    }

    if (rightSoftKeyLabel != null) {
      menu.getOverlay().setSoftKey(8, " ", Theme.plainStyle);
      if (DrawUtils.equalsIgnoreCase(rightSoftKeyLabel, "Exit")) {
    	  menu.getOverlay().setSoftKeyImage(8, ImageCache.getImage(ImageCache.exitButtonOff));
      }
      else menu.getOverlay().setSoftKeyImage(8, ImageCache.getImage(ImageCache.nextButtonOff));
     
    }

    menu.getPanel().setBackgroundColor(0xD9E0EB);
    menu.update();
    return menu;
  }

  private static TextPage buildMessageScreen(String s)
  {
    TextPage tp = new TextPage(s, Theme.bottomBorderStyle, 1);
    tp.getBackground().setImage(ImageCache.getImage(ImageCache.titleBg));
    tp.getOverlay().setBackgroundImage(ImageCache.getImage(ImageCache.bottomBar));
    // Created on first use so that all message pages report to the same listener.
    if (instance == null) {
      instance = new DialogFactory();
    }
    tp.setListener(instance);
    tp.getBackground().setAlpha(255);
    tp.getOverlay().setSoftKey(4, " ", Theme.plainStyle);
    tp.getOverlay().setSoftKeyImage(4, ImageCache.getImage(ImageCache.backButtonOff));
    tp.getPanel().setBackgroundColor(0xD9E0EB);
    tp.update();
    return tp;
  }

  public static void showMessageReturning(String message, String detailMessage, BaseScreen returnTo)
  {
    returnScreen = returnTo;
    GameCanvas.getInstance().switchScreen(buildMessageScreen(detailMessage));
  }

  public static void showError(String message, String detailMessage)
  {
    // A TextPage already stored as the target is kept, so an error shown over a message page still
    // returns to that earlier page; otherwise the screen now showing becomes the target.
    if (!(returnScreen instanceof TextPage)) returnScreen = GameCanvas.getInstance().getCurrentScreen();
    
    GameCanvas.getInstance().switchScreen(buildMessageScreen(detailMessage));
  }

  public final void onEvent(int eventType, Object param1, Object param2)
  {
    // Other event types are ignored, leaving the message on screen.
    if (eventType == 1)
      GameCanvas.getInstance().switchScreen(returnScreen);
  }
}
