/*
 * Adds a favourite, then walks the exit question on the category list. The first "Nej" closes the
 * question without leaving, a later "Ja" ends the MIDlet, and the stored record then holds the
 * favourite.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit. The app has ended when the emulator no longer runs it: notifyDestroyed makes
 * MicroEmulator drop the MIDlet's context and its launcher becomes the current MIDlet (the JVM
 * goes on).
 */
public class ExitTest {
    @BeforeClass
    public static void start() throws Exception {
        AppDriver.start();
    }

    @Test
    public void exitAsksThenNoStaysAndYesSavesTheFavouritesAndEnds() throws Exception {
        AppDriver.choose("Kager");
        AppDriver.choose("Brunsviger");
        AppDriver.press(-5);
        AppDriver.menu("Tilf\u00f8j til mine favoritter");
        // FIRE closes the saved-favourite message, and two backs return to the category list.
        AppDriver.press(-5, -7, -7);
        Item browse = AppDriver.page();
        assertEquals(9, MIDlet.optionList.items.length);
        // The store is still empty, because favourites are written only at exit.
        assertNull(AppDriver.app.loadStore());

        AppDriver.press(-7);
        assertTrue(browse.active);
        assertEquals("Er du sikker p\u00e5, att du vil afslutte?", browse.hintText);
        assertEquals("Ja|Nej", OptionsMenuTest.softKeys());
        AppDriver.press(-7);
        assertFalse(browse.active);
        assertFalse(AppConfig.confirmPending);
        int row = MIDlet.optionList.selectedIndex;
        // After "Nej" the list takes keys again, so DOWN moves the cursor by one row.
        AppDriver.press(-2);
        assertEquals(row + 1, MIDlet.optionList.selectedIndex);
        assertSame(AppDriver.app, MIDletBridge.getCurrentMIDlet());

        // up or down leaves the question open, and "Ja" still ends the app
        AppDriver.press(-7, -2);
        assertTrue(browse.active);
        AppDriver.press(-6);
        // -6, the left soft key "Ja", ends the app, and the emulator then reports another current
        // MIDlet.
        assertNotSame(AppDriver.app, MIDletBridge.getCurrentMIDlet());
        // The first record, decoded as UTF-8, contains the added recipe's name.
        assertTrue(new String(AppDriver.app.loadStore()[0], "UTF-8").contains("Brunsviger"));
    }
}
