/*
 * Lays out Item2 rows in a vertical column, tracks the selected row and scrolls in steps of one
 * line. items and itemStyles must be set before onFocus(), which links each row to this panel,
 * styles it and runs layoutItems(). Layout leaves the total content height in layoutCursor, which
 * paint() uses to decide whether to scroll and to size the scrollbar. Keys go to the selected row,
 * which calls back into moveFocus() or scrollBy(). Touches pick a row by content y or set
 * pendingScroll, which the next paint applies.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ScrollPanel extends Item {

    	/**
    	 * Index of the selected row; -1 means none.
    	 */
    	public int   selected2             = -1; 
	// Individual items to be placed on the panel.
	public Item2 items[]          ;
	// Spacing between components
	public int gap           = -1;

	public int startOffset          = 0;
	// The current offset to paint from.
	public int scrollOffset        = 0;
	/**
	 * A scroll position set by a scrollbar touch. The next paint applies it if the panel scrolls
	 * and then resets it to -1.
	 */
	public int pendingScroll       = -1;
	/**
	 * viewTop and viewBottom come from the last paint, so key and touch handling use the bounds of
	 * the last frame drawn.
	 */
	public int viewTop         = 0;
	public int viewBottom      = 0;
	public int viewHeight       = 0;
	public int scrollbarHeight   = 0;
	public int scrollbarY        = 0;
	public int textWidth       = -1;
	public ScrollPanel header            = null;
	/**
	 * After layoutItems, this holds startOffset plus the heights and gaps of all visible rows,
	 * which is the full content height.
	 */
	private int layoutCursor             ;



	// Whether the screen is scrolling or not
	public boolean scrolling             = false;
	/**
	 * When true, content that fits the view keeps its scroll offset and scrolling flag instead of
	 * being reset to the top.
	 */
	public boolean keepScroll            = false;
	// Set before onEnd when a list row fires after its blink.
	public boolean actionFired;

	public int[] itemStyles          ;
	
	public ScrollPanel(final AppConfig app,
			final int screen) {
		super(app, screen);
	}

	// Link the items to this panel, apply their styles and lay them out.
	public void onFocus(){

		// Populate screen reference fields for convenience
		for(int i = 0; i < items.length; i ++){
		   items[i].parent = this;          
		}

		// Apply the configured colour style of each item
		for(int i = 0; i < items.length; i ++){ items[i].style = itemStyles[i];}

		// Postprocess screen item attributes
		layoutItems();
	}

	// Reset all items to their default values.
	public final void onDispose(){ 

		// Rows are reset only when AppConfig.resetOnDispose is set; null entries are reported and
		// skipped.
		if( items != null && AppConfig.resetOnDispose){ for(int i = 0; i < items.length; i ++){ if( items[i] != null ){items[i].reset();} else{ System.out.println("Init comp[] in constructor");}}}

	}


	// Initialize all component states to blurred.
	public void onBlur(){
		for(int i = 0; i < items.length; i ++){ items[i].blur();}
	}


	// Assign the top left y Coordinate for each component according to the height of 
	// the items as well as the spacings in between.
	public final void layoutItems(){

		// Set the standard spacing
		this.gap = (this.gap < 0) ? ActiveLoader.lineHeight / 4 : this.gap; 

		// Assign the top left y Coordinate for item
		layoutCursor = startOffset;

		// The caption column is computed before placing rows, as rows may read textWidth while
		// being placed or painted.
		computeTextWidth();

		// Set the top y (offset) coordinate for components and consider paddings and spacing
		for(int i = 0; i < items.length ; i ++){

			// Place starting from top left at cursor y (layoutCursor)
			items[i].place( AppConfig.margin , layoutCursor );

			// For example, lineHeight 20 gives gap 5. Rows of heights 20, 40 (hidden) and 20 get y
			// 0, 25 and 25, and layoutCursor ends at 45. Hidden rows still receive a y but take no
			// space.
			if( items[i].visible ){
				layoutCursor += items[i].getHeight2( );
				if( ( i + 1 ) <  items.length){
					layoutCursor += gap ;
				}
			}

		}

	}


	public void onEnd(){

	}
	// Select the component at the given index.
	public final void select(final int index){

		// Blur previous
		if( selected2 > -1 && selected2 < items.length ){
			items[selected2].blur();
		}

		selected2 = index;
		// Navigating DOWN lets an inactive row pass focus on to the next active one.
		items[selected2].navigate( Canvas.DOWN ); // Notify that a component was navigated to
		if(viewHeight > 0){ 

			// First scrolls up one line at a time until the row's top is in view, then scrolls
			// down while the row's bottom is still below the view. The offset is clamped at 0.
			while(scrollOffset > items[selected2].y){ scrollOffset -= ActiveLoader.lineHeight;}

			// The first logic in the below expression checks if any more nagivation is possible
			if( selected2 > 0 && hasFocusable( Canvas.UP ) ){
				while(( scrollOffset + ActiveLoader.lineHeight) < items[selected2].y && scrollOffset + viewHeight  < items[selected2].y + items[selected2].getHeight2()){
					scrollOffset += ActiveLoader.lineHeight;
					
				}
			}
		if(scrollOffset < 0){ scrollOffset = 0; }

		}
	}


	// Move the focus of the active screen.
	public final void moveFocus( final int direction ){

		// Move down to next item and scroll further down if needed when the scrollbar is active.
		if( direction == Canvas.DOWN ){

			// Go to the next component if there are any active ones.
			if( hasFocusable(Canvas.DOWN) ){

				// The index moves by exactly one. If that row is inactive, its navigate call moves
				// on again.
				if( selected2 > -1 ){ items[selected2].blur(); }

				selected2 ++;

				if(viewHeight != 0){
					// Scrolls until the row's top is at least one line above the view's bottom.
					// For example, viewHeight 200, lineHeight 20, offset 0 and a row at y 230 stop
					// at 60.
					while( ( scrollOffset  + viewHeight - ActiveLoader.lineHeight ) < (items[selected2].y ) ){ scrollOffset += ActiveLoader.lineHeight;}
				}

				if(items[selected2].getHeight2() < viewHeight){
				 // Rows shorter than the view are also brought fully in. For that 20-high row, the
				 // offset continues from 60 to 80.
				 while( ( scrollOffset  + viewHeight - ActiveLoader.lineHeight ) <  items[selected2].y + items[selected2].getHeight2() ){ scrollOffset += ActiveLoader.lineHeight;}
				}

				items[selected2].navigate(direction);
			}
			// Scroll down if outside view
			else{ 
				if( selected2 +1 < items.length ){
					// With no focusable row below, DOWN still scrolls one line while the last
					// visible row's bottom lies below the view.
					if( scrollOffset  + viewHeight - ActiveLoader.lineHeight < lastFocusable().getY() + lastFocusable().getHeight2() ){ scrollOffset += ActiveLoader.lineHeight;}
				}
			}

		}

		// Move up to previous item and scroll further up if needed.
		else if( direction == Canvas.UP ){
			if(  hasFocusable(Canvas.UP) ){

				items[selected2].blur();

				selected2 --;

				// If the item is completely in view, only consider beeing entirely in view.
				if(items[selected2].getHeight2() < viewHeight){
					// A row shorter than the view is scrolled until its top is visible. A taller
					// row is scrolled only until its last two lines are in view.
					while( items[selected2].y < scrollOffset ){scrollOffset -= ActiveLoader.lineHeight;}
				}
				// Otherwise only consider the header as being in view.
				else{
					while( scrollOffset > ( items[selected2].y + items[selected2].getHeight2() - 2 * ActiveLoader.lineHeight  ) ){ 
						
					    scrollOffset -= ActiveLoader.lineHeight;
					}
				}

				// Offsets under one line snap to the top.
				if(scrollOffset < ActiveLoader.lineHeight){ scrollOffset = 0; }

				items[selected2].navigate(direction);
			}
			else {
				// Scroll up if possible
				scrollOffset -= ActiveLoader.lineHeight;
				if(scrollOffset < 0){ scrollOffset = 0; }
			}
		}

	}


	// Fetch the last visible item
	private Item2 lastFocusable(){
		// Walks back from the end past hidden rows, stopping at index 0 whatever its visibility.
		int i = items.length-1; while( i != 0 && !items[i].visible){i -= 1;} return items[i]; 
	}


	// Iterate in group and check if there are any active components in the given direction
	private boolean hasFocusable( final int direction ){

		// Only visible, active rows count. With nothing selected (-1), DOWN scans from index 0 and
		// UP finds nothing.
		if(direction == Canvas.DOWN && selected2+1 < items.length){
			for( int i = selected2 + 1; i < items.length; i ++ ){
				if(items[i].isActive() && items[i].visible){ return true;}
			} return false;
		}
		else if(direction == Canvas.UP  && selected2 > 0){
			for( int i = selected2 - 1; i >= 0; i -- ){
				if(items[i].isActive() && items[i].visible){ return true;}
			} return false;
		}

		return false;
	}


   // Post process activities. Compute the caption column width.
   public final void onShow( ){  computeTextWidth(); }

   public final void computeTextWidth(){ 
   textWidth = 0;
   // The widest caption among all rows, hidden ones included, becomes the shared column width.
   for(int i = 0; i < items.length; i ++ ){ if(textWidth < items[i].getTextWidth()){ textWidth = items[i].getTextWidth(); }}
   }

	// Paint the elements from the scroll offset. The header is painted before the content is drawn.
	public final void paint( final Graphics g, final int viewTop, final int viewBottom)
	{

                this.viewTop = viewTop;
                this.viewBottom = viewBottom;
		this.scrollbarHeight = 0;
                
		// Determine if the container is to scroll.
		viewHeight = (viewBottom - viewTop);


		if( this.header != null ){ 

			// Store the existing clip
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int xTemp = g.getClipWidth();
			int yTemp = g.getClipHeight();

			// The header is painted inside its own body band, and the caller's clip is restored
			// afterwards so the content draws unclipped by it.
			g.setClip(0 ,  this.header.bodyTop , AppConfig.screenWidth , this.header.bodyBottom - this.header.bodyTop);

			this.header.paint( g, this.header.bodyTop, this.header.bodyBottom );

			// Reset the existing clip.
			g.setClip(clipX, clipY, xTemp, yTemp);

		}


		// Flag and store original scrolling setting & paint offset.
		if(layoutCursor > viewHeight){ 
			scrolling = true ;
			 if(pendingScroll >= 0){ scrollOffset = pendingScroll;}
		}

		else{                          
			if(!keepScroll){
			scrollOffset = 0; 
			scrolling = false;}
		}

		pendingScroll = -1;       

		// With the scrollbar on the left, the content shifts right by its width for the item
		// paints, and the shift is undone straight after.
		if( scrolling && AppConfig.scrollbarOnLeft){ g.translate( AppConfig.scrollBarWidth , 0 ); } 

		for(int i = 0; i < items.length; i ++ ){    
			if(items[i].visible){  
				items[i].paint( g, scrollOffset, viewTop, viewBottom ); }

		}

		// A locked selected row is painted a second time, so it lies on top of any row painted
		// after it.
		if( selected2 > -1 && items[selected2].locked){ items[selected2].paint( g, scrollOffset, viewTop, viewBottom );}

		if( scrolling && AppConfig.scrollbarOnLeft){ g.translate(-AppConfig.scrollBarWidth , 0 ); }

		// Paint scrollbar if needed.
		if( scrolling ){

			// For example, viewHeight 200, layoutCursor 400, scrollOffset 100 and viewTop 30 give
			// a thumb of 100 at y 80. A thumb that would pass viewBottom is moved up to end there.
			this.scrollbarHeight = ( viewHeight * viewHeight ) / layoutCursor;
			this.scrollbarY = (viewTop + viewHeight * scrollOffset / layoutCursor); 
			this.scrollbarY = (this.scrollbarY + this.scrollbarHeight > viewBottom) ? 
					viewTop + (viewHeight -this.scrollbarHeight) :  this.scrollbarY;
			AppConfig.drawScrollTrack( g, viewTop, this.viewHeight);
			AppConfig.drawScrollThumb( g, scrollbarY, scrollbarHeight);       
		}

	}


	// Scroll down (positive value) or up (negative value), never above the top.
	public final void scrollBy( final int pixelValue ){
		scrollOffset  = scrollOffset + pixelValue;
		if( scrollOffset < 0){ scrollOffset = 0;}
	}

	// Handle a key: the right soft key and the back key leave the screen, others go to the selected item.
	public void onKeyPressed(final int keyCode, final int action)
	{

		// The right soft key (-7) and -11 leave the screen; every other key goes to the selected
		// row, if there is one.
		if(action == -7 || action == -11){ Item.screen.goBack();}

		else if( selected2 > -1){items[selected2].handleKey(keyCode, action);}

	}

	public void onPointerPressed( final int mouseX, final int mouseY ){
		// Become active
                if( !this.scrolling || (this.scrolling && mouseX < (AppConfig.screenWidth - AppConfig.scrollBarWidth))){

                // Converts the touch to content coordinates; for example, mouseY 100, viewTop 30
                // and scrollOffset 60 give 130.
                int mouseYRel = mouseY - this.viewTop + this.scrollOffset;

                int i = 0;
                // Find the component that was touched. Prioritize overflow (last overlapping) elements
                while( i < items.length - 1 ){

                    if( items[i].visible ){
                        // The search stops at the first visible row whose next row starts below
                        // the touch. It also stops at the selected row when the touch is within
                        // its own height, so an overlapping selected row keeps the touch. With no
                        // match, it ends on the last row.
                        if( mouseYRel  < items[i+ 1].y  || (selected2 == i && mouseYRel  < (items[i].y + items[i].getOuterHeight() ))){break;}
                    }
                    i += 1;
                }


                if( i < items.length  && items[ i ].isActive() ){ 

                    // Touching the already-selected row while it is busy does not blur and
                    // renavigate it; the tap is still passed on.
                    if( selected2 != i || !items[selected2].busy){ 


                        if(selected2 >= 0){items[selected2].blur();  }        
                        selected2 = i; 

                        items[i].navigate( Canvas.DOWN);
                    }

                    // Notify the item of the touch with a coordinate relative to the content
                    items[i].onTap( mouseYRel );

                }


            // Otherwise consider click on the scrollbar
            }


            else {

                        if( selected2 >= 0){ items[selected2].blur();}
                        selected2 = -1;               
    			
                // Centres the thumb on the touch. For example, viewTop 30, viewHeight 200,
                // layoutCursor 400, thumb 100 and touch y 180 give pendingScroll 200. Values are
                // capped at layoutCursor minus viewHeight, and values under one line snap to 0
                // unless the view is already at the top.
                int yTemp = (mouseY > (viewTop + scrollbarHeight/2)) ? mouseY - scrollbarHeight/2 : viewTop;

                this.pendingScroll = (yTemp - viewTop) * layoutCursor / viewHeight ;
                pendingScroll = (pendingScroll + viewHeight > layoutCursor)? layoutCursor - viewHeight :  pendingScroll;
                pendingScroll = (pendingScroll < ActiveLoader.lineHeight && scrollOffset != 0) ? 0 : pendingScroll;

		}


	}
	
  public void onPointerDragged(final int x, final int y){
      
      // Only drags inside the scrollbar strip of a scrolling panel count; each one is handled as a
      // new scrollbar touch and repainted at once.
      if( this.scrolling && x > (AppConfig.screenWidth - AppConfig.scrollBarWidth)){ onPointerPressed(x ,y); AppConfig.refresh(); } 

  }

	// Set the label of the selected item and return it.
	public final String setSelectedLabel(final String label){
		return items[selected2].setLabel(label);
	}

	// Apply a touch-keyboard edit to the selected text field and put its cursor at the end.
	public String filterInput(final String text){
		// The cursor is placed after the last character, so for "abc" it is 3.
		if( text != null && selected2 > -1 && items[selected2] instanceof BaseField){ setSelectedLabel(text); ((BaseField)items[selected2]).cursor = text.length();}
		return text;
	}

	// Pass the left soft key to the selected item and close the menu.
	public final void activateSelected(){
		// -6 goes in as both key code and action, so a row using the base handleKey ends the
		// panel's action through onEnd().
		items[selected2].handleKey(-6, -6);
		ActiveLoader.listMode = false;
	}
	

}
