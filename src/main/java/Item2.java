/*
 * Defines the base for rows placed on a ScrollPanel. Each row keeps a set of default values and a
 * set of live values, and reset() copies the defaults back. The panel sets parent and calls
 * place() during layout, then reads getHeight2() to stack rows. Keys and focus changes flow back
 * to the panel through moveFocus(), scrollBy() and onEnd(), so parent must be linked before any
 * key, width or navigation call.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class Item2 {


	public ScrollPanel  parent                  ;

	/**
	 * Field initializers run in textual order, so each live field below copies the default
	 * declared above it. A subclass that changes a default in its constructor sees that value in
	 * the live field only after reset().
	 */
	public boolean defaultFocused        = true;
	public boolean defaultVisible         = true;
	public boolean defaultBusy           = false;
	public boolean defaultLocked          = false;

	public       boolean focused        = defaultFocused;
	public       boolean visible         = defaultVisible;
	public       boolean busy           = defaultBusy;
	public       boolean locked          = defaultLocked;

	public int defaultTop = 0;
	public int defaultLeft = 0;

	public int defaultStyle         = 0;
	public int defaultMarginRight        = 0;
	public int defaultWeight            = 1;
	public int defaultPaddingTop         = 0;
	public int defaultPaddingBottom      = 0;
	public int defaultPaddingLeft        = 0;
	public int defaultPaddingRight       = 0;
	public int defaultGap           = 0;
	public int defaultSpacing        = 0;

	public       int top = defaultTop;
	public       int left = defaultLeft;
	public       int style           = defaultStyle;
	public       int weight              = defaultWeight;
	public       int paddingTop          = defaultPaddingTop;
	public       int paddingBottom       = defaultPaddingBottom;
	public       int paddingLeft         = defaultPaddingLeft;
	public       int paddingRight        = defaultPaddingRight;
	public       int gap            = defaultGap;
	public       int spacing          = defaultSpacing;

	public String defaultText            = "";
	public String defaultLabel          = "DEFAULT";
	public       String text              = defaultText;
	public       String label            = defaultLabel;

	public int defaultX         = 0;
	public int defaultY         = 0;
	public int defaultOffset      = 0;
	public int defaultAnchor       = Graphics.LEFT;

	public       int x               = defaultX;
	public       int y               = defaultY;
	public       int offset            = defaultOffset;
	public       int anchor             = defaultAnchor;




	// Reset the component attributes to their original values
	public void reset(){ focused = defaultFocused; visible = defaultVisible; busy = defaultBusy; locked = defaultLocked;

	style = defaultStyle;
	weight = defaultWeight;
	top = defaultTop;
	left = defaultLeft;
	paddingTop = defaultPaddingTop; paddingBottom = defaultPaddingBottom; paddingLeft = defaultPaddingLeft; paddingRight = defaultPaddingRight;
	gap = defaultGap; 
	spacing = defaultSpacing;
	
	text = defaultText; 
	x = defaultX; y = defaultY; offset = defaultOffset; anchor = defaultAnchor;

	}

	// Place at given coordinate
	public final void place(final int x , final int y){
		// Only x absorbs paddingLeft. For example, place(8, 40) with paddingLeft 4 gives x 12 and
		// y 40.
		this.x = x + paddingLeft; this.y = y;
	}

	// Return the weight of the item
	public int getWeight(){
		return weight;
	}

	// Compute the height of the item from its weight, paddings and spacings.
	public int getHeight2(){
		// Height grows in whole lines of ActiveLoader.lineHeight. For example, weight 2,
		// lineHeight 20, paddings 3 and 3, gap 0 and spacing 0 give 46. An invisible row gives 0,
		// so layout stacks nothing for it.
		return visible ? (getWeight() * ActiveLoader.lineHeight + paddingTop + paddingBottom + gap + spacing)  : 0;
	}

	// Compute the total height as inferred form components weight
	final public int getOuterHeight(){
		return getHeight2();
	}

	// Compute the on screen width. Scroll bar width will be deducted if panel scrolls.
	public int getWidth2(){
		// For example, screenWidth 240, scrollBarWidth 6 and paddings 4 and 4 give 226 while the
		// panel scrolls and 232 when it does not.
		return ((parent.scrolling) ? AppConfig.screenWidth - AppConfig.scrollBarWidth : AppConfig.screenWidth) 
				- paddingLeft - paddingRight;
	}


	// Mark the component busy if it can take the focus, otherwise move the focus of the panel on.
	public void navigate( final int direction){

		// An inactive row hands the move straight back to the panel, whose moveFocus calls
		// navigate on the next row. Focus therefore passes over every inactive row in the same
		// direction.
		if(isActive()){busy = true; return;}

		parent.moveFocus(direction);
	}

	// Return a boolean denoting whether the component can be navigated to (by default true).
	public boolean isActive(){
		return (visible && focused) ? true : false; 
	}

	// Update the component when the focus is lost.
	public void blur(){
		busy = false;
	}


	// Handle a key through the logic in the pressed field typically. 
	public void handleKey( final int keyCode, final int action ){
		// -6 is treated like FIRE and ends the panel's action through onEnd().
		switch( action ){
		case -6 :
		case Canvas.FIRE :
			parent.onEnd();
			return;
		case Canvas.UP :

			// While the row's offset lies above the panel's visible top, UP scrolls one line and
			// leaves focus on this row. Focus only moves once the row's top is in view.
			if(this.offset < parent.viewTop && visible){ parent.scrollBy(0-ActiveLoader.lineHeight); return;}
			parent.moveFocus( Canvas.UP ); return;
		case Canvas.DOWN :
			// While the row's bottom (offset plus height) lies below the visible bottom, DOWN
			// scrolls one line instead of moving focus.
			if(offset + getOuterHeight() > parent.viewBottom && visible){ parent.scrollBy(ActiveLoader.lineHeight); return;}

			parent.moveFocus( Canvas.DOWN );
			break;
		}
	}

	// Set the label of the component and return it.
	public String setLabel( final String label ){ this.label = label; return this.label; }


	// Returns the width of the caption, which the panel shares as a column.
	public int getTextWidth(){ return 0;}


	// Notify the component that it was touched at the given y coordinate.
	public void onTap(int y){}


	// Accessor for the y coordinate
	public final int getY(){ return y;}


	// Paint the component left aligned starting at the specified offset until the end of the window has been reached.
	public abstract void paint(final Graphics g, final int scroll, final int viewTop, int viewBottom);


}
