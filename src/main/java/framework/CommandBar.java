/*
 * Manages a bottom command bar with an optional left and right soft key, each a MenuItem built by
 * setSoftKey from a label and font (code 4 is left, code 8 is right). Every change to the keys or
 * their icons goes through refresh, which recomputes the layout and asks the owning screen to
 * update. Layout pins the left key to the bottom-left corner and the right key to the bottom-right
 * corner. A key press or a tap on a key first closes any open GameCanvas overlay, then reports
 * event 1 (left) or 2 (right) to the listener.
 */
package framework;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommandBar {
	private TextRenderer font;
	private int barHeight;
	private int barWidth;
	private Image backgroundImage;
	private BaseScreen screen;
	private MenuItem leftSoftKey;
	private MenuItem rightSoftKey;
	private EventHandler listener;
	/**
	 * The value -1 means no fill; any other value is painted as a solid rectangle behind the keys.
	 */
	private int backgroundColor = -1;

	protected CommandBar(BaseScreen screen) {

		this.screen = screen;
		this.updateLayout();
	}

	/**
	 * Keys are only tested when a listener is set, and the left key is tested first; returning
	 * false lets the caller route the tap elsewhere.
	 */
	protected final boolean handlePointer(int x, int y) {

		if (this.listener != null) {

			if (this.leftSoftKey != null && DrawUtils.hitTest(this.leftSoftKey, x, y)) {
				if (GameCanvas.getInstance().overlay != null) {
					GameCanvas.getInstance().closeOverlay();
				}

				this.listener.onEvent(1, this, null);
				return true;
			}
			if (this.rightSoftKey != null && DrawUtils.hitTest(this.rightSoftKey, x, y)) {
				if (GameCanvas.getInstance().overlay != null) {
					GameCanvas.getInstance().closeOverlay();
				}

				this.listener.onEvent(2, this, null);
				return true;
			}
		}

		return false;
	}

	/**
	 * Works the same way as handlePointer for the hardware soft keys, comparing keyCode with the
	 * codes held in PhoneKeys.
	 */
	public final boolean handleCommand(int keyCode) {

		if (this.listener != null) {

			if (this.leftSoftKey != null && keyCode == PhoneKeys.leftKey) {
				if (GameCanvas.getInstance().overlay != null) {
					GameCanvas.getInstance().closeOverlay();
				}

				this.listener.onEvent(1, this, null);
				return true;
			}
			if (this.rightSoftKey != null && keyCode == PhoneKeys.rightKey) {
				if (GameCanvas.getInstance().overlay != null) {
					GameCanvas.getInstance().closeOverlay();
				}

				this.listener.onEvent(2, this, null);
				return true;
			}
		}

		return false;
	}

	public final void setListener(EventHandler listener) {

		this.listener = listener;
	}

	/**
	 * barHeight only grows through Math.max, so a smaller font or key never shrinks the bar. The
	 * font height gets 2 extra pixels; for example, a 12-pixel font with a 15-pixel key gives 15.
	 */
	private void updateLayout() {

		this.barWidth = GameCanvas.getInstance().getWidth();
		if (this.font != null) {

			this.barHeight = Math.max(this.barHeight, this.font.getHeight() + 2);
		}

		if (this.leftSoftKey != null) {

			this.barHeight = Math.max(this.barHeight, this.leftSoftKey.getHeight());
		}

		if (this.rightSoftKey != null) {

			this.barHeight = Math.max(this.barHeight, this.rightSoftKey.getHeight());
		}

		if (this.leftSoftKey != null) {

			this.leftSoftKey.setHeight(this.barHeight);
			this.leftSoftKey.setPosition(0, GameCanvas.getInstance().getHeight()
					- this.leftSoftKey.getHeight());
		}

		if (this.backgroundImage != null) {
			this.barHeight = Math.max(this.barHeight, this.backgroundImage.getHeight());
		}

		if (this.rightSoftKey != null) {

			this.rightSoftKey.setHeight(this.barHeight);
			this.rightSoftKey.setPosition(GameCanvas.getInstance().getWidth()
					- this.rightSoftKey.getWidth(), GameCanvas.getInstance().getHeight()
					- this.rightSoftKey.getHeight());
		}
	}

	/**
	 * Grows the bar at once but does not move the keys until the next refresh.
	 */
	public final void setBackgroundImage(Image backgroundImage) {

		this.backgroundImage = backgroundImage;
		this.barHeight = Math.max(this.barHeight, this.backgroundImage.getHeight());
	}

	public final void paint(Graphics g) {

		if (this.backgroundColor != -1) {
			g.setColor(this.backgroundColor);
			// The bar fills the bottom barHeight rows of the canvas across its full width.
			g.fillRect(0, GameCanvas.getInstance().getHeight() - this.barHeight, this.barWidth,
					this.barHeight);
		}

		if (this.backgroundImage != null) {

			g.drawImage(this.backgroundImage, 0, GameCanvas.getInstance().getHeight()
					- this.barHeight, 0);
		}

		if (this.leftSoftKey != null) {
			this.leftSoftKey.renderWithBorder(g);
		}

		if (this.rightSoftKey != null) {
			this.rightSoftKey.renderWithBorder(g);
		}

	}

	/**
	 * A null font leaves everything unchanged; a code other than 4 or 8 stores the font but
	 * creates no key.
	 */
	public final void setSoftKey(int code, String label, TextRenderer font) {

		if (font == null) {
			return;
		}

		this.font = font;
		if (code == 4) {
			this.leftSoftKey = new MenuItem(label, font);
		} else if (code == 8) {
			this.rightSoftKey = new MenuItem(label, font);
		}

		this.refresh();
	}

	public final void refresh() {

		this.updateLayout();
		this.screen.update();
	}

	public final int getBarHeight() {

		return this.barHeight;
	}

	/**
	 * Returns null for any code other than 4 or 8, or when that key has not been created.
	 */
	public final Image getSoftKeyImage(int keyCode) {

		if (keyCode == 4 && this.leftSoftKey != null) {
			return this.leftSoftKey.getIcon();
		} else {
			return keyCode == 8 && this.rightSoftKey != null ? this.rightSoftKey
					.getIcon() : null;
		}
	}

	/**
	 * Any code other than 4 selects the right key, and the layout is refreshed even when no key
	 * exists.
	 */
	public final void setSoftKeyImage(int keyCode, Image image) {

		MenuItem item = null;
		if (keyCode == 4) {
			item = this.leftSoftKey;
		} else {
			item = this.rightSoftKey;
		}

		if (item != null) {
			item.setIcon(image, keyCode);
		}

		this.refresh();
	}
}
