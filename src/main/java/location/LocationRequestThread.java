/*
 * Registers the owning controller for location updates every 30 seconds on its own thread.
 */
package location;

final class LocationRequestThread extends Thread
{
	private final MapController owner;

	LocationRequestThread(MapController owner)
	{
		this.owner = owner;
	}

	public final void run() 
	{
		MapController.getLocationProvider(owner).setLocationListener(owner, 30, -1, -1);
	}
}
