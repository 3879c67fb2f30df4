/*
 * Runs the app on a 176x160 screen and checks the options menu, the about page's scrolling, taps
 * inside and outside the open menu, and the recipe's hint and favourite dialogs. softKeys and line
 * read private statics of ActiveLoader and AppConfig through AppDriver.field, so each check sees
 * what the last render used.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The options menus, the about page and the message dialogs. The screen is 176x160: on the emulator's
 * default 176x220 the about text fits and has nothing to scroll.
 */
public class OptionsMenuTest {
    @BeforeClass
    public static void start() throws Exception {
        AppDriver.start("--resizableDevice", "176", "160");
    }

    /** The soft-key labels the last render drew, "left|right". */
    static String softKeys() throws Exception {
        return AppDriver.field(ActiveLoader.class, "leftKeyLabel") + "|" + AppDriver.field(ActiveLoader.class, "rightKeyLabel");
    }

    /** The first line of the about text shown, as AppConfig.drawText keeps it. */
    static int line() throws Exception {
        return (Integer) AppDriver.field(AppConfig.class, "scrollLine");
    }

    @Test
    public void menuOpensAboutWhoseTextScrollsThenBackReturns() throws Exception {
        Item browse = AppDriver.page();
        AppDriver.press(-6);
        assertTrue(ActiveLoader.listMode);
        assertArrayEquals(MenuData.shareMenuLabels, browse.labels);
        assertEquals("V\u00e6lg|Afslut", softKeys());
        // Three DOWNs and one UP leave the cursor on row 1, the about entry that FIRE then opens.
        AppDriver.press(-2, -2, -2, -1);
        assertEquals(1, ActiveLoader.selectedItem);
        AppDriver.press(-5);
        assertFalse(ActiveLoader.listMode);
        assertTrue(AppDriver.page() instanceof AboutScreen);
        assertSame(browse, AppDriver.page().parent);
        assertEquals("OK|Tilbage", softKeys());

        // textTop and textBottom bound the text area. strip is the rightmost pixel column, where
        // taps scroll.
        int top = (Integer) AppDriver.field(AboutScreen.class, "textTop"), bottom = (Integer) AppDriver.field(AboutScreen.class, "textBottom");
        int strip = AppConfig.screenWidth - 1;
        assertEquals(0, line());
        // A tap at the strip's bottom jumps to the last line. At least 2 lines of overflow are
        // needed, so that one UP and then two DOWNs show the stop at the end.
        AppDriver.tap(strip, bottom - 1);
        int end = line();
        assertTrue("the text overflows by " + end + " lines", end >= 2);
        AppDriver.press(-1);
        // UP goes back one line. DOWN then stops at the end: two presses from end - 1 give end,
        // not end + 1.
        assertEquals(end - 1, line());
        AppDriver.press(-2, -2);
        assertEquals(end, line());
        // A tap away from the strip leaves the scroll where it is.
        AppDriver.tap(AppConfig.screenWidth / 2, top + 1);
        assertEquals(end, line());
        AppDriver.tap(strip, top + 1);
        assertEquals(0, line());
        AppDriver.press(-2);
        assertEquals(1, line());

        AppDriver.press(-7);
        assertSame(browse, AppDriver.page());
        assertFalse(browse.active);
        assertEquals(9, MIDlet.optionList.items.length);
    }

    @Test
    public void menuClosesWithoutAChoiceOrChoosesTheTappedRow() throws Exception {
        Item browse = AppDriver.page();
        AppDriver.press(-2, -2);
        int cursor = MIDlet.optionList.selectedIndex;
        // -7 closes the menu without a choice, and the soft keys go back to the list's labels.
        AppDriver.press(-6, -7);
        assertFalse(ActiveLoader.listMode);
        assertSame(browse, AppDriver.page());
        assertEquals("Valg|Afslut", softKeys());

        // the first row of the soft-key bar just below the list, and beside the list
        AppDriver.press(-6);
        AppDriver.tap(5, ActiveLoader.getBottomY());
        assertFalse(ActiveLoader.listMode);
        // The tap closed the menu without a choice, and the menu selection stays on row 0.
        assertEquals(0, ActiveLoader.selectedItem);
        AppDriver.press(-6);
        // labelWidth is the menu's width, so this tap lands just to the right of it.
        AppDriver.tap(browse.labelWidth + 5, ActiveLoader.getListTop() + 2);
        assertFalse(ActiveLoader.listMode);
        assertSame(browse, AppDriver.page());

        AppDriver.press(-6);
        // One lineHeight below the list top is row 1, so this tap opens the about page at once.
        AppDriver.tap(5, ActiveLoader.getListTop() + ActiveLoader.lineHeight + 2);
        assertTrue(AppDriver.page() instanceof AboutScreen);
        // On the about page -6 is "OK", which returns to the browse page, where the list cursor
        // has kept its row.
        AppDriver.press(-6);
        assertSame(browse, AppDriver.page());
        assertEquals(cursor, MIDlet.optionList.selectedIndex);
    }

    @Test
    public void recipeMenuChoiceAndMessageDialogs() throws Exception {
        AppDriver.choose("Kager");
        AppDriver.choose("Brunsviger");
        ScrollPanel recipe = (ScrollPanel) AppDriver.page();
        // the first recipe of a run shows a hint over the page; up and down keep it, another key
        // closes it
        assertTrue(recipe.active);
        assertEquals("Anvend piletasterne", recipe.hintText);
        // The hint has only a left soft key, "OK".
        assertEquals("OK|", softKeys());
        AppDriver.press(-2);
        assertTrue(recipe.active);
        AppDriver.press(-5);
        assertFalse(recipe.active);
        assertEquals("Valg|Tilbage", softKeys());

        AppDriver.press(-6);
        assertArrayEquals(MenuData.favMenuLabels, recipe.labels);
        // -7 closes the menu unchosen, and menu() then opens it again.
        AppDriver.press(-7);
        AppDriver.menu("Tilf\u00f8j til mine favoritter");
        assertTrue(recipe.active);
        assertEquals("Opskriften er gemt i Mine favoritter", recipe.hintText);
        // After the add, the first menu entry becomes the remove text.
        assertEquals(MenuData.removeFavText, recipe.labels[0]);
        AppDriver.press(-7);
        assertFalse(recipe.active);
        assertSame(recipe, AppDriver.page());

        // Two backs go from the recipe to the category list.
        AppDriver.press(-7, -7);
        assertEquals(9, MIDlet.optionList.items.length);
    }
}
