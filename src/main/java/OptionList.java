/*
 * Draws a vertical list of selectable options and handles the input that moves through it. Each
 * option row is an Object array: slot 0 holds the label, slot 1 an Integer value that checkbox
 * drawing also reads, slot 2 an Image, and the last slot may hold a Boolean highlight flag. The
 * parent calls paint with its scroll position. paint caches the geometry (listY, itemY,
 * itemHeight, imageColumnWidth, textWidth) that handleKey, onTap and the background thread then
 * reuse. Input either moves the selection, toggles checks, scrolls the parent or queues an action.
 * Each list's thread runs the blink, text-scroll and slide animations under the thread object's
 * monitor. Many layout settings are static, so every list shares them, and reset restores them
 * from their defaults.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fields such as y, top, left, style, visible, paddingTop and parent are inherited, since this
 * class does not declare them.
 */
public final class OptionList extends Item2 {

   /*
    * Scroll duration in ms. Higher number -> slower scrolling.
    * Use when autoscroll is enabled.
    */
   public static int defaultSize = 100;
   /**
    * Drawing helper that paints the background and the normal and pressed selection boxes.
    */
   private AppConfig renderer;

   /**
    * Index of the item whose action waits for the blink to finish, or -1 when no action is queued.
    * While it is 0 or more, handleKey and onTap return at once.
    */
   private int pendingAction = -1;
   /**
    * Per-instance defaults that reset copies into the matching working fields.
    */
   public boolean defaultShowNumbers = false;
   public boolean defaultClearOthers = false;
   public boolean defaultUseItemImage = false;
   public boolean defaultImageColumn = false;
   public boolean defaultSideImage = false;
   public boolean defaultDrawBackground = false;
   public boolean defaultScrollText = true;
   public boolean defaultAutoScroll = false;
   public boolean defaultCenterText = false;
   /**
    * Static defaults for alignment, box and image position, highlight colour and line count. They
    * are shared by every list, and reset copies them into the working statics below.
    */
   public static int defaultAlign = 1;
   public static int defaultBoxAlign = 8;
   public static int defaultImageAlign = 8;
   /**
    * Colour used for an unselected item whose trailing Boolean slot is true.
    */
   public static int defaultHighlightColor = 16711680;
   /**
    * Message painted in place of the rows when the list has no items.
    */
   public static String emptyMessage = "No options available";
   public static int defaultLineCount = 1;
   /**
    * Working copies of the static defaults. They are static, so a change made for one list also
    * affects every other list painted later, until reset runs again.
    */
   public static int scrollDuration = defaultSize;
   /**
    * Label alignment: 1 centres the label and 8 right-aligns it; the scroll thread uses 4 to pick
    * a narrower clip. Any other value draws the label from the left column.
    */
   public static int alignMode = defaultAlign;
   public static int boxAlign = defaultBoxAlign;
   public static int imageAlign = defaultImageAlign;
   public static int highlightColor = defaultHighlightColor;
   /**
    * paint and getHeight2 overwrite this with the measured line count of the empty message.
    */
   public static int lineCount = defaultLineCount;
   public static String emptyText = emptyMessage;
   public boolean centerText;
   /**
    * True while this list holds input focus. The selection box is drawn only while it is true, and
    * the scroll thread sleeps while it is false.
    */
   public boolean focused2;
   /**
    * The parent's scrolling state at the last layout. paint re-lays out the list when the parent's
    * state no longer matches it.
    */
   public boolean scrollBarVisible;
   public boolean checkable;
   public boolean showNumbers;
   public boolean clearOthersOnSelect;
   public boolean useItemImage;
   /**
    * True when the first item's slot 1 holds an Integer, so getSelectedValue returns that value
    * instead of the index.
    */
   public boolean hasIntValues;
   /**
    * True when the items array is null or has no entries; painting then shows emptyText.
    */
   public boolean empty;
   public boolean imageColumn;
   public boolean showSideImage;
   public boolean drawBackground;
   public boolean textScrollEnabled;
   public boolean autoScroll;
   public int selectedIndex;
   /**
    * When false, FIRE on a checkable list does not toggle a box and instead goes on to the action
    * or to onEnd.
    */
   public boolean toggleEnabled;
   public int defaultItemLines;
   /**
    * Text rows per item when wrapping is off. With 2 rows, the label is drawn half a row lower.
    */
   public int itemLines;
   public int numberColor;
   /**
    * Pixel gap added after every item except the last.
    */
   public int defaultItemGap;
   public int itemGap;
   /**
    * When positive, this replaces whatever left-column width paint computed.
    */
   public int fixedColumnWidth;
   /**
    * Pixels that move a right-aligned checkbox further left.
    */
   public int checkboxOffset;
   public int marginRight;
   public int marginLeft2;
   /**
    * Graphics anchor for column images, ORed with HCENTER. The value 16 (TOP) places the image top
    * at itemY + imageOffsetY; any other value centres it on the row height.
    */
   public int defaultImageAnchor;
   public int imageAnchor;
   public int defaultImageOffsetY;
   public int imageOffsetY;
   /**
    * Minimum milliseconds between two blink frames.
    */
   public int defaultScrollDelay;
   public int scrollDelay;
   /**
    * Number of blink frames drawn before the queued action runs. At 0, selecting an item calls
    * parent.onEnd directly and no blink happens.
    */
   public int defaultScrollLimit;
   public int scrollLimit;
   /**
    * Static horizontal inset applied to both sides of the selection box.
    */
   public static int padding = 0;
   private static boolean defaultWrapping = false;
   /**
    * Static, so lists share it: true means item labels wrap over several lines and row heights
    * come from itemLineCounts.
    */
   private static boolean wrapping;
   /**
    * X position where item text starts. It also holds the width of the number, image or checkbox
    * column to its left.
    */
   private int imageColumnWidth;
   /**
    * Static per-item line counts, filled by computeItemWidths and used only while wrapping.
    */
   private static int[] itemLineCounts;
   private int totalLines;
   private int itemY;
   /**
    * Screen y of this list's content: y + paddingTop + baseY - scroll, set at each paint.
    */
   private int listY;
   private int sideImageX;
   /**
    * Start time of the current highlight slide.
    */
   private static long lastTouchTime;
   /**
    * Slide direction: 1 (Canvas.UP) or 6 (Canvas.DOWN).
    */
   private int scrollDirection;
   /**
    * Part of scrollTarget already handed to parent.scrollBy during the current slide.
    */
   private int scrollStep;
   /**
    * Pixels the parent must scroll over the slide so that the new row comes into view.
    */
   private int scrollTarget;
   private long lastFrameTime;
   private int frameCount;
   public Object[][] items;
   /**
    * Check state for each item, at the same index as in items.
    */
   public boolean[] checked;
   /**
    * Labels cut with ".." to fit textWidth. Setting this to null makes the next paint rebuild it.
    */
   private String[] truncatedLabels;
   public static Image itemImage;
   public static Image sideImage;
   private boolean textScrolling;
   private boolean slideScrolling;
   /**
    * Static Graphics captured from the first paint call; the scroll thread draws on it between
    * paints.
    */
   private static Graphics graphics;
   private String scrollMessage;
   private int textWidth;
   private int textY;
   /**
    * Horizontal offset of the scrolling label in pixels. Once it has been reset to 0, the thread
    * sets it back to 1 and restarts the pause timer.
    */
   private int textPhase;
   private int itemHeight;
   private int lastKeyCode;
   private int slideOffset;
   /**
    * Time of the last navigation key or label-scroll restart. The label moves only 500 ms after
    * this time.
    */
   private static long lastKeyTime;
   public Marquee marquee;
   public boolean useMarquee;

   private Thread scrollThread;

   /**
    * Restores the working fields to their defaults. The static fields are restored for every list
    * at once, not just this one.
    */
   public final void reset() {
      super.reset();
      paddingLeft = defaultPaddingLeft;
      scrollDuration = defaultSize;
      alignMode = defaultAlign;
      boxAlign = defaultBoxAlign;
      imageAlign = defaultImageAlign;
      highlightColor = defaultHighlightColor;
      lineCount = defaultLineCount;
      emptyText = emptyMessage;
      wrapping = defaultWrapping;
      showNumbers = defaultShowNumbers;
      clearOthersOnSelect = defaultClearOthers;
      useItemImage = defaultUseItemImage;
      imageColumn = defaultImageColumn;
      showSideImage = defaultSideImage;
      drawBackground = defaultDrawBackground;
      textScrollEnabled = defaultScrollText;
      autoScroll = defaultAutoScroll;
      itemGap = defaultItemGap;
      centerText = defaultCenterText;
      imageAnchor = defaultImageAnchor;
      imageOffsetY = defaultImageOffsetY;
      itemLines = defaultItemLines;
      scrollDelay = defaultScrollDelay;
      scrollLimit = defaultScrollLimit;
   }

   /**
    * The constructor sets every field explicitly and builds the animation thread. It starts the
    * thread only after renderer and the padding default are set, so the thread sees them.
    */
   public OptionList(AppConfig renderer) {
      this.pendingAction = -1;
      this.defaultShowNumbers = false;
      this.defaultClearOthers = false;
      this.defaultUseItemImage = false;
      this.defaultImageColumn = false;
      this.defaultSideImage = false;
      this.defaultDrawBackground = false;
      this.defaultScrollText = true;
      this.defaultAutoScroll = false;
      this.defaultCenterText = false;
      this.centerText = this.defaultCenterText;
      this.focused2 = false;
      this.scrollBarVisible = false;
      this.checkable = false;
      this.showNumbers = this.defaultShowNumbers;
      this.clearOthersOnSelect = this.defaultClearOthers;
      this.useItemImage = this.defaultUseItemImage;
      this.hasIntValues = false;
      this.empty = false;
      this.imageColumn = this.defaultImageColumn;
      this.showSideImage = this.defaultSideImage;
      this.drawBackground = this.defaultDrawBackground;
      this.textScrollEnabled = this.defaultScrollText;
      this.autoScroll = this.defaultAutoScroll;
      this.toggleEnabled = true;
      this.defaultItemLines = 1;
      this.itemLines = this.defaultItemLines;
      this.numberColor = AppConfig.defaultNumberColor;
      this.defaultItemGap = 0;
      this.itemGap = this.defaultItemGap;
      this.fixedColumnWidth = 0;
      this.checkboxOffset = 0;
      this.marginRight = 0;
      this.marginLeft2 = 0;
      this.defaultImageAnchor = 2;
      this.imageAnchor = this.defaultImageAnchor;
      this.defaultImageOffsetY = 0;
      this.imageOffsetY = this.defaultImageOffsetY;
      this.defaultScrollDelay = 30;
      this.scrollDelay = this.defaultScrollDelay;
      this.defaultScrollLimit = 0;
      this.scrollLimit = this.defaultScrollLimit;
      this.lastFrameTime = 0L;
      this.scrollDirection = -1;
      this.frameCount = 0;
      this.textScrolling = false;
      this.slideScrolling = false;
      this.lastKeyCode = 0;
      this.slideOffset = 0;
      this.useMarquee = false;
      // Background worker that runs the blink-before-action, the sideways text scroll and the
      // highlight slide. All of this list's animation state is guarded by this thread object's
      // monitor, which paint, handleKey and onTap also take. It loops without an exit condition,
      // so each list owns one thread for its lifetime.
      this.scrollThread = new Thread() {
         public final void run() {
            while(true) {
               synchronized(OptionList.this.scrollThread) {
                  // sleep until a focused list has text, slide or action animation to run
                  while(!OptionList.this.textScrolling && !OptionList.this.slideScrolling && OptionList.this.pendingAction < 0 || !OptionList.this.focused2) {
                     try {
                        this.wait();
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               }

               // The monitor is released between the wait block and this block. If work remains
               // but one of the global ActiveLoader flags blocks drawing, the loop polls every 20
               // ms instead of waiting.
               synchronized(OptionList.this.scrollThread) {
                  if (OptionList.this.focused2 && !ActiveLoader.handlingInput && !ActiveLoader.listMode && !ActiveLoader.hidden && ActiveLoader.visible) {
                     int rowY;
                     // A pending action takes priority and cancels any text or slide scroll. Until
                     // pendingAction is back at -1, handleKey and onTap ignore all input.
                     if (OptionList.this.pendingAction >= 0) {
                        OptionList.this.slideScrolling = false;
                        OptionList.this.textScrolling = false;
                        // The blink draws straight onto the captured Graphics, so it first
                        // restores the loader's clip rectangle.
                        OptionList.graphics.setClip(ActiveLoader.clipX, ActiveLoader.clipY, ActiveLoader.clipWidth, ActiveLoader.clipHeight);
                        if (OptionList.this.frameCount < OptionList.this.scrollLimit) {
                           // blink the selected item before its action runs
                           if (System.currentTimeMillis() - OptionList.this.lastFrameTime >= OptionList.this.scrollDelay) {
                              // Recomputes the selected row's top because paint may not have run
                              // since the key press. For example, with lineHeight 16, itemLines 1,
                              // itemGap 2 and selectedIndex 3, the non-wrapping branch adds 48 + 6
                              // = 54.
                              rowY = OptionList.this.listY + OptionList.this.paddingTop;
                              if (OptionList.wrapping) {
                                 for(int index = 0; index < OptionList.this.selectedIndex; ++index) {
                                    rowY += OptionList.itemLineCounts[index] * ActiveLoader.lineHeight;
                                 }

                                 OptionList.this.itemHeight = OptionList.itemLineCounts[OptionList.this.selectedIndex] * ActiveLoader.lineHeight;
                              } else {
                                 rowY += ActiveLoader.lineHeight * OptionList.this.itemLines * OptionList.this.selectedIndex + OptionList.this.itemGap * OptionList.this.selectedIndex;
                                 OptionList.this.itemHeight = ActiveLoader.lineHeight * OptionList.this.itemLines;
                              }

                              OptionList.this.itemY = rowY;
                              // Even frames draw the row unselected and odd frames draw it with
                              // the pressed box, so the row flashes.
                              if (OptionList.this.frameCount % 2 == 0) {
                                 OptionList.this.paintItem(OptionList.graphics, OptionList.this.selectedIndex, false, true);
                              } else {
                                 OptionList.this.paintItem(OptionList.graphics, OptionList.this.selectedIndex, true, true);
                              }

                              AppConfig.flushScreen();
                              // The delay is measured from the end of the last drawn frame, so
                              // scrollDelay is the gap between flushes.
                              OptionList.this.lastFrameTime = System.currentTimeMillis();
                              OptionList.this.frameCount = OptionList.this.frameCount + 1;
                           }
                        } else {
                           // After scrollLimit frames the row is drawn normally and the counters
                           // are cleared. pendingAction returns to -1 before the parent runs the
                           // action, so input is accepted again once onEnd returns.
                           rowY = OptionList.this.listY + OptionList.this.paddingTop;
                           if (OptionList.wrapping) {
                              for(int index = 0; index < OptionList.this.selectedIndex; ++index) {
                                 rowY += OptionList.itemLineCounts[index] * ActiveLoader.lineHeight;
                              }

                              OptionList.this.itemHeight = OptionList.itemLineCounts[OptionList.this.selectedIndex] * ActiveLoader.lineHeight;
                           } else {
                              rowY += ActiveLoader.lineHeight * OptionList.this.itemLines * OptionList.this.selectedIndex + OptionList.this.itemGap * OptionList.this.selectedIndex;
                              OptionList.this.itemHeight = ActiveLoader.lineHeight * OptionList.this.itemLines;
                           }

                           OptionList.this.itemY = rowY;
                           OptionList.this.paintItem(OptionList.graphics, OptionList.this.selectedIndex, true, false);
                           OptionList.this.frameCount = 0;
                           OptionList.this.pendingAction = -1;
                           OptionList.this.parent.actionFired = true;

                           // Any exception from the parent's action is printed and swallowed so
                           // that the thread keeps running.
                           try {
                              OptionList.this.parent.onEnd();
                              AppConfig.refresh();
                           } catch (Exception e) {
                              e.printStackTrace();
                           }
                        }
                     } else if (!OptionList.this.slideScrolling && OptionList.this.textScrolling) {
                        // Scrolls the label only while the row's top, measured against the
                        // parent's scroll offset, is still above viewBottom; otherwise the
                        // truncated label is drawn in place.
                        if (OptionList.this.y - OptionList.this.parent.scrollOffset < OptionList.this.parent.viewBottom) {
                           // The first clip covers the strip behind the text so that the
                           // background and selection box can be redrawn without painting over
                           // other rows.
                           if (OptionList.alignMode == 4) {
                              OptionList.graphics.setClip(OptionList.this.imageColumnWidth, OptionList.this.textY, AppConfig.screenWidth - (OptionList.this.parent.scrolling ? AppConfig.scrollBarWidth : 0) - OptionList.this.imageColumnWidth - (OptionList.this.showSideImage ? OptionList.sideImage.getWidth() : 0) - (OptionList.this.checkable ? ActiveLoader.lineHeight : 0), Math.min(OptionList.this.itemHeight, OptionList.this.parent.viewBottom - OptionList.this.textY));
                           } else {
                              OptionList.graphics.setClip(0, OptionList.this.textY, OptionList.this.textWidth + OptionList.this.imageColumnWidth, Math.min(OptionList.this.itemHeight, OptionList.this.parent.viewBottom - OptionList.this.textY));
                           }

                           OptionList.this.renderer.paintBackground(OptionList.graphics);
                           OptionList.this.getHeight2();
                           OptionList.this.renderer.drawSelection(OptionList.graphics, OptionList.this.top + OptionList.padding, OptionList.this.textY, AppConfig.screenWidth - (OptionList.this.parent.scrolling ? AppConfig.scrollBarWidth : 0) - OptionList.padding * 2 - (OptionList.this.top + OptionList.this.left), OptionList.this.itemHeight);
                           // A second, narrower clip confines the moving label to the text column.
                           if (OptionList.alignMode == 4) {
                              OptionList.graphics.setClip(OptionList.this.imageColumnWidth, OptionList.this.textY, OptionList.this.textWidth - OptionList.padding - 1, Math.min(OptionList.this.itemHeight, OptionList.this.parent.viewBottom - OptionList.this.textY));
                           } else {
                              OptionList.graphics.setClip(0, OptionList.this.textY, OptionList.this.textWidth + OptionList.this.imageColumnWidth, Math.min(OptionList.this.itemHeight, OptionList.this.parent.viewBottom - OptionList.this.textY));
                           }

                           OptionList.graphics.setColor(AppConfig.colors[OptionList.this.style][4]);
                           OptionList.graphics.setFont(AppConfig.font);
                           // A two-line item draws its scrolling label half a row lower, matching
                           // paintItem.
                           if (OptionList.this.itemLines == 2) {
                              if (OptionList.this.useMarquee && OptionList.this.marquee != null) {
                                 OptionList.this.marquee.drawString(OptionList.graphics, OptionList.this.scrollMessage, OptionList.this.imageColumnWidth - OptionList.this.textPhase, OptionList.this.textY + OptionList.this.getRowHeight() / 2, -1, 20);
                              } else {
                                 OptionList.graphics.drawString(OptionList.this.scrollMessage, OptionList.this.imageColumnWidth - OptionList.this.textPhase, OptionList.this.textY + AppConfig.textOffsetY + OptionList.this.getRowHeight() / 2, 4 | AppConfig.textAnchor);
                              }
                           } else if (OptionList.this.useMarquee && OptionList.this.marquee != null) {
                              OptionList.this.marquee.drawString(OptionList.graphics, OptionList.this.scrollMessage, OptionList.this.imageColumnWidth - OptionList.this.textPhase, OptionList.this.textY, -1, 20);
                           } else {
                              OptionList.graphics.drawString(OptionList.this.scrollMessage, OptionList.this.imageColumnWidth - OptionList.this.textPhase, OptionList.this.textY + AppConfig.textOffsetY, 4 | AppConfig.textAnchor);
                           }

                           OptionList.graphics.setClip(ActiveLoader.clipX, ActiveLoader.clipY, ActiveLoader.clipWidth, ActiveLoader.clipHeight);
                           AppConfig.flushScreen();
                           // A phase of 0 means the label has just wrapped back to the start.
                           // Setting it to 1 and resetting lastKeyTime holds the label still for
                           // another 500 ms.
                           if (OptionList.this.textPhase == 0) {
                              OptionList.this.textPhase = 1;
                              OptionList.lastKeyTime = System.currentTimeMillis();
                           }

                           // start moving the text only after a short pause
                           if (OptionList.lastKeyTime + 500L < System.currentTimeMillis()) {
                              // The label moves by screenWidth / 100 pixels per pass; on a
                              // 240-pixel screen that is 2 pixels about every 20 ms.
                              OptionList.this.textPhase = OptionList.this.textPhase + AppConfig.screenWidth / 100;
                           }

                           if (OptionList.this.useMarquee && OptionList.this.marquee != null) {
                              // The label restarts once less than three quarters of textWidth of
                              // it is left to show. For example, with textWidth 200 and a
                              // 400-pixel label it wraps when 400 - textPhase < 150, so after
                              // textPhase passes 250.
                              if (OptionList.this.marquee.stringWidth(OptionList.this.scrollMessage) - OptionList.this.textPhase < OptionList.this.textWidth - OptionList.this.textWidth / 4) {
                                 OptionList.this.textPhase = 0;
                              }
                           } else if (OptionList.graphics.getFont().stringWidth(OptionList.this.scrollMessage) - OptionList.this.textPhase < OptionList.this.textWidth - OptionList.this.textWidth / 4) {
                              OptionList.this.textPhase = 0;
                           }
                        } else {
                           OptionList.graphics.drawString(OptionList.this.truncatedLabels[OptionList.this.selectedIndex], OptionList.this.imageColumnWidth, OptionList.this.textY + AppConfig.textOffsetY, 4 | AppConfig.textAnchor);
                        }
                     } else if (OptionList.this.slideScrolling) {
                        // The slide uses the selected item's own height when rows wrap.
                        if (OptionList.wrapping) {
                           OptionList.this.itemHeight = OptionList.itemLineCounts[OptionList.this.selectedIndex] * ActiveLoader.lineHeight;
                        }

                        // slideOffset grows linearly from 0 to itemHeight over scrollDuration ms:
                        // with itemHeight 20, scrollDuration 100 and 50 ms elapsed it is 10. step
                        // moves toward scrollTarget in the same way and stops there, and only its
                        // change since the last pass is handed to scrollBy. Direction 1 scrolls up and direction 6
                        // scrolls down.
                        OptionList.this.slideOffset = OptionList.this.itemHeight * (int)(System.currentTimeMillis() - OptionList.lastTouchTime) / OptionList.scrollDuration;
                        // For example, with scrollTarget 30, scrollDuration 100 and 50 ms elapsed,
                        // step is 15; from 100 ms on it stays at 30.
                        int step = Math.min(OptionList.this.scrollTarget, OptionList.this.scrollTarget * (int)(System.currentTimeMillis() - OptionList.lastTouchTime) / OptionList.scrollDuration);
                        if (OptionList.this.scrollDirection == 1) {
                           OptionList.this.parent.scrollBy(0 - (step - OptionList.this.scrollStep));
                        } else if (OptionList.this.scrollDirection == 6) {
                           OptionList.this.parent.scrollBy(step - OptionList.this.scrollStep);
                        }

                        OptionList.this.scrollStep = step;
                        // The slide ends once slideOffset reaches itemHeight, which is after
                        // scrollDuration ms.
                        if (OptionList.this.slideOffset >= OptionList.this.itemHeight) {
                           OptionList.this.slideOffset = 0;
                           OptionList.this.slideScrolling = false;
                        }

                        // A full refresh repaints the list, and paintItem draws the selection box
                        // displaced by the remaining slide distance.
                        AppConfig.refresh();
                     }
                  }
               }

               try {
                  // The thread sleeps outside the monitor so that paint and the input handlers can
                  // take it between passes.
                  Thread.sleep(20L);
               } catch (Exception e) {
               }
            }
         }
      };
      this.renderer = renderer;
      // The default left padding comes from the global margin; reset copies it into paddingLeft.
      this.defaultPaddingLeft = AppConfig.margin;
      this.scrollThread.start();
   }

   /**
    * pos is a y coordinate on the same scale as this.y, not the screen y. Taps are ignored while
    * an action is queued.
    */
   public final void onTap(int pos) {
      if (this.pendingAction < 0) {
         synchronized(this.scrollThread) {
            if (!this.empty) {
               int row;
               if (wrapping) {
                  row = -1;

                  int offset;
                  // walk down the rows until the tapped offset is used up; a tap below the last
                  // row ends past it
                  for(offset = pos - (this.y + this.paddingTop); offset >= 0 && ++row < this.items.length; offset = offset - this.itemGap - itemLineCounts[row] * ActiveLoader.lineHeight) {
                  }

                  if (offset < 0) {
                     offset = 0;
                  }
               } else {
                  // For example, with itemHeight 16, gap 2 and offset 40, row is 40 / 18 = 2.
                  // Integer division truncates toward zero, so offsets from -17 to -1 also give
                  // row 0.
                  row = (pos - (this.y + this.paddingTop)) / (this.itemHeight + this.itemGap);
               }

               // Tapping the row that is already selected activates it: it toggles the box if
               // there is one, then blinks and queues the action or calls onEnd at once. Tapping
               // any other valid row only selects it.
               if (this.selectedIndex == row) {
                  if (this.checkable) {
                     this.checked[this.selectedIndex] = !this.checked[this.selectedIndex];
                  }

                  if (this.scrollLimit > 0) {
                     this.requestAction(this.selectedIndex);
                  } else {
                     this.parent.onEnd();
                  }
               } else if (row >= 0 && row < this.items.length) {
                  this.selectedIndex = row;
               }
            }
         }

      }
   }

   /**
    * Returns the selected item's Integer from slot 1 when the first item had one, otherwise the
    * index, and -1 for a null or empty list.
    */
   public final int getSelectedValue() {
      if (this.items != null && this.items.length != 0) {
         if (this.hasIntValues) {
            return ((Integer)this.items[this.selectedIndex][1]).intValue();
         } else {
            return this.selectedIndex;
         }
      } else {
         return -1;
      }
   }

   /**
    * Returns slot 0 of the selected item; the list must not be empty.
    */
   public final String getSelectedText() {
      return (String)this.items[this.selectedIndex][0];
   }

   /**
    * Each call restarts the label at phase 1 and wakes the thread; the caller must not already
    * hold another lock that the thread needs.
    */
   private void startTextScroll(String message, int y) {
      synchronized(this.scrollThread) {
         this.textScrolling = true;
         this.scrollMessage = message;
         this.textY = y;
         this.textPhase = 1;
         this.scrollThread.notify();
      }
   }

   /**
    * A slide runs only when autoScroll is on and rows do not wrap; otherwise the call does nothing
    * and any scrollTarget the caller set is never applied.
    */
   private void startSlideScroll(int direction) {
      if (this.autoScroll && !wrapping) {
         synchronized(this.scrollThread) {
            lastTouchTime = System.currentTimeMillis();
            this.scrollDirection = direction;
            this.slideOffset = 0;
            this.scrollStep = 0;
            this.slideScrolling = true;
            this.scrollThread.notify();
         }
      }

   }

   /**
    * action is a Canvas game action, and -6 is handled like FIRE. Keys are ignored while an action
    * is queued or a slide is running. lastKeyCode is kept and later passed to drawText by
    * getHeight2.
    */
   public final void handleKey(int keyCode, int action) {
      if (this.pendingAction < 0) {
         synchronized(this.scrollThread) {
            if (!this.slideScrolling) {
               this.lastKeyCode = action;
               switch(action) {
               case -6:
               case Canvas.FIRE:
                  // On a checkable list with toggling on, clearOthersOnSelect first clears every
                  // box. The toggle then always leaves the selected box set, giving single-choice
                  // behaviour, and onEnd follows. Otherwise a positive scrollLimit queues the
                  // blink and skips onEnd.
                  if (!this.empty) {
                     if (this.checkable && this.toggleEnabled) {
                        if (this.clearOthersOnSelect) {
                           for(int index = 0; index < this.checked.length; ++index) {
                              this.checked[index] = false;
                           }
                        }

                        this.checked[this.selectedIndex] = !this.checked[this.selectedIndex];
                     } else if (this.scrollLimit > 0) {
                        this.requestAction(this.selectedIndex);
                        break;
                     }

                     this.parent.onEnd();
                  }
                  break;
               // UP restarts the label pause. When the list is empty and its top lies above
               // viewTop, it scrolls up one line to show the message; at the first item it moves
               // focus to the previous form item.
               case Canvas.UP:
                  lastKeyTime = System.currentTimeMillis();
                  this.textPhase = 1;
                  if (this.empty && this.listY < this.parent.viewTop) {
                     this.parent.scrollBy(0 - ActiveLoader.lineHeight);
                  } else if (this.items != null && this.selectedIndex > 0) {
                     // linesBefore ends as the lines above the selected item and previousLines as
                     // the lines above the item before it. If the selected item's top is within
                     // one line of viewTop, the view scrolls up a line and the selection stays.
                     // For example, with lineHeight 16, counts {3, 2}, selection 1, listY 0 and
                     // viewTop 10, the top is 48, which is not below 26, so selection moves to 0
                     // and the view scrolls by -10.
                     if (wrapping) {
                        int linesBefore = 0;
                        int previousLines = 0;

                        for(int index = 0; index < this.selectedIndex; ++index) {
                           previousLines = linesBefore;
                           linesBefore += itemLineCounts[index];
                        }

                        if (linesBefore * ActiveLoader.lineHeight + this.selectedIndex * this.itemGap + this.listY < this.parent.viewTop + ActiveLoader.lineHeight) {
                           this.parent.scrollBy(-ActiveLoader.lineHeight);
                        } else {
                           --this.selectedIndex;
                           if (previousLines * ActiveLoader.lineHeight + this.selectedIndex * this.itemGap + this.listY < this.parent.viewTop + ActiveLoader.lineHeight) {
                              this.parent.scrollBy((this.parent.viewTop - (previousLines * ActiveLoader.lineHeight + this.selectedIndex * this.itemGap + this.listY)) * -1);
                           }
                        }
                     } else {
                        // The row pitch is rowHeight * itemLines + itemGap. For example, with
                        // pitch 18, new selection 2, listY -50 and viewTop 0, the row top is -14:
                        // without autoScroll the parent scrolls by -14 at once, and with it
                        // scrollTarget becomes 14 for the slide.
                        --this.selectedIndex;
                        if (this.selectedIndex * (this.getRowHeight() * this.itemLines + this.itemGap) + this.listY < this.parent.viewTop) {
                           if (!this.autoScroll) {
                              this.parent.scrollBy((this.parent.viewTop - (this.selectedIndex * (this.getRowHeight() * this.itemLines + this.itemGap) + this.listY)) * -1);
                           } else {
                              this.scrollTarget = this.parent.viewTop - (this.selectedIndex * (this.getRowHeight() * this.itemLines + this.itemGap) + this.listY);
                           }
                        } else {
                           this.scrollTarget = 0;
                        }

                        this.startSlideScroll(1);
                     }
                  } else {
                     this.parent.moveFocus(Canvas.UP);
                  }
                  break;
               // DOWN first scrolls one line when an empty list's message runs past viewBottom, or
               // when the list's top sits within a line of viewBottom, before it changes the
               // selection.
               case Canvas.DOWN:
                  lastKeyTime = System.currentTimeMillis();
                  this.textPhase = 1;
                  if (this.empty && this.listY + this.getHeight2() > this.parent.viewBottom && this.visible) {
                     this.parent.scrollBy(ActiveLoader.lineHeight);
                  } else if (this.listY + ActiveLoader.lineHeight > this.parent.viewBottom && this.visible) {
                     this.parent.scrollBy(ActiveLoader.lineHeight);
                  } else if (this.items != null && this.visible && (this.selectedIndex <= this.items.length - 1 && wrapping || this.selectedIndex < this.items.length - 1 && !wrapping)) {
                     if (wrapping) {
                        int lines = 0;

                        // lines counts the lines up to and including the selected item. If that
                        // item's bottom is below viewBottom, the view scrolls one line and the
                        // selection stays.
                        for(int index = 0; index <= this.selectedIndex; ++index) {
                           lines += itemLineCounts[index];
                        }

                        if (lines * ActiveLoader.lineHeight + this.selectedIndex * this.itemGap + this.listY > this.parent.viewBottom) {
                           this.parent.scrollBy(ActiveLoader.lineHeight);
                        } else if (this.selectedIndex < this.items.length - 1) {
                           ++this.selectedIndex;
                           int previousLines = lines;
                           lines += itemLineCounts[this.selectedIndex];
                           // If the newly selected item ends below viewBottom, the view scrolls so
                           // that its bottom meets viewBottom when the item fits in the view. An
                           // item taller than the view is scrolled so that its top meets viewTop
                           // instead.
                           if (lines * ActiveLoader.lineHeight + this.selectedIndex * this.itemGap + this.listY > this.parent.viewBottom) {
                              if (itemLineCounts[this.selectedIndex] * ActiveLoader.lineHeight < this.parent.viewBottom - this.parent.viewTop) {
                                 this.parent.scrollBy(lines * ActiveLoader.lineHeight + this.selectedIndex * this.itemGap + this.listY - this.parent.viewBottom);
                              } else {
                                 this.parent.scrollBy(previousLines * ActiveLoader.lineHeight + this.selectedIndex * this.itemGap + this.listY - this.parent.viewTop);
                              }
                           }
                        } else {
                           this.parent.moveFocus(Canvas.DOWN);
                        }
                     } else if ((this.selectedIndex + 2) * (this.getRowHeight() * this.itemLines + this.itemGap) + this.listY > this.parent.viewBottom) {
                        if (!this.autoScroll) {
                           ++this.selectedIndex;
                           // Without autoScroll, the parent scrolls at once so that the new row's
                           // bottom lines up with viewBottom: 5 * 18 - 80 = 10 in the example
                           // above.
                           this.parent.scrollBy((this.selectedIndex + 1) * (this.getRowHeight() * this.itemLines + this.itemGap) + this.listY - this.parent.viewBottom);
                        } else {
                           if ((this.selectedIndex + 1) * (this.getRowHeight() * this.itemLines + this.itemGap) + this.listY < this.parent.viewBottom) {
                              ++this.selectedIndex;
                           }

                           if (this.listY > this.parent.viewBottom) {
                              this.parent.scrollBy(ActiveLoader.lineHeight);
                           } else {
                              // With autoScroll, the slide target is how far the bottom of the row
                              // after the new selection lies below viewBottom.
                              this.scrollTarget = (this.selectedIndex + 2) * (this.getRowHeight() * this.itemLines + this.itemGap) + this.listY - this.parent.viewBottom;
                              this.startSlideScroll(6);
                           }
                        }
                     } else {
                        // The next row already fits, so only the highlight slides and scrollTarget
                        // stays 0.
                        ++this.selectedIndex;
                        this.scrollTarget = 0;
                        this.startSlideScroll(6);
                     }
                  } else {
                     this.parent.moveFocus(Canvas.DOWN);
                  }
                  break;
               default:
                  break;
               }
            }
         }

      }
   }

   private void setItemsPlain(Object[][] newItems, boolean wrap) {
      this.setItemsWithChecks(newItems, wrap, null);
   }

   /**
    * Replacing the items resets the selection to 0 and turns checkboxes off unless checks is
    * given. It clears the cut labels so that paint rebuilds them and sets the static wrapping flag
    * for every list. It stops label scrolling and then asks the parent to lay out again.
    */
   private void setItemsWithChecks(Object[][] newItems, boolean wrap, boolean[] checks) {
      this.items = newItems;
      this.truncatedLabels = null;
      wrapping = wrap;
      this.selectedIndex = 0;
      this.checkable = false;
      if (checks != null) {
         this.setChecked(checks);
      }

      this.textPhase = 1;
      this.textScrolling = false;
      lastKeyTime = System.currentTimeMillis();
      if (this.items != null && this.items.length != 0) {
         this.hasIntValues = false;

         // items carry an Integer value in their second slot when this cast succeeds
         try {
            ((Integer)this.items[0][1]).intValue();
            this.hasIntValues = true;
         } catch (Exception e) {
         }

         this.empty = false;
         if (wrap) {
            this.computeItemWidths();
         }
      } else {
         this.empty = true;
      }

      this.parent.layoutItems();
   }

   /**
    * Fills itemLineCounts and totalLines for wrapped layout. The text column excludes the left
    * column, both margins and the scroll bar when the parent scrolls.
    */
   private void computeItemWidths() {
      this.totalLines = 0;
      itemLineCounts = new int[this.items.length];
      int maxImageHeight = 0;
      // With an image column, the column is one and a half times the widest slot 2 image: widths
      // 20 and 30 give 45. The tallest image sets a minimum row height. Every row must have a slot
      // 2 in this mode.
      if (this.imageColumn) {
         int first;
         for(first = 0; first < this.items.length && this.items[first][2] == null; ++first) {
         }

         if (first < this.items.length) {
            this.imageColumnWidth = ((Image)this.items[first][2]).getWidth();

            for(int index = first; index < this.items.length; ++index) {
               if (this.items[index][2] != null && ((Image)this.items[index][2]).getWidth() > this.imageColumnWidth) {
                  this.imageColumnWidth = ((Image)this.items[index][2]).getWidth();
               }

               if (this.items[index][2] != null && ((Image)this.items[index][2]).getHeight() > maxImageHeight) {
                  maxImageHeight = ((Image)this.items[index][2]).getHeight();
               }
            }

            this.imageColumnWidth = this.imageColumnWidth * 3 / 2;
         }
      } else if (this.useItemImage) {
         this.imageColumnWidth = itemImage.getWidth() * 2;
      } else if (this.checkable && boxAlign == 4) {
         this.imageColumnWidth = ActiveLoader.lineHeight * 4 / 3;
      } else if (!this.showNumbers) {
         this.imageColumnWidth = AppConfig.margin;
      }

      for(int index = 0; index < this.items.length; ++index) {
         // the text is laid out off screen only to count its lines
         if (this.centerText) {
            itemLineCounts[index] = AppConfig.drawRichText(ActiveLoader.measureGraphics, (String)this.items[index][0], AppConfig.screenWidth * 2, this.itemY, AppConfig.screenWidth - this.imageColumnWidth - this.marginRight - this.marginLeft2 - (this.parent.scrolling ? AppConfig.scrollBarWidth : 0), AppConfig.screenHeight, 0, AppConfig.colors[this.style][AppConfig.selectedTextColorIndex], AppConfig.colors[this.style][AppConfig.textColorIndex], false);
         } else {
            itemLineCounts[index] = AppConfig.drawText(ActiveLoader.measureGraphics, (String)this.items[index][0], AppConfig.screenWidth * 2, this.itemY, AppConfig.screenWidth - this.imageColumnWidth - this.marginRight - this.marginLeft2 - (this.parent.scrolling ? AppConfig.scrollBarWidth : 0), AppConfig.screenHeight, -1, false, 1, 0);
         }

         if (itemLineCounts[index] * ActiveLoader.lineHeight < maxImageHeight) {
            // A row shorter than the tallest image gets enough lines to hold it: an image 40
            // pixels high with lineHeight 16 gives 40 / 16 + 1 = 3 lines.
            itemLineCounts[index] = maxImageHeight / ActiveLoader.lineHeight + 1;
         }

         this.totalLines += itemLineCounts[index];
      }

   }

   public final void setItems(Object[][] newItems) {
      this.setItemsPlain(newItems, false);
   }

   /**
    * Turns checkboxes on. A given array is kept by reference, not copied; with null, an all-false
    * array sized to items is made. When items is also null, checked is left as it was.
    */
   public final void setChecked(boolean[] newChecked) {
      this.checkable = true;
      if (newChecked != null) {
         this.checked = newChecked;
      } else if (this.items != null) {
         this.checked = new boolean[this.items.length];

         for(int index = 0; index < this.items.length; ++index) {
            this.checked[index] = false;
         }
      }
   }

   private void truncateLabels() {
      // For example, with a 240-pixel screen, a 10-pixel column, no margins, padding or left
      // inset, a 6-pixel scroll bar and a 16-pixel right checkbox, textWidth is 208.
      this.textWidth = AppConfig.screenWidth - this.imageColumnWidth - this.marginRight - this.marginLeft2 - padding - this.left;
      this.scrollBarVisible = this.parent.scrolling;
      if (this.scrollBarVisible) {
         this.textWidth -= AppConfig.scrollBarWidth;
      }

      if (this.checkable && boxAlign == 8) {
         this.textWidth -= ActiveLoader.lineHeight;
      }

      this.truncatedLabels = new String[this.items.length];

      for(int index = 0; index < this.truncatedLabels.length; ++index) {
         this.truncatedLabels[index] = AppConfig.truncate((String)this.items[index][0], "..", AppConfig.font, this.textWidth);
      }

      // The right-side image is subtracted after the labels are cut, so it narrows only the later
      // uses of textWidth: the scroll test, the checkbox x and the thread's clip.
      if (this.showSideImage && imageAlign == 8) {
         this.textWidth -= sideImage.getWidth() + 4;
      }

   }

   /**
    * Lays out and draws every row under the thread's monitor, so the animations never draw at the
    * same moment. baseY and scroll turn content y into screen y, and rows at or below clipBottom
    * are skipped.
    */
   public final void paint(Graphics g, int scroll, int baseY, int clipBottom) {
      synchronized(this.scrollThread) {
         this.listY = this.y + this.paddingTop + baseY - scroll;
         this.getHeight2();
         this.itemY = this.listY;
         this.itemHeight = this.itemLines * this.getRowHeight();
         if (graphics == null) {
            graphics = g;
         }

         if (!this.empty) {
            // The left-column width is chosen in this order: image column, shared item image, left
            // checkbox, then numbers sized to the text " . N" for N items, else top + paddingLeft.
            // A left side image and then fixedColumnWidth can override it.
            if (this.imageColumn) {
               int first;
               for(first = 0; first < this.items.length && this.items[first][2] == null; ++first) {
               }

               if (first != this.items.length) {
                  this.imageColumnWidth = ((Image)this.items[first][2]).getWidth();

                  for(int index = first; index < this.items.length; ++index) {
                     if (this.items[index][2] != null && ((Image)this.items[index][2]).getWidth() > this.imageColumnWidth) {
                        this.imageColumnWidth = ((Image)this.items[index][2]).getWidth();
                     }
                  }

                  this.imageColumnWidth = this.imageColumnWidth * 3 / 2;
               }
            } else if (this.useItemImage) {
               this.imageColumnWidth = itemImage.getWidth() * 2;
            } else if (this.checkable && boxAlign == 4) {
               this.imageColumnWidth = ActiveLoader.lineHeight * 4 / 3;
            } else if (this.showNumbers) {
               this.imageColumnWidth = g.getFont().stringWidth((new StringBuffer(" . ")).append(this.items.length).toString());
            } else {
               this.imageColumnWidth = this.top + this.paddingLeft;
            }

            if (this.showSideImage && imageAlign == 4) {
               this.imageColumnWidth = ActiveLoader.lineHeight / 2 + sideImage.getWidth();
            }

            if (this.fixedColumnWidth > 0) {
               this.imageColumnWidth = this.fixedColumnWidth;
            }

            // Layout is redone when non-wrapped labels have not yet been cut, or when the parent's
            // scroll bar appeared or vanished, since that changes the text width.
            if (!wrapping && this.truncatedLabels == null || this.scrollBarVisible != this.parent.scrolling) {
               if (wrapping) {
                  this.computeItemWidths();
                  this.parent.layoutItems();
               } else {
                  this.truncateLabels();
               }

               this.scrollBarVisible = this.parent.scrolling;
            }

            // Rows at or below clipBottom are not drawn. Without wrapping, itemY still advances
            // here; with wrapping, only paintItem advances it.
            for(int index = 0; index < this.items.length; ++index) {
               if (this.itemY < clipBottom) {
                  if (wrapping) {
                     this.itemHeight = itemLineCounts[index] * ActiveLoader.lineHeight;
                  } else {
                     this.itemHeight = this.getRowHeight() * this.itemLines;
                  }

                  this.paintItem(g, index, index == this.selectedIndex, false);
               }

               if (!wrapping) {
                  this.itemY = this.itemY + this.itemHeight + this.itemGap;
               }
            }
         } else {
            g.setFont(AppConfig.font);
            g.setColor(AppConfig.messageColor);
            // The empty message is drawn half a line below the list top, and lineCount stores its
            // line count plus one.
            lineCount = 1 + AppConfig.drawText(g, emptyText, AppConfig.screenWidth / 2, this.listY + ActiveLoader.lineHeight / 2, AppConfig.screenWidth, clipBottom, 0, false, 17, 0);
         }

      }
   }

   /**
    * Returns the list height in pixels. For example, 5 one-line items with rowHeight 16, gap 2 and
    * top and bottom padding of 4 each give 80 + 8 + 8 = 96. An empty list uses the message's
    * measured lines plus one.
    */
   public final int getHeight2() {
      if (this.items == null || this.items.length == 0) {
         ActiveLoader.measureGraphics.setFont(AppConfig.font);
         lineCount = AppConfig.drawText(ActiveLoader.measureGraphics, emptyText, AppConfig.screenWidth * 2, 0, AppConfig.screenWidth, AppConfig.screenHeight, this.lastKeyCode, false, 17, this.itemHeight / 2);
         return (lineCount + 1) * ActiveLoader.lineHeight + this.paddingTop + this.paddingBottom;
      } else if (wrapping) {
         return this.totalLines * ActiveLoader.lineHeight + (this.items.length - 1) * this.itemGap + this.paddingTop + this.paddingBottom;
      } else {
         return this.items.length * (this.itemLines * this.getRowHeight()) + (this.items.length - 1) * this.itemGap + this.paddingTop + this.paddingBottom;
      }
   }

   /**
    * The row height comes from the marquee font when a marquee is in use, otherwise from the
    * loader's line height.
    */
   public final int getRowHeight() {
      return this.useMarquee && this.marquee != null ? this.marquee.getHeight() : ActiveLoader.lineHeight;
   }

   public final int getTextWidth() {
      return 0;
   }

   public final int getWeight() {
      return 0;
   }

   /**
    * Clearing focus under the monitor makes the thread go back to waiting at its next check.
    */
   public final void blur() {
      synchronized(this.scrollThread) {
         this.focused2 = false;
      }
   }

   /**
    * A list with items takes focus whenever it is visible. An empty one takes it only when the
    * parent has at most one item, or when the list reaches past the view so that keys can scroll
    * it. Otherwise focus passes on: down, unless direction is UP or this is the parent's last
    * item.
    */
   public final void navigate(int direction) {
      if (this.visible && (!this.empty || this.parent.items.length <= 1 || this.listY <= this.parent.viewTop || this.listY >= this.parent.viewBottom || this.listY + this.getHeight2() >= this.parent.viewBottom)) {
         this.focused2 = true;
      } else if (direction != Canvas.UP && this.parent.items.length - 1 != this.parent.selected2) {
         this.parent.moveFocus(Canvas.DOWN);
      } else {
         this.parent.moveFocus(Canvas.UP);
      }

   }

   /**
    * Same test as navigate, but with strict bounds and without the single-item case.
    */
   public final boolean isActive() {
      return this.visible && (!this.empty || this.listY < this.parent.viewTop || this.listY > this.parent.viewBottom || this.listY + this.getHeight2() > this.parent.viewBottom);
   }

   /**
    * notify needs the scrollThread monitor, so callers must already hold it, as handleKey and
    * onTap do. A second request while one is pending is dropped.
    */
   private void requestAction(int index) {
      if (this.pendingAction < 0) {
         this.pendingAction = index;
         this.scrollThread.notify();
      }

   }

   /**
    * Draws one row at itemY with height itemHeight. The pressed flag matters only for the
    * selected, focused row.
    */
   private void paintItem(Graphics g, int index, boolean selected, boolean pressed) {
      if (selected && this.focused2) {
         g.setColor(AppConfig.selectionColor);
         if (this.slideScrolling) {
            if (this.drawBackground) {
               AppConfig.drawItemBackground(g, 0, this.itemY, AppConfig.screenWidth - (this.parent.scrolling ? AppConfig.scrollBarWidth : 0), this.itemHeight);
            }

            if (pressed) {
               // During a slide, the box is drawn offset by the distance still to travel, so it
               // moves from the previous row into this one. For example, going down with
               // itemHeight 20 and slideOffset 5, it is drawn 15 pixels above itemY.
               this.renderer.drawSelection(g, this.top + padding, this.itemY + (this.scrollDirection == 6 ? 0 - (this.itemHeight - this.slideOffset) : this.itemHeight - this.slideOffset), AppConfig.screenWidth - (this.parent.scrolling ? AppConfig.scrollBarWidth : 0) - (this.top + this.left) - padding * 2, this.itemHeight);
            } else {
               this.renderer.drawSelection(g, this.top + padding, this.itemY + (this.scrollDirection == 6 ? 0 - (this.itemHeight - this.slideOffset) : this.itemHeight - this.slideOffset), AppConfig.screenWidth - (this.parent.scrolling ? AppConfig.scrollBarWidth : 0) - (this.top + this.left) - padding * 2, this.itemHeight);
            }
         } else if (pressed) {
            this.renderer.drawPressedSelection(g, this.top + padding, this.itemY, AppConfig.screenWidth - (this.parent.scrolling ? AppConfig.scrollBarWidth : 0) - padding * 2 - (this.top + this.left), this.itemHeight);
         } else {
            this.renderer.drawSelection(g, this.top + padding, this.itemY, AppConfig.screenWidth - (this.parent.scrolling ? AppConfig.scrollBarWidth : 0) - padding * 2 - (this.top + this.left), this.itemHeight);
         }

         if (this.showSideImage) {
            // A right side image is centred 3 pixels plus half its width in from the right edge,
            // or from the scroll bar. A left one is drawn with its left edge a quarter line in,
            // vertically centred.
            if (imageAlign == 8) {
               if (this.parent.scrolling) {
                  this.sideImageX = AppConfig.screenWidth - AppConfig.scrollBarWidth - sideImage.getWidth() / 2 - 3;
               } else {
                  this.sideImageX = AppConfig.screenWidth - sideImage.getWidth() / 2 - 3;
               }

               g.drawImage(sideImage, this.sideImageX, this.itemY + this.itemHeight / 2 + (this.slideScrolling ? (this.scrollDirection == 6 ? 0 - (this.itemHeight - this.slideOffset) : this.itemHeight - this.slideOffset) : 0), 3);
            } else {
               this.sideImageX = ActiveLoader.lineHeight / 4;
               g.drawImage(sideImage, this.sideImageX, this.itemY + this.itemHeight / 2 + (this.slideScrolling ? (this.scrollDirection == 6 ? 0 - (this.itemHeight - this.slideOffset) : this.itemHeight - this.slideOffset) : 0), 6);
            }
         }

         g.setColor(AppConfig.colors[this.style][4]);
      } else {
         if (this.drawBackground) {
            AppConfig.drawItemBackground(g, this.top, this.itemY, AppConfig.screenWidth - (this.parent.scrolling ? AppConfig.scrollBarWidth : 0) - (this.top + this.left), this.itemHeight);
         }

         g.setColor(AppConfig.colors[this.style][0]);
         // a trailing Boolean true marks the item as highlighted
         if (this.items[index][this.items[index].length - 1] != null && this.items[index][this.items[index].length - 1].getClass().isInstance(new Boolean(true)) && (Boolean)this.items[index][this.items[index].length - 1]) {
            g.setColor(highlightColor);
         }
      }

      // Checkable lists need an Integer in slot 1; the value -1 hides that row's box. A right box
      // sits at the screen edge when wrapping, and otherwise just after textWidth; a left box is
      // centred in the column.
      if (this.checkable && ((Integer)this.items[index][1]).intValue() != -1) {
         if (wrapping) {
            AppConfig.drawCheckBox(g, this.checked[index], index == this.selectedIndex && this.focused2 ? AppConfig.colors[this.style][4] : AppConfig.colors[this.style][0], boxAlign == 8 ? AppConfig.screenWidth - ActiveLoader.lineHeight / 2 - this.checkboxOffset - (this.parent.scrolling ? AppConfig.scrollBarWidth : 0) : this.imageColumnWidth / 2, this.itemY, ActiveLoader.lineHeight);
            // When rows wrap, a right box zeroes imageColumnWidth so the text starts at x 0; it
            // stays zero for later rows until paint computes it again.
            if (boxAlign == 8) {
               this.imageColumnWidth = 0;
            }
         } else if (this.itemLines == 1) {
            AppConfig.drawCheckBox(g, this.checked[index], index == this.selectedIndex && this.focused2 ? AppConfig.colors[this.style][4] : AppConfig.colors[this.style][0], boxAlign == 8 ? this.imageColumnWidth + this.textWidth + ActiveLoader.lineHeight / 2 - this.checkboxOffset : this.imageColumnWidth / 2, this.itemY, ActiveLoader.lineHeight);
         } else {
            // A two-line item draws its box half a line lower.
            AppConfig.drawCheckBox(g, this.checked[index], index == this.selectedIndex && this.focused2 ? AppConfig.colors[this.style][4] : AppConfig.colors[this.style][0], boxAlign == 8 ? this.imageColumnWidth + this.textWidth + ActiveLoader.lineHeight / 2 - this.checkboxOffset : this.imageColumnWidth / 2, this.itemY + ActiveLoader.lineHeight / 2, ActiveLoader.lineHeight);
         }
      }

      if (this.showNumbers) {
         g.setColor(this.numberColor);
         // The number is drawn at x 0 as " N. " with N counting from 1.
         g.drawString((new StringBuffer(" ")).append(index + 1).append(". ").toString(), 0, this.itemY + AppConfig.textOffsetY, 4 | AppConfig.textAnchor);
      }

      if (this.imageColumn) {
         if (this.items[index][2] != null) {
            g.drawImage((Image)this.items[index][2], this.imageColumnWidth / 2, this.imageAnchor == 16 ? this.itemY + this.imageOffsetY : this.itemY + this.itemHeight / 2, 1 | this.imageAnchor);
         }
      } else if (this.useItemImage) {
         g.drawImage(itemImage, this.imageColumnWidth / 2, this.itemY + this.itemHeight / 2, 3);
      }

      g.setFont(AppConfig.font);
      if (this.selectedIndex == index && this.focused2) {
         g.setColor(AppConfig.colors[this.style][AppConfig.selectedTextColorIndex]);
      } else {
         g.setColor(AppConfig.colors[this.style][AppConfig.textColorIndex]);
      }

      // Each paint of the focused selection decides again whether its label needs to scroll: it
      // must be wider than textWidth + 1 and no slide may be running.
      if (this.selectedIndex == index && this.focused2 && this.textScrollEnabled && !wrapping) {
         if (this.useMarquee && this.marquee != null) {
            if (this.marquee.stringWidth((String)this.items[index][0]) > this.textWidth + 1 && !this.slideScrolling) {
               this.startTextScroll((String)this.items[index][0], this.itemY);
            } else {
               this.textScrolling = false;
            }
         } else if (g.getFont().stringWidth((String)this.items[index][0]) > this.textWidth + 1 && !this.slideScrolling) {
            this.startTextScroll((String)this.items[index][0], this.itemY);
         } else {
            this.textScrolling = false;
         }
      }

      // In wrapped mode the row draws its full label and then moves itemY down by its lines plus
      // the gap, ready for the next row.
      if (wrapping) {
         if (this.centerText) {
            AppConfig.drawRichText(g, (String)this.items[index][0], this.imageColumnWidth, this.itemY, AppConfig.screenWidth - this.imageColumnWidth - this.marginRight - this.marginLeft2 - (this.parent.scrolling ? AppConfig.scrollBarWidth : 0), AppConfig.screenHeight, 0, AppConfig.colors[this.style][AppConfig.selectedTextColorIndex], AppConfig.colors[this.style][AppConfig.textColorIndex], this.focused2 && this.selectedIndex == index);
         } else {
            AppConfig.drawText(g, (String)this.items[index][0], AppConfig.screenWidth / 2 - (this.parent.scrolling ? AppConfig.scrollBarWidth / 2 : 0), this.itemY, AppConfig.screenWidth - this.imageColumnWidth - this.marginRight - this.marginLeft2 - (this.parent.scrolling ? AppConfig.scrollBarWidth : 0), AppConfig.screenHeight, -1, false, 1, 0);
         }

         this.itemY = this.itemY + ActiveLoader.lineHeight * itemLineCounts[index] + this.itemGap;
      } else {
         // the scroll thread draws the selected label while it is scrolling
         if (pressed || !this.textScrolling || this.selectedIndex != index || !this.focused2) {
            // A two-line item is moved down half a row only while its label is drawn and then
            // moved back, so that itemY stays at the row's top.
            if (this.itemLines == 2) {
               this.itemY += this.getRowHeight() / 2;
            }

            if (alignMode == 1) {
               g.drawString(this.truncatedLabels[index], AppConfig.screenWidth / 2, this.itemY + AppConfig.textOffsetY, 1 | AppConfig.textAnchor);
            } else if (alignMode == 8) {
               // Right-aligned labels end before the left column's width and the scroll bar. The
               // marquee path draws the full label within textWidth, while the plain path uses the
               // cut label.
               int rightInset = this.parent.scrolling ? AppConfig.scrollBarWidth + this.imageColumnWidth : this.imageColumnWidth;
               if (this.useMarquee && this.marquee != null) {
                  this.marquee.drawString(g, (String)this.items[index][0], AppConfig.screenWidth - rightInset, this.itemY, this.textWidth, 24);
               } else {
                  g.drawString(this.truncatedLabels[index], AppConfig.screenWidth - rightInset, this.itemY + AppConfig.textOffsetY, 8 | AppConfig.textAnchor);
               }
            } else if (this.useMarquee && this.marquee != null) {
               this.marquee.drawString(g, (String)this.items[index][0], this.imageColumnWidth, this.itemY, this.textWidth, 20);
            } else {
               g.drawString(this.truncatedLabels[index], this.imageColumnWidth, this.itemY + AppConfig.textOffsetY, 4 | AppConfig.textAnchor);
            }

            if (this.itemLines == 2) {
               this.itemY -= this.getRowHeight() / 2;
            }
         }

      }
   }

}
