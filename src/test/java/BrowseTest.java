/*
 * Checks the first screen after start and a walk through it: nine rows, eight categories with ids
 * from 201 and icons, plus the favourites row; then into a category, back, and into a recipe.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start and browsing a category. */
public class BrowseTest {
    @BeforeClass
    public static void start() throws Exception {
        AppDriver.start();
    }

    @Test
    public void startShowsTheCategoriesThenBrowsesOne() throws Exception {
        assertTrue(AppDriver.page() instanceof FavoritesScreen);
        Object[][] rows = MIDlet.optionList.items;
        assertEquals(9, rows.length);
        for (int i = 0; i < 8; i++) {
            assertEquals(MenuData.categoryNames[i], rows[i][0]);
            // Category ids count up from 201, so row i carries 201 + i. Row 4, the dessert
            // category chosen below, is 205.
            assertEquals(201 + i, ((Integer) rows[i][1]).intValue());
            assertTrue(rows[i][2] instanceof Image);
        }
        assertEquals("Mine favoritter", rows[8][0]);
        assertTrue(rows[8][2] instanceof Image);

        AppDriver.choose("Desserter");
        assertEquals(MenuData.categoryNames[4], AppDriver.page().titleText);
        assertEquals(4, MIDlet.optionList.items.length);
        assertEquals("Risalamande", MIDlet.optionList.items[1][0]);
        // Recipe rows carry ids from 1000, so the second dessert row is 1001.
        assertEquals(1001, ((Integer) MIDlet.optionList.items[1][1]).intValue());

        // -7 is the right soft key, here back to the category list.
        AppDriver.press(-7);
        AppDriver.waitFor("the categories", () -> MIDlet.optionList.items.length == 9);

        AppDriver.choose("Kager");
        AppDriver.choose("Brunsviger");
        assertTrue(AppDriver.page() instanceof RecipeCategoryScreen);
        assertEquals("Brunsviger", AppDriver.page().titleText);
        // A recipe opens on its first tab, index 0.
        assertEquals(0, RecipeCategoryScreen.selectedTab);
    }
}
