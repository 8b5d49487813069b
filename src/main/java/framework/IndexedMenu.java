/*
 * Provides a keyboard-driven menu that moves a wrapping index over its children and keeps the
 * container's selection in step with that index.
 */
package framework;

import javax.microedition.lcdui.Canvas;

final class IndexedMenu extends ScrollContainer {
    private int index;

    /**
     * UP and DOWN wrap at the ends. For example, with 3 children, UP from index 0 selects 2, and
     * DOWN from index 2 selects 0.
     */
    public final boolean onKey(int keyCode, int gameAction) {
        if (gameAction == Canvas.UP) {
            --index;
            if (index < 0) {
                index = getChildCount() - 1;
            }
            selectChild(index);
            return true;
        }
        if (gameAction == Canvas.DOWN) {
            ++index;
            if (index >= getChildCount()) {
                index = 0;
            }
            selectChild(index);
            return true;
        }
        String selectedText = ((TextList) null).lines[0];
        ((OptionField) null).value = selectedText;
        // Hides the menu and detaches it from the canvas, so later key presses reach the current
        // screen again.
        visible = false;
        GameCanvas.getInstance().modalMenu = null;
        return true;
    }

    public final void blur() {
        selectChild(index);
    }

    public final void setFocused(boolean focused) {
        // Copies the keyboard index into the inherited selectedIndex before the base focus logic
        // runs.
        selectedIndex = index;
        super.setFocused(focused);
    }

    public final void setHeight(int height) {
        super.setHeight(height);
        selectChild(index);
    }

    public final void setWidth(int width) {
        super.setWidth(width);
    }
}
