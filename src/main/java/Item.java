import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Item {
   public int state = 0;
   public Item parent = null;
   public String[] labels;
   public int[] columnWidths = null;
   public int labelWidth;
   public int type;
   public int index;
   public int height;
   public String leftText = "";
   public String centerText = "";
   public String rightText = "";
   public String leftHint = "";
   public String topText = "";
   public String bottomText = "";
   public String extraText = "";
   public String tailText = "";
   public String titleText = "";
   public String hintText = "";
   public String subText = "";
   public String footerText = "";
   public boolean visible = true;
   public boolean selected = false;
   public boolean focusable = true;
   public boolean hasBorder = true;
   public boolean hasShadow = true;
   public boolean scrollable = true;
   public boolean active = false;
   public boolean repaintEnabled = true;
   public boolean inputVisible = false;
   public String inputPrompt = "", inputValue = "";
   public int inputType = 0;
   /**
    * Every constructor overwrites this shared field, so the most recently constructed item's app
    * serves all items.
    */
   public static AppConfig screen;
   public int offsetX = 0;
   public int offsetY = 0;

   public Item(AppConfig app, int itemType) {
      this.type = itemType;
      screen = app;
      this.focusable = false;
   }

   public Item(AppConfig app, Image image, String[] itemLabels, String[] texts, int itemType) {
      this.type = itemType;
      screen = app;
      // A null labels array leaves labels null and makes the item non-focusable. computeLabelWidth
      // must not be called on such an item.
      if (itemLabels == null) {
         this.focusable = false;
      } else {
         this.labels = itemLabels;
      }

      this.setTexts(texts);
   }

   /**
    * A null array leaves every text unchanged. An array shorter than 8 entries, or one holding a
    * non-String, throws inside the try. The fields before the failing index stay assigned.
    */
   public final void setTexts(Object[] texts) {
      try {
         if (texts == null) {
            return;
         }

         this.titleText = (String)texts[0];
         this.leftText = (String)texts[1];
         this.centerText = (String)texts[2];
         this.rightText = (String)texts[3];
         this.topText = (String)texts[4];
         this.bottomText = (String)texts[5];
         this.extraText = (String)texts[6];
         this.tailText = (String)texts[7];
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void onShow() {
   }

   /**
    * This overwrites the center and bottom texts that setTexts may have set.
    */
   public final void activate(String hint, String center, String bottom, int itemIndex) {
      this.active = true;
      this.hintText = hint;
      this.centerText = center;
      this.bottomText = bottom;
      this.index = itemIndex;
   }

   // Widest label plus a fixed margin of 10.
   public final void computeLabelWidth() {
      // The reset makes repeated calls give the same result instead of adding 10 each time. Labels
      // 30 and 45 wide give 55.
      this.labelWidth = 0;

      for (int i = 0; i < this.labels.length; i++) {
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

   public final void initialize() {
      this.onInitialize();
   }

   public void onInitialize() {
   }

   public void onHide() {
   }

   public void onDispose() {
   }

   public void onLoad() {
   }

   public void dispatchKey(int keyCode) {
      screen.navigate(keyCode);
   }

   public abstract void paint(Graphics graphics, int x, int y);

   /**
    * onHide runs while active is still true.
    */
   public void deactivate(int reason) {
      this.onHide();
      this.active = false;
   }

   public void onPointerPressed(int x, int y) {
   }

   public void onPointerReleased(int x, int y) {
   }

   public String translate(String text) {
      return text;
   }

   public void closeTextInput() {
   }

   /**
    * -1 means no touch target was hit.
    */
   public int getTouchIndex(Graphics graphics, int x, int y) {
      return -1;
   }

   public abstract void onPointerDragged(int x, int y);

   public void setFocus(boolean focused) {
   }
}
