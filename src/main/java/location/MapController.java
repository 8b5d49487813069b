/*
 * Drives a map lookup over four screens (splash, number entry, wait and map), each built lazily by
 * getScreen and cached in screens. A location listener keeps the latest GPS fix in latitude and
 * longitude. A type 2 event on the entry screen with a fix starts run on a new thread, which asks
 * the map service for image URLs at falling zoom levels and shows each downloaded image. A type 1
 * event on the wait or map screen sets cancelled and closes the shared connection, and the worker
 * polls that flag between steps.
 */
package location;

import framework.FrameWorkMidlet;
import framework.BaseScreen;
import framework.CommandBar;
import framework.EventHandler;
import framework.GameCanvas;
import framework.ImageWidget;
import framework.MenuItem;
import framework.MenuPanel;
import framework.ScrollContainer;
import framework.ScrollableImage;
import framework.Screen;
import framework.T9TextEditor;
import framework.TickListener;
import framework.TickTimer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

import widgets.BusyIndicator;
import xml.XmlParser;
import xml.XmlToken;

public final class MapController
  implements EventHandler, TickListener, Runnable, LocationListener
{
  private Screen[] screens;
  private T9TextEditor numberField;
  private String mapUrlTemplate = null;
  private int errorState = 2;
  /**
   * -1 marks that no fix has arrived yet; the Next handler also rejects a fix of exactly 0, 0.
   */
  private double latitude = -1.0D, longitude = -1.0D;

  private LocationProvider locationProvider = null;
  private ScrollableImage mapView;
  private Image mapImage;
  private BusyIndicator busyIndicator;
  /**
   * Time the last map image was shown, which run uses to space successive images at least one
   * second apart.
   */
  private long lastImageTime;
  /**
   * Stream and connection of the request in progress, shared by fetchBytes, fetchAllBytes and
   * closeConnection so that a cancel on the event thread can close them.
   */
  private InputStream responseStream = null;
  private HttpConnection httpConnection;
  /**
   * Static, so fetches from every controller and worker thread run one at a time.
   */
  private static Object networkLock = new Object();
  private byte[] readBuffer = new byte[1024];
  /**
   * Set while a cancel is in progress; run and fetchAllBytes poll it, and showScreen ignores
   * requests while it is set.
   */
  private boolean cancelled = false;

  public MapController()
  {
	this.screens = new Screen[4];
      try
      {
    	  // Null criteria asks for a provider with default criteria; if this throws,
    	  // locationProvider stays null and no listener thread starts.
    	  locationProvider = LocationProvider.getInstance(null);
    	  LocationRequestThread locationRequestThread = new LocationRequestThread(this);
    	  locationRequestThread.start();
      }
      catch(Exception e)
      {
          e.printStackTrace();
      }
  }

  /**
   * Builds the screen for id on first request and caches it; ids 0 to 3 are splash, number entry,
   * wait and map.
   */
  public final Screen getScreen(int id)
  {
    if (this.screens[id] == null)
    {
      Screen screen = new Screen();
      switch (id)
      {
      case 0:
        screen = DialogFactory.buildMenuScreen(null, "Exit");
        screen.hideFront(true);
        screen.hideBack(true);
        screen.getPanel().setImage(ImageCache.getImage(ImageCache.splash));
        // After one second onTick fires and replaces the splash with the entry screen.
        TickTimer.schedule(1000L, this, 0);
        break;
      case 1:
        screen = DialogFactory.buildMenuScreen("Exit", "Next");
        
        ImageWidget title = new ImageWidget(ImageCache.getImage(ImageCache.titleText));
        title.disable(false);
        MenuItem prompt = new MenuItem("Enter Your number",Theme.highlightStyle);
        prompt.setHighlighted(true);
        prompt.disable(false);
        prompt.setAlignment(1);
        ScrollContainer scrollContainer = new ScrollContainer();
		
        scrollContainer.setImage(ImageCache.getImage(ImageCache.blackBox));
        prompt.setImage(ImageCache.getImage(ImageCache.enterNumberButton));
        prompt.setWidth(ImageCache.getImage(ImageCache.enterNumberButton).getWidth());
        this.numberField = new T9TextEditor(Theme.noBorderStyle, ImageCache.getImage(ImageCache.numberButton).getWidth() , -1, 256, false, 0);
        numberField.setImage(ImageCache.getImage(ImageCache.numberButton));
        
        // The prompt and field are stacked with one spacing gap and centred in the container: with
        // container 200, prompt 30, field 40 and spacing 10, the block is 80 high, the top is 60
        // and the field sits at 100.
        int dialogHeight = prompt.getHeight()+ numberField.getHeight() + Theme.itemSpacing;
        
        
		int dialogTop = scrollContainer.getHeight() - dialogHeight >> 1;
		prompt.setPosition(scrollContainer.getWidth() - prompt.getWidth() >> 1, dialogTop);
		numberField.setPosition(scrollContainer.getWidth() - numberField.getWidth() >> 1, dialogTop + prompt.getHeight() + Theme.itemSpacing);	
		
		scrollContainer.addChild(prompt);
		scrollContainer.addChild(numberField);
        
        screen.getPanel().addChild(title);
        
        // Centred horizontally on the canvas and vertically in the panel space left below the
        // title.
        scrollContainer.setPosition(GameCanvas.getInstance().getWidth() - scrollContainer.getWidth() >> 1, title.getHeight() + ((screen.getPanel().getHeight() - title.getHeight() - scrollContainer.getHeight()) >> 1)); 
        
        screen.getPanel().addChild(scrollContainer);
        break;
      case 2:
        screen = DialogFactory.buildMenuScreen("Cancel", null);
        
        GameCanvas.getInstance().setPendingScreen(screen, null);
        screen.hideBack(true);
        MenuItem waitLabel = new MenuItem("Please Wait..", Theme.pressedStyle);
        
        
        BusyIndicator indicator = new BusyIndicator(255, 0x5EAAD9);
        indicator.disable(false);
        indicator.setPosition((GameCanvas.getInstance().getWidth() - indicator.getWidth()) >> 1, ((GameCanvas.getInstance().getHeight() * 3) >> 2) - indicator.getHeight() - waitLabel.getHeight());
        waitLabel.setPosition((GameCanvas.getInstance().getWidth() - waitLabel.getWidth()) >> 1, indicator.getPosY() + indicator.getHeight() + Theme.itemSpacing);
        indicator.setBackgroundColor(0xD9E0EB);
        indicator.setBorderColor(0xD9E0EB);
        GameCanvas.getInstance().clearPendingScreen();
        
        break;
      case 3:
        screen = DialogFactory.buildMenuScreen("Home", "Exit");
        // The map view fills the panel and scrolls a quarter of its height per step; the busy
        // indicator sits in the panel's top-right corner.
        this.mapView = new ScrollableImage(null, screen.getPanel().getWidth(), screen.getPanel().getHeight());
        this.busyIndicator = new BusyIndicator(255, 0x5EAAD9);
        this.busyIndicator.disable(false);
        this.busyIndicator.setBackgroundColor(0xD9E0EB);
        this.busyIndicator.setBorderColor(0xD9E0EB);
        this.busyIndicator.setPosition(screen.getPanel().getWidth() - this.busyIndicator.getWidth(), 0);
        this.mapView.setStepY(this.mapView.getHeight() >> 2);
        screen.getPanel().addChild(this.mapView);
        screen.getPanel().addChild(this.busyIndicator);
      }

      this.screens[id] = screen;
      // The URL template is filled with the panel size once, when the entry screen is first built;
      // zoom, latitude and longitude stay as tokens for run to fill.
      if ((mapUrlTemplate == null) && (id == 1))
      {
        this.mapUrlTemplate = replaceToken("http://local.yahooapis.com/MapsService/V1/mapImage?appid=YOUR_APP_ID&latitude=%lat%&longitude=%lon%&zoom=%zoom%&image_height=%height%&image_width=%width%", "%width%", "" + this.screens[id].getPanel().getWidth());
        this.mapUrlTemplate = replaceToken(this.mapUrlTemplate, "%height%", "" + this.screens[id].getPanel().getHeight());
      }
    }

    return this.screens[id];
  }
  public final void showScreen(BaseScreen screen){
	  if (cancelled) return;
	  // builds the wait screen if it does not exist yet
	  getScreen(2);
	  GameCanvas.getInstance().switchScreen(screen);
  }
  public final void onEvent(int eventType, Object param1, Object param2)
  {
	BaseScreen currentScreen = GameCanvas.getInstance().getCurrentScreen();
    if (eventType == 1)
    {
      // A command bar whose key image in slot 4 is the exit image ends the application.
      if (ImageCache.getImage(ImageCache.exitButtonOff).equals(((CommandBar)param1).getSoftKeyImage(4)))
      {
        FrameWorkMidlet.getInstance().destroyApp(true);
        return;
      }

      if (currentScreen.equals(getScreen(2)))
      {
        // The flag is set before closing, so when the worker's read fails it sees cancelled and
        // skips the error dialog; showScreen calls from the worker are also ignored until the flag
        // clears.
        this.cancelled = true;
        closeConnection();
        GameCanvas.getInstance().switchScreen(this.screens[1]);
        // allow 2 sec pause, to safely cancel network transaction
        try { Thread.sleep(2000); } catch(Exception ignored) { }
        this.cancelled = false;
      }
      else if (currentScreen.equals(this.screens[3])){
    	  this.cancelled = true;
          closeConnection();
          GameCanvas.getInstance().switchScreen(this.screens[1]);
          // allow 2 sec pause, to safely cancel network transaction
          try { Thread.sleep(2000); } catch(Exception ignored) { }
          this.cancelled = false;
      }
    }

    if (eventType == 2)
    {
      if (ImageCache.getImage(ImageCache.exitButtonOff).equals(((CommandBar)param1).getSoftKeyImage(8)))
      {
        FrameWorkMidlet.getInstance().destroyApp(true);
        return;
      }
      
      // Next needs a nonblank number and a fix whose coordinates are both not -1 and not both
      // zero; the fetch then runs on a new thread while the wait screen shows.
      if (currentScreen.equals(this.screens[1])){
    	  if(numberField.getText().trim().length()!=0){  
    		  if(latitude!=-1 && longitude!=-1 && (latitude!=0 || longitude!=0)){
    		   showScreen(getScreen(2));
               new Thread(this).start();
    		  }
    		  else {
    			  DialogFactory.showError("Error", "Currently GPS location is not available. Either try again from open place or try after some time (GPS needs some time to warm up).");
    		  }
    	  }
    	  else
    		  DialogFactory.showError("Error", "Please enter number to get the location");  
      }
              
    
    }

    if ((eventType == 0) && (param1.equals(null)))
    {
      if ((param2 instanceof Integer))
      {
        if (((Integer)param2).intValue() == 1)
          
        	  showScreen(getScreen(1));

        
        return;
      }

      int state = 2 - ((MenuPanel)null).getDepth();
      if (state != this.errorState)
      {
        this.errorState = state;
        showScreen(getScreen(2));

        new Thread(this).start();
      }
    }
  }

  /**
   * The timer id is ignored, so any tick shows the entry screen.
   */
  public final void onTick(int timerId)
  {
    showScreen(getScreen(1));
  }

  /**
   * Replaces only the first occurrence, and the token must be present, because indexOf returning
   * -1 makes substring throw. For example, "a%w%b" with "%w%" and "9" gives "a9b".
   */
  private static String replaceToken(String text, String token, String value)
  {
    int start = text.indexOf(token);
    StringBuffer sb = new StringBuffer(text.substring(0, start));
    start += token.length();
    sb.append(value);

    sb.append(text.substring(start, text.length()));
    return sb.toString();
  }

  /**
   * Only valid locations update the fix, so an invalid report keeps the previous coordinates.
   */
  public final void locationUpdated(LocationProvider provider, Location location)
  {
    if ((location != null) && (location.isValid()))
    {
      Coordinates c = location.getQualifiedCoordinates();
      latitude = c.getLatitude();
      longitude = c.getLongitude();
    }
  }

  public final void providerStateChanged(LocationProvider provider, int newState)
  {
  }

  /**
   * Reads XML tokens until one of type 16 arrives. When several Result tags appear, the last one's
   * URL wins, and when none appears an exception is raised.
   */
  private static String extractResultUrl(InputStream inputStream) throws Exception
  {
    String mapUrl = null;

	InputStreamReader reader = new InputStreamReader(inputStream);

	XmlParser xr = new XmlParser(reader);
	XmlToken tok;
	boolean done = false;
	while (!done) {
		tok = xr.next();
		// the token after a "Result" tag holds the map image URL
		if (tok.getType() == 64 && tok.getName().equals("Result"))
			mapUrl = (tok = xr.next()).getValue();
		if (tok.getType() == 16) done = true;
	}
	if (mapUrl == null)
		throw new Exception("no url found.");
    return mapUrl;
  }

  /**
   * For zoom 12, 10, 8, 6, 4 and 2, fills the template, fetches the service reply, extracts the
   * image URL, downloads and decodes the image and shows it, so a full run redraws the map six
   * times. Any exception shows an error that returns to the entry screen, unless the run was
   * cancelled.
   */
  public final void run()
  {
    try
    {
      this.mapImage = null;
      // On a first run the map screen may not be built yet, so the indicator can be null here; it
      // exists by the end of the loop because getScreen(3) is called inside it.
      if (this.busyIndicator != null) this.busyIndicator.setAnimating(true);
      for (int z = 12; z > 0; z -= 2)
      {
        String s = replaceToken(this.mapUrlTemplate, "%zoom%", z + "");
        s = replaceToken(s, "%lat%", this.latitude + "");
        s = replaceToken(s, "%lon%", this.longitude + "");

        if (cancelled) return;

        byte[] response = fetchBytes(s, true);
        ByteArrayInputStream bais = new ByteArrayInputStream(response);

        if (cancelled) return;

        s = extractResultUrl(bais);
        bais.close();

        if (cancelled) return;

        response = fetchAllBytes(s);

        if (cancelled) return;

        this.mapImage = Image.createImage(response, 0, response.length);

        if (cancelled) return;

        if ((this.mapImage == null) || cancelled) throw new Exception("image is null.");

        // If less than a second has passed since the last image, sleep for the rest: 300 ms
        // elapsed gives a 700 ms sleep.
        int timeDiff = (int)(System.currentTimeMillis() - this.lastImageTime);
        if ((timeDiff > 0) && (timeDiff < 1000)) {
          Thread.sleep(1000 - timeDiff);
        }

        if (cancelled) return;

        // The first image switches to the map screen, which builds it together with its view and
        // indicator; later images only replace the view's source.
        if (!GameCanvas.getInstance().getCurrentScreen().equals(getScreen(3)))
        	showScreen(getScreen(3));

        this.lastImageTime = System.currentTimeMillis();
        this.mapView.setSourceImage(this.mapImage);
        GameCanvas.getInstance().repaintNow();
      }
      this.busyIndicator.setAnimating(false);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      if(!cancelled)
    	  DialogFactory.showMessageReturning("Error", "Error while fetching the map data.  " + ex.getMessage(), getScreen(1));
    }
  }

  /**
   * Closes the stream, then the connection, ignoring errors. The stream field is always cleared,
   * but the connection field only after a successful close, so a failed close is retried on the
   * next call.
   */
  private void closeConnection()
  {
    try
    {
      if (this.responseStream != null)
      {
        this.responseStream.close();
      }
    }
    catch (Exception ignored)
    {
    }
    this.responseStream = null;
    try
    {
      if (this.httpConnection != null)
      {
        this.httpConnection.close();
        this.httpConnection = null;
      }
    }
    catch (Exception ignored)
    {
    }
  }

  /**
   * Under networkLock, drops any earlier connection, opens url with timeout exceptions requested,
   * reads the body one byte at a time to the end of the stream and closes in finally.
   */
  private byte[] fetchBytes(String url, boolean keepAlive) throws Exception
  {
    synchronized (networkLock)
    {
      try
      {
        closeConnection();
        this.httpConnection = (HttpConnection)Connector.open(url, Connector.READ, true);
        
        this.responseStream = this.httpConnection.openInputStream();
        int responseLength;
        if ((responseLength = (int)this.httpConnection.getLength()) == -1) {
          responseLength = this.responseStream.available();
        }
        byte[] data = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int nextByte = this.responseStream.read();
        while (nextByte != -1)
        {
          baos.write(nextByte);
          nextByte = this.responseStream.read();
        }
        baos.flush();
        data = baos.toByteArray();
        baos.close();
        return data;
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        throw ex;
      }
      finally
      {
        closeConnection();
      }
    }
  }

  /**
   * Reads 1024-byte chunks into readBuffer. A cancel seen before a read returns the bytes gathered
   * so far, which run then discards on its own cancel check.
   */
  private byte[] fetchAllBytes(String url) throws Exception
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    synchronized (networkLock)
    {
      try
      {
        closeConnection();
        this.httpConnection = (HttpConnection)Connector.open(url, Connector.READ, true);
        
        this.responseStream = this.httpConnection.openInputStream();

        int len = 0;
        while (true)
        {
          if (cancelled) {
        	  
        	  return baos.toByteArray();
          }
          len = this.responseStream.read(this.readBuffer, 0, 1024);
          baos.write(this.readBuffer, 0, len);
          if (len == 0) return baos.toByteArray();
        }
      }
      catch (IndexOutOfBoundsException ex)
      {
        // a read of -1 at the end of the stream makes write throw; keep what was read
        return baos.toByteArray();
      }
      finally
      {
        closeConnection();
      }
    }
  }

  /**
   * Static accessor that LocationRequestThread uses to reach the provider; it is null when the
   * constructor's getInstance failed.
   */
  static LocationProvider getLocationProvider(MapController controller)
  {
    return controller.locationProvider;
  }
}
