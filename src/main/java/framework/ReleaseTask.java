package framework;

/**
 * Runs after a tap on a widget: resumes the canvas and tells the widget's
 * listener that it was chosen, as the centre key does.
 */
final class ReleaseTask implements TickListener {
    private Widget widget;

    ReleaseTask(Widget widget) {
        this.widget = widget;
    }

    /**
     * tickCount is ignored, so every tick does the same work.
     */
    public final void onTick(int tickCount) {
        // The canvas is resumed before the listener runs, so the listener already sees it
        // unpaused.
        GameCanvas.getInstance().paused = false;
        widget.getListener().onEvent(0, widget, null);
        GameCanvas.getInstance().repaintNow();
    }
}
