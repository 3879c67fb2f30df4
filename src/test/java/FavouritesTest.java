/*
 * Tests favourites across one app run, in method-name order, because each test builds on the state
 * the previous one left. a adds and removes one favourite through the recipe menu and the
 * favourites list. b fills all 20 slots directly on the event thread and leaves slot 5 empty. c
 * checks navigate's id ranges against that state. d loads cut data files. z exits and reads the
 * stored slots back through initialize.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Favourites, the rules under them (20 slots, the record, navigate's ids, loading a category).
 * The last test ends the app through the exit question and reads the favourites back as the next
 * start does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FavouritesTest {
    @BeforeClass
    public static void start() throws Exception {
        AppDriver.start();
    }

    @Test
    public void a_menuAddsTheRecipeTheListOpensItAndTheMenuRemovesIt() throws Exception {
        RecipeCategoryScreen recipe = RecipeViewTest.open("Kager", "Brunsviger");
        AppDriver.press(-5); // the first-recipe hint
        assertEquals("Tilf\u00f8j til mine favoritter", recipe.labels[0]);
        AppDriver.menu("Tilf\u00f8j til mine favoritter");
        assertTrue(recipe.active);
        assertEquals("Opskriften er gemt i Mine favoritter", recipe.hintText);
        assertEquals("Brunsviger", MIDlet.favouriteNames[0]);
        // A slot holds the category id and the recipe's index within it, so this recipe is index 1
        // of category 207.
        assertArrayEquals(new int[] {207, 1}, MIDlet.favouriteRefs[0]);
        AppDriver.press(-5);
        assertEquals("Fjern fra mine favoritter", recipe.labels[0]);

        AppDriver.press(-7, -7);
        AppDriver.choose("Mine favoritter");
        assertEquals("Mine favoritter", AppDriver.page().titleText);
        assertEquals(1, MIDlet.optionList.items.length);
        assertEquals("Brunsviger", MIDlet.optionList.items[0][0]);
        // Favourites rows carry 9000 plus the slot, so slot 0 is 9000.
        assertEquals(9000, ((Integer) MIDlet.optionList.items[0][1]).intValue());
        AppDriver.choose("Brunsviger");
        // Opening the favourite reuses the same recipe screen object, already marked as a
        // favourite.
        assertSame(recipe, AppDriver.page());
        assertEquals("Brunsviger", recipe.titleText);
        assertEquals("Fjern fra mine favoritter", recipe.labels[0]);

        // -4 steps right to the next tab before the removal, so the message appears over that tab.
        AppDriver.press(-4);
        AppDriver.menu("Fjern fra mine favoritter");
        assertEquals("Opskriften er fjernet fra Mine favoritter", recipe.hintText);
        assertEquals("Dej:", MIDlet.optionList.items[0][0]); // the shopping list stays behind the message
        // A cleared slot keeps its place as (-1, -1) with an empty name.
        assertArrayEquals(new int[] {-1, -1}, MIDlet.favouriteRefs[0]);
        assertEquals("", MIDlet.favouriteNames[0]);
        AppDriver.press(-5);
        assertEquals("Tilf\u00f8j til mine favoritter", recipe.labels[0]);
        AppDriver.press(-7);
        assertEquals("Mine favoritter", AppDriver.page().titleText);
        // With no favourites the list's items are null, and the empty text is shown instead.
        assertNull(MIDlet.optionList.items);
        assertTrue(OptionList.emptyText.startsWith("For at tilf\u00f8je en opskrift til 'Mine favoritter'"));
    }

    @Test
    public void b_twentySlotsKeepTheirPlacesAndTheNextAddFillsAGap() throws Exception {
        AppDriver.onEventThread(() -> {
            for (int i = 0; i < 20; i++) {
                // Slot i gets category 201 + i/4 and recipe i%4, four recipes from each of 201 to
                // 205. For example, slot 18 is (205, 2).
                AppDriver.app.loadCategory(201 + i / 4);
                MIDlet.addFavourite(i % 4);
            }
            // Every slot is full, so this 21st add leaves all slots as they were, as the loop
            // below checks.
            AppDriver.app.loadCategory(206);
            MIDlet.addFavourite(0); // no room for a 21st
            // Removes recipe 1 of the loaded category 202, which slot 5 holds, since 201 + 5/4 =
            // 202 and 5%4 = 1.
            AppDriver.app.loadCategory(202);
            MIDlet.removeFavourite(1);
        });
        for (int i = 0; i < 20; i++) {
            if (i == 5) continue;
            assertArrayEquals(new int[] {201 + i / 4, i % 4}, MIDlet.favouriteRefs[i]);
        }
        assertEquals("R\u00f8dgr\u00f8d med fl\u00f8de", MIDlet.favouriteNames[18]);
        assertArrayEquals(new int[] {-1, -1}, MIDlet.favouriteRefs[5]);
        assertEquals("", MIDlet.favouriteNames[5]);
        // 299 lists the favourites. With slot 5 empty there are 19 rows, and row 5 holds slot 6.
        Object[][] rows = AppDriver.app.getMenuItems(299);
        assertEquals(19, rows.length);
        assertEquals(9004, ((Integer) rows[4][1]).intValue());
        assertEquals(9006, ((Integer) rows[5][1]).intValue()); // ids carry the slot, past the gap
        assertEquals("Andebryst med r\u00f8dk\u00e5l", rows[5][0]);

        AppDriver.onEventThread(() -> {
            AppDriver.app.loadCategory(206);
            // The add fills the first gap, slot 5, rather than appending after the last slot.
            MIDlet.addFavourite(2);
        });
        assertArrayEquals(new int[] {206, 2}, MIDlet.favouriteRefs[5]);
        assertEquals("Fastelavnsboller", MIDlet.favouriteNames[5]);
        // removeFavourite takes a recipe index in the loaded category, which is still 206 here.
        AppDriver.onEventThread(() -> MIDlet.removeFavourite(2)); // a gap again, for the record
        assertEquals("", MIDlet.favouriteNames[5]);
    }

    @Test
    public void c_navigateDecodesItsIdRanges() throws Exception {
        Item browse = AppDriver.page();
        // A category id reloads the same browse page instead of opening a new one.
        AppDriver.onEventThread(() -> AppDriver.app.navigate(203));
        assertSame(browse, AppDriver.page());
        assertEquals("Hovedretter - med k\u00f8d", browse.titleText);
        assertEquals(1003, ((Integer) MIDlet.optionList.items[3][1]).intValue());
        AppDriver.onEventThread(() -> AppDriver.app.navigate(299));
        assertEquals("Mine favoritter", browse.titleText);
        assertEquals(19, MIDlet.optionList.items.length);

        AppDriver.onEventThread(() -> AppDriver.app.navigate(9019)); // slot 19, not recipe 8019
        assertTrue(AppDriver.page() instanceof RecipeCategoryScreen);
        assertEquals("Koldsk\u00e5l med kammerjunkere", AppDriver.page().titleText);
        // Slot 19 holds (201 + 19/4, 19%4) = (205, 3), so opening it loads category 205.
        assertEquals(205, MIDlet.currentCategory);
        assertSame(browse, AppDriver.page().parent);
        // 1000 plus an index opens a recipe of the loaded category. 502 gives the same recipe as
        // slot 18, (205, 2). 104 opens the about page.
        AppDriver.onEventThread(() -> AppDriver.app.navigate(1000));
        assertEquals("Gammeldags \u00e6blekage", AppDriver.page().titleText);
        AppDriver.onEventThread(() -> AppDriver.app.navigate(502));
        assertEquals("R\u00f8dgr\u00f8d med fl\u00f8de", AppDriver.page().titleText);
        AppDriver.onEventThread(() -> AppDriver.app.navigate(104));
        assertTrue(AppDriver.page() instanceof AboutScreen);
        AppDriver.onEventThread(() -> AppDriver.app.goBack());
        // Two backs, first from the about page and then from the recipe, return to the same browse
        // page.
        AppDriver.onEventThread(() -> AppDriver.app.goBack());
        assertSame(browse, AppDriver.page());
    }

    /** /Data201.data cut 5 bytes into the recipe after its first complete ones. */
    static byte[] cut(int complete) throws Exception {
        byte[] all = Files.readAllBytes(new File(MIDlet.class.getResource("/Data201.data").toURI()).toPath());
        // The leading int is skipped. Each complete recipe is then four UTF strings and a counted
        // list of further UTF strings.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(all));
        in.readInt();
        for (int i = 0; i < complete; i++) {
            for (int j = 0; j < 4; j++) in.readUTF();
            for (int j = in.readInt(); j > 0; j--) in.readUTF();
        }
        // available() is what is left unread, so the copy keeps all bytes read plus 5 more. For
        // example, 1000 bytes with 600 unread give a 405-byte file.
        return java.util.Arrays.copyOf(all, all.length - in.available() + 5);
    }

    @Test
    public void d_aTruncatedDataFileLoadsTwoFewerRecipesThanItHeld() throws Exception {
        // test resources the app's loader finds as /Data291.data and /Data292.data
        File dir = new File(FavouritesTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The files are written beside the test classes, where the app's resource lookup finds
        // them, and deleted in the finally whatever the loads do.
        File three = new File(dir, "Data291.data"), one = new File(dir, "Data292.data");
        Files.write(three.toPath(), cut(3));
        Files.write(one.toPath(), cut(1));
        // Results are collected on the event thread and checked only after the files are deleted.
        int[] loaded = new int[4];
        try {
            AppDriver.onEventThread(() -> {
                loaded[0] = AppDriver.app.loadCategory(291);
                loaded[1] = AppDriver.app.loadCategory(201);
                loaded[2] = AppDriver.app.loadCategory(292);
                loaded[3] = AppDriver.app.loadCategory(201);
            });
        } finally {
            three.delete();
            one.delete();
        }
        assertArrayEquals(new int[] {1, 4, 0, 4}, loaded); // 291: 3 complete, read again with 1
        // too few to retry: nothing loaded, and the category before it is read again in full
        assertArrayEquals(new String[] {"forret1", "forret2", "forret3", "forret4"}, Category.recipeNames);
        assertEquals("\u00c6g med rejer", Category.itemSets[3][0]);
        assertEquals(201, MIDlet.currentCategory);
    }

    @Test
    public void z_exitWritesTheFavouritesThatTheNextStartReadsBack() throws Exception {
        while (!(AppDriver.page() instanceof FavoritesScreen) || MIDlet.optionList.items.length != 9 || AppDriver.page().active) AppDriver.press(-7);
        AppDriver.press(-7, -6); // "Er du sikker ...?" "Ja"
        assertNotSame(AppDriver.app, org.microemu.MIDletBridge.getCurrentMIDlet());

        // 20 slots of (category, recipe, name), an empty one as (-1, -1, ""), then the hint flag
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(AppDriver.app.loadStore()[0]));
        for (int i = 0; i < 20; i++) {
            // Slot 5 is the gap test b left. Every other slot holds (201 + i/4, i%4).
            assertEquals(i == 5 ? -1 : 201 + i / 4, in.readInt());
            assertEquals(i == 5 ? -1 : i % 4, in.readInt());
            assertEquals(MIDlet.favouriteNames[i], in.readUTF());
        }
        assertFalse(in.readBoolean()); // the hint has been shown
        // Nothing follows the flag.
        assertEquals(0, in.available());

        // a new start: fresh statics, then initialize reads the store
        int[][] refs = MIDlet.favouriteRefs;
        String[] names = MIDlet.favouriteNames;
        MIDlet.favouriteRefs = new int[20][2];
        MIDlet.favouriteNames = new String[20];
        RecipeCategoryScreen.firstTime = true;
        AppDriver.app.initialize();
        assertArrayEquals(refs, MIDlet.favouriteRefs);
        assertArrayEquals(names, MIDlet.favouriteNames);
        assertEquals("Rejecocktail", MIDlet.favouriteNames[1]);
        // The stored false flag keeps the first-recipe hint off after the reread.
        assertFalse(RecipeCategoryScreen.firstTime);
    }
}
