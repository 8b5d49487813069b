/*
 * Entry point: initialize publishes this instance statically, creates the map controller and shows
 * its screen 0.
 */
package location;

import framework.FrameWorkMidlet;

public class LocationMidlet extends FrameWorkMidlet
{
	  MapController controller;
	  static LocationMidlet instance;
	  

  public final void initialize() {
	  instance = this;
	  // Menu screens read instance.controller, so it must be set before they are built.
	  controller = new MapController();
	  controller.showScreen(controller.getScreen(0));
  }
  
	public void VSERV_BCI_orgApp_Start_000() {	
        super.VSERV_BCI_orgApp_Start_000();
    }

}
