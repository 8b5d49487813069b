/*
 * Full-width page that shows a block of text in a scrolling panel anchored just above the command
 * bar, with the background bar placed directly over the panel. The constructor builds the panel at
 * least an eighth of the screen tall, then update sizes and positions it. getOverlay and
 * getBackground create their bars lazily, so the fields and the getters share one instance each.
 */
package framework;

import javax.microedition.lcdui.Graphics;

public final class TextPage extends BaseScreen
{
    private Background background;
    private CommandBar commandBar;
    private ScrollContainer scrollPane;
    private TextList textLayout;

    public TextPage(String text, TextRenderer f, int config)
    {
        System.out.println("text:" + text);
        scrollPane = new ScrollContainer();
        scrollPane.setWidth(GameCanvas.getInstance().getWidth());
        textLayout = new TextList(text, GameCanvas.getInstance().getWidth(), f, 1, false);
        if (textLayout.getHeight() < (GameCanvas.getInstance().getHeight() >> 3))
        {
            textLayout.setHeight(GameCanvas.getInstance().getHeight() >> 3);
        }
        scrollPane.addChild(textLayout);
        background = getBackground();
        commandBar = getOverlay();
        commandBar.refresh();
        background.refresh();
        update();
        setState(1);
    }

    /**
     * Caps the panel at three quarters of the screen minus both bar heights when text and bars
     * would not fit; otherwise the panel fits the text. Example: screen 320, command bar 30,
     * background bar 20 and text 400 give a 190-pixel panel at y 100, with the background bar at
     * 80.
     */
    public final void update()
    {
        if (textLayout.getHeight() + getOverlay().getBarHeight() + getBackground().getBarHeight() > GameCanvas.getInstance().getHeight())
        {
            scrollPane.setHeight((GameCanvas.getInstance().getHeight() * 3 >> 2) - getOverlay().getBarHeight() - getBackground().getBarHeight());
        }
        else
        {
            scrollPane.setHeight(textLayout.getHeight());
        }
        scrollPane.setPosition(0, GameCanvas.getInstance().getHeight() - getOverlay().getBarHeight() - scrollPane.getHeight());
        getBackground().y = scrollPane.getPosY() - getBackground().getBarHeight();
        GameCanvas.getInstance().repaintNow();
    }

    public final CommandBar getOverlay()
    {
        if (commandBar == null)
        {
            commandBar = new CommandBar(this);
        }
        return commandBar;
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
    }

    public final Background getBackground()
    {
        if (background == null)
        {
            background = new Background(this);
        }
        return background;
    }

    public final ScrollContainer getPanel()
    {
        return scrollPane;
    }
}
