/*
 * Paints a block of rich text through AppConfig.drawRichText and gets its height from the same
 * call, run on an off-screen Graphics, so the measured height and the drawn text wrap the same
 * way.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A block of rich text, held in label.
 */
public final class Loader extends Item2
{
    // The height of the wrapped text, or 0 when it is hidden. It is measured off screen with the
    // same width and colours as paint, so both use one cache slot.
    public final int getHeight2()
    {
        if (visible)
        {
            // The call's result is multiplied by lineHeight, so it is a line count. For example, 3
            // lines at lineHeight 16 with padding 4 and 4, gap 2 and spacing 0 give 48 + 10 = 58
            // pixels.
            return ActiveLoader.lineHeight * AppConfig.drawRichText(ActiveLoader.measureGraphics, label,
                2 * AppConfig.screenWidth, 0, AppConfig.screenWidth - x - paddingRight, AppConfig.screenHeight, 0,
                AppConfig.colors[style][AppConfig.selectedTextColorIndex],
                AppConfig.colors[style][AppConfig.textColorIndex], false)
                + paddingTop + paddingBottom + gap + spacing;
        }
        return 0;
    }

    // Draws the text from its top on screen down to the bottom of the view.
    public final void paint(final Graphics g, final int scroll, final int top, final int bottom)
    {
        // The offset is the text's top in screen coordinates: its place in the page plus top
        // padding, moved down by the view top and up by the scroll. The height passed, bottom -
        // offset, stops the drawing at the view's bottom.
        offset = y + paddingTop + top - scroll;
        AppConfig.drawRichText(g, label, x, offset, AppConfig.screenWidth - x - paddingRight, bottom - offset, 0,
            AppConfig.colors[style][AppConfig.selectedTextColorIndex],
            AppConfig.colors[style][AppConfig.textColorIndex], busy);
    }
}
