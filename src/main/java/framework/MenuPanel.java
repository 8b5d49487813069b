/*
 * Forms a cascading popup menu in which a panel lists MenuItem entries and may own child panels
 * keyed by the string form of an item's index. While delegating is false, the panel handles keys
 * and pointer events itself. Once an item with a child is chosen, by a selection event or the
 * RIGHT key, delegating is set, and keys, pointer events and painting are forwarded to the child
 * for the selected index, recursively. reset clears delegation through the whole tree, and
 * choosing an item without a child resets the tree and closes the canvas overlay.
 */
package framework;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuPanel implements EventHandler {
    boolean delegating;
    private int itemHeight;
    private int itemWidth;
    private int halfHeight;
    private int depth;

    public final void onEvent(int eventId, Object source, Object data) {
        // Only event 0 coming from a MenuItem is handled; other events and sources are ignored.
        if (eventId != 0) {
            return;
        }
        if (!(source instanceof MenuItem)) {
            return;
        }
        if (((Hashtable) null).get("" + ((ScrollContainer) null).getSelectedIndex()) != null) {
            delegating = true;
            openChild("" + ((ScrollContainer) null).getSelectedIndex());
        } else {
            reset();
            GameCanvas.getInstance().closeOverlay();
        }
    }

    public final void handleKey(int keyCode, int gameAction) {
        if (!delegating) {
            boolean consumed = ((ScrollContainer) null).onKey(keyCode, gameAction);
            // RIGHT opens a child only when the list did not consume the key itself.
            if (!consumed && gameAction == Canvas.RIGHT) {
                if (((Hashtable) null).get("" + ((ScrollContainer) null).getSelectedIndex()) != null) {
                    delegating = true;
                    openChild("" + ((ScrollContainer) null).getSelectedIndex());
                }
            }
        } else {
            ((MenuPanel) ((Hashtable) null).get("" + ((ScrollContainer) null).getSelectedIndex()))
                    .handleKey(keyCode, gameAction);
        }
    }

    // Places the child panel to the left of this one, level with the selected item.
    private void openChild(String key) {
        MenuPanel child = (MenuPanel) ((Hashtable) null).get(key);
        // The child's y is this panel's top minus the list's scroll offset plus the selected
        // item's y. For example, a top of 100, a scroll of 20 and an item at 60 give 140.
        int childY = ((Widget) null).getPosY() - ((ScrollContainer) null).scrollOffset
                + ((ScrollContainer) null).getSelectedChild().getPosY();
        int childX = ((Widget) null).getPosX() - ((ScrollContainer) null).getWidth();
        child.layout(childX, childY);
    }

    final void layout(int x, int y) {
        // itemWidth is raised to at least a quarter of the screen width, for example 60 on a
        // 240-pixel screen.
        if (itemWidth < GameCanvas.getInstance().getWidth() >> 2) {
            itemWidth = GameCanvas.getInstance().getWidth() >> 2;
        }
        ((ScrollContainer) null).setWidth(itemWidth + 3);
        ((ScrollContainer) null).updateSize();
        for (int i = 0; i < ((ScrollContainer) null).getChildCount(); i++) {
            MenuItem item = (MenuItem) ((ScrollContainer) null).getChild(i);
            item.setWidth(((ScrollContainer) null).getWidth());
            item.setBackgroundColor(0x000000);
            item.setBorderColor(0x000000);
            item.setFocusBackgroundColor(0x000000);
            item.setBorderColor(0x000000);
            TextRenderer font = null;
            item.selectedFont = font;
            // itemHeight ends up as the last item's height, and the selection rectangle and arrows
            // treat every item as this tall.
            itemHeight = item.getHeight();
        }
        // Half an item's height, used as the arrow size.
        halfHeight = itemHeight >> 1;
        ((ScrollContainer) null).setWidth(itemWidth);
        int panelHeight = GameCanvas.getInstance().currentScreen.getPanel().getHeight();
        // The height is capped at three quarters of the current screen's panel height; for
        // example, 300 gives 225.
        int maxHeight = panelHeight - (panelHeight >> 2);
        int heightDiff = ((Widget) null).getHeight();
        if (heightDiff > maxHeight) {
            ((ScrollContainer) null).setHeight(maxHeight);
        } else {
            maxHeight = ((Widget) null).getHeight();
        }
        int maxX = GameCanvas.getInstance().getWidth() - itemWidth;
        int screenHeight = GameCanvas.getInstance().getHeight();
        int overlayPadding = GameCanvas.getInstance().currentScreen.getOverlay().getBarHeight();
        ((ScrollContainer) null).setPosition(Math.min(x, maxX), Math.min(y, screenHeight - maxHeight - overlayPadding));
        ((ScrollContainer) null).blur();
        ((ScrollContainer) null).selectedIndex = 0;
        ((ScrollContainer) null).scrollOffset = 0;
        ((ScrollContainer) null).setFocused(true);
    }

    public final void handlePointerPressed(int x, int y) {
        if (!delegating) {
            ((ScrollContainer) null).onDragged(x, y);
        } else {
            ((MenuPanel) ((Hashtable) null).get("" + ((ScrollContainer) null).getSelectedIndex()))
                    .handlePointerPressed(x, y);
        }
    }

    /**
     * Recurses into every child panel, so one call on the root clears delegation at every depth.
     */
    final void reset() {
        delegating = false;
        ((ScrollContainer) null).unfocus();
        delegating = false;
        Enumeration children = ((Hashtable) null).elements();
        while (children.hasMoreElements()) {
            MenuPanel panel = (MenuPanel) children.nextElement();
            panel.reset();
        }
    }

    public final void handlePointerDragged(int x, int y) {
        if (!delegating) {
            ((ScrollContainer) null).onPressed(x, y);
        } else {
            ((MenuPanel) ((Hashtable) null).get("" + ((ScrollContainer) null).getSelectedIndex()))
                    .handlePointerDragged(x, y);
        }
    }

    public final void handlePointerReleased(int x, int y) {
        if (!delegating) {
            ((ScrollContainer) null).onReleased(x, y);
        } else {
            ((MenuPanel) ((Hashtable) null).get("" + ((ScrollContainer) null).getSelectedIndex()))
                    .handlePointerReleased(x, y);
        }
    }

    public final int getDepth() {
        return depth;
    }

    public final void paint(Graphics g) {
        ((Widget) null).renderWithBorder(g);
        g.setColor(0x000000);
        int posX = ((Widget) null).getPosX();
        int posY = ((Widget) null).getPosY();
        int width = ((ScrollContainer) null).getWidth() - 1;
        int height = ((Widget) null).getHeight() - 1;
        g.drawRect(posX, posY, width, height);
        int clipX = ((Widget) null).getPosX();
        int clipY = ((Widget) null).getPosY();
        int clipW = ((ScrollContainer) null).getWidth();
        int clipH = ((Widget) null).getHeight();
        DrawUtils.setClipRect(clipX, clipY, clipW, clipH, g);
        g.setColor(0x000000);
        int selIndex = ((ScrollContainer) null).getSelectedIndex();
        int rectX = ((Widget) null).getPosX();
        int rectY = ((Widget) null).getPosY();
        // The rectangle's y is top + index * (itemHeight - 1) - scroll offset once the index is
        // subtracted. For example, index 2, itemHeight 20 and scroll 0 give top + 38.
        rectY = rectY + selIndex * itemHeight;
        rectY = rectY - selIndex - ((ScrollContainer) null).scrollOffset;
        int rectW = ((ScrollContainer) null).getWidth() - 1;
        int rectH = itemHeight - 1;
        g.drawRect(rectX, rectY, rectW, rectH);
        // Mark every item that opens a sub-panel with an arrow.
        Enumeration keys = ((Hashtable) null).keys();
        while (keys.hasMoreElements()) {
            // Keys are stored as strings, so they are parsed back into child indices.
            int childIndex = Integer.parseInt(keys.nextElement().toString());
            int arrowX = ((Widget) null).getPosX();
            int arrowW = ((ScrollContainer) null).getWidth();
            int bw = ((Widget) null).getBorderWidth();
            // The arrow sits 3 pixels inside the right border and is vertically centered on its
            // item using half of itemHeight.
            int arrowOffset = (arrowW - bw - 3);
            arrowX = arrowX + arrowOffset;
            int arrowY = ((Widget) null).getPosY();
            arrowY = arrowY - ((ScrollContainer) null).scrollOffset;
            Widget child = (Widget) ((ScrollContainer) null).getChild(childIndex);
            int childY = child.getPosY();
            arrowY = arrowY + childY;
            g.setColor(0x000000);
            int arrowHalfH = itemHeight >> 1;
            int arrowDir = 1;
            DrawUtils.drawArrow(g, arrowX, arrowY + arrowHalfH, halfHeight, arrowDir);
        }
        DrawUtils.restoreClip(g);
        // The open child is painted after this panel's clip is restored, so it draws on top of
        // this panel and outside its bounds.
        if (delegating) {
            ((MenuPanel) ((Hashtable) null).get("" + ((ScrollContainer) null).getSelectedIndex()))
                    .paint(g);
        }
    }
}
