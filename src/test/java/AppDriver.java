/*
 * Drives the MIDlet under a headless MicroEmulator inside the test JVM. start launches the
 * emulator on a daemon thread and polls the app's statics until the category list is showing.
 * Every key and tap then goes through onEventThread, which queues the action with callSerially,
 * blocks until it has run and rethrows anything it threw. press and tap wait out the canvas's key
 * pause after a page change and then settle, so the next check sees a drawn screen. choose, menu
 * and tapKey build user actions from presses and taps, and field reads private statics by
 * reflection.
 */
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts the app in MicroEmulator without a window, in the test's JVM, as MIDlet.startApp starts
 * it, and presses keys and taps on its canvas from the event thread, as a user would.
 */
public class AppDriver {
    public interface Condition {
        boolean holds() throws Exception;
    }

    public static MIDlet app;
    public static ActiveLoader canvas;

    /**
     * Starts the app and waits until the splash has given way to the category list. Optional
     * emulator arguments go first, e.g. "--resizableDevice", "176", "160" for a smaller screen.
     */
    public static void start(String... device) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // Device arguments come first, followed by the five fixed ones: an in-memory record store,
        // the system class loader (so the test reads the app's own statics), and the MIDlet class
        // name.
        String[] args = java.util.Arrays.copyOf(device, device.length + 5);
        System.arraycopy(new String[] {"--rms", "memory", "--appclassloader", "system", "MIDlet"}, 0, args, device.length, 5);
        Thread emulator = new Thread(() -> Headless.main(args));
        // The thread is a daemon, so the running emulator does not keep the JVM alive after the
        // tests.
        emulator.setDaemon(true);
        emulator.start();
        // The wait has two steps. It first waits until the navigator exists and the app is no
        // longer busy, the point where Item.screen and the navigator can be captured. It then
        // waits for the canvas to show a page.
        waitFor("the app to initialise", () -> AppConfig.navigator != null && !AppConfig.busy && AppConfig.display.getCurrent() instanceof MainCanvas);
        app = (MIDlet) Item.screen;
        canvas = AppConfig.navigator;
        waitFor("the category list", () -> AppConfig.display.getCurrent() == canvas && ActiveLoader.currentPage != null);
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        // Polls every 20 ms for up to 15 s. An exception from the condition ends the wait at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Runs the action on the emulator's event thread and waits until it has run. */
    public static void onEventThread(Runnable action) throws Exception {
        // One-element arrays let the lambda hand back its state. done doubles as the monitor, and
        // the finally wakes the waiter even when the action throws.
        final boolean[] done = {false};
        final Throwable[] error = {null};
        AppConfig.display.callSerially(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                error[0] = t;
            } finally {
                synchronized (done) {
                    done[0] = true;
                    done.notify();
                }
            }
        });
        synchronized (done) {
            // The check before wait covers an action that finished before this thread took the
            // lock. The check after it catches the 15 s timeout.
            if (!done[0]) done.wait(15000);
            if (!done[0]) throw new AssertionError("the event thread is stuck");
        }
        if (error[0] != null) throw new AssertionError("the app threw on the event thread", error[0]);
    }

    /** Presses each key in turn, after the 100 ms the canvas ignores keys for after a page change. */
    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            // Sleeps until 120 ms after the last page change, 20 ms past the canvas's pause. For
            // example, a change 30 ms ago means a 90 ms sleep.
            Thread.sleep(Math.max(0, AppConfig.lastPageChange + 120 - System.currentTimeMillis()));
            // The current displayable is read again for each key, because a key may switch
            // screens. Anything that is not a MainCanvas gets the key through the navigator
            // canvas.
            Displayable current = AppConfig.display.getCurrent();
            if (current instanceof MainCanvas) onEventThread(() -> ((MainCanvas) current).keyPressed(key));
            else onEventThread(() -> canvas.keyPressed(key));
            settle();
        }
    }

    /** Types digits and '*'/'#' on the phone keypad. */
    public static void type(String keys) throws Exception {
        // Each char is passed as its code, so '5' presses 53 and '*' presses 42, the MIDP codes of
        // those keypad keys.
        for (int i = 0; i < keys.length(); i++) press(keys.charAt(i));
    }

    public static void tap(int x, int y) throws Exception {
        Thread.sleep(Math.max(0, AppConfig.lastPageChange + 120 - System.currentTimeMillis()));
        onEventThread(() -> canvas.pointerPressed(x, y));
        settle();
    }

    /**
     * Gives a list's blink, and the page change it ends in, the time a user's next key would; over
     * the 250 ms within which the canvas drops a second back or soft key.
     */
    public static void settle() throws Exception {
        Thread.sleep(300);
        waitFor("the screen to be drawn", () -> !AppConfig.painting);
    }

    /** A static field the app keeps private, such as the loader's state or the keyboard's place. */
    public static Object field(Class<?> owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Taps the key at the row and column of the open on-screen keyboard or number pad. */
    public static void tapKey(int row, int column) throws Exception {
        // Each key cell is keyWidth wide and lineHeight tall, starting at (keypadX, keypadY), and
        // the tap lands in the cell's centre. For example, row 1, column 2 with w 20 and h 16 taps
        // keypadX + 50, keypadY + 24.
        int w = (Integer) field(ActiveLoader.class, "keyWidth"), h = ActiveLoader.lineHeight;
        tap((Integer) field(ActiveLoader.class, "keypadX") + column * w + w / 2, (Integer) field(ActiveLoader.class, "keypadY") + row * h + h / 2);
    }

    public static Item page() {
        return ActiveLoader.currentPage;
    }

    /** Chooses the row of the shared list whose text is given, with DOWN and FIRE. */
    public static void choose(String text) throws Exception {
        // rowOf is evaluated again on every loop pass. -1 moves the cursor up and -2 moves it down
        // until the cursor reaches the row.
        waitFor("the row " + text, () -> rowOf(text) >= 0);
        while (MIDlet.optionList.selectedIndex > rowOf(text)) press(-1);
        while (MIDlet.optionList.selectedIndex < rowOf(text)) press(-2);
        // The page and its state are recorded before FIRE, so the wait ends whether the choice
        // opens a new page or changes the state of the same one.
        Item before = page();
        int state = before.state;
        press(-5);
        waitFor("the choice of " + text, () -> page() != before || page().state != state);
    }

    public static int rowOf(String text) {
        Object[][] rows = MIDlet.optionList.items;
        // Matches column 0, the row's text, and returns -1 when the list is null or has no such
        // row.
        for (int i = 0; rows != null && i < rows.length; i++) if (text.equals(rows[i][0])) return i;
        return -1;
    }

    /** Opens the options menu and chooses the entry with the given label. */
    public static void menu(String label) throws Exception {
        press(-6);
        waitFor("the menu", () -> ActiveLoader.listMode);
        Thread.sleep(350); // the menu takes no choice within 350 ms of opening
        int row = -1;
        // The last matching label wins. The DOWN presses count from the first row, and the left
        // soft key then chooses the entry.
        for (int i = 0; i < page().labels.length; i++) if (page().labels[i].equals(label)) row = i;
        if (row < 0) throw new AssertionError("no menu entry " + label);
        for (int i = 0; i < row; i++) press(-2);
        press(-6);
        waitFor("the menu to close", () -> !ActiveLoader.listMode);
    }
}
