/*
 * Draws strings in one fixed font, optionally clipped to a box whose left edge follows the anchor,
 * and reports the font's height and string widths for layout.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in one font, cut to a given width.
 */
public class Marquee
{
	private Font font;

	public Marquee(Font f)
	{
		font = f;
	}

	// Draws s at the anchor, clipped to width unless width is negative.
	public void drawString(Graphics g, String s, int x, int y, int width, int anchor)
	{
		g.setFont(font);
		if (width < 0)
		{
			g.drawString(s, x, y, anchor);
			return;
		}
		// The clip is saved and restored afterwards, because clipRect only narrows the current
		// clip and would otherwise leak into later drawing.
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		int left = x;
		// With RIGHT, x = 100 and width 40, the box spans 60..100. With HCENTER it spans 80..120.
		// Otherwise it starts at x.
		if ((anchor & Graphics.RIGHT) != 0)
			left = x - width;
		else if ((anchor & Graphics.HCENTER) != 0)
			left = x - width / 2;
		g.clipRect(left, clipY, width, clipH);
		g.drawString(s, x, y, anchor);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public int getHeight()
	{
		return font.getHeight();
	}

	public int stringWidth(String s)
	{
		return font.stringWidth(s);
	}
}
