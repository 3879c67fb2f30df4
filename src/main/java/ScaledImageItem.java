/*
 * Scales images and draws a single image or a grid of tiles inside a scrolling parent. Scaling
 * uses either nearest-neighbour sampling or two-pass box averaging in 13-bit fixed point, and can
 * recover transparency by rendering over black and over white. An instance paints relative to the
 * parent's scroll position and reports its size for layout. When it is too small to take focus, it
 * scrolls the parent instead.
 */
import javax.microedition.lcdui.Image;

public final class ScaledImageItem extends Item2
{
	/**
	 * Renders the region twice, over black and then over white. A pixel that came out pure black
	 * on black and pure white on white was transparent and becomes 0; any other pixel takes its
	 * value from the black pass, since the off-screen mutable image holds no alpha.
	 */
	private static int[] readPixelsMasked(int[] data, javax.microedition.lcdui.Image image, int offset, int x, int y, int width, int height)
	{
		int[] pixels = new int[width * height];
		int[] alt = new int[pixels.length];
		javax.microedition.lcdui.Image img2 = javax.microedition.lcdui.Image.createImage(width, height);
		javax.microedition.lcdui.Graphics g = img2.getGraphics();
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		g.drawRegion(image, x, y, width, height, 0, 0, 0, 20);
		img2.getRGB(pixels, offset, width, 0, 0, width, height);

		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		g.drawRegion(image, x, y, width, height, 0, 0, 0, 20);
		img2.getRGB(alt, offset, width, 0, 0, width, height);

		for (int i = 0; i < pixels.length; i++)
			if ((pixels[i] & 0xffffff) == 0 && (alt[i] & 0xffffff) == 0xffffff)
				data[i] = 0;
			else
				data[i] = pixels[i];

		return data;
	}

	private static int[] readPixels(int[] data, javax.microedition.lcdui.Image current, int offset, int x, int y, int width, int height, boolean fix)
	{
		if (fix)
			data = readPixelsMasked(data, current, 0, x, y, width, height);
		else
			current.getRGB(data, 0, offset, x, y, width, height);
		return data;
	}

	private static Image scaleImageInternal(Image source, int destWidth, int destHeight, int type, boolean willReuse,
											int maskX, int maskY) throws OutOfMemoryError
	{
		try
		{
			int srcWidth = source.getWidth();
			int srcHeight = source.getHeight();
			// A zero dimension is derived from the other through a ratio scaled by 1000: a 320x240
			// source with destHeight 120 gives 320000/240 = 1333, then 120*1333/1000 = 159.
			if (destWidth == 0)
				destWidth = destHeight * (srcWidth * 1000 / srcHeight) / 1000;
			else if (destHeight == 0)
				destHeight = destWidth * (srcHeight * 1000 / srcWidth) / 1000;

			int dstOfset = 0;
			int[] pixels = new int[srcWidth];
			int[] out = new int[destWidth * destHeight];
			boolean fix = false;

			// The masked read is used only when willReuse is set, and then on listed devices or
			// when the pixel at maskX, maskY is not transparent.
			if (willReuse)
				fix = isProblemDevice() || !isPixelTransparent(source, maskX, maskY);

			// Source pixels per destination pixel in 13-bit fixed point: 200 source columns into
			// 100 gives 16384, so destination column 3 reads source column (3*16384)>>13 = 6.
			int dx = (srcWidth << 13) / destWidth;
			int dy = (srcHeight << 13) / destHeight;

			// scale without filtering
			if (type == 0)
			{
				for (int y = 0; y < destHeight; y++)
				{
					pixels = readPixels(pixels, source, srcWidth, 0, ((y * dy) >> 13), srcWidth, 1, fix);

					for (int x = 0; x < destWidth; x++)
						out[dstOfset++] = pixels[(x * dx) >> 13];
				}
			}
			else
			// scale with averaging
			{
				byte[] rAlpha1, rR1, rG1, rB1;
				rAlpha1 = new byte[destWidth * srcHeight];
				rR1 = new byte[rAlpha1.length];
				rG1 = new byte[rAlpha1.length];
				rB1 = new byte[rAlpha1.length];
				int ofset = 0;
				int r, g, b, a;

				// filter to 1,n-resolution
				for (int y = 0; y < srcHeight; y++)
				{
					pixels = readPixels(pixels, source, srcWidth, 0, y, srcWidth, 1, fix);

					for (int x = 0; x < destWidth; x++)
					{
						int sx = (x * dx) >> 13;
						// Each destination column averages the inclusive span from its own start
						// to the next column's start, clamped to the last column; at 2:1, column 0
						// averages source columns 0 to 2.
						int nextX = ((x + 1) * dx) >> 13;
						if (nextX >= srcWidth)
							nextX = srcWidth - 1;

						int count = 0;
						r = g = b = a = 0;
						for (int sx2 = sx; sx2 <= nextX; sx2++)
						{
							count++;
							int pr = pixels[sx2];
							r += (pr >> 16) & 0xff;
							g += (pr >> 8) & 0xff;
							b += pr & 0xff;
							a += (pr >> 24) & 0xff;
						}
						rAlpha1[ofset] = (byte)(a / count);
						rR1[ofset] = (byte)(r / count);
						rG1[ofset] = (byte)(g / count);
						rB1[ofset++] = (byte)(b / count);
					}
				}
				// filter to n,n-resolution
				for (int x = 0; x < destWidth; x++)
				{
					ofset = x;
					for (int y = 0; y < destHeight; y++)
					{
						int sy = (y * dy) >> 13;
						int nextY = ((y + 1) * dy) >> 13;
						if (nextY >= srcHeight)
							nextY = srcHeight - 1;

						int count = 0;
						r = g = b = a = 0;
						for (int sy2 = sy, bOfs2 = x + sy * destWidth; sy2 <= nextY; sy2++, bOfs2 += destWidth)
						{
							count++;
							a += rAlpha1[bOfs2] & 0xff;
							r += rR1[bOfs2] & 0xff;
							g += rG1[bOfs2] & 0xff;
							b += rB1[bOfs2] & 0xff;
						}
						// The second pass averages the stored rows the same way vertically,
						// walking down one output column in steps of destWidth.
						out[ofset] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
						ofset += destWidth;
					}
				}
			}

			return Image.createRGBImage(out, destWidth, destHeight, true);
		}
		catch (Error error_)
		{
			// On an Error, such as running out of memory, the method collects garbage and
			// rethrows; other exceptions are printed and the method returns null.
			System.gc();
			throw error_;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		return null;
	}

	private static boolean isPixelTransparent(Image img, int tx, int ty)
	{
		int[] pel = new int[1];
		img.getRGB(pel, 0, 1, tx, ty, 1, 1);
		return (pel[0] & 0xff000000) == 0;
	}

	public static Image scaleImage(Image source, int w, int h, int type)
	{
		try
		{
			return scaleImageInternal(source, w, h, type, false, 0, 0);
		}
		catch (Error error_)
		{
			throw error_;
		}
	}

	private static boolean isProblemDevice()
	{
		// Matches a fixed list of manufacturer names, compared upper-case, each with model
		// substrings compared as written.
		if ((AppConfig.platform.toUpperCase().indexOf("NOKIA") > -1 && (AppConfig.platform.indexOf(
				"3230") > -1 || AppConfig.platform.indexOf("6670") > -1 || AppConfig.platform.indexOf(
				"7610") > -1 || AppConfig.platform.indexOf("6620") > -1 || AppConfig.
				platform.indexOf("6260") > -1 || AppConfig.platform.indexOf("6600") > -1 || 
				AppConfig.platform.indexOf("7710") > -1)) || (AppConfig.platform.toUpperCase().indexOf(
				"PANASONIC") > -1 && (AppConfig.platform.indexOf("X700") > -1 || AppConfig.platform.indexOf(
				"X800") > -1))
				|| (AppConfig.platform.toUpperCase().indexOf("SAMSUNG") > -1 && AppConfig.platform.indexOf(
				"SDH-D720") > -1))
			return true;
		else
			return false;
	}

	/**
	 * Tiles in row-major order, gridRows rows of gridCols; totalWidth sums the first row and
	 * totalHeight the first tile of each row.
	 */
	public javax.microedition.lcdui.Image[] frames;
	public int gridRows = 0, gridCols = 0;

	public boolean visible2 = true;

	private Object paintLock = new Object();

	public final void reset()
	{
		super.reset();
		// Restores the layout fields from their configured defaults; with both grid counts at 0, a
		// non-null frames array draws nothing and adds no height or width.
		offsetY = baseOffset;
		useAnchorLeft = showAnchor;
		useAnchorRight = flagD;
		forceVisible = flagG;
		gridRows = 0;
		gridCols = 0;
	}

	private int totalHeight()
	{
		int totalHeight = 0;
		if (frames != null)
		{
			for (int i = 0; i < gridRows; i++)
				totalHeight += frames[i * gridCols].getHeight();
			return totalHeight;
		}
		else
			return 0;
	}

	private int totalWidth()
	{
		int totalWidth = 0;
		if (frames != null)
		{
			for (int i = 0; i < gridCols; i++)
				totalWidth += frames[i].getWidth();
			return totalWidth;
		}
		else
			return 0;
	}

	private void paintAnchored(javax.microedition.lcdui.Graphics g, int scroll, int top, int anchor)
	{
		if (visible2)
			paintFrames(g, (AppConfig.screenWidth - (parent.scrolling? AppConfig.scrollBarWidth : 0)) / 2, y + top - scroll, anchor);
	}

	private void paintFrames(javax.microedition.lcdui.Graphics g, int tempX, int tempY, int newAnchor)
	{
		synchronized (paintLock)
		{
			if (frames != null)
			{
				// Anchor bits follow Graphics: 32 BOTTOM and 2 VCENTER lift the grid by all or
				// half its height, and 8 RIGHT and 1 HCENTER shift it left by all or half its
				// width.
				if ((newAnchor & 32) == 32)
					tempY -= totalHeight();
				else if ((newAnchor & 2) == 2)
					tempY -= totalHeight() / 2;
				if ((newAnchor & 8) == 8)
					tempX -= totalWidth();
				else if ((newAnchor & 1) == 1)
					tempX -= totalWidth() / 2;

				// Tiles sit on a uniform step taken from the first tile's size.
				int imgWidth = frames[0].getWidth();
				int imgHeight = frames[0].getHeight();

				for (int y = 0; y < gridRows; y++)
				{
					int tempRow = y * gridCols;
					for (int x = 0; x < gridCols; x++)
					{
						g.drawImage(frames[x + tempRow], tempX + imgWidth * x, tempY + imgHeight * y, 0);
					}
				}
			}
			else if (image != null)
			{
				g.drawImage(image, tempX, tempY, newAnchor);
			}
		}		
	}

	public final int getHeight2()
	{
		if (frames != null)
			return totalHeight() + offsetY;
		else if (image != null)
			return image.getHeight() + offsetY;
		else
			return 0;
	}

	public final int getWidth2()
	{
		if (frames != null)
			return totalWidth() + paddingRight;
		else if (image != null)
			return image.getWidth() + paddingRight;
		else
			return 0;
	}
	public final void paint(javax.microedition.lcdui.Graphics g, int scroll, int top, int bottom)
	{
		// The item's screen y is kept so isActive can compare it with the parent's view.
		offset = y + top - scroll;
		if (frames != null)
		{
			// The grid is centred on the screen middle that paintAnchored passes.
			paintAnchored(g, scroll, top, 16 | 1);
		}
		else if (image != null)
		{
			// useAnchorLeft right-aligns the image to the screen's right edge, useAnchorRight
			// left-aligns it at x, and otherwise it is centred.
			if (useAnchorLeft)
				g.drawImage(image, AppConfig.screenWidth, offset, 8 | 16);
			else if (useAnchorRight)
				g.drawImage(image, x, offset, 16 | 4);
			else
				g.drawImage(image, AppConfig.screenWidth / 2, offset, 16 | 1);
		}
	}
	public final void onTap(int y)
	{
	}

	public final boolean isActive()
	{
		// The item takes focus only when visible and either taller than the body less one line, or
		// forced. Otherwise it scrolls the parent one line toward itself.
		focused = ((getHeight2() + ActiveLoader.lineHeight) > ActiveLoader.bodyHeight || forceVisible) && visible;
		if (!focused)
		{
			if (offset < parent.viewTop)
				parent.scrollBy(0 - ActiveLoader.lineHeight);
			else if (offset + getHeight2() > parent.viewBottom)
				parent.scrollBy(ActiveLoader.lineHeight);
		}
		return focused;
	}

	public int minItemWidth = 4;
	public int baseOffset = 0;
	/**
	 * Initialisers run in order, so these copies take the default values above; reset repeats the
	 * copies.
	 */
	public int offsetY = baseOffset;
	public javax.microedition.lcdui.Image image;
	public boolean showAnchor = false;
	public boolean flagD = false;
	public boolean flagG = false;
	public boolean useAnchorLeft = showAnchor;
	public boolean useAnchorRight = flagD;
	public boolean forceVisible = flagG;
}
