package framework;

import javax.microedition.lcdui.Graphics;

/**
 * Base of a screen made of a background, a panel and a command bar overlay.
 */
public abstract class BaseScreen {

	/**
	 * Listener passed on to the overlay and the panel
	 */
    private EventHandler listener;

    /**
     * Holds whatever int the subclass sets; this class gives it no meaning.
     */
    private int state = 0;

    boolean backHidden = false;

    boolean frontHidden = false;


    /**
     * Update loop for the screen
     */
    public abstract void update();

    /**
     * Gets the container if one is used for the view
     */
    public abstract ScrollContainer getPanel();


    /**
     * Gets the menu overlay
     */
    public abstract CommandBar getOverlay();


    /**
     * Gets the background
     */
    public abstract Background getBackground();


    /**
     * Gets the listeners if one is connected to the screen
     */
    public final EventHandler getListener(){
        return listener;
    }


    /**
     * Hides the background if one is used.
     */
    public final void hideBack(boolean hide){
       this.backHidden = hide;
    }

    public final void hideFront(boolean hide){
       this.frontHidden = hide;
    }
    /**
     * Passes the pointer position to the panel
     * @param x
     * @param y
     */

    protected final void pointerPressed(int x, int y) {
        if(getPanel() != null){
            getPanel().onDragged(x,y);
        }
    }

     /**
     * Passes the pointer position to the panel
     * @param x
     * @param y
     */

    protected final void pointerDragged(int x, int y) {
        if(getPanel() != null){
            getPanel().onPressed(x,y);
        }
    }

     /**
      * We want overlay (command bar) to return first, if it handles the position
      * Otherwise the canvas overlay or the container processes it
      * @param x
      * @param y
      */

    protected final void pointerReleased(int x, int y) {
        // The command bar gets the release first. If it does not take it, a canvas overlay takes
        // it whatever it does with it. The panel gets it only when neither the command bar nor a
        // canvas overlay takes it.
        if (getOverlay() != null && getOverlay().handlePointer(x, y)) {
            return;
        }
        GameCanvas ins = GameCanvas.getInstance();
        if(ins.overlay != null){
           GameCanvas.getInstance().overlay.handlePointerReleased(x, y);
           return;
       }
        if(getPanel() != null){
            getPanel().onReleased(x,y);
        }
    }


    /**
     * We paint the background if one, then the widgets in container
     * and lastly the menu if on exists
     */
    public void paint(Graphics g) {
        // Layers are painted back to front, so the overlay ends up on top. The hide flags affect
        // only the background and the overlay, and the panel is always painted.
        if (getBackground() != null && !backHidden) {
            getBackground().paint(g);
        }
        if (getPanel() != null) {
            getPanel().renderWithBorder(g);
        }
        if (getOverlay() != null && !frontHidden) {
            getOverlay().paint(g);
        }
    }
    public final void setListener(EventHandler listener) {
        // The listener goes to the overlay and the panel returned now. One returned later does not
        // get it until this is called again.
        this.listener = listener;
        if (getOverlay() != null) {
            getOverlay().setListener(listener);
        }
        if (getPanel() != null) {
            getPanel().setListener(listener);
        }
    }


    /**
     * Lets the menubar handle commands if one is used,
     * then the canvas overlay, else the container
     *
     * @param keyCode
     * @param gameAction
     */
    public final void keyPressed(int keyCode, int gameAction) {
        // Check if MenuBar is connected and exists, if it is only handle
        // key events if it handles the command else its handled by the
        // container
        if (getOverlay() != null && getOverlay().handleCommand(keyCode)) {
            return;
        }else if (GameCanvas.getInstance().overlay != null) {
            GameCanvas.getInstance().overlay.handleKey(keyCode, gameAction);
            return;
        }
        // This is reached only when there is no canvas overlay and the command bar did not take
        // the key.
        if (getPanel() != null) {
            getPanel().onKey(keyCode, gameAction);
        }
    }


    /**
     * Gets the state.
     */
    public final int getState() {
        return state;
    }


    public final void setState(int s) {
        state = s;
    }
}
