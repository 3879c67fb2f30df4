import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A button-like item that draws its text centred in a box.
 */
public final class ResultItem extends Item2
{
    // The minimum width of the item.
    public int defaultWidth = 0;
    /**
     * Initialised from defaultWidth when the object is built; a later change to defaultWidth
     * applies only after reset().
     */
    public int width = defaultWidth;
    // horizontal placement: 1 centred on the screen, 8 right-aligned
    public int defaultAlign = 4;
    /**
     * Any other value, including the default 4, leaves x as it was.
     */
    public int align = defaultAlign;
    // the layout passed on when the box is painted
    public int defaultLayout = 0;
    public int layout = defaultLayout;

    private int viewBottom;
    private int itemWidth;
    private int itemY;

    public final void reset()
    {
        super.reset();
        width = defaultWidth;
        align = defaultAlign;
        layout = defaultLayout;
    }

    // the height of the item, or 0 when it is hidden
    public final int getHeight2()
    {
        if (visible)
        {
            return (ActiveLoader.lineHeight * getWeight() + paddingTop + paddingBottom + gap + spacing);
        }
        return 0;
    }

    // the width of the item: the text width plus 10, or the minimum width,
    // whichever is greater
    public final int getWidth2()
    {
        // Also stores the text width plus 10 in itemWidth; width only takes over when it is larger
        // than that.
        itemWidth = AppConfig.boldFont.stringWidth(text) + 10;

        if (width > itemWidth)
        {
            return width;
        }
        else
        {
            return itemWidth;
        }
    }
    
    // paint the item
    public final void paint(final Graphics g, final int scroll, final int top, final int bottom)
    {
        this.viewBottom = bottom;
        if (align == 1)
        {
            x = AppConfig.screenWidth / 2 - (getWidth2()) / 2;
            if (parent.scrolling)
            {
                x -= AppConfig.scrollBarWidth / 2;
            }
        }
        else if (align == 8)
        {
            x = AppConfig.screenWidth - AppConfig.scrollBarWidth - (getWidth2());
            if (parent.scrolling)
            {
                x -= AppConfig.scrollBarWidth;
            }
        }
        // The item's top on screen, kept with viewBottom for handleKey, so paint must have run before a
        // key is handled.
        this.itemY = this.y + top + paddingTop - scroll;

        // draw the box
        Item.screen.paintArrows(g, x, this.itemY, getWidth2(),
            getHeight2() - (paddingBottom + paddingTop), busy, style, layout);

        // set the color based on whether the item is pressed
        if(busy)
        {
            // Row style of colors; column 4 while pressed, column 0 otherwise.
            g.setColor(AppConfig.colors[style][AppConfig.selectedTextColorIndex]);
        }
        else
        {
            g.setColor(AppConfig.colors[style][AppConfig.textColorIndex]);
        }

        // always bold
        g.setFont(AppConfig.boldFont);

        // draw the text in the middle of the box
        g.drawString(this.text, x + getWidth2() / 2,
                             this.itemY + (getHeight2() - (paddingTop + paddingBottom)) / 2 -
                             ActiveLoader.lineHeight / 2 + AppConfig.textOffsetY,
                             Graphics.HCENTER | AppConfig.textAnchor);
    }

    // Process key events: UP moves up, DOWN moves down or scrolls,
    // -6 and FIRE trigger the parent's action.
    public final void handleKey(final int keyCode, final int action)
    {
        // Every action other than -6 and FIRE is treated as navigation and never reaches onEnd.
        if(action != -6 && (action != Canvas.FIRE || action == Canvas.KEY_NUM5))
        {
            if(action == Canvas.UP && keyCode != Canvas.KEY_NUM2)
            {
                this.parent.moveFocus(Canvas.UP);
                return;
            }
            if(action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8)
            {
                // While the item's bottom is above viewBottom, focus moves to the next item if there is
                // one; otherwise the panel scrolls one line so more of the item comes into view.
                if(this.itemY + getHeight2() < this.viewBottom)
                {
                    if(this.parent.selected2 + 1 < this.parent.items.length)
                    {
                        this.parent.moveFocus(Canvas.DOWN);
                        return;
                    }
                }
                else
                {
                    this.parent.scrollBy(ActiveLoader.lineHeight);
                }
            }
            return;
        }
        this.parent.onEnd();
    }

    // Trigger the parent's action.
    public final void onTap(final int y)
    {
        parent.onEnd();
    }
}
