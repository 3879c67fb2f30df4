/*
 * Holds the app-wide state in static fields and runs the life cycle from a splash canvas to the
 * page navigator. showScreen derives the skin colours and starts the splash, onStartup builds the
 * ActiveLoader and runs initialize, and onSplashFinished switches the display to it. Saved state
 * lives in one record store named by appId, read and written as an array indexed by record id
 * minus one. Network requests run on their own threads and report back through
 * Display.callSerially, and requestSerial decides whether the answer or the RequestTimer watchdog
 * is acted on. The static drawing helpers read the fonts that relayout sets and the colours that
 * applySkin sets.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Framework base of the app: life cycle, storage, network, keys, metrics, fonts, colours and the
 * shared drawing routines. The app's MIDlet implements the abstract paint and navigation hooks.
 */
public abstract class AppConfig extends javax.microedition.midlet.MIDlet
{
    /**
     * Set in showScreen. The request callbacks and the watchdog post their work through it, so no
     * request can report back before showScreen has run.
     */
    public static Display display;
    /**
     * Built in onStartup before initialize runs; refresh and flushScreen do nothing while it is
     * still null.
     */
    public static ActiveLoader navigator;
    public static Item[] screens;
    public static boolean firstRun = true;
    /**
     * True from showScreen until initialize() has returned; the splash shows "Vent ..." and drops
     * keys meanwhile.
     */
    public static volatile boolean busy;
    public static long startTime;
    public static int bootMode;
    public static String version;
    public static boolean confirmPending;
    public static long lastPageChange;
    public static int[] backDirections = {5, 5, 5};
    public static boolean resetOnDispose = true;
    /**
     * One generator shared by every call to random.
     */
    private static java.util.Random randomizer = new java.util.Random();

    // storage and network
    public static String appId;
    public static String promptTitle = "";
    /**
     * A single Timer backs every watchdog, so all request timeouts run on one timer thread for the
     * whole run.
     */
    public static final RequestTimer requestTimer = new RequestTimer();
    /**
     * Counts requests. A callback acts only while its captured value is still current, and then
     * bumps it. So whichever of the answer and the watchdog arrives first is the only one acted
     * on, and a newer request voids both for an older one.
     */
    private static int requestSerial;

    // keys
    public static boolean remapNumpadKeys = false;
    public static boolean qwertyKeyboard = false;
    public static boolean letterSoftKeys = false;
    public static int inputMode = 0;
    public static int digitLayoutMode = 0;
    public static int directInputMode = 1;
    public static int e90InputMode = 3;
    public static boolean autoCommit = false;
    /**
     * Read once at class load. It is an empty string when the property is absent, so callers can
     * test it without a null check.
     */
    public static String platform = System.getProperty("microedition.platform") == null ? "" : System.getProperty("microedition.platform");
    /**
     * Bumped by translateKey on every key; drawText compares it with scrollKey so that one key
     * press scrolls one line, however often the page repaints.
     */
    private static int keyEvents;

    // repaint
    public static volatile boolean painting;

    // fonts and text
    public static Font font;
    public static TextFont textFont = null;
    public static Font boldFont;
    public static Font smallestFont, smallFont, mediumFont, largeFont, largerFont, largestFont;
    public static Font altFont;
    public static int maxHeight;
    private static TextFont richFont;
    /**
     * The text whose position scrollLine holds. Passing a different scrollable text to drawText
     * resets it to the top, so only one text keeps its scroll position at a time.
     */
    private static String scrollText;
    private static int scrollLine, scrollKey;

    // colours and boxes
    public static int[][] colors;
    /**
     * Column indexes into each colors[row], read by drawItemBackground; the caller chooses the
     * row.
     */
    public static final int textColorIndex = 0, normalBgIndex = 1, normalLabelIndex = 2, selectedTextColorIndex = 4, focusedBgIndex = 5, focusedLabelIndex = 6;
    public static int oneValue = 0xFFFFFF, zeroValue = 0x000000;
    public static int lightFill = 0xE06363, darkFill = 0xCC0000, borderColor = 0xCCCCCC, whiteColor = 0xFFFFFF, greyText = 0x666666, highlightFill = 0xCCCCDD, arrowColor = 0x8AB0C6, frameColor = 0x666666, lightText = 0xFFFFFF, subtleText = 0x666666, checkedFill = 0xD9D9D9, itemBackground = 0x8AB0C6;
    /**
     * These take the values of oneValue, darkFill and lightFill at class load, because static
     * fields initialise in the order they are written; changing those later does not update these.
     */
    public static int accentFill = oneValue, checkFill = oneValue, headerFill = darkFill, headerAccent = lightFill, headerText = oneValue, footerFill = darkFill, lineStyle = oneValue, accentText = darkFill, selectFill = darkFill, selectAccent = lightFill, sideFill = darkFill;
    public static int smallGap = 2, largeGap = 3;
    public static int textColor, messageColor, backgroundColor, dialogBackground, dialogShade, dialogTextColor, selectionColor, menuBackground, menuTextColor, menuSelectedTextColor, keyboardBackground, keyboardForeground, splashTextColor, defaultNumberColor, loaderActiveColor, loaderIdleColor;
    public static final int horizontalGradient = 1, verticalGradient = 2;
    public static int gradientStyle = horizontalGradient;
    public static int strokeWidth = 1;

    // metrics
    public static int screenWidth, screenHeight;
    public static int textOffsetY;
    public static int textAnchor = Graphics.TOP;
    public static int scrollBarWidth = 6;
    public static boolean scrollbarOnLeft = false;
    public static int margin = 4;
    public static int gutter = 4;
    public static int menuPadding;
    /**
     * Starts empty rather than null, so code that loops over it works before anything is assigned.
     */
    public static int[][] strokes = new int[0][];

    /**
     * Runs from onStartup once navigator exists; busy stays set until it returns or throws.
     */
    public abstract void initialize();
    public abstract void returnToBrowse();
    public abstract void quit();
    public abstract void confirmExit();
    public abstract void navigate(int id);
    public abstract void redraw();
    public abstract void writeState(DataOutputStream out, boolean allCounts) throws IOException;
    public abstract void paintBackground(Graphics g);
    public abstract int paintTitleBar(Graphics g, Item item);
    public abstract int paintStatusBar(Graphics g, Item item, int y);
    public abstract int paintFooter(Graphics g, String leftLabel, String rightLabel);
    public abstract void paintPanel(Graphics g, int x, int y, int w, int h);
    public abstract void paintSplitPanel(Graphics g, int x, int y, int w, int h);
    public abstract void drawSelection(Graphics g, int x, int y, int w, int h);
    public abstract void paintButton(Graphics g, int highlight, int x, int y, int w, int h);
    public abstract void paintArrows(Graphics g, int x, int y, int w, int h, boolean active, int leftLabel, int rightLabel);

    public final void showScreen(Item splash, boolean waitForKey)
    {
        display = Display.getDisplay(this);
        busy = true;
        // Colours are derived before the splash canvas is built, so its first paint already uses
        // them.
        applySkin();
        MainCanvas.paused = waitForKey;
        MainCanvas c = new MainCanvas(this, splash);
        display.setCurrent(c);
        c.start();
    }

    public void onStartup()
    {
        // The finally block clears busy even when initialize throws; otherwise the splash would
        // keep waiting and dropping keys.
        try
        {
            // Assigned before initialize runs, so code called from initialize can already reach
            // the navigator through the static field.
            navigator = new ActiveLoader(this);
            initialize();
        }
        finally { busy = false; }
    }

    public void onSplashFinished()
    {
        // The navigator becomes the current displayable before returnToBrowse, so the first page
        // opens on the canvas being shown.
        display.setCurrent(navigator);
        returnToBrowse();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        quit();
    }

    public void goBack()
    {
        // A page with a parent goes up one level. Only at a root page does back ask to exit, and
        // confirmPending marks that the question is open.
        if(ActiveLoader.currentPage.parent != null)
        {
            navigator.setPage(ActiveLoader.currentPage.parent, false);
            return;
        }
        confirmPending = true;
        confirmExit();
    }

    public static int random(int n)
    {
        // Masking the sign bit makes the value non-negative before the remainder, so a positive n
        // gives 0 to n - 1; an n of 0 throws ArithmeticException.
        return (randomizer.nextInt() & 0x7FFFFFFF) % n;
    }

    public static Image loadImage(String path)
    {
        // Any failure, whether a missing resource or bad image data, gives null, so every caller
        // has to check for it.
        try { return Image.createImage(path); }
        catch(Exception ex) { return null; }
    }

    /**
     * Reads the records of the store appId into [record - 1]; null when the store is missing or
     * empty.
     */
    public byte[][] loadStore()
    {
        RecordStore rs = null;
        try
        {
            // false means a missing store is not created; opening it throws, and the catch turns
            // that into null.
            rs = RecordStore.openRecordStore(appId, false);
            int n = rs.getNumRecords();
            if(n == 0) return null;
            byte[][] data = new byte[n][];
            // Record ids in a record store start at 1, hence i + 1. A missing id throws, which
            // makes the whole load return null.
            for(int i = 0; i < n; i++) data[i] = rs.getRecord(i + 1);
            // getRecord gives null for a record with no data, so an empty first record counts as
            // no saved state.
            return data[0] == null ? null : data;
        }
        catch(Exception ex) { return null; }
        finally
        {
            // Runs on every path, including the early returns above.
            try { if(rs != null) rs.closeRecordStore(); } catch(Exception ex) {}
        }
    }

    /**
     * Writes data[i] as record i + 1; a null entry keeps the record already stored.
     */
    public void saveStore(byte[][] data)
    {
        RecordStore rs = null;
        try
        {
            // Creates the store on first save.
            rs = RecordStore.openRecordStore(appId, true);
            for(int i = 0; i < data.length; i++)
            {
                if(data[i] == null) continue;
                // Indexes below the current record count overwrite their record in place; the rest
                // are appended. In a store holding ids 1 and 2, data[2] and data[3] become ids 3
                // and 4.
                if(i < rs.getNumRecords()) rs.setRecord(i + 1, data[i], 0, data[i].length);
                else rs.addRecord(data[i], 0, data[i].length);
            }
        }
        catch(Exception ex) { ex.printStackTrace(); }
        finally
        {
            try { if(rs != null) rs.closeRecordStore(); } catch(Exception ex) {}
        }
    }

    public void sendRequest(LoadingScreen l, int requestId, String url)
    {
        // With no body and no cookies this becomes a plain GET.
        sendRequest(l, requestId, url, null, null, null, null);
    }

    /**
     * Sends the request on a worker thread: a POST of body when it holds bytes, else a GET. The
     * answer goes to l.onResponse, a failure to l.retryHost, both on the event thread and only
     * while this is still the latest request and l is still shown.
     */
    public void sendRequest(final LoadingScreen l, final int requestId, final String url, final byte[] body, final String[] cookieNames, final String[] cookieValues, String[] cookieExpiry)
    {
        // Captured on the calling thread before the worker starts, so a RequestTimer.start called
        // right after this sees the same serial.
        final int serial = ++requestSerial;
        new Thread() {
            public void run()
            {
                byte[] answer = null;
                Vector cookies = new Vector();
                HttpConnection c = null;
                try
                {
                    // The URL is percent-encoded first; the third argument asks the connection to
                    // honour timeouts.
                    c = (HttpConnection)Connector.open(encodeUrl(url), Connector.READ_WRITE, true);
                    if(cookieNames != null)
                    {
                        StringBuffer sb = new StringBuffer();
                        // For example, names {"a", "b"} with values {"1", "2"} give "a=1; b=2".
                        // cookieValues must be at least as long as cookieNames.
                        for(int i = 0; i < cookieNames.length; i++) sb.append(i > 0 ? "; " : "").append(cookieNames[i]).append('=').append(cookieValues[i]);
                        c.setRequestProperty("Cookie", sb.toString());
                    }
                    if(body != null && body.length > 0)
                    {
                        c.setRequestMethod(HttpConnection.POST);
                        // The body is sent as raw bytes, with its length given up front.
                        c.setRequestProperty("Content-Type", "application/octet-stream");
                        c.setRequestProperty("Content-Length", String.valueOf(body.length));
                        OutputStream out = c.openOutputStream();
                        out.write(body);
                        out.close();
                    }
                    // Only a 200 answer yields bytes. Any other code, or any exception, leaves
                    // answer null, and the callback then turns that into retryHost.
                    if(c.getResponseCode() == HttpConnection.HTTP_OK)
                    {
                        // Walks the header indexes until the key is null and compares the key in
                        // lower case, so every Set-Cookie value is collected in order whatever its
                        // casing.
                        for(int i = 0; c.getHeaderFieldKey(i) != null; i++)
                            if(c.getHeaderFieldKey(i).toLowerCase().equals("set-cookie")) cookies.addElement(c.getHeaderField(i));
                        InputStream in = c.openInputStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        // Reads in 1 KB chunks until read returns -1.
                        for(int n = in.read(buffer); n != -1; n = in.read(buffer)) baos.write(buffer, 0, n);
                        in.close();
                        answer = baos.toByteArray();
                    }
                }
                catch(Exception ex) { ex.printStackTrace(); }
                finally
                {
                    try { if(c != null) c.close(); } catch(Exception ex) {}
                }
                // Copies the results into finals so the event-thread callback can read them.
                final byte[] bytes = answer;
                final String[] values = new String[cookies.size()];
                cookies.copyInto(values);
                display.callSerially(new Runnable() {
                    public void run()
                    {
                        // The callback is dropped if a newer request or this request's watchdog
                        // has already acted, or if the user has left l.
                        if(serial != requestSerial || ActiveLoader.currentPage != l) return;
                        // Bumping the serial voids the watchdog still pending for this request.
                        requestSerial++;
                        if(bytes == null) l.retryHost();
                        else l.onResponse(bytes, requestId, values);
                    }
                });
            }
        }.start();
    }

    // Percent-encodes spaces and non-ASCII characters as UTF-8.
    private static String encodeUrl(String url) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        byte[] b = url.getBytes("UTF-8");
        for(int i = 0; i < b.length; i++)
        {
            // Java bytes are signed, so the mask is needed: a UTF-8 byte 0xC3 would otherwise be
            // -61.
            int v = b[i] & 0xFF;
            // A space gives "%20", and the two UTF-8 bytes of "ø" give "%C3%B8". Printable ASCII,
            // including '%', '?' and '&', passes through unchanged.
            if(v <= 32 || v > 126) sb.append('%').append("0123456789ABCDEF".charAt(v >> 4)).append("0123456789ABCDEF".charAt(v & 15));
            else sb.append((char)v);
        }
        return sb.toString();
    }

    /**
     * Watchdog for the request just sent: when no answer has come after the timeout and the
     * loader is still shown, it retries the next host, or shows the error state.
     */
    public static final class RequestTimer
    {
        /**
         * 30 000 ms, that is 30 seconds per request.
         */
        private static final long TIMEOUT = 30000;
        private final Timer timer = new Timer();

        public void start(final LoadingScreen l, final boolean retry)
        {
            // Must be called after sendRequest has bumped the serial, so that the watchdog and the
            // answer hold the same value.
            final int serial = requestSerial;
            timer.schedule(new TimerTask() {
                public void run()
                {
                    display.callSerially(new Runnable() {
                        public void run()
                        {
                            // A stale watchdog does nothing, just as a stale answer does in
                            // sendRequest.
                            if(serial != requestSerial || ActiveLoader.currentPage != l) return;
                            // Bumping the serial voids a late answer to this request.
                            requestSerial++;
                            if(retry) l.retryHost();
                            else l.setState(5);
                        }
                    });
                }
            }, TIMEOUT);
        }
    }

    /**
     * Parts are trimmed and empty ones are dropped. For example, "a, ,b" with "," gives {"a",
     * "b"}: the part " " trims to nothing, and start then runs past the end, which ends the loop.
     */
    public static String[] split(String s, String sep)
    {
        Vector parts = new Vector();
        int start = 0;
        while(start <= s.length())
        {
            int end = s.indexOf(sep, start);
            if(end < 0) end = s.length();
            String part = s.substring(start, end).trim();
            if(part.length() > 0) parts.addElement(part);
            start = end + sep.length();
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static Image readImage(DataInputStream in) throws IOException
    {
        int n = in.readInt();
        // A length of zero or less means no image, and nothing more is read from the stream.
        if(n <= 0) return null;
        byte[] b = new byte[n];
        in.readFully(b);
        // Bad image data throws from createImage to the caller.
        return Image.createImage(b, 0, n);
    }

    /**
     * Maps a key code to its action: the soft keys stay, clear becomes -10101, others give their
     * game action, or the code itself when there is none.
     */
    public static int translateKey(Canvas c, int keyCode)
    {
        // Counted before any filtering, so soft keys and clear also advance the count that
        // drawText uses.
        keyEvents++;
        // -6 and -7 come back unchanged, so soft keys are never turned into game actions.
        if(keyCode == -6 || keyCode == -7) return keyCode;
        if(keyCode == -8) return -10101;
        int action = 0;
        // getGameAction throws on a code the canvas does not know; action then stays 0 and the raw
        // code is returned.
        try { action = c.getGameAction(keyCode); } catch(Exception ex) {}
        return action == 0 ? keyCode : action;
    }

    /**
     * Draws the current page again at once.
     */
    public static void refresh()
    {
        // Does nothing until both the navigator and a current page exist.
        if(navigator != null && ActiveLoader.currentPage != null) navigator.render();
    }

    /**
     * Shows the canvas buffer after partial drawing. It only asks for a repaint, so a worker
     * thread never waits for the event thread here.
     */
    public static void flushScreen()
    {
        if(navigator != null) navigator.repaint();
    }

    public static void relayout()
    {
        smallestFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        largerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        largestFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // The plain small font is used for body text and the bold small font for emphasis; every
        // line metric below derives from font.
        font = smallestFont;
        boldFont = smallFont;
        altFont = mediumFont;
        // With a font 14 px high and smallGap 2, lines are 18 px and icons 18 px wide, and
        // textOffsetY is (18 - 14) / 2 = 2.
        ActiveLoader.lineHeight = font.getHeight() + 2 * smallGap;
        Layout.unit = ActiveLoader.lineHeight;
        ActiveLoader.iconWidth = ActiveLoader.lineHeight;
        textOffsetY = (ActiveLoader.lineHeight - font.getHeight()) / 2;
        // A 1×1 off-screen image gives a Graphics object that can be used for measuring text
        // outside any paint call.
        ActiveLoader.measureGraphics = Image.createImage(1, 1).getGraphics();
        ActiveLoader.measureGraphics.setFont(font);
        // The cache is reset after the fonts change, so it does not keep measurements made with
        // the old ones.
        RichTextCache.initCache();
    }

    public static int drawText(Graphics g, String text, int x, int y, int width, int height, int scroll, boolean scrollable, int anchor)
    {
        // The same call as below, with no vertical offset.
        return drawText(g, text, x, y, width, height, scroll, scrollable, anchor, 0);
    }

    /**
     * Wraps text to width and draws the lines that fit in height, each anchored by the horizontal
     * bit of anchor. A scrollable text keeps its first line between calls and has a scroll bar;
     * scroll Canvas.UP or DOWN moves it a line per key event, 1000 + p jumps to p percent and -1 goes back to
     * the top. Returns the number of wrapped lines.
     */
    public static int drawText(Graphics g, String text, int x, int y, int width, int height, int scroll, boolean scrollable, int anchor, int yOffset)
    {
        Font f = g.getFont();
        // Scrollable text wraps narrower by scrollBarWidth, so its lines never run under the bar.
        Vector lines = wrap(text, f, scrollable ? width - scrollBarWidth : width);
        int lh = f.getHeight();
        // Only whole lines are counted: a height of 50 with 12 px lines shows 4.
        int shown = height / lh;
        int first = 0;
        if(scrollable)
        {
            // A new text starts at its top, because scrollLine belongs only to scrollText.
            if(!text.equals(scrollText))
            {
                scrollText = text;
                scrollLine = 0;
            }
            if(scroll >= 1000) scrollLine = (scroll - 1000) * lines.size() / 100;
            else if(scroll == -1) scrollLine = 0;
            else if((scroll == Canvas.UP || scroll == Canvas.DOWN) && scrollKey != keyEvents) scrollLine += scroll == Canvas.UP ? -1 : 1;
            scrollKey = keyEvents;
            // The upper clamp runs first, so a text shorter than the view gets a negative limit,
            // such as 3 - 4 = -1, which the next line lifts to 0.
            if(scrollLine > lines.size() - shown) scrollLine = lines.size() - shown;
            if(scrollLine < 0) scrollLine = 0;
            first = scrollLine;
        }
        for(int i = first; i < lines.size() && i < first + shown; i++)
            g.drawString((String)lines.elementAt(i), x, y + yOffset + (i - first) * lh, (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP);
        // The bar appears only when lines are hidden and at least one line fits. For example, with
        // 40 lines, 10 shown, height 100 and first 20, the thumb starts 50 px down and is 25 px
        // tall.
        if(scrollable && lines.size() > shown && shown > 0)
        {
            drawScrollTrack(g, y, height);
            drawScrollThumb(g, y + first * height / lines.size(), shown * height / lines.size());
        }
        // Counts every wrapped line, including the ones scrolled out of view.
        return lines.size();
    }

    // Breaks text at spaces and newlines into lines no wider than width.
    private static Vector wrap(String text, Font f, int width)
    {
        Vector lines = new Vector();
        int start = 0;
        while(start < text.length())
        {
            int end = start;
            int brk = -1;
            // Grows the line one character at a time while it fits and no newline is reached,
            // remembering the last space seen.
            while(end < text.length() && text.charAt(end) != '\n' && f.substringWidth(text, start, end - start + 1) <= width)
            {
                if(text.charAt(end) == ' ') brk = end;
                end++;
            }
            // Stopped by the width and not by a newline or the end: the line breaks at the last
            // space after start, or takes one character anyway so that the loop always advances.
            if(end < text.length() && text.charAt(end) != '\n')
            {
                if(brk > start) end = brk;
                else if(end == start) end++;
            }
            lines.addElement(text.substring(start, end).trim());
            // The space or newline at the break is skipped. For "ab cd" where only "ab c" fits,
            // the first line is "ab" and the next one starts at "cd".
            start = end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\n') ? end + 1 : end;
        }
        return lines;
    }

    public static int drawRichText(Graphics g, String text, int x, int y, int w, int h, int yOffset, int focusedColor, int normalColor, boolean focused)
    {
        // Created once, from the first Graphics and the current font; later font changes do not
        // rebuild it.
        if(richFont == null) richFont = new TextFont(g, font);
        // The bottom edge of the text area is stored before the cache draws.
        maxHeight = y + h;
        return RichTextCache.drawRichText(g, richFont, text, x, y, w, yOffset, focusedColor, normalColor, focused);
    }

    public static String truncate(String text, String suffix, Font f, int width)
    {
        // Text that already fits is returned as it is, without the suffix.
        if(f.stringWidth(text) <= width) return text;
        int n = text.length();
        while(n > 0 && f.stringWidth(text.substring(0, n) + suffix) > width) n--;
        return text.substring(0, n) + suffix;
    }

    /**
     * Sets the colour names the pages read from the palette, which MIDlet's constructor has set.
     */
    public static void applySkin()
    {
        textColor = messageColor = zeroValue;
        backgroundColor = oneValue;
        // Dialogs take the header colours, menus the footer fill, and the loader the dark and
        // checked fills.
        dialogBackground = headerFill;
        dialogShade = headerAccent;
        dialogTextColor = headerText;
        selectionColor = selectFill;
        menuBackground = footerFill;
        menuTextColor = menuSelectedTextColor = lightText;
        keyboardBackground = whiteColor;
        keyboardForeground = frameColor;
        splashTextColor = defaultNumberColor = subtleText;
        loaderActiveColor = darkFill;
        loaderIdleColor = checkedFill;
        menuPadding = smallGap;
    }

    public static void fillGradient(Graphics g, int x, int y, int w, int h, int from, int to)
    {
        RoundedBoxRenderer.drawHorizontalGradient(g, x, y, w, h, from, to, 0, 0, 0, 0, h);
    }

    public static void drawCheckBox(Graphics g, boolean checked, int color, int cx, int top, int size)
    {
        // The box is two thirds of size, centred on cx and centred vertically in size. With size
        // 12 it is 8 px, from cx - 4 and top + 2.
        int s = size * 2 / 3;
        int x = cx - s / 2;
        int y = top + (size - s) / 2;
        g.setColor(checked ? checkedFill : checkFill);
        g.fillRect(x, y, s, s);
        g.setColor(color);
        g.drawRect(x, y, s, s);
        if(checked)
        {
            // The tick is two strokes: down to the bottom centre, then up to the top right.
            g.drawLine(x + 2, y + s / 2, x + s / 2, y + s - 2);
            g.drawLine(x + s / 2, y + s - 2, x + s - 2, y + 2);
        }
    }

    public static void drawItemBackground(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(itemBackground);
        g.fillRect(x, y, w, h);
    }

    public static void drawItemBackground(Graphics g, int x, int y, int w, int h, boolean focused, int row)
    {
        // row must be a valid index into colors; a focused item uses that row's focused background
        // and label colours.
        g.setColor(colors[row][focused ? focusedBgIndex : normalBgIndex]);
        g.fillRect(x, y, w, h);
        g.setColor(focused ? colors[row][focusedLabelIndex] : frameColor);
        // w - 1 and h - 1 because drawRect covers one pixel more than its width and height.
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void drawScrollTrack(Graphics g, int y, int h)
    {
        g.setColor(borderColor);
        // The bar hugs the left edge or the right edge of the screen, depending on
        // scrollbarOnLeft.
        g.fillRect(scrollbarOnLeft ? 0 : screenWidth - scrollBarWidth, y, scrollBarWidth, h);
    }

    public static void drawScrollThumb(Graphics g, int y, int h)
    {
        g.setColor(sideFill);
        g.fillRect(scrollbarOnLeft ? 0 : screenWidth - scrollBarWidth, y, scrollBarWidth, h);
    }

    public static void drawBlinkSelection(Graphics g, int index, int x, int y, int w, int h)
    {
        // Shades from selectAccent to selectFill across the selected area.
        fillGradient(g, x, y, w, h, selectAccent, selectFill);
    }

    public void drawPressedSelection(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(selectionColor);
        g.fillRect(x, y, w, h);
    }
}
