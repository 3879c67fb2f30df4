import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A focusable row that combines a text label with a checkbox into one line.
 * The label is anchored according to {@code alignment}.
 *
 * <p>{@code checked} is publicly readable.</p>
 */
public final class CheckItem extends Item2 {

	/**
	 * Text alignment of the label: {@code 4} draws it next to the checkbox,
	 * {@code 1} centres the row horizontally.
	 */
	public int alignment = 4;

	/** Extra x of the label for alignment 4, set by the screen to centre it beside the box. */
	public int textX;

	/**
	 * {@code true} when the checkbox is ticked; flipped by
	 * {@link #handleKey} and {@link #onTap}. Default {@code false}.
	 */
	public boolean checked = false;

	/**
	 * Returns this item's rendered height in pixels: the number of wrapped
	 * label lines times {@link ActiveLoader#lineHeight}, or 0 when not visible.
	 *
	 * @return total pixel height of the item
	 */
	public final int getHeight2() {
		// A hidden row takes no space.
		if (this.visible) {
			// The available width excludes the checkbox area and, if present, the side area.
			return ActiveLoader.lineHeight * AppConfig.drawText(ActiveLoader.measureGraphics, this.text, AppConfig.screenWidth, ActiveLoader.lineHeight, AppConfig.screenWidth - (this.x + ActiveLoader.lineHeight + this.textX) - (this.parent.scrolling ? AppConfig.scrollBarWidth : 0), ActiveLoader.lineHeight, 0, true, this.alignment, 0);
		}
		// The width passed to the measuring drawText equals the one drawText uses in paint, so the measured
		// line count matches the drawn lines. Keep the two in sync.
		return 0;
	}

	/**
	 * Draws the row: the checkbox, a highlight when focused, and the label.
	 *
	 * @param g      graphics context
	 * @param scroll scroll offset subtracted from the row position
	 * @param top    vertical offset added to the row position
	 * @param bottom unused
	 */
	public final void paint(Graphics g, int scroll, int top, int bottom) {

		// Centre the row horizontally when alignment is 1.
		if (this.alignment == 1) {
			// For example, screenWidth 240 and width 100 give x = 70. With the side area, x shifts
			// left by half of scrollBarWidth.
			this.x = AppConfig.screenWidth / 2 - this.getWidth2() / 2;
			if (this.parent.scrolling) {
				// Compensate for the side area.
				this.x -= AppConfig.scrollBarWidth / 2;
			}
		}

		// Screen-space vertical position of the row.
		this.offset = (this.y + top - scroll);

		if (this.busy) {
			// Focused row — fill the highlight behind the row first
			g.setColor(AppConfig.colors[this.style][4]);
			// The highlight spans the full screen width and the row's wrapped height. It is
			// painted before the checkbox so it stays underneath.
			Item.screen.drawSelection(g, 0, this.offset, AppConfig.screenWidth, this.getHeight2());
			// Draw the checkbox on top of the highlight
			AppConfig.drawCheckBox(g, this.checked, AppConfig.colors[this.style][4], this.x + ActiveLoader.lineHeight / 2 - 2, this.offset, ActiveLoader.lineHeight);
		} else {
			// Un-focused row — no highlight
			g.setColor(AppConfig.colors[this.style][0]);
			// Draw the checkbox on the plain background
			AppConfig.drawCheckBox(g, this.checked, AppConfig.colors[this.style][4], this.x + ActiveLoader.lineHeight / 2 - 2, this.offset, ActiveLoader.lineHeight);
		}

		// The label is always painted last so it sits on top of any highlight.
		g.setFont(AppConfig.font);
		g.setColor(AppConfig.colors[this.style][AppConfig.textColorIndex]);
		// With alignment 4 the label starts textX right of the checkbox. Otherwise it is placed at
		// half the row width.
		AppConfig.drawText(g, this.text, (this.alignment == 4) ? (this.x + ActiveLoader.lineHeight + this.textX) : (this.getWidth2() / 2), this.offset, AppConfig.screenWidth - (this.x + ActiveLoader.lineHeight + this.textX) - (this.parent.scrolling ? AppConfig.scrollBarWidth : 0), ActiveLoader.lineHeight, 0, true, this.alignment, 0);
	}

	/**
	 * Handles a key event for this item's row.
	 *
	 * <p>Key {@code -6} or {@code Canvas.FIRE} toggles {@link #checked}.
	 * Any other key delegates to {@link Item2#handleKey}.</p>
	 *
	 * @param keyCode value passed on to the base handler
	 * @param action  game action
	 */
	public final void handleKey(int keyCode, int action) {
		// A toggle returns without calling the base handler.
		if (action == -6 || (action == Canvas.FIRE && action != Canvas.KEY_NUM5)) {
			this.checked = !this.checked;
			return;
		}
		// All other keys fall through to the base logic.
		super.handleKey(keyCode, action);
	}

	/**
	 * Toggles the checkbox.
	 *
	 * @param y unused
	 */
	public final void onTap(int y) {
		// Toggles wherever the row is tapped.
		this.checked = !this.checked;
	}
}
