/*
 * Abstract base for the app's screen items, holding title and soft-key texts, layout flags and a
 * parent link, plus empty hooks that subclasses override for showing, loading, focus, pointer and
 * text-input events. Both constructors store the given AppConfig in one static field, so the most
 * recently built item decides the screen that every item uses. setTexts fills the title and
 * soft-key texts from an eight-entry array. activate marks the item active with a hint, dialog
 * labels and flags, and deactivate calls onFocus and then clears active. Subclasses must supply
 * paint and onKeyPressed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Item {
   public int state = 0;
   public Item parent = null;
   public String[] labels;
   public int[] menuIds = null;
   public int labelWidth;
   public int type;
   public int messageFlags;
   public int height;
   public String leftLabel = "";
   public String dialogLeftLabel = "";
   public String menuLeftLabel = "";
   public String leftHint = "";
   public String rightLabel = "";
   public String dialogRightLabel = "";
   public String menuRightLabel = "";
   public String tailText = "";
   public String titleText = "";
   public String hintText = "";
   public String subText = "";
   public String footerText = "";
   public boolean visible = true;
   public boolean selected = false;
   public boolean hasMenu = true;
   public boolean hasTitleBar = true;
   public boolean hasSoftKeyBar = true;
   public boolean hasStatusBar = true;
   public boolean active = false;
   public boolean repaintEnabled = true;
   public boolean inputVisible = false;
   public String inputPrompt = "", inputValue = "";
   public int inputType = 0;
   /**
    * Static, so it is shared by all items and overwritten by each constructor call.
    */
   public static AppConfig screen;
   public int bodyTop = 0;
   public int bodyBottom = 0;

   public Item(AppConfig app, int itemType) {
      this.type = itemType;
      screen = app;
      // An item built this way never gets labels, so computeLabelWidth must not be called on it.
      this.hasMenu = false;
   }

   public Item(AppConfig app, Image image, String[] itemLabels, String[] texts, int itemType) {
      this.type = itemType;
      screen = app;
      // A null labels array leaves labels null and the item without a menu. computeLabelWidth
      // must not be called on such an item.
      if (itemLabels == null) {
         this.hasMenu = false;
      } else {
         this.labels = itemLabels;
      }

      this.setTexts(texts);
   }

   /**
    * Entries are read by position: title, left, dialog left, menu left, right, dialog right, menu
    * right, tail. If the array has fewer than eight entries or holds a non-String, the exception
    * is caught and printed, and the fields set before the failure keep their new values. A null
    * array changes nothing.
    */
   public final void setTexts(Object[] texts) {
      try {
         if (texts == null) {
            return;
         }

         this.titleText = (String)texts[0];
         this.leftLabel = (String)texts[1];
         this.dialogLeftLabel = (String)texts[2];
         this.menuLeftLabel = (String)texts[3];
         this.rightLabel = (String)texts[4];
         this.dialogRightLabel = (String)texts[5];
         this.menuRightLabel = (String)texts[6];
         this.tailText = (String)texts[7];
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void onShow() {
   }

   /**
    * This overwrites the dialog labels that setTexts may have set.
    */
   public final void activate(String hint, String left, String right, int flags) {
      this.active = true;
      this.hintText = hint;
      this.dialogLeftLabel = left;
      this.dialogRightLabel = right;
      this.messageFlags = flags;
   }

   // Widest label plus a fixed margin of 10.
   public final void computeLabelWidth() {
      // Reset first so that repeated calls do not pile up the margin.
      this.labelWidth = 0;

      for (int i = 0; i < this.labels.length; i++) {
         // textFont, when present, does the measuring in place of font; for example, labels 40 and
         // 62 wide give 72.
         if (AppConfig.textFont == null) {
            if (AppConfig.font.stringWidth(this.labels[i]) > this.labelWidth) {
               this.labelWidth = AppConfig.font.stringWidth(this.labels[i]);
            }
         } else if (AppConfig.textFont.measureText(this.labels[i]) > this.labelWidth) {
            this.labelWidth = AppConfig.textFont.measureText(this.labels[i]);
         }
      }

      this.labelWidth += 10;
   }

   /**
    * Only delegates to the overridable onBlur hook.
    */
   public final void blur() {
      this.onBlur();
   }

   public void onBlur() {
   }

   public void onFocus() {
   }

   public void onDispose() {
   }

   public void onLoad() {
   }

   /**
    * Commands from any item go to the shared static screen unless a subclass overrides this.
    */
   public void dispatchCommand(int command) {
      screen.navigate(command);
   }

   public abstract void paint(Graphics graphics, int x, int y);

   /**
    * onFocus runs while active is still true.
    */
   public void deactivate(int reason) {
      this.onFocus();
      this.active = false;
   }

   public void onPointerPressed(int x, int y) {
   }

   public void onPointerDragged(int x, int y) {
   }

   /**
    * By default the input passes through unchanged; subclasses may rewrite or reject text here.
    */
   public String filterInput(String text) {
      return text;
   }

   public void closeTextInput() {
   }

   /**
    * Returns the last frame of the splash; -1 means the page has no frames of its own.
    */
   public int paintSplash(Graphics graphics, int canvasHeight, int frame) {
      return -1;
   }

   public abstract void onKeyPressed(int keyCode, int action);

   public void setFocus(boolean focused) {
   }
}
