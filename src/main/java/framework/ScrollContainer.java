/*
 * Lays out child widgets in a vertical viewport that scrolls by scrollOffset pixels, and tracks
 * one selected child that holds focus. Pointer events are shifted into content coordinates and
 * handed to the enabled, visible children they hit. Key events go to the selected child first,
 * then to directional navigation through findNearestChild, and then to scrolling. blur lays the
 * children out and records contentHeight and the topmost enabled child. selectChild keeps the
 * selection in view through ensureVisible or computeScrollOffset, which pass the visible region up
 * through enclosing ScrollContainers. The static firstLayout flag is shared by every instance:
 * after unfocus, the next blur of any container selects its first child.
 */
package framework;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ScrollContainer extends Widget {
	private int contentHeight;
	private int scrollbarWidth;

	private int trackColor = 0xFFFFFF;
	private int thumbColor = 0x2448;

	private int thumbHeight;
	/**
	 * This is the number of content pixels scrolled above the top edge. scrollBy clamps it to
	 * 0..contentHeight - height.
	 */
	protected int scrollOffset = 0;
	private SelectionListener scrollListener;
	Vector children = new Vector();
	private static boolean firstLayout = true;
	int selectedIndex = 0;
	/**
	 * Mode 1 keeps the selection in view when it changes. Mode 0 also scrolls 15 pixels on each UP
	 * or DOWN before the children see the key. It starts at 1 and is not changed in this class.
	 */
	private int scrollMode = 1;
	/**
	 * Holds the index of the enabled child with the smallest posY, set by blur, or -1 when no
	 * child is enabled.
	 */
	private int topFocusIndex = -1;


	/**
	 * Children added later receive the listener through addChild.
	 */
	public final void setListener(EventHandler el) {
		super.setListener(el);
		for (int i = 0; i < this.children.size(); i++) {
			Widget w = (Widget) this.children.elementAt(i);
			w.setListener(el);
		}
	}

	public final void addChild(Widget widget) {
		widget.setOwner(this);
		this.children.addElement(widget);
		widget.setListener(this.getListener());
	}

	public void setWidth(int width) {

		this.width = width;
	}

	public void setHeight(int height) {

		this.height = height;
	}

	/**
	 * scrollbarWidth stays 0 until paint first finds overflowing content, then stays 3, so the
	 * width reported here narrows from then on.
	 */
	public final int getWidth() {

		return this.width - scrollbarWidth;
	}

	public final Widget getChild(int index) {

		return this.children.size() > index ? (Widget) this.children.elementAt(index) : null;
	}

	public final int getChildCount() {

		return this.children.size();
	}

	public final int getSelectedIndex() {

		return this.selectedIndex;
	}

	public final Widget getSelectedChild() {

		return this.selectedIndex >= 0 && this.selectedIndex < this.children.size() ? (Widget) this.children
				.elementAt(this.selectedIndex) : null;
	}

	protected final boolean onPressed(int x, int y) {
		int i;
		for (i = 0; i < this.children.size(); i++) {
			Widget child = (Widget) this.children.elementAt(i);
			if (child.enabled && child.visible) {
				// Child positions are relative to the container's content, so the point is shifted
				// by the container origin and by scrollOffset.
				if (DrawUtils.hitTest(child, x - this.getPosX(), y - this.getPosY() + this.scrollOffset)) {
					if (child.onPressed(x - this.getPosX(), y - this.getPosY() + this.scrollOffset)) {
						return true;
					}
				}
			}
		}

		// A press that no child handled scrolls against the drag delta; a downward drag (positive
		// dy) moves toward offset 0.
		if (this.contentHeight > this.height
				&& this.scrollBy(-GameCanvas.getDragDy())) {
			return true;
		}

		return false;
	}

	protected final boolean onDragged(int x, int y) {
		int i;
		for (i = 0; i < this.children.size(); i++) {
			Widget child = (Widget) this.children.elementAt(i);
			if (child.enabled) {
				if (child.visible && DrawUtils.hitTest(child, x - this.getPosX(), y - this.getPosY() + this.scrollOffset)) {
					// The answer of the first child hit is returned as it is, even when false, and
					// no further children are tried.
					return child.onDragged(x - this.getPosX(), y - this.getPosY() + this.scrollOffset);
				}
			}
		}
		return super.onDragged(x, y);
	}

	protected final boolean onReleased(int x, int y) {

		for (int i = 0; i < this.children.size(); i++) {
			Widget child = (Widget) this.children.elementAt(i);
			if (child.enabled && child.visible) {
				if (DrawUtils.hitTest(child, x - this.getPosX(), y - this.getPosY() + this.scrollOffset)) {
					if (!child.focused) {
						// Focus moves before the child sees the release, so its handler already
						// runs as the selected child.
						this.selectChild(i);
					}

					return child.onReleased(x - this.getPosX(), y - this.getPosY() + this.scrollOffset);
				}
			}
		}

		return super.onReleased(x, y);
	}

	public final void paint(Graphics g) {

		int pos = 0;
		if (this.contentHeight > this.height) {

			// Example with height 100, contentHeight 200 and scrollOffset 50: thumbHeight is
			// 95*95/200 = 45, percent is 150*100/200 = 75, and pos is 98*75/100 - 45 = 28. At
			// offset 0, pos is pinned to 2.
			this.scrollbarWidth = 3;

			// Thumb size and position in fixed point, proportional to the visible part
			this.thumbHeight = ((this.height - this.scrollbarWidth - 2) * 100 << 14)
					/ this.contentHeight * (this.height - this.scrollbarWidth - 2)
					/ 100 >> 14;
			// Measures how far the bottom of the view has travelled through the content, shifted
			// by 6 bits to keep precision through the division.
			int percent = (this.scrollOffset + this.height << 6) * 100 / this.contentHeight >> 6;
			pos = (((this.height - (this.scrollbarWidth >> 1) - 1) * percent << 14)
					/ 100 >> 14)
					- this.thumbHeight;
			if (this.scrollOffset == 0) {
				pos = (this.scrollbarWidth >> 1) + 1;
			}

		}

		// Children are drawn in content coordinates. startY is the screen y of the content top,
		// used to skip children lying wholly above the screen or starting below the canvas.
		g.translate(0, -this.scrollOffset);
		int startY = g.getTranslateY();
		for (int i = 0; i < this.children.size(); i++) {

			final Widget child = (Widget) this.children.elementAt(i);
			if ((startY + child.getPosY()) + child.getHeight() >= 0
					&& (startY + child.getPosY()) <= GameCanvas.getInstance().getHeight()) {
				child.renderWithBorder(g);
			}
		}
		// Restoring the translation draws the scrollbar in fixed container coordinates.
		g.translate(0, this.scrollOffset);

		if (this.contentHeight > this.height) {
			g.setColor(this.trackColor);
			g.fillRect(this.getWidth(), 0, this.scrollbarWidth, this.height);

			g.setColor(this.thumbColor);
			g.fillRect(this.getWidth(), pos, this.scrollbarWidth, this.thumbHeight);

			// Marks are drawn at the top end and the bottom end of the track.
			DrawUtils.drawDiagonalHatch(g, this.getWidth(), (this.scrollbarWidth >> 1) + 1, true,
					this.scrollbarWidth, false);
			DrawUtils.drawDiagonalHatch(g, this.getWidth(), this.height
					- (this.scrollbarWidth >> 1) - 1, false, this.scrollbarWidth, false);
		}
	}

	public final boolean onTouch(int x, int y) {

		if (this.selectedIndex >= 0 && this.selectedIndex < this.children.size()) {

			final Widget child = (Widget) this.children.elementAt(this.selectedIndex);
			if (child.onTouch(x, y)) {
				return true;
			}
		}
		return super.onTouch(x, y);
	}

	/**
	 * Returns true only when a selected child exists and reports itself selectable.
	 */
	public final boolean handleKeyRelease() {

		final Widget child = this.getSelectedChild();
		return child != null && child.isSelectable();
	}

	/**
	 * Example with contentHeight 200 and height 100: from offset 90, dt 15 gives min(105, 100) =
	 * 100 and returns true, and a second call leaves 100 and returns false. From offset 5, dt -15
	 * clamps to 0.
	 */
	private boolean scrollBy(int dt) {
		int oldOffset = this.scrollOffset;
		if (dt > 0) {
			if (this.scrollOffset + this.height < this.contentHeight) {
				this.scrollOffset = Math.min(this.scrollOffset + dt, this.contentHeight - this.height);
			} else {
				this.scrollOffset = this.contentHeight - this.height;
			}

		} else if (dt < 0) {
			if (this.scrollOffset > 0) {
				this.scrollOffset -= Math.abs(dt);
			}

			if (this.scrollOffset < 0) {
				this.scrollOffset = 0;
			}

		}

		if (this.scrollOffset != oldOffset) {
			return true;
		} else {
			return false;
		}
	}

	public boolean onKey(int key, int gameCode) {

		// In mode 0, overflowing content scrolls first, and the key reaches the children only once
		// that scroll has hit an end.
		if (this.scrollMode == 0) {

			if (this.contentHeight > this.height) {

				if (gameCode == Canvas.DOWN) {

					if (this.scrollBy(15)) {
						return true;
					}
				} else if (gameCode == Canvas.UP) {

					if (this.scrollBy(-15)) {
						return true;
					}
				}
			}
		}

		if (this.selectedIndex >= 0 && this.selectedIndex < this.children.size()) {

			final Widget child = (Widget) this.children.elementAt(this.selectedIndex);
			if (child.onKey(key, gameCode)) {
				return true;
			}
		}

		// Moves to the closest enabled, visible child in the key's direction.
		final int nearestIndex = this.findNearestChild(key, this.selectedIndex);
		if (nearestIndex != -1 && nearestIndex != this.selectedIndex) {
			this.selectChild(nearestIndex);
			return true;
		} else {
			// When no child lies further in that direction, UP and DOWN jump to the top or bottom;
			// returning false still lets the caller act on the key.
			if (this.contentHeight > this.height) {

				if (gameCode == Canvas.UP) {
					this.scrollOffset = 0;
				} else if (gameCode == Canvas.DOWN) {
					this.scrollOffset = this.contentHeight - this.height;
				}
			}

			return false;
		}
	}

	/**
	 * Returns -1 when currentIndex is out of range or no candidate lies in that direction.
	 */
	private int findNearestChild(int key, int currentIndex) {

		int nearestIndex = -1;
		if (currentIndex >= 0 && currentIndex < this.children.size()) {

			final Widget currentChild = (Widget) this.children.elementAt(currentIndex);
			final int gameAction = GameCanvas.getInstance().getGameAction(key);
			int currentX = currentChild.getPosX();
			int currentY = currentChild.getPosY();
			// Reference point on the edge of the current child facing the direction of movement
			switch (gameAction) {
				case Canvas.UP: {
					currentX += currentChild.getWidth() >> 1;
					break;
				}
				case Canvas.LEFT: {
					currentY += currentChild.getHeight() >> 1;
					break;
				}
				case Canvas.RIGHT: {
					currentY += currentChild.getHeight() >> 1;
					currentX += currentChild.getWidth();
					break;
				}
				case Canvas.DOWN: {
					currentY += currentChild.getHeight();
					currentX += currentChild.getWidth() >> 1;
					break;
				}
				default:
					break;
			}
			// A candidate's centre must lie strictly beyond the reference point. The current
			// child's own centre never passes its edge, so it is never chosen, and other game
			// actions match nothing. Example for DOWN from a child at y 20 with height 20: the
			// reference y is 40, so a child centred at 55 qualifies and one at 35 does not.
			int nearestDistance = Integer.MAX_VALUE;
			for (int i = 0; i < this.children.size(); i++) {

				final Widget child = (Widget) this.children.elementAt(i);
				if (child.visible && child.enabled) {
					final int centerX = child.getPosX() + (child.getWidth() >> 1);
					final int centerY = child.getPosY() + (child.getHeight() >> 1);
					if ((gameAction == Canvas.UP && centerY < currentY)
							|| (gameAction == Canvas.DOWN && centerY > currentY)
							|| (gameAction == Canvas.LEFT && centerX < currentX)
							|| (gameAction == Canvas.RIGHT && centerX > currentX)) {
						final int distance;
						if ((distance = DrawUtils.approximateDistance(centerX, centerY, currentX,
								currentY)) < nearestDistance) {
							nearestDistance = distance;
							nearestIndex = i;
						}
					}
				}
			}

			return nearestIndex;
		} else {
			return nearestIndex;
		}
	}

	public void setFocused(boolean focused) {

		super.setFocused(focused);
		if (focused) {

			if (this.selectedIndex >= 0 && this.selectedIndex < this.children.size()) {

				Widget nearestChild;
				final Widget currentSelected = (Widget) this.children.elementAt(this.selectedIndex);
				// A disabled selection is replaced by the first enabled child by index. When none
				// is enabled, selectedIndex stays -1 and the selectChild call below does nothing.
				if (!currentSelected.enabled) {
					this.selectedIndex = -1;

					this.selectedIndex = this.findNearestChild(Canvas.DOWN, this.selectedIndex);
					for (int i = 0; i < this.children.size(); i++) {

						nearestChild = (Widget) this.children.elementAt(i);
						if (nearestChild.enabled) {
							this.selectedIndex = i;
							break;
						}
					}
				}

				this.selectChild(this.selectedIndex);
			}
		} else if (this.selectedIndex >= 0 && this.selectedIndex < this.children.size()) {

			final Widget currentSelected = (Widget) this.children.elementAt(this.selectedIndex);
			currentSelected.setFocused(false);
		}

	}

	/**
	 * An out-of-range index only removes focus from the current child. Event 3 carries the new
	 * index and fires before selectedIndex is updated, so a listener calling getSelectedIndex
	 * still sees the old index.
	 */
	protected final void selectChild(int index) {

		if (this.selectedIndex >= 0 && this.selectedIndex < this.children.size()) {
			final Widget widget = (Widget) this.children.elementAt(this.selectedIndex);
			widget.setFocused(false);
		}

		if (index >= 0 && index < this.children.size()) {
			final Widget widget;
			(widget = (Widget) this.children.elementAt(index)).setFocused(true);

			if (this.selectedIndex != index && this.getListener() != null) {
				this.getListener().onEvent(3, this,
						new Integer(index));
			}

			this.selectedIndex = index;
			// A nested container is scrolled to its own inner selection. The topmost focusable
			// child is measured from offset 0, so selecting it can bring the view back to the top.
			if (this.scrollMode == 1 && this.contentHeight > this.height) {
				if (this.children.elementAt(this.selectedIndex) instanceof ScrollContainer) {

					final ScrollContainer scrollContainer = (ScrollContainer) this.children
							.elementAt(this.selectedIndex);
					if (this.selectedIndex != this.topFocusIndex) {
						this.scrollOffset = this.computeScrollOffset(scrollContainer, this.scrollOffset);
					} else {
						this.scrollOffset = this.computeScrollOffset(scrollContainer, 0);
					}
				} else {
					this.ensureVisible(
							((Widget) this.children.elementAt(this.selectedIndex)).posY,
							((Widget) this.children.elementAt(this.selectedIndex)).height);
				}
			} else {
				this.ensureVisible(
						((Widget) this.children.elementAt(this.selectedIndex)).posY,
						((Widget) this.children.elementAt(this.selectedIndex)).height);
			}
		}
	}

	/**
	 * If the target reaches or passes the visible bottom, its bottom is aligned with that edge; if
	 * it lies above, its top is aligned with the visible top. Example: with height 100 and
	 * currentScroll 0, a target at y 90 with height 30 gives 20. With currentScroll 50, a target
	 * at y 10 gives 10.
	 */
	private int computeScrollOffset(Widget provider, int currentScroll) {
		int newScroll = 0;
		if (provider instanceof ScrollContainer) {

			int baseY = provider.getPosY();
			Widget innermost = null;
			// Descend to the innermost selected child of nested containers
			for (innermost = ((ScrollContainer) provider)
					.getSelectedChild(); innermost instanceof ScrollContainer; innermost = ((ScrollContainer) innermost)
					.getSelectedChild()) {

				// baseY adds the height of each nested container passed on the way down. The loop
				// stops at a container with no selection, leaving that container as innermost.
				baseY += innermost.getHeight();
				if (((ScrollContainer) innermost).getSelectedChild() == null) {
					break;
				}
			}

			if (innermost != null) {
				if (baseY + innermost.getPosY() + innermost.getHeight() >= this
						.getHeight()
						+ currentScroll) {
					newScroll = baseY + innermost.getPosY() + innermost.getHeight() - this.height;
				} else if (baseY + innermost.getPosY() < currentScroll) {
					newScroll = baseY + innermost.getPosY();
				}
			}
		} else if (provider.getPosY() + provider.getHeight() >= this.getHeight() + currentScroll) {
			newScroll = provider.getPosY() + provider.getHeight() - this.height;
		} else if (provider.getPosY() < currentScroll) {
			newScroll = provider.getPosY();
		}

		// Zero means no edge was crossed, so the caller's offset is kept.
		if (newScroll == 0) {
			return currentScroll;
		} else {
			return newScroll;
		}
	}

	/**
	 * The scroll listener is told before sizing. A height of 0 takes the bottom of the lowest
	 * child, and a width of 0 takes the canvas width.
	 */
	public final void updateSize() {

		if (this.scrollListener != null) {
			this.scrollListener.accept(this);
		}

		if (this.height == 0) {

			int maxY = 0;
			for (int i = 0; i < this.children.size(); i++) {

				final Widget child = (Widget) this.children.elementAt(i);
				if (child.getPosY() + child.getHeight() > maxY) {
					maxY = child.getPosY() + child.getHeight();
				}
			}

			this.setHeight(maxY);
		}

		if (this.width == 0) {
			this.setWidth(GameCanvas.getInstance().getWidth());
		}
	}

	/**
	 * Sizes the container, records topFocusIndex and blurs every child, clearing each child's
	 * focus unless it is the one being selected.
	 */
	public void blur() {

		this.updateSize();
		if (this.children.size() > 0) {
			this.getChild(0);
		}

		int maxY = 0;
		this.topFocusIndex = -1;
		for (int i = 0; i < this.children.size(); i++) {

			final Widget child = (Widget) this.children.elementAt(i);
			// On ties the earlier index is kept, and disabled children are never chosen.
			if ((this.topFocusIndex == -1 || ((Widget) this.children.elementAt(i))
					.getPosY() < ((Widget) this.children.elementAt(this.topFocusIndex)).posY)
					&& ((Widget) this.children.elementAt(i)).enabled) {
				this.topFocusIndex = i;
			}

			if (child.getPosY() + child.getHeight() > maxY) {
				maxY = child.getPosY() + child.getHeight();
			}

			// Only the first child handled after unfocus resets the shared flag gets selected;
			// every other child is unfocused.
			if (firstLayout) {
				firstLayout = false;
				child.blur();
				this.selectChild(i);
			} else {
				child.blur();
				child.setFocused(false);
			}
		}

		// contentHeight changes only when the children extend below height, and the scroll
		// listener is notified again in that case.
		if (maxY > this.height) {

			this.contentHeight = maxY;
			if (this.scrollListener != null) {
				this.scrollListener.accept(this);
			}
		}
	}

	/**
	 * Resetting the shared flag lets the next blur of any container select a first child again.
	 */
	public final void unfocus() {

		firstLayout = true;
		super.unfocus();
		for (int i = 0; i < this.children.size(); i++) {

			final Widget child = (Widget) this.children.elementAt(i);
			child.unfocus();
		}

	}

	/**
	 * curY and curHeight are given in this container's content coordinates.
	 */
	public final void ensureVisible(int curY, int curHeight) {

		// Content that fits needs no scrolling here, so the request goes straight to an enclosing
		// ScrollContainer.
		if (this.contentHeight <= this.height) {

			if (this.getOwner() != null && this.getOwner() instanceof ScrollContainer) {

				final ScrollContainer owner = (ScrollContainer) this.getOwner();
				owner.ensureVisible(this.getPosY() + curY - this.contentHeight, curHeight);
			}

		} else {

			// Example with height 100 and scrollOffset 0: curY 90 and curHeight 30 reach 120, so
			// the offset becomes 20.
			if (this.selectedIndex == this.topFocusIndex) {
				this.scrollOffset = this.computeScrollOffset(
						(Widget) this.children.elementAt(this.selectedIndex), 0);
			}
			else if (curY + curHeight >= this.getHeight() + this.scrollOffset) {
				this.scrollOffset = curY + curHeight - this.height;
			}
			else if (curY < this.scrollOffset) {
				this.scrollOffset = curY;
			}

			// The owner receives the region in its own content coordinates: this container's posY
			// plus curY, less this container's scroll.
			if (this.getOwner() != null && this.getOwner() instanceof ScrollContainer) {

				final ScrollContainer owner = (ScrollContainer) this.getOwner();
				owner.ensureVisible(this.getPosY() + curY - this.scrollOffset, curHeight);
			}

		}
	}
}
