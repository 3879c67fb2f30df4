import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The recipe view and the shopping list, on a 176x160 screen so the method text has to scroll. The
 * first test opens the first recipe of the run, which shows the hint.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecipeViewTest {
    @BeforeClass
    public static void start() throws Exception {
        AppDriver.start("--resizableDevice", "176", "160");
    }

    /** From wherever the app is, back to the categories, then a category and a recipe. */
    static RecipeCategoryScreen open(String category, String recipe) throws Exception {
        while (!(AppDriver.page() instanceof FavoritesScreen) || MIDlet.optionList.items.length != 9) AppDriver.press(-7);
        AppDriver.choose(category);
        AppDriver.choose(recipe);
        return (RecipeCategoryScreen) AppDriver.page();
    }

    static void tapTab(int tab) throws Exception {
        AppDriver.tap(MIDlet.tabLeft + tab * MIDlet.tabWidth + MIDlet.tabWidth / 2, MIDlet.tabY + 2);
    }

    @Test
    public void a_recipeOpensOnItsIntroAndTheTabsFollowKeysAndTaps() throws Exception {
        RecipeCategoryScreen recipe = open("Kager", "Dr\u00f8mmekage fra Brovst");
        assertEquals(0, RecipeCategoryScreen.selectedTab);
        assertEquals("Dr\u00f8mmekage fra Brovst", recipe.titleText);
        assertTrue(MIDlet.loader.visible);
        assertEquals(Category.itemSets[0][1], MIDlet.loader.label);
        assertTrue(recipe.hasStatusBar);
        assertEquals("Anvend piletasterne", recipe.tailText);
        assertTrue(recipe.active);
        assertEquals("Anvend piletasterne", recipe.hintText);
        AppDriver.press(-4); // closes the hint only
        assertFalse(recipe.active);
        assertEquals(0, RecipeCategoryScreen.selectedTab);
        int body = recipe.viewBottom;

        AppDriver.press(-4);
        assertEquals(1, RecipeCategoryScreen.selectedTab);
        assertEquals("Indk\u00f8bsliste", recipe.titleText);
        assertTrue(MIDlet.optionList.visible);
        assertFalse(MIDlet.loader.visible);
        assertFalse(recipe.hasStatusBar); // the status bar has gone, the body reaches the soft keys
        assertEquals(body + ActiveLoader.lineHeight, recipe.viewBottom);

        AppDriver.press(-4);
        assertEquals("Opskrift", recipe.titleText);
        assertEquals(Category.itemSets[0][2], MIDlet.loader.label);
        assertTrue(recipe.scrolling);
        int[] offsets = new int[3];
        for (int i = 0; i < 3; i++) {
            AppDriver.press(-2);
            offsets[i] = recipe.scrollOffset;
        }
        assertTrue(0 < offsets[0] && offsets[0] < offsets[1]);
        assertEquals(offsets[1], offsets[2]); // the end of the text is in view
        assertTrue(MIDlet.loader.offset + MIDlet.loader.getHeight2() <= recipe.viewBottom);
        AppDriver.press(-1, -1);
        assertEquals(0, recipe.scrollOffset);

        AppDriver.press(-4, -4);
        assertEquals(3, RecipeCategoryScreen.selectedTab);
        assertEquals("Opskriftfoto", recipe.titleText);
        AppDriver.press(-3);
        assertEquals("Opskrift", recipe.titleText);

        tapTab(0);
        assertEquals(0, RecipeCategoryScreen.selectedTab);
        assertEquals("Dr\u00f8mmekage fra Brovst", recipe.titleText);
        tapTab(3);
        assertEquals("Opskriftfoto", recipe.titleText);
        tapTab(1);
        assertEquals("Indk\u00f8bsliste", recipe.titleText);
        AppDriver.tap(MIDlet.tabLeft - 2, MIDlet.tabY + 2); // beside the tabs
        assertEquals(1, RecipeCategoryScreen.selectedTab);

        // the hint shows for the first recipe only
        recipe = open("Kager", "Citronkage");
        assertFalse(recipe.active);
        assertTrue(recipe.hasStatusBar);
        assertEquals("Citronkage", recipe.titleText);
    }

    @Test
    public void b_shoppingListTicksAndResetsAndKeepsTheTicksOfEachRecipe() throws Exception {
        open("Kager", "Dr\u00f8mmekage fra Brovst");
        AppDriver.press(-4);
        assertEquals("Dej:", MIDlet.optionList.items[0][0]);
        assertEquals(-1, ((Integer) MIDlet.optionList.items[0][1]).intValue()); // a heading: no box
        assertEquals(1, ((Integer) MIDlet.optionList.items[1][1]).intValue());
        assertEquals(-1, ((Integer) MIDlet.optionList.items[7][1]).intValue()); // "Topping:"
        assertTrue(MIDlet.optionList.checkable);
        AppDriver.press(-2, -5, -2, -5, -2, -5, -5);
        assertTrue(MIDlet.optionList.checked[1]);
        assertTrue(MIDlet.optionList.checked[2]);
        assertFalse(MIDlet.optionList.checked[3]);

        AppDriver.menu("Nulstil liste");
        for (boolean tick : MIDlet.optionList.checked) assertFalse(tick);
        AppDriver.press(-2, -2, -2, -5);
        assertTrue(MIDlet.optionList.checked[3]);

        // another category's recipe has its own list; the first keeps its tick
        open("Salater", "Waldorfsalat");
        AppDriver.press(-4);
        assertEquals("1/2 knoldselleri", MIDlet.optionList.items[0][0]);
        for (boolean tick : MIDlet.optionList.checked) assertFalse(tick);
        AppDriver.press(-5);
        assertTrue(MIDlet.optionList.checked[0]);
        open("Kager", "Dr\u00f8mmekage fra Brovst");
        AppDriver.press(-4);
        assertTrue(MIDlet.optionList.checked[3]);
        assertFalse(MIDlet.optionList.checked[0]);
        assertEquals(1, java.util.stream.IntStream.range(0, 12).filter(i -> MIDlet.optionList.checked[i]).count());
    }

    /** Opens recipe n of category id as the list does, shows its list and ticks or reads its first row. */
    static boolean list(int category, int n, boolean tick) throws Exception {
        final boolean[] ticked = new boolean[1];
        AppDriver.onEventThread(() -> {
            AppDriver.app.navigate(category);
            AppDriver.app.navigate(1000 + n);
            AppDriver.page().onKeyPressed(-4, 5);
            if (tick) AppDriver.page().onKeyPressed(-5, 8);
            ticked[0] = MIDlet.optionList.checked[0];
            AppDriver.page().onKeyPressed(-7, -7);
        });
        return ticked[0];
    }

    @Test
    public void c_tenRecipesKeepTheirTicksAndAnEleventhReusesTheOldestSlot() throws Exception {
        // eleven recipes not opened before: 201/0-3, 202/0-3, 203/0-2
        for (int i = 0; i < 11; i++) assertTrue(list(201 + i / 4, i % 4, true));
        assertFalse(list(201, 0, false)); // its slot went to the eleventh, it starts afresh
        assertTrue(list(201, 2, false));
        assertTrue(list(203, 2, false));
        assertTrue(list(202, 3, false));
    }

    /** Wraps the text as the intro and method are wrapped, and returns the words stored for it. */
    static String wrapped(String text) throws Exception {
        AppDriver.onEventThread(() -> AppConfig.drawRichText(ActiveLoader.measureGraphics, text, 2 * AppConfig.screenWidth, 0,
            AppConfig.screenWidth - 10, AppConfig.screenHeight, 0, 0, 0, false));
        String[] keys = (String[]) AppDriver.field(RichTextCache.class, "m_cacheText");
        String[][][] lines = (String[][][]) AppDriver.field(RichTextCache.class, "m_cacheLines");
        StringBuilder words = new StringBuilder();
        for (int n = 0; n < keys.length; n++)
            if (text.equals(keys[n]))
                for (String[] line : lines[n]) for (int i = 0; line != null && i < line.length; i++) words.append(line[i]).append('|');
        return words.toString();
    }

    @Test
    public void d_richTextWithATagLeftOpenOrTwoVerbatimBlocksEnds() throws Exception {
        assertEquals("Salt |", wrapped("Salt <b"));
        wrapped("Salt <p"); // fails at the same place on every pass: ends, with what was stored
        String words = wrapped("<e>1</e> og <e>2</e> og <b>3</b>");
        assertTrue(words, words.contains("3") && !words.contains("</e>"));
    }

    @Test
    public void e_theDownloadButtonsRoundedCornersTakeTheColourOfTheirRow() throws Exception {
        open("Kager", "Citronkage");
        AppDriver.press(-4, -4, -4); // the photo tab
        ResultItem button = MIDlet.button; // "Download foto", drawn as the tab draws it while focused
        int w = button.getWidth2(), h = button.getHeight2() - button.paddingTop - button.paddingBottom;
        int[] px = new int[w * h];
        AppDriver.onEventThread(() -> {
            javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(w, h);
            AppDriver.app.paintArrows(image.getGraphics(), 0, 0, w, h, true, 0, 0);
            image.getRGB(px, 0, w, 0, 0, w, h);
        });
        for (int row = 0; row < h; row++) assertEquals("row " + row, px[row * w + w / 2], px[row * w + 4]); // 4: inside the 5 px corner
    }
}

