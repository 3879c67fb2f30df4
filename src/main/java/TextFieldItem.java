/*
 * Text field for a form, laid out either inline with its label or on two rows, painted inside the
 * parent's viewport, and able to hand editing over to a native TextBox. getFieldWidth turns the
 * screen width, margins, paddings, scrollbar and label column into the input width, and
 * getRowHeight, getPreferredWidth and paintItem all build on it and on isTwoRow. paintItem draws
 * the background, the label and an optional placeholder, then sets fieldLeft and fieldX and lets
 * BaseField paint the content. With editing enabled, the select key opens a TextBox seeded with
 * the content; commandAction copies its string back on OK and returns to AppConfig.navigator
 * either way.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class TextFieldItem extends BaseField implements CommandListener {
   public int mode = 0;
   public boolean twoRowDefault = false;
   /**
    * Initializers run in order, so twoRow copies twoRowDefault's initial false; later changes to a
    * default reach its working field only through reset. The same holds for padding and maxWidth
    * below.
    */
   public boolean twoRow = this.twoRowDefault;
   public int defaultWidth = 0;
   public int defaultPadding = 0;
   public int padding = this.defaultPadding;
   public int maxWidth = this.defaultWidth;
   public static int defaultTextMargin = 5;
   /**
    * Static, so one margin is shared by every text field, and a reset of any field restores it for
    * all.
    */
   public static int textMargin = defaultTextMargin;
   private TextBox textBox;
   private AppConfig owner;
   private boolean editable = false;
   private int constraints;
   private String title;
   private int maxSize;
   private String backLabel;
   private String okLabel;

   public final void reset() {
      // BaseField's reset runs first, and this one then restores the paddings, row mode, width cap
      // and text margin from their defaults.
      super.reset();
      this.paddingTop = this.defaultPaddingTop;
      this.paddingBottom = this.defaultPaddingBottom;
      this.twoRow = this.twoRowDefault;
      this.maxWidth = this.defaultWidth;
      textMargin = defaultTextMargin;
      this.padding = this.defaultPadding;
   }

   public final int getRowCount() {
      return this.isTwoRow() ? 2 : 1;
   }

   public final int getRowHeight() {
      // With lineHeight 20, paddings 2 and 2, gap 1 and spacing 1, two rows give 46 and one row
      // gives 26.
      return this.isTwoRow()
         ? ActiveLoader.lineHeight * 2 + this.paddingTop + this.paddingBottom + this.gap + this.spacing
         : ActiveLoader.lineHeight + this.paddingTop + this.paddingBottom + this.gap + this.spacing;
   }

   /**
    * When parent.textWidth is not negative, it stands in for the measured label width, so
    * labels across the parent share one column.
    */
   public final int getPreferredWidth() {
      // Two rows take the wider of the field and its label. One row puts them side by side with a
      // 5-pixel gap, so a 150-wide field with a 40-wide label gives 195.
      return this.isTwoRow()
         ? (
            this.getFieldWidth() > AppConfig.font.stringWidth(this.text)
               ? this.getFieldWidth()
               : AppConfig.font.stringWidth(this.text)
         )
         : (
            this.parent.textWidth > -1
               ? this.getFieldWidth() + this.parent.textWidth + 5
               : this.getFieldWidth() + AppConfig.font.stringWidth(this.text) + 5
         );
   }

   // The label takes a row of its own only when it is present and the item is not anchored as a placeholder.
   private boolean isTwoRow() {
      return this.hasText() && this.anchor != 1 ? this.twoRow : false;
   }

   private boolean hasText() {
      return this.text != null && !this.text.equals("") ? true : false;
   }

   private int getFieldWidth() {
      // With screen 240, margins 5 and 5, paddings 2 and 2 and padding 0, this starts at 224. It
      // then loses 5 for an inline label gap, the scrollbar when scrolling, and the label column
      // when anchor bit 4 is set. maxWidth, when set above its default of 0, finally caps the
      // result.
      int width = AppConfig.screenWidth - (AppConfig.margin + AppConfig.margin + this.paddingLeft + this.paddingRight + this.padding);
      if (this.anchor != 1 && this.hasText() && !this.isTwoRow()) {
         width -= 5;
      }

      if (this.parent.scrolling) {
         width -= AppConfig.scrollBarWidth;
      }

      if (!this.isTwoRow() && this.hasText() && (this.anchor & Graphics.LEFT) == Graphics.LEFT) {
         if (this.parent.textWidth > -1) {
            width -= this.parent.textWidth;
         } else {
            width -= AppConfig.font.stringWidth(this.text);
         }
      }

      if (this.maxWidth > 0 && this.maxWidth < width) {
         width = this.maxWidth;
      }

      return width;
   }

   public final void paintItem(Graphics graphics, int scroll, int top, int bottom) {
      // Converts to screen space: y 100, paddingTop 2, top 30 and scroll 40 give 92.
      this.offset = this.y + this.paddingTop + top - scroll;
      int x = AppConfig.margin;
      if (this.isTwoRow()) {
         // In two-row mode the field box sits one line below the label, so the background is drawn
         // one line down.
         this.offset += ActiveLoader.lineHeight;
      } else if ((this.anchor & Graphics.LEFT) == Graphics.LEFT && this.hasText()) {
         if (this.parent.textWidth > -1) {
            x += this.parent.textWidth + 5;
         } else {
            x += AppConfig.font.stringWidth(this.text) + 5;
         }
      }

      x += this.padding;
      if (this.busy) {
         graphics.setColor(AppConfig.colors[this.style][AppConfig.focusedBgIndex]);
      } else {
         graphics.setColor(AppConfig.colors[this.style][AppConfig.normalBgIndex]);
      }

      graphics.setClip(x, this.parent.viewTop, AppConfig.screenWidth, this.parent.viewBottom - this.parent.viewTop);
      // The box covers only one text line even in two-row mode, because offset was moved to the
      // field row above.
      AppConfig.drawItemBackground(graphics, x, this.offset, this.getFieldWidth(), ActiveLoader.lineHeight + this.gap + this.spacing, this.busy, this.style);
      this.offset = this.offset + this.gap;
      // Undoes the label-column shift so that the label can be placed from the margin; the shift
      // is reapplied after the label is drawn.
      if (!this.isTwoRow() && (this.anchor & Graphics.LEFT) == Graphics.LEFT && this.hasText()) {
         if (this.parent.textWidth > -1) {
            x -= this.parent.textWidth + 5;
         } else {
            x -= AppConfig.font.stringWidth(this.text) + 5;
         }
      }

      if (this.isTwoRow()) {
         // Moves back up to the label row, which lies one line above the field.
         this.offset -= ActiveLoader.lineHeight;
      }

      graphics.setFont(AppConfig.font);
      if (this.hasText()) {
         if (this.busy) {
            graphics.setColor(AppConfig.colors[this.style][AppConfig.focusedLabelIndex]);
         } else {
            graphics.setColor(AppConfig.colors[this.style][AppConfig.normalLabelIndex]);
         }

         graphics.setFont(AppConfig.font);
         if ((this.anchor & Graphics.LEFT) == Graphics.LEFT) {
            // The full clip is restored so that the label is not cut off by the field clip set
            // earlier.
            graphics.setClip(ActiveLoader.clipX, ActiveLoader.clipY, ActiveLoader.clipWidth, ActiveLoader.clipHeight);
            if (AppConfig.textFont == null) {
               graphics.drawString(
                  this.text,
                  (this.anchor & Graphics.LEFT) == Graphics.LEFT ? AppConfig.margin + this.padding : x + this.getFieldWidth(),
                  this.offset + AppConfig.textOffsetY,
                  Graphics.LEFT | AppConfig.textAnchor
               );
            } else {
               AppConfig.textFont.drawText(graphics, this.text, AppConfig.margin + this.padding, this.offset, Graphics.LEFT);
            }
         }

         if (this.isTwoRow()) {
            // Back down to the field row for the content; in one-row mode x moves past the label
            // column again instead.
            this.offset += ActiveLoader.lineHeight;
         } else if ((this.anchor & Graphics.LEFT) == Graphics.LEFT) {
            if (this.parent.textWidth > -1) {
               x += this.parent.textWidth + 5;
            } else {
               x += AppConfig.font.stringWidth(this.text) + 5;
            }
         }
      }

      if (this.busy) {
         graphics.setColor(AppConfig.colors[this.style][AppConfig.selectedTextColorIndex]);
      } else {
         graphics.setColor(AppConfig.colors[this.style][AppConfig.textColorIndex]);
      }

      // While focused, shift the content left so that its end stays visible inside the field.
      int scrollShift = 0;
      if (this.busy
         && graphics.getFont().stringWidth(new StringBuffer().append(this.label).append(super.composed).toString())
            > this.getFieldWidth() - 2 * textMargin) {
         // For example, content 170 wide in a 150-wide field with margin 5 gives 170 + 10 - 150 =
         // 30 pixels of shift.
         scrollShift = AppConfig.font.stringWidth(new StringBuffer().append(this.label).append(super.composed).toString()) + 2 * textMargin - this.getFieldWidth();
      }

      // The clip starts at the inner left edge of the field, so content shifted left by
      // scrollShift is hidden there.
      graphics.setClip(
         x + this.paddingLeft + textMargin, this.parent.viewTop, this.getFieldWidth(), this.parent.viewBottom - this.parent.viewTop
      );
      graphics.setFont(AppConfig.font);
      // The label text doubles as a placeholder inside the field only when anchor bit 1 is set,
      // the content is empty and no composition is in progress.
      if ((this.anchor & 1) == 1 && this.label.length() == 0 && !super.composing) {
         if (AppConfig.textFont == null) {
            graphics.setColor(AppConfig.colors[this.style][AppConfig.textColorIndex]);
            graphics.drawString(this.text, x + 5, this.offset + AppConfig.textOffsetY, Graphics.LEFT | AppConfig.textAnchor);
         } else {
            AppConfig.textFont.drawText(graphics, this.text, x + 5, this.offset, Graphics.LEFT);
         }
      }

      // fieldLeft receives the field's left edge. Both values are set before
      // super.paintItem runs.
      super.fieldLeft = x;
      super.fieldX = x + textMargin - scrollShift + this.paddingLeft;
      super.paintItem(graphics, scroll, top, bottom);
      if (this.isTwoRow()) {
         // Restores offset after the two-row shift made above, so that later calls start from the
         // same base.
         this.offset -= ActiveLoader.lineHeight;
      }

      // Leaves the full clip in place for whatever is painted next.
      graphics.setClip(ActiveLoader.clipX, ActiveLoader.clipY, ActiveLoader.clipWidth, ActiveLoader.clipHeight);
   }

   public final int getTextWidth() {
      return this.text != null ? AppConfig.font.stringWidth(this.text) : 0;
   }

   // Builds a native text box with a back and an OK command.
   private static TextBox createTextBox(String boxTitle, String text, int boxMaxSize, int boxConstraints, String backText, int backType, String okText, int okType, CommandListener listener) {
      TextBox box = new TextBox(boxTitle, text, boxMaxSize, boxConstraints);
      Command backCommand = new Command(backText, backType, 1);
      Command okCommand = new Command(okText, okType, 1);
      // Both commands have priority 1; the OK command is added first.
      box.addCommand(okCommand);
      box.addCommand(backCommand);
      box.setCommandListener(listener);
      box.setMaxSize(boxMaxSize);
      return box;
   }

   public final void handleKey(int keyCode, int gameAction) {
      // -5 is the select key: open the native editor when editing is allowed.
      if (keyCode != -5 || !this.editable) {
         super.handleKey(keyCode, gameAction);
      } else {
         // The box starts with the current content.
         this.textBox = createTextBox(this.title, this.label, this.maxSize, this.constraints, this.backLabel, Command.BACK, this.okLabel, Command.OK, this);
         // getDisplay takes the MIDlet, so owner must be the running application.
         Display.getDisplay(this.owner).setCurrent(this.textBox);
      }
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command.getCommandType() == Command.OK) {
         // Any other command type, such as back, leaves the content unchanged.
         this.label = this.textBox.getString();
      }

      // Whichever command was chosen, control returns to the main navigator, which is then
      // repainted.
      Display.getDisplay(this.owner).setCurrent(AppConfig.navigator);
      AppConfig.refresh();
   }
}
