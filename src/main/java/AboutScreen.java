/**
 * Shows a static info page: a logo loaded in the constructor, with a wrapped paragraph under it.
 * The paragraph scrolls when the user drags in the scroll-bar strip, and soft-key actions -6 and
 * -7 return to the previous screen.
 */
public final class AboutScreen extends Item
{
	public AboutScreen(MIDlet owner, int type)
	{
		super(owner, type);
		logo = AppConfig.loadImage("/logo.png");
		hasTitleBar = true;
		hasStatusBar = false;
		hasSoftKeyBar = true;
		hasMenu = false;

		titleText = "Om Nordmejeri";
		leftLabel = Defaults.okText;
		rightLabel = Defaults.backText;
	}

	public final void paint(javax.microedition.lcdui.Graphics g, int top, int bottom)
	{
		g.setColor(AppConfig.textColor);

		// Anchor 17 is TOP | HCENTER, so the logo is centred horizontally five pixels below the
		// body top.
		g.drawImage(logo, AppConfig.screenWidth / 2, top + 5, 17);
		AppConfig.drawText(g,
			"Har du sp\u00f8rgsm\u00e5l til vores opskrifter eller produkter kan du ringe til Nordmejeri Kundeservice p\u00e5 tlf. +45 00 00 00 00. K\u00f8kkenets\u00ae Opskrifter indeholder 100-300 opskrifter afh\u00e6ngig af telefonens hukommelse.",
			AppConfig.screenWidth / 2, top + logo.getHeight() + 8, AppConfig.screenWidth, bottom -
			top - logo.getHeight() - 8, scrollOffset, true, 1);
		textTop = top + logo.getHeight() + 8;
		textBottom = bottom;
	}

	public final void onKeyPressed(int keyCode, int action)
	{
		scrollOffset = action;
		if (action == -6 || action == -7)
			Item.screen.goBack();
	}

	public final void onPointerPressed(int x, int y)
	{
		// A press in the scroll-bar strip maps its place in the text band to 0..99 and adds 1000;
		// with textTop 100, textBottom 300 and y 200 this gives 1050.
		if (x > AppConfig.screenWidth - AppConfig.scrollBarWidth && y > textTop && 
				y < textBottom)
			scrollOffset = (y - textTop) * 100 /
					(textBottom - textTop) + 1000;
	}

	public final void onPointerDragged(int x, int y)
	{
		onPointerPressed(x, y);
		AppConfig.refresh();
	}

	private static javax.microedition.lcdui.Image logo; // image
	private static int scrollOffset, textTop, textBottom;
}
