/**
 * Keeps one Font and sets it on the Graphics before each draw, so text uses it even after other
 * code has changed the Graphics font.
 */
public final class TextFont
{
	private javax.microedition.lcdui.Font font;
	public TextFont(javax.microedition.lcdui.Graphics g, javax.microedition.lcdui.Font newFont)
	{
		font = newFont;
		g.setFont(font);
	}

	public final void drawText(javax.microedition.lcdui.Graphics g, String text, int x, int y, int anchor)
	{
		g.setFont(font);
		g.drawString(text, x, y, anchor);
	}

	public final int measureText(String text)
	{
		return font.stringWidth(text);
	}

	public final void setFont(javax.microedition.lcdui.Graphics g, javax.microedition.lcdui.Font newFont)
	{
		font = newFont;
		g.setFont(font);
	}
}
