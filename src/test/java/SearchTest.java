import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Search: multitap and on-screen typing, the search over all categories, opening a hit. */
public class SearchTest {
    @BeforeClass
    public static void start() throws Exception {
        AppDriver.start();
    }

    /** From wherever the last test left the app, back to the category list, then "Søg opskrift". */
    static SearchResultsScreen openSearch() throws Exception {
        while (!(AppDriver.page() instanceof FavoritesScreen)) AppDriver.press(-7);
        AppDriver.menu("S\u00f8g opskrift");
        assertTrue(AppDriver.page() instanceof SearchResultsScreen);
        return (SearchResultsScreen) AppDriver.page();
    }

    static String[] rows() {
        Object[][] items = MIDlet.optionList.items;
        String[] names = new String[items == null ? 0 : items.length];
        for (int i = 0; i < names.length; i++) names[i] = (String) items[i][0];
        return names;
    }

    @Test
    public void searchFromTheMenuOpensAHitAndComesBackToIt() throws Exception {
        SearchResultsScreen search = openSearch();
        assertEquals("", MIDlet.textField.label);
        assertNull(MIDlet.optionList.items);
        assertEquals("Skriv s\u00f8geord og klik p\u00e5 \"s\u00f8g\" for at s\u00f8ge i opskrifterne", OptionList.emptyText);
        assertEquals("S\u00f8g", search.leftLabel);

        AppDriver.type("55999555"); // "kyl", the last letter still pending
        AppDriver.press(-6);
        assertEquals("kyl", MIDlet.textField.label);
        // case-insensitive, over the categories 201 and 202; ids are 1000 + index in the category
        assertArrayEquals(new String[] {"Kyllingesalat med \u00e6ble", "Stegt kylling med agurkesalat", "Kyllingegryde med karry"}, rows());
        assertEquals(1001, ((Integer) MIDlet.optionList.items[2][1]).intValue());
        assertEquals(1, search.selected2);
        assertEquals("V\u00e6lg opskrift", search.tailText);
        assertEquals("V\u00e6lg", search.leftLabel);

        AppDriver.press(-2, -2, -5);
        AppDriver.waitFor("the recipe", () -> AppDriver.page() instanceof RecipeCategoryScreen);
        assertEquals("Kyllingegryde med karry", AppDriver.page().titleText);
        assertEquals("Kyllingegryde med karry", Category.itemSets[1][0]);
        if (AppDriver.page().active) AppDriver.press(-7); // the first-recipe hint
        AppDriver.press(-7);
        assertSame(search, AppDriver.page());
        assertEquals(3, rows().length);
        assertEquals(2, MIDlet.optionList.selectedIndex);
        assertEquals(1, search.selected2);

        openSearch();
        assertEquals("", MIDlet.textField.label);
        assertNull(MIDlet.optionList.items);
        assertEquals("S\u00f8g", search.leftLabel);
    }

    @Test
    public void theOnScreenKeyboardTypesIntoTheField() throws Exception {
        openSearch();
        AppDriver.tap(40, MIDlet.textField.offset + 4);
        assertTrue(ActiveLoader.textInputMode);
        for (int column : new int[] {1, 0, 8}) AppDriver.tapKey(2, column); // s, a, l
        assertEquals("sal", MIDlet.textField.label);
        AppDriver.press(-6); // only closes the keyboard
        assertFalse(ActiveLoader.textInputMode);
        AppDriver.press(-6);
        assertEquals(7, rows().length);
        assertEquals("Risalamande", rows()[2]);

        AppDriver.press(-1, -8, -8, -8); // back to the field, erase "sal"
        AppDriver.type("559"); // "kw"
        AppDriver.press(-6);
        assertEquals("kw", MIDlet.textField.label);
        assertEquals(0, rows().length);
        assertEquals("Ingen opskrifter matcher dine s\u00f8geord.", OptionList.emptyText);
    }

    @Test
    public void multitapCyclesCommitsAndErases() throws Exception {
        openSearch();
        AppDriver.type("5555");
        assertEquals("5", MIDlet.textField.composed);
        AppDriver.type("5"); // wraps round to the first letter
        assertTrue(MIDlet.textField.composing);
        assertEquals("j", MIDlet.textField.composed);
        assertEquals("", MIDlet.textField.label);
        AppDriver.waitFor("the pause to commit", () -> !MIDlet.textField.composing);
        assertEquals("j", MIDlet.textField.label);

        boolean[] seen = new boolean[2];
        for (int i = 0; i < 30; i++, Thread.sleep(50)) seen[MIDlet.textField.cursorVisible ? 1 : 0] = true;
        assertTrue("the cursor blinks", seen[0] && seen[1]);

        AppDriver.type("52"); // the same key after the pause starts a new letter; another key commits it
        assertEquals("jj", MIDlet.textField.label);
        assertEquals("a", MIDlet.textField.composed);
        AppDriver.press(-8); // drops the pending letter
        assertEquals("jj", MIDlet.textField.getText());
        AppDriver.press(-8, -3);
        assertEquals("", MIDlet.textField.label);
    }

    @Test
    public void theHitsAreCappedAtThirty() throws Exception {
        openSearch();
        AppDriver.type("33"); // "e" is in 31 names
        AppDriver.press(-6);
        assertEquals(30, rows().length);
        assertEquals("Sommersalat med jordb\u00e6r", rows()[29]);

        AppDriver.press(-1, -8); // an empty query lists the first 30 recipes
        AppDriver.press(-6);
        String[] names = rows();
        assertEquals(30, names.length);
        assertEquals("Kyllingesalat med \u00e6ble", names[0]);
        assertEquals("Waldorfsalat", names[29]);
        assertEquals(1001, ((Integer) MIDlet.optionList.items[29][1]).intValue());
    }
}
