package framework;

/**
 * Listener Interface to be used on "widgets" for communication
 */
public interface EventHandler {

	/**
	 * Tells listener of type with some data.
	 * 
	 * @param eventType
	 *            the event type
	 * @param control
	 *            the control
	 * @param data
	 *            the raw data
	 */
	public void onEvent(int eventType, Object control, Object data);

}
