/*
 * Keeps the shared, mutable layout settings in static fields, so every screen draws its bars,
 * boxes, tabs and title-bar logo from the same values.
 */
import javax.microedition.lcdui.Image;

/**
 * Shared layout values of the bars and boxes.
 */
public class Layout
{
	// The bar height, equal to ActiveLoader.lineHeight; set before the screens are built.
	public static int unit;
	// The corner radius of the boxes; must stay greater than AppConfig.strokeWidth.
	public static int cornerRadius = 5;
	// Whether the first menu row is drawn with a gradient.
	public static boolean useGradient = true;
	public static int pageCount;
	public static boolean showTabs, showLogo;
	// The scaled logo in the title bar.
	public static Image logoImage;
}
