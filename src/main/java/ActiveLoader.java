/*
 * Runs a full-screen canvas that paints the current page (title bar, body, status bar, soft-key
 * footer) and lays an option list, message box, input prompt or on-screen keyboard over it.
 * keyPressed and pointerPressed route each event to whichever layer is open, or else to the page,
 * and then call render. One worker thread blinks the text-box cursor, commits multitap characters
 * and repaints only that box. The other slides the old page off, calls setPage and slides title,
 * body and footer in, and it also animates the option list. They share static fields; render and
 * the box repaint first take AppConfig.painting through startPaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Nearly all state is static, so both worker threads and the event handlers read and write the
 * same fields directly. Only app, animator, the two threads and textBox belong to the instance.
 */
public final class ActiveLoader extends GameCanvas
{
  /**
   * Owner passed to the constructor; it supplies the bar, panel, button and background painters
   * and quit.
   */
  public AppConfig app;

  public static boolean active = false;
  /**
   * Set once the chosen row has finished blinking during a menu close, so later passes of the
   * transition thread slide the list down instead of blinking. It is cleared when the close
   * completes and is read and written through isHidden and setHidden.
   */
  public static boolean hidden = false;

  public static int lineHeight;
  public static int iconWidth;
  public static Graphics measureGraphics;
  /**
   * Highlighted row of the option list, used as an index into currentPage.labels and, when
   * present, currentPage.menuIds. It is reset to 0 each time the menu opens, and up and down keys
   * keep it within the label range.
   */
  public static int selectedItem;

  /**
   * Keeps the transition thread awake across a whole page change. startTransition sets it, and it
   * is cleared only when the slide-out phase has run for slideMaxTime.
   */
  public static boolean slidePending = false;
  /**
   * Start of the current slide phase in milliseconds. It is reset when the pages swap and again
   * after the hidden measuring frame of slide-out.
   */
  private static long slideStartTime;

  /**
   * First phase of a page change: the old page is shifted sideways by scrollOffset until it has
   * moved more than a screen width.
   */
  public static boolean slideIn = false;
  /**
   * Second phase: the new page is current, and its title, body and footer move in from the offsets
   * in slidePositions. Key and pointer input are ignored during either phase.
   */
  public static boolean slideOut = false;
  /**
   * Passed to setPage as its keepParent argument when the pages swap.
   */
  private static boolean slideReverse = false;
  /**
   * Page that the transition thread installs with setPage at the end of slide-in.
   */
  private static Item slidePage;
  /**
   * Direction code for each screen part: index 0 is the title bar, 1 the body and 2 the footer, as
   * render applies them. updateSlidePositions handles 2 and 5 for every part, 6 for the title only
   * and 1 for the footer only. Any other code leaves that part's offset unchanged.
   */
  private static int[] slideDirections = new int[3];

  /**
   * Current x and y offset of each screen part during slide-out, in the same order as
   * slideDirections. render translates by an entry before painting that part and translates back
   * afterwards.
   */
  private static int[][] slidePositions = 
  { 
    new int[2],
    new int[2],
    new int[2]
  };

  /**
   * Milliseconds the option list takes to slide up or down. Zero or less skips the animation, so
   * the list is drawn and closed at once.
   */
  public static int transitionDuration = 0;
  /**
   * Milliseconds per screen width of slide-in movement; with 300 the old page has left the screen
   * after a little over 300 ms.
   */
  private static int slideTimeBase = 300;

  /**
   * Length of slide-out in milliseconds, counted from the end of its hidden first frame.
   * updateSlidePositions scales every offset by elapsed time over this value.
   */
  private static int slideMaxTime = 700;
  /**
   * Horizontal shift of the old page during slide-in. render copies slideOffset into it and
   * translates the frame by its negative.
   */
  private static int scrollOffset = 0;
  /**
   * Offset computed from elapsed slide-in time. It is negative when the slide runs the other way
   * (see reverseSlide).
   */
  private static int slideOffset = 0;
  /**
   * False for the first slide-out frame, which is drawn off screen, and true for every frame after
   * it.
   */
  private static boolean slideHold = false;
  /**
   * Height returned by the last title bar paint. A title moving with direction 6 starts this far
   * above its resting place.
   */
  private static int slideDistance = 0;
  /**
   * Height returned by the last footer paint. A footer moving with direction 1 starts this far
   * below its resting place.
   */
  private static int bottomBarHeight = 0;

  /**
   * Page being shown and receiving input. render and the input handlers dereference it without a
   * null check, so it has to be set through setPage before any of them run.
   */
  public static Item currentPage;
  public static Image background;
  public static boolean busy = false;
  public static boolean visible = true;

  /**
   * True while the on-screen keyboard or number pad is shown. openTextInput sets it, and any key
   * or a tap outside the keypad clears it.
   */
  public static boolean textInputMode = false;
  /**
   * Case for letters typed on the full keyboard. The ^ key toggles it, and openTextInput resets it
   * to lower case.
   */
  public static boolean uppercase = false;

  /**
   * Graphics of this GameCanvas, taken on the first startTransition or setPage while it is still
   * null. All drawing in this class goes through it, and flushGraphics or AppConfig.flushScreen
   * shows the result.
   */
  public static Graphics graphics;

  /**
   * Soft key labels handed to paintFooter. render fills them from the page, then lets the input
   * prompt, message box, option list and text input override them in that order before it paints
   * the footer.
   */
  private static String leftKeyLabel;
  private static String rightKeyLabel;
  /**
   * Text being edited with the on-screen keyboard or number pad. openTextInput seeds it, and every
   * tap passes it through currentPage.filterInput.
   */
  private static String inputText = "";
  /**
   * True while the page's option list is open. Keys and taps then move or pick rows instead of
   * reaching the page.
   */
  public static boolean listMode;

  /**
   * Set while a key or pointer event is being processed. The render thread skips its text-box
   * repaint while this flag is set.
   */
  public static boolean handlingInput = false;

  /**
   * Title bar height from the last render, or zero when the page has no title bar. pointerDragged
   * ignores drags at or above this y.
   */
  private static int topBarHeight;
  /**
   * Bottom edge of the page body. render sets it three times: first above the status bar and
   * footer for the page, then to screenHeight minus lineHeight, then above the footer when one is
   * drawn. The option list, keyboard and tap tests use that last value.
   */
  private static int bottomY;
  /**
   * Top y of the fully open option list: bottomY minus one lineHeight per label, minus one more
   * pixel.
   */
  private static int listTop;
  /**
   * Height between the title bar and the bars at the bottom, from the last render.
   */
  public static int bodyHeight = 0;

  /**
   * Clip rectangle of the page body from the last render. The worker threads restore this clip
   * after drawing into wider areas.
   */
  public static int clipX;
  public static int clipY;
  public static int clipWidth;
  public static int clipHeight;

  /**
   * Horizontal shift applied to the option list panel and its labels.
   */
  public static int scrollX = 0;
  /**
   * Vertical shift subtracted from the y positions of the list panel and its labels.
   */
  public static int scrollY;

  /**
   * Keypad geometry written by drawTextInput and read by pointerPressed, so a tap is mapped
   * against the keypad as it was last drawn.
   */
  private static int keypadHeight;
  private static int keypadWidth;
  /**
   * Type passed to openTextInput. Values 2, 3, 4 and 8 select the number pad; any other value
   * selects the full keyboard.
   */
  private static int keypadMode;
  private static int keyWidth;
  private static int keypadX;
  private static int keypadY;
  /**
   * Running x of the next key while a keyboard row is being drawn.
   */
  private static int keyCursorX;

  /**
   * When true, a slide whose three directions equal AppConfig.backDirections moves the old page
   * the other way.
   */
  public static boolean reverseSlide = false;

  /**
   * Which menu animation the transition thread runs: 1 opens the list and 6 closes it. The value
   * stays set after the animation ends, which is why drawChoices starts an opening only when the
   * last animation was not one.
   */
  private static int transitionType;
  /**
   * True while a menu animation is in progress; it keeps the transition thread awake.
   */
  private static boolean transitionRunning = false;
  /**
   * True when no menu animation is in progress. drawChoices draws the list itself only then, and
   * finishMenu starts an animated close only then.
   */
  private static boolean transitionIdle = true;
  /**
   * Current top y of the list during a menu animation. It starts at bottomY for an opening and at
   * listTop for a close.
   */
  private static int transitionFrom = 0;
  /**
   * Start time of the current menu animation or blink phase, kept as the low 32 bits of
   * currentTimeMillis.
   */
  private static int transitionStartTime;
  /**
   * Pixels the list travels in a menu animation, which is bottomY minus listTop.
   */
  private static int transitionDistance;

  /**
   * Milliseconds after the close starts before the chosen row begins to blink.
   */
  public static int tickDelay = 30;
  /**
   * Number of blink frames drawn for the chosen row before the list slides away. Zero or less
   * skips the blink.
   */
  public static int cycleLimit = 4;
  /**
   * Blink frames drawn so far. Even counts draw the blink highlight and odd counts the normal one.
   */
  private static int cycleCount = 0;
  /**
   * Whether closing the menu runs the chosen command (true) or only refreshes (false).
   */
  private static boolean pendingAdvance = false;

  /**
   * Time of the latest digit press in the input prompt.
   */
  private static long lastKeyTime;
  /**
   * Digit last typed in the input prompt, or -1 after a delete so the next press starts a new
   * character. The message branch of handleKey also stores up and down actions here.
   */
  private static int lastKeyCode;
  /**
   * Digit of the key just pressed.
   */
  private static int lastDigit;
  /**
   * Time of the previous digit press. It is compared with lastKeyTime to decide whether a press
   * cycles the last character.
   */
  private static long lastMultitapTime;
  /**
   * Position in the current key's multitap list.
   */
  private static int multitapIndex = 0;
  /**
   * Set by sizeChanged. render relayouts only if, in addition, the canvas orientation differs from
   * the stored screen size.
   */
  private static boolean resized = false;

  /**
   * When true, held keys repeat through keyPressed.
   */
  public static boolean repeatKeys = true;

  public static int mode = 1;
  public static boolean padTitle = true;

  /**
   * Set by drawMessage and drawChoices: 5 when padTitle is true and 0 otherwise.
   */
  public static int titleInset;
  /**
   * Time the menu was opened or a soft or fire key last reached the page. It is used to ignore
   * presses that follow too soon.
   */
  private static long lastBackTime = 0L;

  /**
   * Number pad labels by row, top row first, as drawTextInput draws them and pointerPressed maps
   * taps. C, at row 3 column 2, deletes instead of typing.
   */
  private static String[][] numpadLabels = 
  { 
    { 
      "7", "8", "9" 
    }, new String[] 
    { 
      "4", "5", "6" 
    }, new String[] 
    { 
      "1", "2", "3" 
    }, new String[] 
    { 
      "+", "0", "C" 
    } 
  };

  /**
   * Punctuation and symbol list that several multitap keys cycle through as a whole.
   */
  public static final String[] specialChars = 
  { 
    " ", ".", ",", ":", "@", "/", "\\", "-", "*", "?", "¿", "&", 
    "_", "(", ")", "[", "]", "{", "}", "~", "!", "#", "$", "'", "^", "`", 
    "´", "+", "÷", "%", "<", ">", "=", "|", 
    "¡", "¢", "£", "¤", "¥", "¦", "§", "©", "ª", 
    "¨", "«", "»", "¬", "®", "¯", "°", "±", 
    "²", "³", "µ", "¶", "·", "¸", "¹", "º", 
    "¼", "½", "¾", "×" 
  };

  // characters cycled through per key, one table per input mode
  public static final String[][][] multitapTable = 
  { 
    new String[][] 
    { 
      { 
        " ", "0" 
      }, new String[] 
      { 
        ".", ",", "1", "@", "_", "-", "+" 
      }, new String[] 
      { 
        "a", "b", "c", "2", "å", "ä", "à", "á", "â", "ã", "ç", "æ", "@"
      }, new String[] 
      { 
        "d", "e", "f", "3", "è", "é", "ê", "ë" 
      }, new String[] 
      { 
        "g", "h", "i", "4", "ì", "í", "î", "ï" 
      }, new String[] 
      { 
        "j", "k", "l", "5" 
      }, new String[] 
      { 
        "m", "n", "o", "6", "ñ", "ö", "ò", "ó", "ô", "õ", "ø", "ð" 
      }, new String[] 
      { 
        "p", "q", "r", "s", "7", "Þ", "ß" 
      }, new String[] 
      { 
        "t", "u", "v", "8", "ù", "ú", "û", "ü" 
      }, new String[] 
      { 
        "w", "x", "y", "z", "9", "ý", "ÿ" 
      }, specialChars, specialChars 
    }, new String[][] 
    { 
      { 
        "0" 
      }, new String[] 
      { 
        "1" 
      }, new String[] 
      { 
        "2" 
      }, new String[] 
      { 
        "3" 
      }, new String[] 
      { 
        "4" 
      }, new String[] 
      { 
        "5" 
      }, new String[] 
      { 
        "6" 
      }, new String[] 
      { 
        "7" 
      }, new String[] 
      { 
        "8" 
      }, new String[] 
      { 
        "9" 
      }, new String[] 
      { 
        "a", "å", "ä", "à", "á", "â", "ã", "æ" 
      }, new String[] 
      { 
        "b" 
      }, new String[] 
      { 
        "c", "ç" 
      }, new String[] 
      { 
        "d" 
      }, new String[] 
      { 
        "e", "è", "é", "ê", "ë" 
      }, new String[] 
      { 
        "f" 
      }, new String[] 
      { 
        "g" 
      }, new String[] 
      { 
        "h" 
      }, new String[] 
      { 
        "i", "ì", "í", "î", "ï" 
      }, new String[] 
      { 
        "j" 
      }, new String[] 
      { 
        "k" 
      }, new String[] 
      { 
        "l" 
      }, new String[] 
      { 
        "m" 
      }, new String[] 
      { 
        "n", "ñ" 
      }, new String[] 
      { 
        "o", "ö", "ò", "ó", "ô", "õ", "ø", "ð" 
      }, new String[] 
      { 
        "p", "Þ", "ß" 
      }, new String[] 
      { 
        "q" 
      }, new String[] 
      { 
        "r" 
      }, new String[] 
      { 
        "s" 
      }, new String[] 
      { 
        "t" 
      }, new String[] 
      { 
        "u", "ù", "ú", "û", "ü" 
      }, new String[] 
      { 
        "v" 
      }, new String[] 
      { 
        "w" 
      }, new String[] 
      { 
        "x" 
      }, new String[] 
      { 
        "y", "ý", "ÿ" 
      }, new String[] 
      { 
        "z" 
      }, new String[] 
      { 
        "#" 
      }, new String[] 
      { 
        "*" 
      }, new String[] 
      { 
        "(" 
      }, new String[] 
      { 
        ")" 
      }, new String[] 
      { 
        "-" 
      }, new String[] 
      { 
        "+" 
      }, new String[] 
      { 
        "/" 
      }, new String[] 
      { 
        ":" 
      }, new String[] 
      { 
        "'" 
      }, new String[] 
      { 
        "\"" 
      }, new String[] 
      { 
        "@" 
      }, new String[] 
      { 
        "?" 
      }, new String[] 
      { 
        "!" 
      }, new String[] 
      { 
        "," 
      }, new String[] 
      { 
        "." 
      }, specialChars, new String[] 
      { 
        " " 
      }, new String[] 
      { 
        ";" 
      }, new String[] 
      { 
        "$" 
      }, new String[] 
      { 
        "" 
      }, new String[] 
      { 
        "_" 
      } 
    }, 
    new String[][] 
    { 
      { 
        "q", "w", "!" 
      }, new String[] 
      { 
        "e", "r", "1", "è", "é", "ê", "ë" 
      }, new String[] 
      { 
        "t", "y", "2", "ý", "ÿ" 
      }, new String[] 
      { 
        "u", "i", "3", "ì", "í", "î", "ï", "ù", "ú", "û", "ü" 
      }, new String[] 
      { 
        "o", "p", ".", "ö", "ò", "ó", "ô", "õ", "ø", "ð", "Þ", "ß" 
      }, new String[] 
      { 
        "a", "s", "?", "å", "ä", "à", "á", "â", "ã", "æ" 
      }, new String[] 
      { 
        "d", "f", "4" 
      }, new String[] 
      { 
        "g", "h", "5" 
      }, new String[] 
      { 
        "j", "k", "6" 
      }, new String[] 
      { 
        "l", "'" 
      }, new String[] 
      { 
        "z", "x", "@" 
      }, new String[] 
      { 
        "c", "v", "7", "ç" 
      }, new String[] 
      { 
        "b", "n", "8", "ñ" 
      }, new String[] 
      { 
        "m", "9" 
      }, specialChars, new String[] 
      { 
        " ", "+", "0" 
      }, new String[] 
      { 
        "1" 
      }, new String[] 
      { 
        "2" 
      }, new String[] 
      { 
        "3" 
      }, new String[] 
      { 
        "4" 
      }, new String[] 
      { 
        "5" 
      }, new String[] 
      { 
        "6" 
      }, new String[] 
      { 
        "7" 
      }, new String[] 
      { 
        "8" 
      }, new String[] 
      { 
        "9" 
      }, new String[] 
      { 
        "*" 
      }, new String[] 
      { 
        "0" 
      }, new String[] 
      { 
        "#" 
      }, new String[] 
      { 
        "" 
      } 
    }, 
    new String[][] 
    { 
      { 
        "0", ")" 
      }, new String[] 
      { 
        "1", "!" 
      }, new String[] 
      { 
        "2", "\"" 
      }, new String[] 
      { 
        "3", "£", "¥" 
      }, new String[] 
      { 
        "4", "$", "€" 
      }, new String[] 
      { 
        "5", "%" 
      }, new String[] 
      { 
        "6", "^" 
      }, new String[] 
      { 
        "7", "&", "{" 
      }, new String[] 
      { 
        "8", "*", "}" 
      }, new String[] 
      { 
        "9", "(" 
      }, new String[] 
      { 
        "+", "=" 
      }, new String[] 
      { 
        "+", "=" 
      }, new String[] 
      { 
        "q" 
      }, new String[] 
      { 
        "w" 
      }, new String[] 
      { 
        "e", "è", "é", "ê", "ë" 
      }, new String[] 
      { 
        "r" 
      }, new String[] 
      { 
        "t" 
      }, new String[] 
      { 
        "y", "ý", "ÿ" 
      }, new String[] 
      { 
        "u", "ù", "ú", "û", "ü" 
      }, new String[] 
      { 
        "i", "ì", "í", "î", "ï" 
      }, new String[] 
      { 
        "o", "ö", "ò", "ó", "ô", "õ", "ø", "ð" 
      }, new String[] 
      { 
        "p", "Þ" 
      }, new String[] 
      { 
        "#", "~" 
      }, new String[] 
      { 
        "a", "å", "ä", "à", "á", "â", "ã", "æ" 
      }, new String[] 
      { 
        "s" 
      }, new String[] 
      { 
        "d" 
      }, new String[] 
      { 
        "f" 
      }, new String[] 
      { 
        "g" 
      }, new String[] 
      { 
        "h" 
      }, new String[] 
      { 
        "j" 
      }, new String[] 
      { 
        "k" 
      }, new String[] 
      { 
        "l" 
      }, new String[] 
      { 
        ";", ":" 
      }, new String[] 
      { 
        "'", "@" 
      }, new String[] 
      { 
        "z" 
      }, new String[] 
      { 
        "x" 
      }, new String[] 
      { 
        "c", "ç" 
      }, new String[] 
      { 
        "v" 
      }, new String[] 
      { 
        "b", "ß" 
      }, new String[] 
      { 
        "n", "ñ" 
      }, new String[] 
      { 
        "m" 
      }, new String[] 
      { 
        "/", "?" 
      }, new String[] 
      { 
        ",", "<" 
      }, new String[] 
      { 
        ".", ">" 
      }, new String[] 
      { 
        " " 
      }, new String[] 
      { 
        "\\", "|" 
      }, new String[] 
      { 
        "[", "]" 
      }, new String[] 
      { 
        "-", "_" 
      }, new String[] 
      { 
        "" 
      } 
    }, new String[][] 
    { 
      { 
        " ", "0" 
      }, new String[] 
      { 
        ".", ",", "1", "@" 
      }, new String[] 
      { 
        "a", "b", "c", "2", "å", "ä", "à", "á", "â", "ã", "ç", "æ", "@" 
      }, new String[] 
      { 
        "d", "e", "f", "3", "è", "é", "ê", "ë" 
      }, new String[] 
      { 
        "g", "h", "i", "4", "ì", "í", "î", "ï" 
      }, new String[] 
      { 
        "j", "k", "l", "5" 
      }, new String[] 
      { 
        "m", "n", "o", "6", "ñ", "ö", "ò", "ó", "ô", "õ", "ø", "ð" 
      }, new String[] 
      { 
        "p", "q", "r", "s", "7", "Þ", "ß" 
      }, new String[] 
      { 
        "t", "u", "v", "8", "ù", "ú", "û", "ü" 
      }, new String[] 
      { 
        "w", "x", "y", "z", "9", "ý", "ÿ" 
      }, specialChars, specialChars, 
      { 
        "q" 
      }, new String[] 
      { 
        "w" 
      }, new String[] 
      { 
        "e", "è", "é", "ê", "ë" 
      }, new String[] 
      { 
        "r" 
      }, new String[] 
      { 
        "t" 
      }, new String[] 
      { 
        "y", "ý", "ÿ" 
      }, new String[] 
      { 
        "u", "ù", "ú", "û", "ü" 
      }, new String[] 
      { 
        "i", "ì", "í", "î", "ï" 
      }, new String[] 
      { 
        "o", "ö", "ò", "ó", "ô", "õ", "ø", "ð" 
      }, new String[] 
      { 
        "p", "Þ" 
      }, new String[] 
      { 
        "#", "~" 
      }, new String[] 
      { 
        "a", "å", "ä", "à", "á", "â", "ã", "æ" 
      }, new String[] 
      { 
        "s" 
      }, new String[] 
      { 
        "d" 
      }, new String[] 
      { 
        "f" 
      }, new String[] 
      { 
        "g" 
      }, new String[] 
      { 
        "h" 
      }, new String[] 
      { 
        "j" 
      }, new String[] 
      { 
        "k" 
      }, new String[] 
      { 
        "l" 
      }, new String[] 
      { 
        ";", ":" 
      }, new String[] 
      { 
        "'", "@" 
      }, new String[] 
      { 
        "z" 
      }, new String[] 
      { 
        "x" 
      }, new String[] 
      { 
        "c", "ç" 
      }, new String[] 
      { 
        "v" 
      }, new String[] 
      { 
        "b", "ß" 
      }, new String[] 
      { 
        "n", "ñ" 
      }, new String[] 
      { 
        "m" 
      }, new String[] 
      { 
        "/", "?" 
      }, new String[] 
      { 
        ",", "<" 
      }, new String[] 
      { 
        ".", ">" 
      }, new String[] 
      { 
        " " 
      }, new String[] 
      { 
        "\\", "|" 
      }, new String[] 
      { 
        "[", "]" 
      }, new String[] 
      { 
        "-", "_" 
      }, new String[] 
      { 
        "" 
      }, new String[] 
      { 
        "" 
      }, new String[]
      { 
        "" 
      }
    }, 
    new String[][] 
    { 
      { 
        "0", ")", "]", "}" 
      }, new String[] 
      { 
        "1", "!" 
      }, new String[] 
      { 
        "2", "\"" 
      }, new String[] 
      { 
        "3", "£", "¥" 
      }, new String[] 
      { 
        "4", "$", "€" 
      }, new String[] 
      { 
        "5", "%", "^" 
      }, new String[] 
      { 
        "6", "-", "_" 
      }, new String[] 
      { 
        "7", "&" 
      }, new String[] 
      { 
        "8", "*" 
      }, new String[] 
      { 
        "9", "(", "[", "{" 
      }, new String[] 
      { 
        "+", "=" 
      }, new String[] 
      { 
        "q" 
      }, new String[] 
      { 
        "w" 
      }, new String[] 
      { 
        "e", "è", "é", "ê", "ë" 
      }, new String[] 
      { 
        "r" 
      }, new String[] 
      { 
        "t" 
      }, new String[] 
      { 
        "y", "ý", "ÿ" 
      }, new String[] 
      { 
        "u", "ù", "ú", "û", "ü" 
      }, new String[] 
      { 
        "i", "ì", "í", "î", "ï" 
      }, new String[] 
      { 
        "o", "ö", "ò", "ó", "ô", "õ", "ø", "ð" 
      }, new String[] 
      { 
        "p", "Þ" 
      }, new String[] 
      { 
        "#", "~" 
      }, new String[] 
      { 
        "a", "å", "ä", "à", "á", "â", "ã", "æ" 
      }, new String[] 
      { 
        "s" 
      }, new String[] 
      { 
        "d" 
      }, new String[] 
      { 
        "f" 
      }, new String[] 
      { 
        "g" 
      }, new String[] 
      { 
        "h" 
      }, new String[] 
      { 
        "j" 
      }, new String[] 
      { 
        "k" 
      }, new String[] 
      { 
        "l" 
      }, new String[] 
      { 
        ";", ":" 
      }, new String[] 
      { 
        "'", "@" 
      }, new String[] 
      { 
        "z" 
      }, new String[] 
      { 
        "x" 
      }, new String[] 
      { 
        "c", "ç" 
      }, new String[] 
      { 
        "v" 
      }, new String[] 
      { 
        "b", "ß" 
      }, new String[] 
      { 
        "n", "ñ" 
      }, new String[] 
      { 
        "m" 
      }, new String[] 
      { 
        "/", "\\", "?" 
      }, new String[] 
      { 
        ",", "<" 
      }, new String[] 
      { 
        ".", ">" 
      }, new String[] 
      { 
        "+", "=" 
      }, new String[] 
      { 
        " " 
      }, new String[] 
      { 
        "" 
      } 
    }, 
    new String[][] 
    { 
      { 
        " ", "0" 
      }, new String[] 
      { 
        ".", ",", "1", "@", "_", "-", "+" 
      }, new String[] 
      {
        "a", "b", "c", "2", "å", "ä", "à", "á", "â", "ã", "ç", "æ", "@" 
      }, new String[] 
      { 
        "d", "e", "f", "3", "è", "é", "ê", "ë" 
      }, new String[] 
      {
        "g", "h", "i", "4", "ì", "í", "î", "ï" 
      }, new String[]
      { 
        "j", "k", "l", "5" 
      }, new String[]
      { 
        "m", "n", "o", "6", "ñ", "ö", "ò", "ó", "ô", "õ", "ø", "ð" 
      }, new String[] 
      { 
        "p", "q", "r", "s", "7", "Þ", "ß" 
      }, new String[] 
      { 
        "t", "u", "v", "8", "ù", "ú", "û", "ü" 
      }, new String[]
      { 
        "w", "x", "y", "z", "9", "ý", "ÿ" 
      }, new String[] 
      { 
        "a", "å", "ä", "à", "á", "â", "ã", "æ" 
      }, new String[] 
      { 
        "b" 
      }, new String[] 
      { 
        "c", "ç" 
      }, new String[] 
      { 
        "d" 
      }, new String[] 
      { 
        "e", "è", "é", "ê", "ë" 
      }, new String[] 
      { 
        "f" 
      }, new String[] 
      { 
        "g" 
      }, new String[] 
      { 
        "h" 
      }, new String[] 
      { 
        "i", "ì", "í", "î", "ï" 
      }, new String[] 
      { 
        "j" 
      }, new String[] 
      { 
        "k" 
      }, new String[] 
      { 
        "l" 
      }, new String[] 
      { 
        "m" 
      }, new String[] 
      { 
        "n", "ñ"
      }, new String[] 
      { 
        "o", "ö", "ò", "ó", "ô", "õ", "ø", "ð" 
      }, new String[] 
      { 
        "p", "Þ", "ß" 
      }, new String[] 
      { 
        "q" 
      }, new String[] 
      { 
        "r" 
      }, new String[] 
      { 
        "s" 
      }, new String[] 
      { 
        "t" 
      }, new String[] 
      { 
        "u", "ù", "ú", "û", "ü" 
      }, new String[] 
      { 
        "v" 
      }, new String[] 
      { 
        "w" 
      }, new String[] 
      { 
        "x" 
      }, new String[] 
      { 
        "y", "ý", "ÿ" 
      }, new String[] 
      { 
        "z" 
      }, new String[] 
      { 
        "#" 
      }, new String[] 
      { 
        "*" 
      }, new String[] 
      { 
        "(" 
      }, new String[] 
      { 
        ")" 
      }, new String[] 
      { 
        "-" 
      }, new String[] 
      { 
        "+" 
      }, new String[] 
      { 
        "/" 
      }, new String[] 
      { 
        ":" 
      }, new String[] 
      { 
        "'" 
      }, new String[] 
      { 
        "\"" 
      }, new String[] 
      { 
        "@" 
      }, new String[] 
      { 
        "?" 
      }, new String[] 
      { 
        "!" 
      }, new String[] 
      { 
        "," 
      }, new String[] 
      {
        "." 
      }, specialChars, new String[] 
      { 
        " " 
      }, new String[] 
      { 
        ";" 
      }, new String[] 
      { 
        "$" 
      }, new String[] 
      { 
        "" 
      }, new String[] 
      { 
        "_" 
      } 
    } 
  };

  /**
   * Full keyboard rows, eleven key widths each. SPACE in the last row spans five widths, so that
   * row has only seven entries. ^ toggles case and <- deletes.
   */
  private static String[][] onScreenKeys = 
  { 
    { 
      "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "<-" 
    }, new String[] 
    { 
      "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", ":" 
    }, new String[] 
    { 
      "A", "S", "D", "F", "G", "H", "J", "K", "L", "<", ">" 
    }, new String[] 
    { 
      "^", "Z", "X", "C", "V", "B", "N", "M", ",", ".", "+" 
    }, new String[] 
    { 
      "Å", "Ä", "Ö", "SPACE", "?", "@", "!" 
    } 
  };

  /**
   * Optional animation source. While it reports active animations the render thread keeps looping,
   * and its delay sets the pause between passes.
   */
  public Animator animator;

  /**
   * Background loop for the focused text box. It sleeps on its own monitor until textBox is busy
   * or animator has active animations. It then updates the cursor blink, commits a finished
   * multitap character and repaints just the box's row.
   */
  public Thread renderThread = new Thread() {
    public final void run() {
      while (true) {
        synchronized (this)
        {
          // The condition is checked again after every wake-up, so a notify with nothing to do
          // sends the thread back to sleep.
          while (((textBox == null) || (!textBox.busy)) && (
            (animator == null) || (animator.getActiveCount() == 0))) {
            try
            {
              wait();
            }
            catch (Exception ex) {
              ex.printStackTrace();
            }
          }
          if ((textBox != null) && (textBox.busy)) {
            // blink the cursor
            if ((System.currentTimeMillis() % 1000L > 350L) && (!textBox.composing)) {
              // The cursor is visible for the last 650 ms of each second and hidden for the first
              // 350 ms, and it stays hidden while a character is being composed.
              textBox.cursorVisible = true;
            } else {
              textBox.cursorVisible = false;
            }
            // Skipped while an input handler runs, while the on-screen keyboard is open, or when
            // another paint holds the painting flag.
            if ((!handlingInput) && (!textInputMode) && (startPaint())) {
              // commit the character being composed once it timed out or cannot be cycled
              if ((textBox.composing) && (
                (System.currentTimeMillis() - textBox.composeTime > 750L) || ((AppConfig.autoCommit) && (AppConfig.inputMode == AppConfig.directInputMode) && (ActiveLoader.multitapTable[AppConfig.inputMode][textBox.keyIndex].length == 1)) || ((((AppConfig.platform.toUpperCase().indexOf("NOKIAE90-1") > -1) && (AppConfig.inputMode == AppConfig.e90InputMode)) || (AppConfig.platform.toUpperCase().indexOf("NOKIA9300") > -1)) && (ActiveLoader.multitapTable[AppConfig.inputMode][textBox.keyIndex].length == 1))))
              {
                // The commit conditions are a pause of over 750 ms since composeTime, or a key
                // with a one-character multitap list when autoCommit is on in directInputMode, or
                // such a key on either of the two platform strings tested (the first only in
                // e90InputMode).
                textBox.composing = false;
                // Inserts the composed text at the cursor and moves the cursor past it.
                textBox.label = (textBox.label.substring(0, textBox.cursor) + textBox.composed + (textBox.cursor < textBox.label.length() ? textBox.label.substring(textBox.cursor, textBox.label.length()) : ""));
                // With label "abd", cursor 2 and composed "c", the label becomes "abcd" and the
                // cursor moves to 3.
                textBox.cursor += textBox.composed.length();
                textBox.composed = "";
              }
              // The box is repainted only when it ends above the parent's visible bottom and no
              // page slide is running, because a slide repaints the whole screen.
              if ((textBox.offset + textBox.getHeight2() < textBox.parent.viewBottom) && 
                (!slideOut) && (!slideIn)) {
                // Clip to the box's row, leaving out the scroll bar column when the parent is
                // scrolling, and repaint the background and the page header under it.
                ActiveLoader.graphics.setClip(0, textBox.offset, AppConfig.screenWidth - (textBox.parent.scrolling ? AppConfig.scrollBarWidth : 0), textBox.getHeight2());
                app.paintBackground(ActiveLoader.graphics);
                try {
                  // The cast fails when the current page is not a ScrollPanel, and the empty catch
                  // then skips the header.
                  if (((ScrollPanel)ActiveLoader.currentPage).header != null)
                    ((ScrollPanel)ActiveLoader.currentPage).header.paint(ActiveLoader.graphics, ActiveLoader.clipY, ActiveLoader.clipY + ActiveLoader.getBottomY());
                }
                catch (Exception ex) {
                }
                // Restore the body clip before the box paints itself with the parent's scroll
                // offset and view bounds.
                ActiveLoader.graphics.setClip(ActiveLoader.clipX, ActiveLoader.clipY, ActiveLoader.clipWidth, ActiveLoader.clipHeight);
                textBox.paint(ActiveLoader.graphics, textBox.parent.scrollOffset, textBox.parent.viewTop, textBox.parent.viewBottom);
                AppConfig.flushScreen();
              }
              // Released whether or not the box was repainted.
              AppConfig.painting = false;
            }
          } else if (animator != null) {
          }
        }
        try {
          // The pause between passes is the animator's delay if there is an animator, otherwise 50
          // ms.
          if (animator != null)
            Thread.sleep(animator.getDelay());
          else
            Thread.sleep(50L);
        }
        catch (Exception ex)
        {
        }
      }
    }
  };

  /**
   * Worker for page slides and menu animations. It sleeps on its own monitor while no slide is
   * pending and no menu animation runs, and it draws one frame per pass while holding that
   * monitor. drawChoices and finishMenu set their fields inside synchronized blocks on this
   * thread, so they never change them in the middle of a frame.
   */
  private Thread transitionThread = new Thread() {
    public final void run() {
      while (true) {
        synchronized (this)
        {
          while ((!ActiveLoader.slidePending) && (!ActiveLoader.isTransitionRunning())) {
            try
            {
              wait();
            }
            catch (Exception ex) {
              ex.printStackTrace();
            }
          }
          try
          {
            // Slide-in: the old page moves sideways until it has gone past a full screen width.
            if (ActiveLoader.slideIn) {
              // render copies slideOffset into scrollOffset, so a reversed slide leaves it
              // negative. Flipping the sign lets the width test below work in both directions.
              if (getScrollOffset() < 0) {
                setScrollOffset(getScrollOffset() * -1);
              }
              // With currentPage null there is nothing to slide away, so the pages swap at once.
              if ((getScrollOffset() > AppConfig.screenWidth) || (currentPage == null)) {
                // old page has left the screen: switch pages and slide the new one in
                slideIn = false;
                // slideOut is set before setPage is called, so setPage does not render; the first
                // frame of the new page comes from the slide-out branch.
                slideOut = true;
                setSlideOffset(0);
                setSlideStartTime(System.currentTimeMillis());
                setSlideHold(false);
                // Recompute the part offsets for the new start time. At zero elapsed time each
                // part sits a full width or a bar height away from its resting place.
                updateSlidePositions();
                setPage(getSlidePage(), isSlideReverse());
              }
              else if (!AppConfig.painting) {
                // No frame is computed while another paint holds the flag. The offset grows one
                // screen width per slideTimeBase ms: with a width of 240, 150 ms gives 240 * 150 /
                // 300 = 120 pixels.
                setSlideOffset(AppConfig.screenWidth * (int)(System.currentTimeMillis() - getSlideStartTime()) / getSlideTimeBase());
                if ((reverseSlide) && (getSlideDirections()[0] == AppConfig.backDirections[0]) && (getSlideDirections()[1] == AppConfig.backDirections[1]) && (getSlideDirections()[2] == AppConfig.backDirections[2]))
                {
                  setSlideOffset(getSlideOffset() * -1);
                }
                render();
              }
            }
            else if (slideOut) {
              // Slide-out ends slideMaxTime ms after its measuring frame. This pass still renders
              // once more with slideOut false, leaving every part at rest, and with slidePending
              // cleared the thread then sleeps.
              if ((isSlideHold()) && (System.currentTimeMillis() > getSlideStartTime() + getSlideMaxTime())) {
                slideOut = false;
                ActiveLoader.slidePending = false;
              }
              updateSlidePositions();
              if (!AppConfig.painting) {
                // The first slide-out frame is drawn three screen widths to the right, off the
                // screen. render thereby records the new page's title and footer heights in
                // slideDistance and bottomBarHeight before later passes use them as start offsets.
                int i = 3 * AppConfig.screenWidth;
                if (!isSlideHold()) {
                  graphics.translate(i, 0);
                }
                render();
                if (!isSlideHold()) {
                  graphics.translate(-i, 0);
                }
              }
              if (!isSlideHold()) {
                // The visible slide is timed from the end of the hidden frame.
                setSlideStartTime(System.currentTimeMillis());
                setSlideHold(true);
              }
            } else if ((isTransitionRunning()) && (getTransitionType() == 1)) {
              // menu opening: slide the options up from the bottom
              if (getBottomY() == getTransitionFrom()) {
                render();
              }
              // Clip from the top of the screen down to the bottom of the status bar;
              // paintStatusBar repaints that bar and returns its height, which is added here, less
              // one pixel.
              graphics.setClip(clipX, 0, clipWidth, clipY + clipHeight + (currentPage.hasStatusBar ? app.paintStatusBar(graphics, currentPage, getBottomY()) : 0) - 1);
              // Clamp the top so the list never overshoots its open position.
              if (getTransitionFrom() < getListTop()) {
                setTransitionFrom(getListTop());
              }
              if (getTransitionFrom() == getListTop()) {
                drawOptionsOf(ActiveLoader.this, getListTop());
                setTransitionRunning(false);
                setTransitionIdle(true);
                currentPage.repaintEnabled = true;
              } else {
                drawOptionsOf(ActiveLoader.this, getTransitionFrom());
                // The list top moves from bottomY toward listTop in proportion to elapsed time.
                // With bottomY 300, listTop 240 and transitionDuration 200, 100 ms gives 300 - 60
                // * 100 / 200 = 270, which the next pass draws.
                setTransitionFrom(getBottomY() - getTransitionDistance() * (int)(System.currentTimeMillis() - getTransitionStartTime()) / transitionDuration);
              }
              AppConfig.flushScreen();
            } else if ((isTransitionRunning()) && (getTransitionType() == 6)) {
              // menu closing: blink the chosen item first, then slide the options down
              if ((isHidden(ActiveLoader.this)) || (!isPendingAdvance()))
              {
                // Slide-down: the list top moves from listTop toward bottomY as time passes since
                // the close began or since the blink ended.
                setTransitionFrom(getListTop() + getTransitionDistance() * (int)(System.currentTimeMillis() - getTransitionStartTime()) / transitionDuration);

                // Unlike the opening, the list moves down and uncovers the body, so the background
                // and the page are repainted under it on every frame.
                graphics.setClip(clipX, clipY, clipWidth, getBottomY() - clipY - 1);
                app.paintBackground(graphics);
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);

                currentPage.paint(graphics, getTopBarHeight(), getBottomY());

                // Widen the clip to include the status bar so the list stays visible over it as it
                // leaves.
                graphics.setClip(clipX, clipY, clipWidth, clipHeight + (currentPage.hasStatusBar ? app.paintStatusBar(graphics, currentPage, getBottomY()) + 0 : 0) - 1);

                drawOptionsOf(ActiveLoader.this, getTransitionFrom());

                AppConfig.flushScreen();
                // The close finishes once the list top reaches bottomY. Labels and list mode are
                // restored and onFocus runs before the selection is acted upon. With menuIds the
                // selected row is mapped to an id; without it the row index itself is dispatched.
                if (getTransitionFrom() >= getBottomY())
                {
                  setLeftKeyLabel(currentPage.leftLabel);
                  setRightKeyLabel(currentPage.rightLabel);
                  listMode = false;
                  setTransitionIdle(true);
                  setTransitionRunning(false);
                  setHidden(ActiveLoader.this, false);
                  currentPage.onFocus();
                  currentPage.repaintEnabled = true;
                  if (isPendingAdvance())
                  {
                    if (currentPage.menuIds == null)
                      currentPage.dispatchCommand(selectedItem);
                    else {
                      currentPage.dispatchCommand(currentPage.menuIds[selectedItem]);
                    }
                  }
                  else
                    AppConfig.refresh();
                }
              }
              else
              {
                // Blink phase, which runs only when the close was started to pick an item.
                if ((cycleLimit > 0) && (cycleLimit > getCycleCount())) {
                  // transitionStartTime is not moved per frame, so once the first tickDelay ms
                  // have passed, each pass of the loop draws one blink frame until cycleLimit
                  // frames are done.
                  if (System.currentTimeMillis() - getTransitionStartTime() >= tickDelay) {
                    if (getCycleCount() % 2 == 0) {
                      drawItemsOf(ActiveLoader.this, getListTop(), true);
                    }
                    else
                    {
                      drawItemsOf(ActiveLoader.this, getListTop(), false);
                    }
                    AppConfig.flushScreen();
                    setCycleCount(getCycleCount() + 1);
                  }
                }
                else {
                  // Blink done: mark the list hidden and restart the clock so the slide-down
                  // starts from listTop now.
                  setCycleCount(0);
                  setHidden(ActiveLoader.this, true);
                  setTransitionStartTime((int)System.currentTimeMillis());
                }
              }
            }
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }
        }

        try
        {
          // Fixed 30 ms between frames. The monitor is released during this sleep, so callers that
          // synchronize on the thread are not held up.
          Thread.sleep(30L);
        }
        catch (Exception ex) {
        }
      }
    }

    // Sets each part's offset from the time since slideStartTime over slideMaxTime, reaching zero
    // at slideMaxTime. Direction 2 runs x from screenWidth to 0, 5 runs x from -screenWidth to 0,
    // 6 runs y from -slideDistance to 0 and 1 runs y from bottomBarHeight to 0. For example, width
    // 240 at 350 of 700 ms gives 240 - 240 * 350 / 700 = 120 for direction 2. Nothing changes
    // while another paint holds the flag.
    private void updateSlidePositions()
    {
      if (!AppConfig.painting) {
        switch (getSlideDirections()[0]) {
        case 2:
          getSlidePositions()[0][0] = (AppConfig.screenWidth - AppConfig.screenWidth * (int)(System.currentTimeMillis() - getSlideStartTime()) / getSlideMaxTime());

          getSlidePositions()[0][1] = 0;
          break;
        case 5:
          getSlidePositions()[0][0] = (AppConfig.screenWidth * -1 + AppConfig.screenWidth * (int)(System.currentTimeMillis() - getSlideStartTime()) / getSlideMaxTime());

          getSlidePositions()[0][1] = 0;
          break;
        case 6:
          getSlidePositions()[0][0] = 0;
          getSlidePositions()[0][1] = (getSlideDistance() * -1 + getSlideDistance() * (int)(System.currentTimeMillis() - getSlideStartTime()) / getSlideMaxTime());
        }

        // The body uses only the two horizontal directions.
        switch (getSlideDirections()[1]) {
        case 2:
          getSlidePositions()[1][0] = (AppConfig.screenWidth - AppConfig.screenWidth * (int)(System.currentTimeMillis() - getSlideStartTime()) / getSlideMaxTime());

          getSlidePositions()[1][1] = 0;
          break;
        case 5:
          getSlidePositions()[1][0] = (AppConfig.screenWidth * -1 + AppConfig.screenWidth * (int)(System.currentTimeMillis() - getSlideStartTime()) / getSlideMaxTime());

          getSlidePositions()[1][1] = 0;
        }

        // The footer can also rise from below by its own height.
        switch (getSlideDirections()[2]) {
        case 1:
          getSlidePositions()[2][0] = 0;
          getSlidePositions()[2][1] = (getBottomBarHeight() - getBottomBarHeight() * (int)(System.currentTimeMillis() - getSlideStartTime()) / getSlideMaxTime());
          break;
        case 2:
          getSlidePositions()[2][0] = (AppConfig.screenWidth - AppConfig.screenWidth * (int)(System.currentTimeMillis() - getSlideStartTime()) / getSlideMaxTime());

          getSlidePositions()[2][1] = 0;
          break;
        case 5:
          getSlidePositions()[2][0] = (AppConfig.screenWidth * -1 + AppConfig.screenWidth * (int)(System.currentTimeMillis() - getSlideStartTime()) / getSlideMaxTime());

          getSlidePositions()[2][1] = 0;
        }
      }
    }
  };

  /**
   * Passing false to GameCanvas keeps key events flowing to keyPressed. Both worker threads start
   * here and block until there is work for them.
   */
  public ActiveLoader(AppConfig owner) {
    super(false);
    setFullScreenMode(true);
    app = owner;
    transitionThread.start();
    renderThread.start();
  }

  /**
   * Begins an animated change to page. Each entry of directions chooses the motion for the title,
   * body and footer, with -1 drawing from title 6, 2 or 5, body 5 or 2, and footer 1, 2 or 5. All
   * fields are set before the notify, so the woken transition thread sees a complete slide.
   * Slide-in starts at once, and the transition thread calls setPage once the old page is off
   * screen.
   */
  public final void startTransition(Item page, boolean reverse, int[] directions)
  {
    if (graphics == null) {
      graphics = getGraphics();
    }
    int i = AppConfig.random(100);

    // -1 picks a random direction for that part of the screen
    if (directions[0] == -1) {
      switch (i % 3) {
      case 0:
        slideDirections[0] = 6;
        break;
      case 1:
        slideDirections[0] = 2;
        break;
      case 2:
        slideDirections[0] = 5;
      }
    }
    else {
      slideDirections[0] = directions[0];
    }
    // A fresh random number is drawn for each part, so the three parts choose their directions
    // independently.
    i = AppConfig.random(100);
    if (directions[1] == -1) {
      switch (i % 2) {
      case 0:
        slideDirections[1] = 5;
        break;
      case 1:
        slideDirections[1] = 2;
      }
    }
    else {
      slideDirections[1] = directions[1];
    }
    i = AppConfig.random(100);
    if (directions[2] == -1) {
      switch (i % 3) {
      case 0:
        slideDirections[2] = 1;
        break;
      case 1:
        slideDirections[2] = 2;
        break;
      case 2:
        slideDirections[2] = 5;
      }
    }
    else {
      slideDirections[2] = directions[2];
    }
    slidePage = page;
    slideReverse = reverse;
    scrollOffset = 0;
    slidePending = true;

    slideIn = true;
    // Slide-in is timed from this moment.
    slideStartTime = System.currentTimeMillis();
    synchronized (transitionThread)
    {
      transitionThread.notify();
    }
  }

  /**
   * Makes page current without animation. The old page is blurred and any open list is dropped.
   * With keepParent and a page of another type, the old page becomes the new page's parent; a page
   * of the same type keeps whatever parent it had. The new page's state counter is incremented,
   * then onDispose and onFocus run before it is rendered, unless slide-out is active, in which
   * case the transition thread paints it.
   */
  public final void setPage(Item page, boolean keepParent)
  {
    if (graphics == null) {
      graphics = getGraphics();
    }
    // Key and pointer handlers ignore events for 100 ms after this time.
    AppConfig.lastPageChange = System.currentTimeMillis();
    if (currentPage != null) {
      currentPage.blur();
      listMode = false;
      if ((keepParent) && (currentPage.type != page.type)) {
        page.parent = currentPage;
      }
    }
    currentPage = page;
    currentPage.state += 1;
    currentPage.onDispose();
    currentPage.onFocus();
    if (!slideOut)
      render();
  }

  /**
   * Only records the change; render applies it on a later frame.
   */
  public final void sizeChanged(int width, int height)
  {
    resized = true;
  }

  // Takes the paint flag if no other paint holds it; the check and the set are one step, so two
  // threads cannot both go on to draw.
  private static synchronized boolean startPaint() {
    if (AppConfig.painting)
      return false;
    AppConfig.painting = true;
    return true;
  }

  /**
   * Paints a full frame when it can take the painting flag, and does nothing otherwise. Bars are
   * first painted to learn their heights, then the background covers the screen, the body is drawn
   * clipped between the bars, and the title, prompt, message, footer, list and keyboard go on top.
   * During slide-in the whole frame is shifted by scrollOffset; during slide-out each part is
   * shifted by its own slidePositions entry.
   */
  public final void render() {
    if (startPaint()) {

      // relayout when the orientation has changed
      if ((resized) && (((AppConfig.screenWidth > AppConfig.screenHeight) && (getWidth() < getHeight())) || ((AppConfig.screenWidth < AppConfig.screenHeight) && (getWidth() > getHeight()))))
      {
        // Example: a stored size of 240 by 320 with a canvas now 320 by 240 takes the new size,
        // relayouts and reloads the page; a size change that keeps the orientation is ignored.
        AppConfig.screenWidth = getWidth();
        AppConfig.screenHeight = getHeight();
        AppConfig.relayout();
        currentPage.onLoad();
      }

      // This first pass over the bars only measures their heights; the title and footer are
      // painted again later in the frame.
      topBarHeight = 0;
      if (currentPage.hasTitleBar) {
        topBarHeight = app.paintTitleBar(graphics, currentPage);
      }
      // The page receives the top bar height in bodyTop and the body bottom in bodyBottom.
      currentPage.bodyTop = topBarHeight;

      bottomY = AppConfig.screenHeight;
      if (currentPage.hasSoftKeyBar) {
        // The footer is painted here with empty labels only to get its height.
        bottomY -= app.paintFooter(graphics, "", "");
      }
      if (currentPage.hasStatusBar) {
        bottomY -= app.paintStatusBar(graphics, currentPage, bottomY);
      }

      currentPage.bodyBottom = bottomY;

      bodyHeight = (bottomY - topBarHeight);
      graphics.setFont(AppConfig.font);
      graphics.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
      app.paintBackground(graphics);

      // Both slide phases copy the same shift, but only slide-in applies it, moving the whole
      // frame left for a positive offset.
      scrollOffset = slideOffset;
      if (slideIn)
        graphics.translate(scrollOffset * -1, 0);
      // The body is clipped between the title bar and the bottom bars, and these values are kept
      // for the worker threads.
      clipX = 0;
      clipY = topBarHeight;
      clipWidth = AppConfig.screenWidth;
      clipHeight = bottomY - topBarHeight;
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      if (slideOut) {
        graphics.translate(slidePositions[1][0], slidePositions[1][1]);
      }
      currentPage.paint(graphics, topBarHeight, bottomY);
      if (slideOut) {
        graphics.translate(slidePositions[1][0] * -1, slidePositions[1][1] * -1);
      }
      graphics.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight * 2);

      // Labels start from the page and are overridden below by whichever overlay is open.
      leftKeyLabel = currentPage.leftLabel;
      rightKeyLabel = currentPage.rightLabel;
      if (currentPage.hasTitleBar) {
        if (slideOut)
          graphics.translate(slidePositions[0][0], slidePositions[0][1]);
        // The returned title height is kept as the start offset of the next slide-out.
        slideDistance = app.paintTitleBar(graphics, currentPage);
        if (slideOut) {
          graphics.translate(slidePositions[0][0] * -1, slidePositions[0][1] * -1);
        }
      }

      if (currentPage.inputVisible) {
        drawInputPrompt();
      }

      // From here on bottomY is recomputed for the overlays: one text line above the screen
      // bottom, or just above the footer when one is drawn.
      bottomY = AppConfig.screenHeight - lineHeight;
      if (currentPage.hasStatusBar) {
        // The inner call draws the status bar at bottomY and returns its height, which places the
        // outer draw just below it.
        app.paintStatusBar(graphics, currentPage, bottomY + app.paintStatusBar(graphics, currentPage, bottomY));
      }

      if (currentPage.active) {
        drawMessage();
      }
      if (listMode) {
        leftKeyLabel = currentPage.menuLeftLabel;
        rightKeyLabel = currentPage.menuRightLabel;
      }

      if (textInputMode) {
        // Text input shows the page's hint, or Defaults.okText, on the left soft key and nothing
        // on the right.
        leftKeyLabel = (currentPage.leftHint == null ? Defaults.okText : currentPage.leftHint);

        rightKeyLabel = "";
      }

      if (currentPage.hasSoftKeyBar) {
        if (slideOut)
          graphics.translate(slidePositions[2][0], slidePositions[2][1]);
        // Its height is kept as the start offset of the next slide-out and sets the bottom edge
        // for the list and the keyboard.
        bottomBarHeight = app.paintFooter(graphics, leftKeyLabel, rightKeyLabel);
        if (slideOut) {
          graphics.translate(slidePositions[2][0] * -1, slidePositions[2][1] * -1);
        }
        bottomY = AppConfig.screenHeight - bottomBarHeight;
      }
      // The list and the keyboard are drawn last so they lie over the page body.
      if (listMode) {
        drawChoices();
      }

      if (textInputMode) {
        drawTextInput(bottomY);
      }

      flushGraphics();

      // Undo the slide-in shift, then cancel any translation still left so the next frame starts
      // at the origin.
      graphics.translate(scrollOffset, 0);
      if ((graphics.getTranslateX() != 0) || (graphics.getTranslateY() != 0)) {
        graphics.translate(graphics.getTranslateX() * -1, graphics.getTranslateY() * -1);
      }
      // Release the flag taken by startPaint.
      AppConfig.painting = false;
    }
  }

  /**
   * Draws the on-screen keyboard or the number pad with its bottom edge one pixel above bottom,
   * and sets the text-input soft key labels. Modes 2, 3, 4 and 8 get the three-column number pad;
   * every other mode gets the eleven-column keyboard with an edit line above it.
   */
  private static void drawTextInput(int bottom) { if ((keypadMode != 2) && (keypadMode != 3) && (keypadMode != 4) && (keypadMode != 8))
    {
      // full on-screen keyboard
      keypadHeight = (lineHeight * 5);
      // Keys are a twelfth of the screen wide and the keyboard eleven keys wide, centred: a width
      // of 240 gives keys of 20, a keyboard of 220 and x 10.
      keyWidth = AppConfig.screenWidth / 12;
      keypadWidth = keyWidth * 11;
      keypadX = AppConfig.screenWidth / 2 - keypadWidth / 2;
      // Five rows high, ending one pixel above bottom.
      keypadY = bottom - keypadHeight - 1;

      graphics.setColor(AppConfig.keyboardBackground);
      graphics.fillRect(keypadX, keypadY, keypadWidth, keypadHeight);
      graphics.setColor(AppConfig.keyboardForeground);
      graphics.drawRect(keypadX, keypadY, keypadWidth, keypadHeight);

      for (int i = 0; i < onScreenKeys.length; i++) {
        keyCursorX = keypadX;
        // Each row draws its top rule, a left rule before every key and a closing rule after the
        // last key.
        graphics.drawLine(keypadX, keypadY + i * lineHeight, keypadX + keypadWidth, keypadY + i * lineHeight);

        for (int j = 0; j < onScreenKeys[i].length; j++) {
          graphics.drawLine(keyCursorX, keypadY + i * lineHeight, keyCursorX, keypadY + i * lineHeight + lineHeight);

          if (onScreenKeys[i][j].equals("SPACE")) {
            // SPACE is drawn as a blank five keys wide, matching the span that pointerPressed maps
            // to a space.
            keyCursorX += 5 * keyWidth;
          }
          else {
            graphics.drawString(onScreenKeys[i][j], keyCursorX + keyWidth / 2, keypadY + i * lineHeight + AppConfig.textOffsetY, 1 | AppConfig.textAnchor);

            keyCursorX += keyWidth;
          }
        }

        graphics.drawLine(keyCursorX, keypadY + i * lineHeight, keyCursorX, keypadY + i * lineHeight + lineHeight);
      }

      graphics.setColor(AppConfig.keyboardBackground);
      // The edit line is one row above the keypad. The current clip is saved so the text can be
      // clipped to that row and the clip restored afterwards.
      graphics.fillRect(keypadX, keypadY - lineHeight, keypadWidth, lineHeight);
      graphics.setColor(AppConfig.keyboardForeground);
      int savedClipX = graphics.getClipX();
      int savedClipY = graphics.getClipY();
      int savedClipWidth = graphics.getClipWidth();
      int savedClipHeight = graphics.getClipHeight();
      graphics.setClip(keypadX, keypadY - lineHeight, keypadWidth, lineHeight);

      // shift the text left until its end fits in the field
      int n = 0;
      while (graphics.getFont().stringWidth(inputText) + TextFieldItem.textMargin - n > keypadWidth)
      {
        // Steps of two character widths: with text 300 wide, a margin of 4 and a field 220 wide, n
        // grows by the width of XX until 304 - n is at most 220.
        n += graphics.getFont().stringWidth("XX");
      }
      graphics.drawString(inputText, keypadX + TextFieldItem.textMargin - n, keypadY - lineHeight + AppConfig.textOffsetY, Graphics.LEFT | AppConfig.textAnchor);

      graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    } else {
      // numeric keypad
      keypadHeight = (lineHeight * 4);
      // Each key is three widths of the digit 8; the pad is three keys wide and four rows high,
      // centred and ending one pixel above bottom.
      keyWidth = 3 * AppConfig.font.stringWidth("8");
      keypadWidth = 3 * keyWidth;
      keypadX = (AppConfig.screenWidth - 3 * keyWidth) / 2;
      keypadY = bottom - keypadHeight - 1;
      graphics.setColor(AppConfig.keyboardBackground);
      graphics.fillRect(keypadX, keypadY, keyWidth * 3, keypadHeight);
      graphics.setColor(AppConfig.keyboardForeground);

      // j walks the four vertical rules and k the five horizontal ones. Labels go only into the 3
      // by 4 cells, which the continue guards.
      for (int j = 0; j < 4; j++) {
        graphics.drawLine(keypadX + j * keyWidth, keypadY, keypadX + j * keyWidth, keypadY + lineHeight * 4);

        for (int k = 0; k < 5; k++) {
          graphics.drawLine(keypadX, keypadY + k * lineHeight, keypadX + 3 * keyWidth, keypadY + k * lineHeight);

          if ((k >= 4) || (j >= 3))
            continue;
          graphics.drawString(numpadLabels[k][j], keypadX + j * keyWidth + keyWidth / 2, keypadY + k * lineHeight + AppConfig.textOffsetY, 1 | AppConfig.textAnchor);
        }
      }
    }

    leftKeyLabel = (currentPage.leftHint == null ? Defaults.okText : currentPage.leftHint);

    rightKeyLabel = "";
  }

  /**
   * Draws the current page's hintText in a panel centred on the body and switches the soft keys to
   * the dialog labels. onBlur is called on the page first.
   */
  private final void drawMessage() {
    currentPage.onBlur();

    graphics.setFont(AppConfig.font);
    // measure the line count by drawing off screen
    int i = AppConfig.drawText(graphics, currentPage.hintText, AppConfig.screenWidth * 2, 0, AppConfig.screenWidth - 30, AppConfig.screenHeight, 0, false, Graphics.HCENTER | Graphics.TOP);

    if (padTitle)
      titleInset = 5;
    else {
      titleInset = 0;
    }

    // Cap the text at two lines fewer than the screen holds: a height of 320 and lineHeight 20
    // allow at most 14 lines.
    if (i > AppConfig.screenHeight / lineHeight - 2) {
      i = AppConfig.screenHeight / lineHeight - 2;
    }

    graphics.setFont(AppConfig.font);
    // The panel top is bottomY / 2 minus half the line count (integer-halved) times lineHeight,
    // less 5 for padding. For example, bottomY 300, three lines and lineHeight 20 give 150 - 1 *
    // 20 - 5 = 125 and a height of 70.
    app.paintSplitPanel(graphics, 15, bottomY / 2 - i / 2 * lineHeight - 5, AppConfig.screenWidth - 30, i * lineHeight + 10);

    // Bit 0x4 of messageFlags centres the text; otherwise the text starts at the panel's left edge
    // at x 15.
    int j = (currentPage.messageFlags & 0x4) == 4 ? Graphics.HCENTER | Graphics.TOP : Graphics.LEFT | Graphics.TOP;
    graphics.setColor(AppConfig.messageColor);
    if ((j & Graphics.HCENTER) == Graphics.HCENTER)
      AppConfig.drawText(graphics, currentPage.hintText, AppConfig.screenWidth / 2, bottomY / 2 - i / 2 * lineHeight, AppConfig.screenWidth - 30, i * lineHeight, 0, false, Graphics.HCENTER | Graphics.TOP);
    else {
      AppConfig.drawText(graphics, currentPage.hintText, 15, bottomY / 2 - i / 2 * lineHeight, AppConfig.screenWidth - 30, i * lineHeight, 0, false, Graphics.LEFT | Graphics.TOP);
    }

    leftKeyLabel = currentPage.dialogLeftLabel;
    rightKeyLabel = currentPage.dialogRightLabel;
  }

  /**
   * Draws the list with its top at top and without a blink. The transition thread passes moving
   * tops, and render passes listTop.
   */
  private final void drawOptions(int top)
  {
    drawItems(top, false);
  }

  /**
   * Paints the option panel from top, one lineHeight row per label, highlights selectedItem with a
   * blink frame or a button, and switches the soft keys to the menu labels. Labels go through
   * AppConfig.textFont when it is set, otherwise through the Graphics font.
   */
  private final void drawItems(int top, boolean blink)
  {
    graphics.setColor(AppConfig.menuBackground);
    graphics.setFont(AppConfig.font);
    // The panel is labelWidth wide, starts one pixel above top and is one pixel taller than the
    // rows.
    app.paintPanel(graphics, scrollX, top - 1 - scrollY, currentPage.labelWidth, lineHeight * currentPage.labels.length + 1);

    for (int i = 0; i < currentPage.labels.length; i++) {
      graphics.setColor(AppConfig.menuTextColor);
      if (i == selectedItem) {
        if (blink)
          AppConfig.drawBlinkSelection(graphics, i, AppConfig.menuPadding + scrollX, top + lineHeight * i, currentPage.labelWidth - 2 * AppConfig.menuPadding, lineHeight);
        else {
          app.paintButton(graphics, i, AppConfig.menuPadding + scrollX, top + lineHeight * i, currentPage.labelWidth - 2 * AppConfig.menuPadding, lineHeight);
        }

        // The selected label is drawn in the selected text colour; the colour is reset at the
        // start of each row.
        graphics.setColor(AppConfig.menuSelectedTextColor);
      }

      if (AppConfig.textFont == null)
        graphics.drawString(currentPage.labels[i], 5 + scrollX, top + lineHeight * i + AppConfig.textOffsetY - scrollY, AppConfig.textAnchor | Graphics.LEFT);
      else {
        AppConfig.textFont.drawText(graphics, currentPage.labels[i], 5 + scrollX, top + lineHeight * i - scrollY, Graphics.LEFT);
      }
    }

    leftKeyLabel = currentPage.menuLeftLabel;
    rightKeyLabel = currentPage.menuRightLabel;
  }

  /**
   * Lays out the open option list above bottomY and then either draws it or starts the opening
   * animation.
   */
  private final void drawChoices() {
    // labelWidth is refreshed here, and both drawItems and pointerPressed read it.
    currentPage.computeLabelWidth();
    currentPage.onBlur();

    if (padTitle)
      titleInset = 5;
    else {
      titleInset = 0;
    }
    // Example: bottomY 300, lineHeight 20 and three labels put the list top at 300 - 60 - 1 = 239.
    listTop = (bottomY - lineHeight * currentPage.labels.length - 1);

    // An opening starts only when no menu animation runs, animation is enabled and the last
    // animation was not an opening. Page repaints stay paused until the thread finishes the
    // opening.
    if ((transitionIdle) && (transitionDuration > 0) && (transitionType != 1)) {
      currentPage.repaintEnabled = false;
      synchronized (transitionThread)
      {
        transitionRunning = true;
        transitionIdle = false;
        transitionType = 1;
        transitionFrom = bottomY;
        transitionDistance = transitionFrom - listTop;
        transitionStartTime = (int)System.currentTimeMillis();

        transitionThread.notify();
      }
    }

    // While the opening runs, the thread draws the list, so render leaves it alone.
    if ((transitionIdle) || (transitionDuration <= 0))
      drawOptions(listTop);
  }

  /**
   * Closes the list without running a command.
   */
  private final void cancelMenu()
  {
    finishMenu(false);
  }

  /**
   * Closes the list and, when advance is true, runs the selected item. With animation enabled and
   * none running, it hands the close to the transition thread as type 6 and pauses page repaints.
   * With animation disabled it closes at once. While an animation runs with a positive duration,
   * only pendingAdvance changes. A command is dispatched as selectedItem, or as
   * menuIds[selectedItem] when the page has menuIds.
   */
  private final void finishMenu(boolean advance) {
    pendingAdvance = advance;
    if ((transitionIdle) && (transitionDuration > 0)) {
      currentPage.repaintEnabled = false;
      synchronized (transitionThread)
      {
        transitionRunning = true;
        transitionIdle = false;
        transitionType = 6;
        transitionFrom = listTop;
        transitionDistance = bottomY - listTop;
        transitionStartTime = (int)System.currentTimeMillis();

        transitionThread.notify();
      }
    } else if (transitionDuration <= 0) {
      listMode = false;
      currentPage.onFocus();
      if (advance) {
        if (currentPage.menuIds == null)
          currentPage.dispatchCommand(selectedItem);
        else
          currentPage.dispatchCommand(currentPage.menuIds[selectedItem]);
      }
    }
  }

  /**
   * Draws the page's inputPrompt in a dialog centred on the screen, with the typed inputValue and
   * a trailing dash on its last row, and switches the soft keys to the dialog labels.
   */
  private static void drawInputPrompt()
  {
    graphics.setFont(AppConfig.font);
    int i = AppConfig.drawText(graphics, currentPage.inputPrompt, AppConfig.screenWidth * 2, 0, AppConfig.screenWidth - 50, AppConfig.screenHeight, 0, false, Graphics.HCENTER | Graphics.TOP);

    // One extra line is reserved for the value row.
    i++;
    graphics.setColor(AppConfig.dialogBackground);
    graphics.fillRect(15, AppConfig.screenHeight / 2 - i / 2 * lineHeight - 5, AppConfig.screenWidth - 30, i * lineHeight + 10);

    // Shade gradients fill the top and bottom rows of the dialog.
    AppConfig.fillGradient(graphics, 15, AppConfig.screenHeight / 2 - i / 2 * lineHeight - 5, AppConfig.screenWidth - 30, lineHeight, AppConfig.dialogShade, AppConfig.dialogBackground);

    AppConfig.fillGradient(graphics, 15, AppConfig.screenHeight / 2 - i / 2 * lineHeight - 5 + ((i - 1) * lineHeight + 10), AppConfig.screenWidth - 30, lineHeight, AppConfig.dialogBackground, AppConfig.dialogShade);

    graphics.setColor(AppConfig.dialogTextColor);
    AppConfig.drawText(graphics, currentPage.inputPrompt, AppConfig.screenWidth / 2, AppConfig.screenHeight / 2 - i / 2 * lineHeight, AppConfig.screenWidth - 50, AppConfig.screenHeight, 0, false, Graphics.HCENTER | Graphics.TOP);

    // The value row sits (i - 1) lines below the top of the prompt text.
    graphics.drawString(currentPage.inputValue + "-", AppConfig.screenWidth / 2, AppConfig.screenHeight / 2 - i / 2 * lineHeight + (i - 1) * lineHeight + AppConfig.textOffsetY, AppConfig.textAnchor | 0x1);

    leftKeyLabel = currentPage.dialogLeftLabel;
    rightKeyLabel = currentPage.dialogRightLabel;
  }

  /**
   * Ignores keys during page slides and for 100 ms after a page change. Otherwise
   * AppConfig.translateKey turns the raw code into an action, and both are handled with
   * handlingInput set, which holds off the render thread's text-box repaint. Exceptions are
   * printed, so the flag is cleared in every case.
   */
  public final void keyPressed(int keyCode) {
    if ((!slideOut) && (!slideIn) && (System.currentTimeMillis() - AppConfig.lastPageChange > 100L)) {
      handlingInput = true;
      try {
        handleKey(AppConfig.translateKey(this, keyCode), keyCode);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      handlingInput = false;
    }
  }

  /**
   * Routes one key to the first layer that is open (text input, input prompt, option list, message
   * box); otherwise it opens the menu or passes the key to the page, and it ends with a render
   * when the page allows repaints. action uses the Canvas values 1 up, 2 left, 5 right, 6 down and
   * 8 fire, plus -6 and -7, which taps on the left and right half of the footer also send. keyCode
   * 48 to 57 are the digit keys.
   */
  private synchronized void handleKey(int action, int keyCode)
  {
    // Codes 96 to 105 are moved down by 48 onto the digit codes 48 to 57.
    if ((AppConfig.remapNumpadKeys) && (keyCode >= 96) && (keyCode <= 105)) {
      keyCode -= 48;
    }

    // on QWERTY devices some letter or digit keys act as soft keys
    if ((AppConfig.qwertyKeyboard) && (AppConfig.letterSoftKeys)) {
      // In digitLayoutMode, key 1 acts as -6 and keys 3 and 9 act as -7; otherwise q or w act as
      // -6 and p or o act as -7.
      if (AppConfig.inputMode == AppConfig.digitLayoutMode) {
        if (keyCode == 49) {
          action = keyCode = -6;
        } else if ((keyCode == 51) || (keyCode == 57)) {
          keyCode = -7;
          action = keyCode;
        }
      }
      else if ((keyCode == 113) || (keyCode == 119)) {
        keyCode = -6;
        action = keyCode;
      } else if ((keyCode == 112) || (keyCode == 111)) {
        keyCode = -7;
        action = keyCode;
      }
    }

    if (textInputMode) {
      // Any key only closes the keyboard; the edited text stays in inputText.
      textInputMode = false;
    } else

    if (currentPage.inputVisible) {
      // Fire, unless it came from key 5, or -6 closes the prompt, and -7 does the same; inputValue
      // is left as typed.
      if (((action == 8) && (keyCode != 53)) || (action == -6))
      {
        currentPage.inputVisible = false;
        currentPage.onFocus();
      } else if (action == -7) {
        currentPage.inputVisible = false;
        currentPage.onFocus();
      } else if (action == -10101) {
        // Action -10101 deletes the last character.
        if (currentPage.inputValue.length() > 0) {
          currentPage.inputValue = currentPage.inputValue.substring(0, currentPage.inputValue.length() - 1);
        }
        // as for left below, the next digit starts a new character
        lastKeyCode = -1;
      } else if (((action != 1) || (keyCode == 50)) && ((action != 5) || (keyCode == 54)) && ((action != 6) || (keyCode == 56)) && ((action != 5) || (keyCode == 54)))
      {
        // Reached only when up, right and down came from keys 2, 6 and 8, so navigation keys type
        // nothing. Left, unless it came from key 4, deletes; any other key types.
        if ((action == 2) && (keyCode != 52)) {
          if (currentPage.inputValue.length() > 0) {
            currentPage.inputValue = currentPage.inputValue.substring(0, currentPage.inputValue.length() - 1);
          }

          lastKeyCode = -1;
        }
        else if (currentPage.inputType == 2) {
          // Numeric prompts append the digit directly, without multitap.
          switch (keyCode) {
          case 48:
            currentPage.inputValue = (currentPage.inputValue + "0");
            break;
          case 49:
            currentPage.inputValue = (currentPage.inputValue + "1");
            break;
          case 50:
            currentPage.inputValue = (currentPage.inputValue + "2");
            break;
          case 51:
            currentPage.inputValue = (currentPage.inputValue + "3");
            break;
          case 52:
            currentPage.inputValue = (currentPage.inputValue + "4");
            break;
          case 53:
            currentPage.inputValue = (currentPage.inputValue + "5");
            break;
          case 54:
            currentPage.inputValue = (currentPage.inputValue + "6");
            break;
          case 55:
            currentPage.inputValue = (currentPage.inputValue + "7");
            break;
          case 56:
            currentPage.inputValue = (currentPage.inputValue + "8");
            break;
          case 57:
            currentPage.inputValue = (currentPage.inputValue + "9");
          }
        } else
        {
          // A key that is not a digit types nothing.
          lastKeyTime = System.currentTimeMillis();

          // Map the key code to its digit, with code 48 as 0.
          switch (keyCode) {
          case 48:
            lastDigit = 0;
            break;
          case 49:
            lastDigit = 1;
            break;
          case 50:
            lastDigit = 2;
            break;
          case 51:
            lastDigit = 3;
            break;
          case 52:
            lastDigit = 4;
            break;
          case 53:
            lastDigit = 5;
            break;
          case 54:
            lastDigit = 6;
            break;
          case 55:
            lastDigit = 7;
            break;
          case 56:
            lastDigit = 8;
            break;
          case 57:
            lastDigit = 9;
            break;
          default:
            return;
          }

          // same key pressed again quickly: replace the last character with the next one
          if ((lastKeyCode == lastDigit) && (lastKeyTime - lastMultitapTime <= 750L))
          {
            // Example in input mode 0: key 2 types a, a second press within 750 ms replaces it
            // with b, and a press after the thirteenth entry wraps back to a.
            multitapIndex = ((multitapIndex + 1) % multitapTable[AppConfig.inputMode][lastDigit].length);

            currentPage.inputValue = currentPage.inputValue.substring(0, currentPage.inputValue.length() - 1);
          }
          else {
            multitapIndex = 0;
          }
          currentPage.inputValue = (currentPage.inputValue + multitapTable[AppConfig.inputMode][lastDigit][multitapIndex]);

          // Each press is compared with the one before it, so every quick press extends the window
          // by another 750 ms.
          lastMultitapTime = lastKeyTime;
          lastKeyCode = lastDigit;
        }
      }
    }
    else if (listMode) {
      // Up and down move the highlight within the labels, -6 or fire picks the row, and -7
      // cancels.
      switch (action) {
      case 1:
        if (selectedItem > 0)
          selectedItem -= 1;
        break;
      case 6:
        if (selectedItem < currentPage.labels.length - 1) {
          selectedItem += 1;
        }
        break;
      case -6:
      case 8:
        // A pick within 350 ms of opening the menu is ignored.
        if (System.currentTimeMillis() - 350L > lastBackTime) {
          finishMenu(true);
        }
        break;
      case -7:
        cancelMenu();
      }
    } else if (currentPage.active) {
      // Confirmation fires only on the left soft key, and any key that closes the message clears a
      // pending confirmation. Up and down keep the message open.
      if ((AppConfig.confirmPending) && (action == -6)) {
        app.quit();
      }
      AppConfig.confirmPending &= (action == Canvas.UP) || (action == Canvas.DOWN);
      // Every other action is passed to deactivate, and up or down is kept in lastKeyCode.
      if ((action != 1) && (action != 6))
        currentPage.deactivate(action);
      else
        lastKeyCode = action;
    }
    else if ((action == -6) && (currentPage.hasMenu)) {
      // -6 opens the page menu at its first row, and lastBackTime then blocks an immediate pick.
      selectedItem = 0;
      listMode = true;

      lastBackTime = System.currentTimeMillis();
    } else if (((action == 8) && (keyCode != 53)) || (action == -6) || (action == -7))
    {
      // Fire (not from key 5) and soft keys reach the page at most once every 250 ms.
      if (System.currentTimeMillis() - 250L > lastBackTime) {
        lastBackTime = System.currentTimeMillis();
        currentPage.onKeyPressed(keyCode, action);
      }
    } else {
      currentPage.onKeyPressed(keyCode, action);
    }
    // Handlers can pause repaints while an animation owns the screen.
    if (currentPage.repaintEnabled)
      render();
  }

  /**
   * Handles a tap only when the page allows repaints, no slide runs and 100 ms have passed since
   * the last page change. The tap goes to the keyboard if it is open, to the soft keys if it is
   * below bottomY, to the option list if that is open, and to the page otherwise; a render follows
   * if repaints are still enabled.
   */
  public final void pointerPressed(int x, int y)
  {
    if ((currentPage.repaintEnabled) && (System.currentTimeMillis() - AppConfig.lastPageChange > 100L) && (!slideOut) && (!slideIn))
    {
      handlingInput = true;

      if (textInputMode) {
        if ((x > keypadX) && (x < keypadX + keypadWidth) && (y > keypadY) && (y < keypadY + keypadHeight))
        {
          // Row and column of the tapped key: with lineHeight 20 and keyWidth 20, a tap 45 pixels
          // below keypadY and 70 right of keypadX is row 2, column 3, which is F on the full
          // keyboard.
          int i = (y - keypadY) / lineHeight;
          int j = (x - keypadX) / keyWidth;
          if ((keypadMode != 2) && (keypadMode != 3) && (keypadMode != 4) && (keypadMode != 8))
          {
            // the space bar covers five key widths
            if ((i == 4) && (j > 2) && (j < 8))
            {
              inputText += " ";
            }
            else {
              if ((i == 4) && (j > 7)) {
                // Columns 8 to 10 of the last row map to its entries 4 to 6, past the five-wide
                // space bar.
                j -= 4;
              }
              // The reference comparison matches because both sides are the same string literals,
              // which Java interns.
              if (onScreenKeys[i][j] == "^")
              {
                uppercase = (!uppercase);
              } else if (onScreenKeys[i][j] == "<-")
              {
                if (inputText.length() > 0)
                  inputText = inputText.substring(0, inputText.length() - 1);
              }
              else if (uppercase)
              {
                inputText += onScreenKeys[i][j];
              }
              else {
                inputText += onScreenKeys[i][j].toLowerCase();
              }
            }
          }
          else if ((i == 3) && (j == 2))
          {
            // C deletes one character. In mode 4 a trailing colon, and in mode 3 a trailing slash,
            // goes together with the character before it, so 12: becomes 1.
            if (inputText.length() > 0) {
              if ((keypadMode == 4) && (inputText.endsWith(":"))) {
                inputText = inputText.substring(0, inputText.length() - 1);
              }
              if ((keypadMode == 3) && (inputText.endsWith("/"))) {
                inputText = inputText.substring(0, inputText.length() - 1);
              }
              inputText = inputText.substring(0, inputText.length() - 1);
            }
          }
          else inputText += numpadLabels[i][j];

          // The page can rewrite the text after every tap.
          inputText = currentPage.filterInput(inputText);
        } else {
          // A tap outside the keypad, including one on the edit line, closes text input.
          textInputMode = false;

          currentPage.closeTextInput();
        }
      } else if (y > bottomY)
      {
        // A tap on the footer acts as -6 on the left half and as -7 on the right half.
        if (x < AppConfig.screenWidth / 2)
          handleKey(-6, -6);
        else
          handleKey(-7, -7);
      } else if (listMode) {
        // Rows are counted from listTop. A tap left of labelWidth on a row picks that row, and a
        // tap anywhere else cancels the menu.
        if ((x < currentPage.labelWidth) && (y > listTop) && ((y - listTop) / lineHeight < currentPage.labels.length)) {
          selectedItem = ((y - listTop) / lineHeight);

          finishMenu(true);
        } else {
          cancelMenu();
        }
      }
      else currentPage.onPointerPressed(x, y);
      try

      {
        if (currentPage.repaintEnabled)
          render();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }

      handlingInput = false;
    }
  }

  /**
   * Forwards drags inside the body to the page, but not while the list is open.
   */
  public final void pointerDragged(int x, int y) {
    if ((!listMode) && (y > topBarHeight) && (y < bottomY))
      currentPage.onPointerDragged(x, y);
  }

  /**
   * Held keys go through keyPressed again with all of its checks.
   */
  public final void keyRepeated(int keyCode) {
    if (repeatKeys)
      keyPressed(keyCode);
  }

  /**
   * Returns the first font, from largest to smallest, whose width for text is under the screen
   * width and whose height is under maxHeight. When none of them fits, it returns smallestFont
   * without checking it.
   */
  public static Font pickFont(String text, int maxHeight)
  {
    if ((AppConfig.largestFont.stringWidth(text) < AppConfig.screenWidth) && (AppConfig.largestFont.getHeight() < maxHeight)) {
      return AppConfig.largestFont;
    }
    if ((AppConfig.largerFont.stringWidth(text) < AppConfig.screenWidth) && (AppConfig.largerFont.getHeight() < maxHeight)) {
      return AppConfig.largerFont;
    }
    if ((AppConfig.largeFont.stringWidth(text) < AppConfig.screenWidth) && (AppConfig.largeFont.getHeight() < maxHeight)) {
      return AppConfig.largeFont;
    }
    if ((AppConfig.mediumFont.stringWidth(text) < AppConfig.screenWidth) && (AppConfig.mediumFont.getHeight() < maxHeight)) {
      return AppConfig.mediumFont;
    }
    if ((AppConfig.smallFont.stringWidth(text) < AppConfig.screenWidth) && (AppConfig.smallFont.getHeight() < maxHeight)) {
      return AppConfig.smallFont;
    }
    return AppConfig.smallestFont;
  }

  /**
   * Shows the on-screen keyboard of the given type, seeded with text and set to lower case; the
   * keyboard appears on the next render. handlingInput is set here and left set, and the key and
   * pointer handlers clear it when they return.
   */
  public static void openTextInput(int type, String text) { handlingInput = true;

    keypadMode = type;
    inputText = text;
    uppercase = false;

    textInputMode = true;
  }

  /**
   * Text box that the render thread blinks and repaints; when it is null or not busy, the thread
   * can sleep.
   */
  public BaseField textBox;

  public static int getBottomY()
  {
    return bottomY;
  }

  public static int getTopBarHeight()
  {
    return topBarHeight;
  }

  public static boolean isTransitionRunning()
  {
    return transitionRunning;
  }

  public static int getScrollOffset()
  {
    return scrollOffset;
  }

  public static void setScrollOffset(int offset)
  {
    scrollOffset = offset;
  }

  public static void setSlideOffset(int offset)
  {
    slideOffset = offset;
  }

  public static void setSlideStartTime(long time)
  {
    slideStartTime = time;
  }

  public static void setSlideHold(boolean hold)
  {
    slideHold = hold;
  }

  public static Item getSlidePage()
  {
    return slidePage;
  }

  public static boolean isSlideReverse()
  {
    return slideReverse;
  }

  public static long getSlideStartTime()
  {
    return slideStartTime;
  }

  public static int getSlideTimeBase()
  {
    return slideTimeBase;
  }

  /**
   * Returns the array itself, so writes through it change the directions in use.
   */
  public static int[] getSlideDirections()
  {
    return slideDirections;
  }

  public static int getSlideOffset()
  {
    return slideOffset;
  }

  public static boolean isSlideHold()
  {
    return slideHold;
  }

  public static int getSlideMaxTime()
  {
    return slideMaxTime;
  }

  public static int getTransitionType()
  {
    return transitionType;
  }

  public static int getTransitionFrom()
  {
    return transitionFrom;
  }

  public static int getListTop()
  {
    return listTop;
  }

  public static void setTransitionFrom(int from)
  {
    transitionFrom = from;
  }

  /**
   * Static bridge that lets the transition thread's code call the private drawing method on the
   * given instance.
   */
  public static void drawOptionsOf(ActiveLoader loader, int top)
  {
    loader.drawOptions(top);
  }

  public static void setTransitionRunning(boolean running)
  {
    transitionRunning = running;
  }

  public static void setTransitionIdle(boolean idle)
  {
    transitionIdle = idle;
  }

  public static int getTransitionDistance()
  {
    return transitionDistance;
  }

  public static int getTransitionStartTime()
  {
    return transitionStartTime;
  }

  /**
   * hidden is static; the argument only qualifies the access.
   */
  public static boolean isHidden(ActiveLoader loader)
  {
    return loader.hidden;
  }

  public static boolean isPendingAdvance()
  {
    return pendingAdvance;
  }

  public static int getCycleCount()
  {
    return cycleCount;
  }

  /**
   * Static bridge to the private drawItems of the given instance.
   */
  public static void drawItemsOf(ActiveLoader loader, int top, boolean blink)
  {
    loader.drawItems(top, blink);
  }

  public static void setCycleCount(int count)
  {
    cycleCount = count;
  }

  public static void setHidden(ActiveLoader loader, boolean value)
  {
    loader.hidden = value;
  }

  public static void setTransitionStartTime(int time)
  {
    transitionStartTime = time;
  }

  public static void setLeftKeyLabel(String text)
  {
    leftKeyLabel = text;
  }

  public static void setRightKeyLabel(String text)
  {
    rightKeyLabel = text;
  }

  /**
   * Returns the array itself; updateSlidePositions writes the offsets through it.
   */
  public static int[][] getSlidePositions()
  {
    return slidePositions;
  }

  public static int getSlideDistance()
  {
    return slideDistance;
  }

  public static int getBottomBarHeight()
  {
    return bottomBarHeight;
  }
}
