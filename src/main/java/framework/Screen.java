package framework;

public final class Screen extends BaseScreen {
    private ScrollContainer viewport;
    private Background background;
    private CommandBar commandBar;

    /**
     * Creates a new screen.
     * 
     * @see #getPanel()
     * 
     * @see #getOverlay()
     */
    public Screen() {
        viewport = new ScrollContainer();
        viewport.setWidth(GameCanvas.getInstance().getWidth());

        // Either call returns null while that plane is hidden. The refresh calls below need both
        // planes shown.
        background = getBackground();
        commandBar = getOverlay();

        commandBar.refresh();
        background.refresh();

        update();
    }

    /**
     * Returns the z-plane. Acts as a getter to allow lazy
     * initialization.
     * <p>
     * 
     * @see #getPanel()
     * 
     * @see #getBackground()
     */
    public final CommandBar getOverlay() {
        // Created on first use, and stays null while frontHidden is set.
        if (commandBar == null && !frontHidden) {
            commandBar = new CommandBar(this);
        }
        return commandBar;
    }

    /**
     * Returns the background plane. Acts as a getter to allow lazy
     * initialization. 
     * <p>
     * 
     * @see #getPanel()
     * 
     * @see #getOverlay()
     */
    public final Background getBackground() {
        if (background == null && !backHidden) {
            background = new Background(this);
        }
        return background;
    }

    /**
     * Returns the ScrollContainer that resides in the middle of this Screen.
     * <p>
     * 
     * @see #getOverlay()
     * 
     * @see #getBackground()
     */
    public final ScrollContainer getPanel() {
        return this.viewport;
    }

    public final void update() {
        int barHeight;
        barHeight = 0;

        // The viewport starts below the background bar, and its height is the canvas height minus
        // both bars. A canvas of 320 with bars of 20 and 30 gives y = 20 and height 270.
        if (backHidden == false) {
            barHeight += getBackground().getBarHeight();

            viewport.setPosition(0, getBackground().getBarHeight());
        } else {
            viewport.setPosition(0, 0);
        }

        if (frontHidden == false) {
            barHeight += getOverlay().getBarHeight();
        }

        viewport.setHeight(GameCanvas.getInstance().getHeight() - barHeight);
        GameCanvas.getInstance().repaintNow();
    }
}
