/*
 * Sets up a recipe-browsing application. The constructor sets a colour palette. `initialize`
 * builds the screens and shared items. `navigate` turns numeric ids from the user interface into
 * screen changes. Recipe data for one category at a time sits in `Category`'s static arrays:
 * `loadCategory` reads it from a per-category resource and records `currentCategory`, so a repeat
 * call skips the read. Favourites are two index-parallel 20-slot arrays that are read from the
 * record store at start-up and written back when the application quits. `writeState` and
 * `readState` serialise the per-recipe counters. The paint methods draw the bars, panels and tab
 * icons in the shared colours.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public class MIDlet extends AppConfig
{
    /**
     * Scratch height shared by the paint methods. Each method sets it before use, so no value
     * carries from one call to the next.
     */
    private static int barHeight;
    public static boolean autoFetch = false;
    /**
     * Cleared in `initialize` on screens narrower than 135 pixels. `categoryIcons` and
     * `favouritesIcon` are then never loaded and stay null.
     */
    public static boolean useImages = true;
    private static TextScreen splashScreen;
    public static RecipeCategoryScreen recipeView;
    private static AboutScreen aboutScreen;
    private static HelpScreen helpScreen;
    private static SearchResultsScreen searchScreen;
    private static FavoritesScreen browseScreen;
    public static FeedLoader feedLoader;
    public static OptionList optionList;
    public static TextFieldItem textField;
    public static TextFieldItem history;
    public static ResultItem button;
    public static ResultItem pendingItems;
    public static Loader loader;
    public static CheckItem autoFetchCheck;
    public static ScaledImageItem scaler;
    /**
     * The id last passed to `loadCategory` whose data is now in `Category`'s arrays. It is 0
     * before any load, while a load runs and after a failed one.
     */
    public static int currentCategory;
    /**
     * Each slot is {category id, recipe index}. Both set to -1 mark an empty slot.
     * `favouriteNames` holds the matching name at the same index, or "" for an empty slot.
     */
    public static int[][] favouriteRefs = new int[20][2];
    public static String[] favouriteNames = new String[20];
    private static boolean showingFavourites = false;
    public static int focusedId;
    public static String statusText;
    public static String[][] recipeTitles;
    public static String[][] recipeSubtitles;
    public static String[][] recipeIngredients;
    public static int tabY;
    public static int tabBottomY;
    public static int tabLeft;
    public static int tabWidth;
    /**
     * Only the first element is assigned here, in `initialize` and again in `loadFavourites`.
     */
    public static String[] titleParts = {"", "", ""};
    public static boolean compact = false;
    public static Image[] categoryIcons;
    public static Image favouritesIcon;
    /**
     * Written first by `writeState`. `readState` reads counters only when the first string it
     * finds equals this value.
     */
    public static String saveVersion = "MAX1.0";
    public static int[][] categoryCounts;
    /**
     * Number of entries completely read by the last `loadData` call. `loadCategory` uses it to
     * retry with fewer entries.
     */
    private static int categoryLoadCount = 0;
    
    /**
     * `darkFill` and `lightFill` are set first because most of the later header, footer, selection
     * and text colours copy one of them.
     */
    public MIDlet()
    {
        lightFill = 14705507;
        darkFill = 13369344;
        accentFill = oneValue;
        checkFill = oneValue;
        headerFill = darkFill;
        headerAccent = lightFill;
        headerText = oneValue;
        footerFill = darkFill;
        borderColor = 13421772;
        whiteColor = 16777215;
        greyText = 6710886;
        highlightFill = 13421789;
        arrowColor = 9089222;
        frameColor = 6710886;
        lineStyle = oneValue;
        accentText = darkFill;
        lightText = 16777215;
        subtleText = 6710886;
        checkedFill = 14277081;
        itemBackground = 9089222;
        selectFill = darkFill;
        selectAccent = lightFill;
        sideFill = darkFill;
        OptionList.highlightColor = darkFill;
        smallGap = 2;
        largeGap = 3;
        // Four rows of eight entries, built only from `zeroValue`, `oneValue` and `darkFill`.
        colors = new int[][] {
            {zeroValue, oneValue, zeroValue, zeroValue, darkFill, oneValue, darkFill, zeroValue},
            {oneValue, zeroValue, zeroValue, zeroValue, oneValue, zeroValue, darkFill, zeroValue},
            {zeroValue, oneValue, zeroValue, zeroValue, oneValue, oneValue, darkFill, zeroValue},
            {zeroValue, oneValue, zeroValue, zeroValue, zeroValue, oneValue, zeroValue, zeroValue}
        };
    }
    
    /**
     * Clears the whole screen to `oneValue` before a screen paints over it.
     */
    public final void paintBackground(Graphics g)
    {
        g.setColor(oneValue);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }
    
    public void startApp() throws MIDletStateChangeException
    {
        // `firstRun` becomes false only at the end of `initialize`, so until then each start shows
        // a new splash screen and returns.
        if(firstRun)
        {
            splashScreen = new TextScreen(this);
            showScreen(splashScreen, false);
            return;
        }
        // On later starts, such as a resume, the existing navigator is shown again and nothing is
        // rebuilt.
        display.setCurrent(navigator);
    }
    
    /**
     * The order matters. The shared items are created before `helpScreen.setItems` receives them,
     * `MenuData.initStrings` runs before the counter rows are sized from `MenuData.recipeCounts`,
     * and the screens exist before favourites are loaded and the logo is scaled.
     */
    public final void initialize()
    {
        titleParts[0] = "NOCAMP";
        version = "2.4";
        MenuData.initStrings();
        bootMode = gutter;
        loader = new Loader();
        autoFetchCheck = new CheckItem();
        textField = new TextFieldItem();
        history = new TextFieldItem();
        optionList = new OptionList(this);
        button = new ResultItem();
        pendingItems = new ResultItem();
        scaler = new ScaledImageItem();
        // Five slots, filled with the browse, recipe, about, help and search screens in that
        // order.
        screens = new Item[5];
        if(screenWidth < 135) useImages = false;
        // One counter per recipe. Row i has MenuData.recipeCounts[i] entries, which is the layout
        // writeState and readState walk.
        categoryCounts = new int[8][];
        for(int i = 0; i < categoryCounts.length; i++)
        {
            categoryCounts[i] = new int[MenuData.recipeCounts[i]];
            // Starts every counter at zero. `readState` may overwrite these values later with
            // saved ones.
            for(int j = 0; j < categoryCounts[i].length; j++) categoryCounts[i][j] = 0;
        }
        OptionList.alignMode = 4;
        OptionList.defaultAlign = 4;
        // The bullet image is set as the static `itemImage` of `OptionList`.
        OptionList.itemImage = loadImage("/bullet.png");
        browseScreen = new FavoritesScreen(this, 0);
        recipeView = new RecipeCategoryScreen(this);
        aboutScreen = new AboutScreen(this, 4);
        helpScreen = new HelpScreen(this, 3);
        searchScreen = new SearchResultsScreen(this, 105);
        feedLoader = new FeedLoader(this, 111100);
        helpScreen.titleText = "Tip en ven";
        screens[0] = browseScreen;
        screens[1] = recipeView;
        screens[2] = aboutScreen;
        screens[3] = helpScreen;
        screens[4] = searchScreen;
        // Restores the favourite slots and `RecipeCategoryScreen.firstTime` from the record store
        // before any screen is shown.
        loadFavourites();
        // The int array pairs one value with each of the six items, in the same order.
        helpScreen.setItems(new Item2[] {loader, textField, optionList, button, history, pendingItems},
                             new int[] {0, 0, 2, 1, 0, 1});
        HelpScreen.focusIndex = 1;
        Layout.pageCount = 1;
        Layout.showTabs = true;
        Layout.showLogo = true;
        // A pre-sized logo is used when `Layout.unit` is 20 to 29. Otherwise the full logo is
        // scaled with size argument unit*2 - unit/10; for unit 18 that is 36 - 1 = 35.
        if(Layout.unit > 19 && Layout.unit < 30) Layout.logoImage = AppConfig.loadImage("/logo38.png");
        else Layout.logoImage = ScaledImageItem.scaleImage(AppConfig.loadImage("/logo.png"), 0, Layout.unit * 2 - Layout.unit / 10, 1);
        TextScreen.image = loadImage("/splash.png");
        if(useImages)
        {
            categoryIcons = new Image[8];
            // File names run from /Category201.png to /Category208.png, because i + 1 is appended
            // after "/Category20". The size argument is unit*2 - unit/6; for unit 24 that is 48 -
            // 4 = 44.
            for(int i = 0; i < 8; i++) categoryIcons[i] = ScaledImageItem.scaleImage(AppConfig.loadImage((new StringBuffer()).append("/Category20").append(i + 1).append(".png").toString()), 0, Layout.unit * 2 - Layout.unit / 6, 1);
            favouritesIcon = ScaledImageItem.scaleImage(AppConfig.loadImage("/favourites.png"), 0, Layout.unit * 2 - Layout.unit / 6, 1);
        }
        // Cleared last, so `startApp` treats the application as new until every step above has
        // finished.
        firstRun = false;
    }
    
    /**
     * Every slot is reset to empty first, so with no stored record, or a short one, unread slots
     * stay empty. The record layout is, for each of the 20 slots, an int category, an int recipe
     * and a UTF name, followed by one boolean. This is the same layout `saveFavourites` writes.
     */
    private void loadFavourites()
    {
        // `appId` is assigned before `loadStore` is called.
        appId = "ARLA_DK";
        byte data[][] = loadStore();
        for(int i = 0; i < favouriteRefs.length; i++)
        {
            favouriteRefs[i][0] = -1;
            favouriteRefs[i][1] = -1;
            favouriteNames[i] = "";
        }
        titleParts[0] = "NOCAMP";
        if(data != null)
        {
            final ByteArrayInputStream bais = new ByteArrayInputStream(data[0]);
            final DataInputStream dis = new DataInputStream(bais);
            try
            {
                for(int j = 0; j < favouriteRefs.length; j++)
                {
                    favouriteRefs[j][0] = dis.readInt(); //category
                    favouriteRefs[j][1] = dis.readInt(); //recipe
                    favouriteNames[j] = dis.readUTF(); //recipe name
                    // A slot whose stored name is empty counts as empty, whatever ints were read
                    // for it.
                    if(favouriteNames[j].equals(""))
                    {
                        favouriteRefs[j][0] = -1; //category
                        favouriteRefs[j][1] = -1; //recipe
                        favouriteNames[j] = "";
                    }
                }
                RecipeCategoryScreen.firstTime = dis.readBoolean();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                // Slots read in full keep their values. A slot whose ints were read but whose name
                // read failed still has "" as its name, so its ints are reset to -1 here.
                // `firstTime` keeps its earlier value when the boolean was not reached.
                for(int j = 0; j < favouriteRefs.length; j++)
                {
                    if(favouriteNames[j].equals(""))
                    {
                        favouriteRefs[j][0] = -1; //category
                        favouriteRefs[j][1] = -1; //recipe
                        favouriteNames[j] = "";
                    }
                }
            }
            finally
            {
                try { dis.close(); } catch(Exception ex) {}
                try { bais.close(); } catch(Exception ex) {}
            }
        }
    }
    
    /**
     * Writes the 20 slots and then `RecipeCategoryScreen.firstTime`, matching what
     * `loadFavourites` reads. If writing throws, `data[0]` stays null and that array is still
     * passed to `saveStore`.
     */
    public final void saveFavourites()
    {
        byte data[][] = new byte[1][];
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            for(int i = 0; i < favouriteRefs.length; i++)
            {
                dos.writeInt(favouriteRefs[i][0]);
                dos.writeInt(favouriteRefs[i][1]);
                dos.writeUTF(favouriteNames[i]);
            }
            dos.writeBoolean(RecipeCategoryScreen.firstTime);
            dos.flush();
            data[0] = baos.toByteArray();
        }
        catch(Exception ex) { ex.printStackTrace(); }
        finally
        {
            try { dos.close(); } catch(Exception ex) {}
            try { baos.close(); } catch(Exception ex) {}
        }
        super.saveStore(data);
    }
    
    /**
     * Drops the splash image and splash screen references so their memory can be reclaimed. On
     * screens shorter than 221 pixels it also sets `frameColor` and `greyText` to `zeroValue`.
     * Then it shows the browse screen.
     */
    public final void returnToBrowse()
    {
        TextScreen.image = null;
        splashScreen = null;
        if(screenHeight < 221)
        {
            frameColor = zeroValue;
            greyText = zeroValue;
        }
        try { navigator.setPage(browseScreen, false); }
        catch(Exception ex) { ex.printStackTrace(); }
    }
    
    public final void navigate(int id)
    {
        // This check comes first because ids of 9000 and above would also match the id > 999
        // branch. For example, id 9003 reads slot 3, loads its category, then opens its recipe
        // index.
        if(id >= 9000)
        {
            id -= 9000;
            // The slot's category is loaded before its recipe index is opened, so the index
            // applies to that category's arrays.
            loadCategory(favouriteRefs[id][0]);
            recipeView.openRecipe(favouriteRefs[id][1]);
            navigator.setPage(recipeView, true);
            return;
        }
        if(id > 999)
        {
            // Ids from a category list are 1000 plus the recipe index, so 1004 opens recipe 4 of
            // the category already loaded.
            recipeView.openRecipe(id - 1000);
            navigator.setPage(recipeView, true);
            return;
        }
        // Category ids 201 to 299. Id 299 is the favourites list in `getMenuItems` and `getTitle`.
        if(id > 200 && id < 300)
        {
            browseScreen.showCategory(id);
            navigator.setPage(browseScreen, true);
            return;
        }
        if(id > 399 && id < 500)
        {
            // An id equal to `focusedId` is not requested again. It is forwarded to
            // `navigate(107)` instead.
            if(id != focusedId)
            {
                feedLoader.requestFeed(id);
                navigator.setPage(feedLoader, true);
                return;
            }
            navigate(107);
            return;
        }
        if(id > 499 && id < 600)
        {
            // Ids 500 to 599 open recipe id - 500; for example, 512 opens recipe 12.
            recipeView.openRecipe(id - 500);
            navigator.setPage(recipeView, true);
            return;
        }
        // Ids that match no range above and no case below are ignored.
        switch(id)
        {
            case 101:
                navigator.setPage(helpScreen, true);
                break;
            case 104:
                navigator.setPage(aboutScreen, true);
                break;
            case 105:
                // The search text is cleared each time the search screen is opened from here.
                SearchResultsScreen.m_searchString = "";
                navigator.setPage(searchScreen, true);
                break;
            case 902:
                browseScreen.showCategories();
                navigator.setPage(browseScreen, true);
                break;
        }
    }
    
    public final void redraw()
    {
        refresh();
    }
    
    /**
     * The question and the yes and no labels come from `Defaults`, and the browse screen shows
     * them.
     */
    public final void confirmExit()
    {
        browseScreen.activate(Defaults.exitConfirmText, Defaults.yesText, Defaults.noText, 4);
    }
    
    /**
     * Favourites are written to the store before `notifyDestroyed`, while the application is still
     * active.
     */
    public final void quit()
    {
        saveFavourites();
        notifyDestroyed();
    }
    
    /**
     * Writes one of two formats after the version tag. With `allCounts`, every counter follows in
     * row order; this is the only form `readState` reads. Otherwise it writes up to ten most-used
     * recipes as (name, count) pairs, then each used favourite as (name, count). Loading
     * categories along the way replaces `Category`'s arrays, so the category that was current is
     * loaded again at the end.
     */
    public final void writeState(DataOutputStream out, boolean allCounts) throws IOException 
    {
        final int lastCat = currentCategory;
        out.writeUTF(saveVersion);
        if(allCounts)
        {
            for(int i = 0; i < 8; i++)
                for(int j = 0; j < categoryCounts[i].length; j++) out.writeInt(categoryCounts[i][j]);
        }
        else
        {
            // Ten candidate slots, each {category index, recipe index, count}, starting as {-1,
            // -1, 0}.
            final int[][] counts = new int[10][3];
            for(int i = 0; i < counts.length; i++) counts[i] = new int[] {-1, -1, 0};

            for(int i = 0; i < 8; i++)
                for(int j = 0; j < categoryCounts[i].length; j++)
                    if(categoryCounts[i][j] > 0 && lowestCount(counts) < categoryCounts[i][j]) counts[indexOfLowest(counts)] = new int[] {i, j, categoryCounts[i][j]};

            // Counts the candidate slots that hold a recipe.
            int count = 0;
            for(int i = 0; i < counts.length; i++)
                if(counts[i][0] > -1) count++;
            out.writeInt(count);
            for(int i = 0; i < count; i++)
            {
                // Stored category indices are 0-7, and the category ids passed to loadCategory are
                // 201-208. The category must be loaded before Category.recipeNames can give the
                // recipe name.
                loadCategory(201 + counts[i][0]);
                out.writeUTF(Category.recipeNames[counts[i][1]]);
                out.writeInt(counts[i][2]);
            }

            // Counts every used slot, in slot order; a slot emptied by removeFavourite is skipped.
            count = 0;
            for(int i = 0; i < favouriteRefs.length; i++)
                if(favouriteRefs[i][0] != -1) count++;
            out.writeInt(count);
            for(int i = 0; i < favouriteRefs.length; i++)
            {
                if(favouriteRefs[i][0] == -1) continue;
                loadCategory(favouriteRefs[i][0]);
                out.writeUTF(Category.recipeNames[favouriteRefs[i][1]]);
                // Subtracting 201 turns the stored category id back into a row of
                // `categoryCounts`; for example, 203 becomes row 2.
                out.writeInt(categoryCounts[favouriteRefs[i][0] - 201][favouriteRefs[i][1]]);
            }

        }
        // Restores the category that was loaded before this method ran.
        loadCategory(lastCat);
    }
    
    private static int lowestCount(int[][] counts)
    {
        // Gives the count held by the slot `indexOfLowest` picks.
        return counts[indexOfLowest(counts)][2];
    }
    
    /**
     * Returns the first slot with the smallest count. The comparison is strict, so on a tie the
     * earlier slot wins; for counts 5, 0, 0 it returns 1. It returns at once when the slot chosen
     * so far holds -1.
     */
    private static int indexOfLowest(int[][] counts)
    {
        int lowest = 0;
        for(int i = 0; i < counts.length; i++)
        {
            if(counts[lowest][2] == -1) return lowest;
            if(counts[lowest][2] > counts[i][2]) lowest = i;
        }
        return lowest;
    }
    
    public final void readState(DataInputStream in) throws IOException 
    {
        // When the tag does not match, nothing more is read and every counter keeps its current
        // value.
        if(in.readUTF().equals(saveVersion))
        {
            for(int i = 0; i < 8; i++)
                for(int j = 0; j < categoryCounts[i].length; j++)
                    categoryCounts[i][j] = in.readInt();
        }
    }
    
    /**
     * Uses the first empty slot and does nothing when all 20 are in use. It stores
     * `currentCategory` and the name from `Category.itemSets[id][0]`, so the recipe's category
     * must be the one loaded. Adding the same recipe twice fills two slots.
     */
    public static void addFavourite(int id)
    {
        int i = 0;
        while(i < favouriteRefs.length && favouriteRefs[i][0] != -1) i++;
        if(i != favouriteRefs.length)
        {
            favouriteRefs[i][0] = currentCategory;
            favouriteRefs[i][1] = id;
            favouriteNames[i] = Category.itemSets[id][0];
        }
    }
    
    /**
     * Clears every slot that matches both `currentCategory` and id, so a recipe stored twice is
     * removed from both slots.
     */
    public static void removeFavourite(int id)
    {
        for(int i = 0; i < favouriteRefs.length; i++)
        {
            if(favouriteRefs[i][0] == currentCategory && favouriteRefs[i][1] == id)
            {
                favouriteRefs[i][0] = -1;
                favouriteRefs[i][1] = -1;
                favouriteNames[i] = "";
            }
        }
    }
    
    /**
     * Returns the number of recipes in category `idx` and reads the resource only when `idx`
     * differs from `currentCategory`.
     */
    public final int loadCategory(int idx)
    {
        try
        {
            if(idx != currentCategory)
            {
                // The old arrays are released and collection is requested before the new category
                // is read, so the two categories are not both held in memory.
                Category.ingredients = null;
                Category.itemSets = null;
                Category.recipeNames = null;
                // Set to 0 during the read, so a failure cannot leave the old id paired with
                // partly loaded arrays.
                currentCategory = 0;
                System.gc();
                loadData(idx, -1);
                currentCategory = idx;
            }
            // When the id is already current, the cached length is returned without reading
            // anything.
            return Category.recipeNames.length;
        }
        catch(Error ex)
        {
            // If more than two entries were read before the failure, the category is loaded again
            // with two fewer entries. For example, a failure after 10 complete entries retries
            // with 8. On a failed load, currentCategory is 0, so the next call loads again.
            if(categoryLoadCount > 2)
            {
                try
                {
                    loadData(idx, categoryLoadCount - 2);
                    currentCategory = idx;
                    return Category.recipeNames.length;
                }
                catch(Error ex2) { ex2.printStackTrace(); }
                catch(Exception ex2) { ex2.printStackTrace(); }
            }
            ex.printStackTrace();
            // Callers get 0, which `getMenuItems` treats as an empty list.
            return 0;
        }
        catch(Exception ex)
        {
            // Exceptions, such as a stream that ends early, are retried with two fewer entries in
            // the same way as errors.
            if(categoryLoadCount > 2)
            {
                try
                {
                    loadData(idx, categoryLoadCount - 2);
                    currentCategory = idx;
                    return Category.recipeNames.length;
                }
                catch(Error ex2) { ex2.printStackTrace(); }
                catch(Exception ex2) { ex2.printStackTrace(); }
            }
            ex.printStackTrace();
            return 0;
        }
    }
    
    private void loadData(int idx, int load) throws Exception, Error
    {
        // The resource name is built from the id; for example, 203 gives "/Data203.data".
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream((new StringBuffer()).append("/Data").append(idx).append(".data").toString()));
        // The stream is closed whether the read ends or fails.
        try
        {
            // The layout is an int entry count, then for each entry a recipe name, three UTF
            // strings for `itemSets`, an int ingredient count and that many UTF ingredient lines.
            int entries = in.readInt();
            // A positive `load` replaces the stored count, so only that many leading entries are
            // read.
            if(load > 0) entries = load;
            Category.recipeNames = new String[entries];
            Category.ingredients = new String[entries][];
            Category.itemSets = new String[entries][3];
            // Reset before the loop and raised only after an entry is fully read, so after a
            // failure it holds the number of complete entries.
            categoryLoadCount = 0;
            for(int i = 0; i < entries; i++)
            {
                Category.recipeNames[i] = in.readUTF();
                Category.itemSets[i][0] = in.readUTF();
                Category.itemSets[i][1] = in.readUTF();
                Category.itemSets[i][2] = in.readUTF();
                int items = in.readInt();
                Category.ingredients[i] = new String[items];
                for(int j = 0; j < items; j++) Category.ingredients[i][j] = in.readUTF();
                categoryLoadCount++;
            }
        }
        finally
        {
            in.close();
        }
    }
    
    /**
     * Returns rows of {label, Integer id}. For 299 the rows are the used favourite slots with ids
     * 9000 + slot; otherwise they are the category's recipes with ids 1000 + index. It returns
     * null when there is nothing to list.
     */
    public final Object[][] getMenuItems(int itemIndex)
    {
        Object[][] items = null;
        int count = 0;
        if(itemIndex == 299)
        {
            showingFavourites = true;
            // Text shown when the favourites list has no rows.
            OptionList.emptyText = "For at tilf\u00f8je en opskrift til 'Mine favoritter', g\u00e5 til opskriften og klik p\u00e5 'Valg' og derefter 'Tilf\u00f8j til Mine favoritter'";
            for(int i = 0; i < favouriteRefs.length; i++)
            {
                if(favouriteRefs[i][0] != -1) count++;
            }
        }
        else
        {
            showingFavourites = false;
            count = loadCategory(itemIndex);
        }
        if(count != 0)
        {
            items = new Object[count][2];
            int j = 0;
            if(itemIndex == 299)
            {
                for(int i = 0; i < favouriteRefs.length; i++)
                {
                    if(favouriteRefs[i][0] != -1)
                    {
                        // The id keeps the slot number, not the row number, because `navigate`
                        // reads the slot. For example, if only slot 5 is used, row 0 gets id 9005.
                        items[j] = new Object[]{favouriteNames[i], new Integer(9000 + i)};
                        j++;
                    }
                }
            }
            else
            {
                // Relies on count being Category.recipeNames.length, as returned by
                // loadCategory.
                for(int i = 0; i < Category.recipeNames.length; i++) items[i] = new Object[]{Category.itemSets[i][0], new Integer(1000 + i)};
            }
            return items;
        }
        return items;
    }
    
    /**
     * For any id other than 299 this also loads the category as a side effect, and it maps ids 201
     * to 208 onto name indexes 0 to 7.
     */
    public final String getTitle(int idx)
    {
        if(idx == 299) return "Mine favoritter";
        loadCategory(idx);
        return MenuData.categoryNames[idx - 201];
    }
    
    /**
     * Draws a bar one unit high that ends at y, with a gradient over its top half and a line along
     * its top edge. It returns `Layout.unit` as the height used.
     */
    public final int paintStatusBar(Graphics g, Item item, int y)
    {
        g.setFont(font);
        barHeight = Layout.unit * 50 / 100;
        g.setColor(whiteColor);
        g.fillRect(0, y - Layout.unit, screenWidth, Layout.unit);
        fillGradient(g, 0, y - Layout.unit, screenWidth, barHeight, 14013909, whiteColor);
        g.setColor(borderColor);
        g.drawLine(0, y - Layout.unit, screenWidth, y - Layout.unit);
        g.setColor(greyText);
        // The item's `tailText` is centred horizontally, lowered by `textOffsetY` within the bar.
        g.drawString(item.tailText, screenWidth / 2, y + textOffsetY - Layout.unit, textAnchor | Graphics.HCENTER);
        return Layout.unit;
    }
    
    /**
     * Fills the bottom unit of the screen, adds a gradient over its lower half, and draws the two
     * labels inset 4 pixels from the left and right edges. It returns the height used.
     */
    public final int paintFooter(Graphics g, String leftLabel, String rightLabel)
    {
        g.setColor(headerFill);
        g.setFont(boldFont);
        barHeight = 50 * Layout.unit / 100;
        g.fillRect(0, screenHeight - Layout.unit, screenWidth, Layout.unit);
        fillGradient(g, 0, screenHeight - barHeight, screenWidth, barHeight, headerFill, headerAccent);
        g.setColor(headerText);
        g.drawString(leftLabel, 4, screenHeight - Layout.unit + textOffsetY, Graphics.LEFT | textAnchor);
        g.drawString(rightLabel, screenWidth - 4, screenHeight - Layout.unit + textOffsetY, Graphics.RIGHT | textAnchor);
        return Layout.unit;
    }
    
    /**
     * Paints two rows, each `Layout.unit` high. The top row has a gradient over its first third,
     * the title and the logo. The second row is white with a gradient over its lower half, and a
     * line is drawn at 2*unit. It returns 2*unit + 1 as the height used.
     */
    public final int paintTitleBar(Graphics g, Item item)
    {
        barHeight = 33 * Layout.unit / 100;
        fillGradient(g, 0, 0, screenWidth, barHeight, lightFill, darkFill);
        g.setColor(darkFill);
        g.drawLine(0, 0, screenWidth, 0);
        g.fillRect(0, barHeight, screenWidth, Layout.unit - barHeight);
        g.setColor(accentFill);
        g.setFont(boldFont);
        int y = Layout.unit;
        g.setColor(whiteColor);
        barHeight = 50 * Layout.unit / 100;
        g.fillRect(0, y, screenWidth, barHeight);
        fillGradient(g, 0, y + barHeight, screenWidth, Layout.unit + 1 - barHeight, whiteColor, 14013909);
        g.setColor(13421772);
        g.drawLine(0, 2 * Layout.unit, screenWidth, 2 * Layout.unit);
        // Items of type 2 also get four tabs in the second row.
        if(item.type == 2)
        {
            // The width comes from the space beside the logo. For screen width 240, logo width 40
            // and gutter 4: (240 - 40 - 4 - 2) / 4 = 48, and `tabLeft` = (240 + 40) / 2 - 96 = 44.
            // The positions are stored in static fields.
            tabWidth = (screenWidth - Layout.logoImage.getWidth() - gutter - 2) / 4;
            tabLeft = (screenWidth + Layout.logoImage.getWidth()) / 2 - 2 * tabWidth;
            tabY = y;
            tabBottomY = y + (Layout.unit - 2);
            // The cap is applied after `tabLeft` is computed, so `tabLeft` uses the uncapped
            // width. For unit 24 the cap is 40.
            if(tabWidth > Layout.unit * 5 / 3) tabWidth = Layout.unit * 5 / 3;
            for(int i = 0; i < 4; i++)
            {
                // Only the selected tab gets a frame, and its icon is drawn in `oneValue`; the
                // other icons use a fixed colour.
                if(i == RecipeCategoryScreen.selectedTab)
                {
                    paintFrame(g, darkFill, lightFill, 5, tabLeft + (i * tabWidth + 1), y, tabWidth, Layout.unit - 2);
                    paintIcon(g, oneValue, tabLeft + (i * tabWidth + tabWidth / 2), y, Layout.unit - 3, i);
                }
                else paintIcon(g, 5000527, tabLeft + (i * tabWidth + tabWidth / 2), y, Layout.unit - 3, i);
            }
        }
        g.setColor(accentFill);
        // The title is shortened with ".." to fit the width left of the logo minus 5 pixels, and
        // is centred in the space to the right of the logo.
        g.drawString(truncate(item.titleText, "..", boldFont, screenWidth - (5 + Layout.logoImage.getWidth())), (screenWidth + Layout.logoImage.getWidth()) / 2, 0 + textOffsetY, Graphics.HCENTER | textAnchor);
        // Anchor 20 is `Graphics.TOP` | `Graphics.LEFT`, so the logo's top-left corner sits at (2,
        // 1).
        g.drawImage(Layout.logoImage, 2, 1, 20);
        return 2 * Layout.unit + 1;
    }
    
    public final void paintPanel(Graphics g, int x, int y, int w, int h)
    {
        RoundedBoxRenderer.drawCachedBox(g, x, y, w, h, Layout.cornerRadius, 16, lightFill, darkFill, darkFill, strokeWidth, 0, 15, oneValue, gradientStyle);
    }
    
    /**
     * A highlight of 0 with gradients enabled draws a cached rounded box. Any other case falls
     * through to `drawSelection` at the given x.
     */
    public final void paintButton(Graphics g, int highlight, int x, int y, int w, int h)
    {
        // The gradient button starts at x 0 and is widened by 2*strokeWidth, so the x argument is not
        // used on this path.
        if(highlight == 0 && Layout.useGradient)
        {
            RoundedBoxRenderer.drawCachedBox(g, 0, y, w + 2 * strokeWidth, h, Layout.cornerRadius, 16, 10271952, 9089220, darkFill, strokeWidth, 0, 33, oneValue, gradientStyle);
            return;
        }
        drawSelection(g, x, y, w, h);
    }
    
    public final void paintArrows(Graphics g, int x, int y, int w, int h, boolean active, int leftLabel, int rightLabel)
    {
        // The active form adds two triangles outside the box, each with its point toward the box:
        // the left one ends at x - unit/4, the right one at x + w + unit/4.
        if(active)
        {
            RoundedBoxRenderer.drawCachedBox(g, x, y, w, h, 5, 48, highlightFill, arrowColor, arrowColor, strokeWidth, 0, 25, oneValue, gradientStyle);
            g.setColor(arrowColor);
            g.fillTriangle(x - Layout.unit * 3 / 4, y + Layout.unit / 4, x - Layout.unit * 3 / 4, y + Layout.unit - Layout.unit / 4, x - Layout.unit / 4, y + Layout.unit / 2);
            g.fillTriangle(x + w + Layout.unit * 3 / 4, y + Layout.unit / 4, x + w + Layout.unit * 3 / 4, y + Layout.unit - Layout.unit / 4, x + w + Layout.unit / 4, y + Layout.unit / 2);
            return;
        }
        RoundedBoxRenderer.drawCachedBox(g, x, y, w, h, 5, 48, lightFill, darkFill, darkFill, strokeWidth, 0, 33, oneValue, gradientStyle);
    }
    
    /**
     * A solid fill is overlaid with two gradients: the top third runs one way and the rest runs
     * back the other way.
     */
    public final void drawSelection(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(9088708);
        g.fillRect(x, y, w, h);
        fillGradient(g, x, y + 1, w, h / 3 - 1, 10271952, 9089220);
        fillGradient(g, x, y + h / 3, w, h - h / 3 - 1, 9089220, 10271952);
    }
    
    public final void paintSplitPanel(Graphics g, int x, int y, int w, int h)
    {
        // Both branches stack two half-height boxes. In compact mode they use fixed colours
        // instead of `lightFill` and `darkFill`.
        if(compact)
        {
            RoundedBoxRenderer.drawCachedBox(g, x, y, w, h / 2, Layout.cornerRadius, 16, 14010798, 12561796, 12561796, strokeWidth, 0, 50, oneValue, gradientStyle);
            RoundedBoxRenderer.drawCachedBox(g, x, y + h / 2, w, h / 2, Layout.cornerRadius, 32, 12561796, 12561796, 12561796, strokeWidth, 50, 100, oneValue, gradientStyle);
            return;
        }
        RoundedBoxRenderer.drawCachedBox(g, x, y, w, h / 2, Layout.cornerRadius, 16, lightFill, darkFill, darkFill, strokeWidth, 0, 50, oneValue, gradientStyle);
        RoundedBoxRenderer.drawCachedBox(g, x, y + h / 2, w, h / 2, Layout.cornerRadius, 32, darkFill, lightFill, darkFill, strokeWidth, 50, 100, oneValue, gradientStyle);
    }
    
    /**
     * Draws a rounded box, then a 2-pixel bar along its top edge, inset 2 pixels at each side.
     */
    private static void paintFrame(Graphics g, int borderColor, int fillColor, int style, int x, int y, int width, int height)
    {
        RoundedBoxRenderer.drawCachedBox(g, x, y, width, height, style, 32, borderColor, fillColor, borderColor, 2, 50, 100, AppConfig.borderColor, gradientStyle);
        g.setColor(borderColor);
        g.fillRect(x + 2, y, width - 4, 2);
    }
    
    // Draws one of the tab icons as line strokes, picking a stroke set by tab type and available size.
    public static void paintIcon(Graphics g, int color, int x, int y, int size, int type)
    {
        // Size buckets are: below 15 gives 0, 15 to 28 gives 1, 29 to 41 gives 2, and 42 or more
        // gives 39, which reaches the default branches. From the title bar the size is unit - 3;
        // for unit 24 that is 21, bucket 1.
        int size2 = 0;
        g.setColor(color);
        if(size < 15) size2 = 0;
        else if(size < 29) size2 = 1;
        else if(size < 42) size2 = 2;
        else size2 = 39;
        // Types 0 to 4 each pick a stroke table per bucket; the title bar passes only 0 to 3.
        if(type == 0)
        {
            switch(size2)
            {
                case 0:
                    strokes = (new int[][] {
                        {0, 0, 0, 6}, {1, 0, 7, 0}, {8, 0, 8, 6}, {2, 2, 6, 2}, {2, 4, 6, 4}, 
                        {2, 6, 6, 6}
                    });
                    break;

                case 1:
                    strokes = (new int[][] {
                        {0, 0, 0, 10}, {1, 0, 11, 0}, {12, 0, 12, 10}, {3, 3, 9, 3}, {3, 6, 9, 6}, 
                        {3, 9, 9, 9}
                    });
                    break;

                case 2:
                    strokes = (new int[][] {
                        {0, 0, 0, 20}, {1, 0, 1, 20}, {2, 0, 22, 0}, {2, 1, 22, 1}, 
                        {24, 0, 24, 20}, {23, 0, 23, 20}, {6, 6, 18, 6}, {6, 5, 18, 5}, 
                        {6, 12, 18, 12}, {6, 11, 18, 11}, {6, 18, 18, 18}, {6, 17, 18, 17}
                    });
                    break;

                default:
                    strokes = (new int[][] {
                        {0, 0, 0, 30}, {1, 0, 1, 30}, {2, 0, 2, 30}, {3, 0, 33, 0}, 
                        {3, 1, 33, 1}, {3, 2, 33, 2}, {36, 0, 36, 30}, {35, 0, 35, 30}, 
                        {34, 0, 34, 30}, {9, 9, 27, 9}, {9, 8, 27, 8}, {9, 7, 27, 7}, 
                        {9, 18, 27, 18}, {9, 17, 27, 17}, {9, 16, 27, 16}, {9, 27, 27, 27}, 
                        {9, 26, 27, 26}, {9, 25, 27, 25}
                    });
                    break;
            }
        }
        else if(type == 1)
        {
            switch(size2)
            {
                case 0:
                    strokes = (new int[][] {
                        {0, 1, 0, 8}, {0, 8, 8, 8}, {8, 8, 8, 4}, {4, 1, 0, 1}, 
                        {2, 4, 2, 6}, {3, 5, 3, 7}, {4, 4, 4, 6}, {5, 3, 5, 5}, 
                        {6, 2, 6, 4}, {7, 1, 7, 3}, {8, 0, 8, 2}, {9, 0, 9, 1}
                    });
                    break;

                case 1:
                    strokes = (new int[][] {
                        {0, 1, 0, 10}, {0, 10, 10, 10}, {10, 10, 10, 4}, {5, 1, 0, 1}, 
                        {2, 5, 2, 7}, {3, 6, 3, 8}, {4, 5, 4, 7}, {5, 4, 5, 6}, 
                        {6, 3, 6, 5}, {7, 2, 7, 4}, {8, 1, 8, 3}, {9, 0, 9, 2}, 
                        {10, 0, 10, 1}, {11, 0, 11, 0}
                    });
                    break;

                case 2:
                    strokes = (new int[][] {
                        {0, 2, 0, 20}, {1, 2, 1, 20}, {0, 20, 20, 20}, {0, 19, 20, 19}, 
                        {20, 20, 20, 8}, {19, 20, 19, 9}, {14, 2, 0, 2}, {13, 3, 0, 3}, 
                        {3, 9, 3, 14}, {4, 10, 4, 15}, {5, 11, 5, 16}, {6, 12, 6, 17}, 
                        {7, 13, 7, 18}, {8, 12, 8, 17}, {9, 11, 9, 16}, {10, 10, 10, 15}, 
                        {11, 9, 11, 14}, {12, 8, 12, 13}, {13, 7, 13, 12}, {14, 6, 14, 11}, 
                        {15, 5, 15, 10}, {16, 4, 16, 9}, {17, 3, 17, 8}, {18, 2, 18, 7}, 
                        {19, 1, 19, 6}, {20, 0, 20, 5}, {21, 0, 21, 4}, {22, 0, 22, 3}, 
                        {23, 0, 23, 2}, {24, 0, 24, 1}
                    });
                    break;

                default:
                    strokes = (new int[][] {
                        {0, 3, 0, 30}, {1, 3, 1, 30}, {2, 3, 2, 30}, {0, 30, 30, 30}, 
                        {0, 29, 30, 29}, {0, 28, 30, 28}, {30, 30, 30, 12}, {29, 30, 29, 13}, 
                        {28, 30, 28, 14}, {21, 3, 0, 3}, {20, 4, 0, 4}, {19, 5, 0, 5}, 
                        {5, 13, 5, 21}, {6, 14, 6, 22}, {7, 15, 7, 23}, {8, 16, 8, 24}, 
                        {9, 17, 9, 25}, {10, 18, 10, 26}, {11, 18, 11, 26}, {12, 17, 12, 25}, 
                        {13, 16, 13, 24}, {14, 15, 14, 23}, {15, 14, 15, 22}, {16, 13, 16, 21}, 
                        {17, 12, 17, 20}, {18, 11, 18, 19}, {19, 10, 19, 18}, {20, 9, 20, 17}, 
                        {21, 8, 21, 16}, {22, 7, 22, 15}, {23, 6, 23, 14}, {24, 5, 24, 13}, 
                        {25, 4, 25, 12}, {26, 3, 26, 11}, {27, 2, 27, 10}, {28, 1, 28, 9}, 
                        {29, 0, 29, 8}, {30, 0, 30, 7}, {31, 0, 31, 6}, {32, 0, 32, 5}, 
                        {33, 0, 33, 4}, {34, 0, 34, 3}, {35, 0, 35, 2}, {36, 0, 36, 1}
                    });
                    break;
            }
        }
        else if(type == 2)
        {
            switch(size2)
            {
                case 0:
                    strokes = (new int[][] {
                        {0, 1, 0, 6}, {0, 6, 6, 6}, {6, 6, 6, 1}, {6, 3, 9, 3}, 
                        {6, 4, 9, 4}, {2, 0, 2, 2}, {4, 0, 4, 2}
                    });
                    break;

                case 1:
                    strokes = (new int[][] {
                        {0, 2, 0, 10}, {0, 10, 9, 10}, {9, 10, 9, 2}, {10, 5, 13, 5}, 
                        {10, 4, 13, 4}, {2, 0, 2, 2}, {2, 2, 3, 3}, {3, 3, 3, 5}, 
                        {6, 0, 6, 2}, {6, 2, 7, 3}, {7, 3, 7, 5}
                    });
                    break;

                case 2:
                    strokes = (new int[][] {
                        {0, 4, 0, 20}, {1, 4, 1, 20}, {0, 20, 18, 20}, {0, 19, 18, 19}, 
                        {17, 20, 17, 4}, {18, 20, 18, 4}, {19, 10, 26, 10}, {19, 11, 26, 11}, 
                        {19, 8, 26, 8}, {19, 9, 26, 9}, {4, 0, 4, 4}, {5, 0, 5, 4}, 
                        {4, 4, 6, 6}, {5, 4, 7, 6}, {6, 6, 6, 9}, {7, 6, 7, 9}, 
                        {12, 0, 12, 4}, {11, 0, 11, 4}, {12, 4, 14, 6}, {11, 4, 13, 6}, 
                        {14, 6, 14, 9}, {13, 6, 13, 9}
                    });
                    break;

                default:
                    strokes = (new int[][] {
                        {0, 6, 0, 30}, {1, 6, 1, 30}, {2, 6, 2, 30}, {0, 30, 27, 30}, 
                        {0, 29, 27, 29}, {0, 28, 27, 28}, {27, 30, 27, 6}, {26, 30, 26, 6}, 
                        {28, 30, 28, 6}, {29, 15, 39, 15}, {29, 16, 39, 16}, {29, 14, 39, 14}, 
                        {29, 12, 39, 12}, {29, 13, 39, 13}, {29, 15, 39, 15}, {6, 0, 6, 6}, 
                        {7, 0, 7, 6}, {8, 0, 8, 6}, {6, 6, 9, 9}, {7, 6, 10, 9}, 
                        {8, 6, 11, 9}, {9, 9, 9, 14}, {10, 9, 10, 14}, {11, 9, 11, 14}, 
                        {18, 0, 18, 6}, {17, 0, 17, 6}, {19, 0, 19, 6}, {18, 6, 21, 9}, 
                        {19, 6, 22, 9}, {17, 6, 20, 9}, {21, 9, 21, 14}, {20, 9, 20, 14}, 
                        {22, 9, 22, 14}
                    });
                    break;
            }
        }
        else if(type == 3)
        {
            switch(size2)
            {
                case 0:
                    strokes = (new int[][] {
                        {0, 1, 0, 6}, {0, 6, 10, 6}, {10, 6, 10, 1}, {10, 1, 0, 1}, 
                        {6, 0, 8, 0}, {3, 3, 3, 4}, {4, 3, 4, 4}, {5, 3, 5, 4}
                    });
                    break;

                case 1:
                    strokes = (new int[][] {
                        {0, 2, 0, 9}, {0, 9, 13, 9}, {13, 9, 13, 2}, {13, 2, 0, 2}, 
                        {8, 1, 10, 1}, {8, 0, 10, 0}, {4, 4, 4, 7}, {5, 4, 5, 7}, 
                        {3, 5, 6, 5}, {3, 6, 6, 6}
                    });
                    break;

                case 2:
                    strokes = (new int[][] {
                        {0, 4, 0, 18}, {1, 4, 1, 18}, {0, 18, 26, 18}, {0, 17, 26, 17}, 
                        {26, 18, 26, 4}, {25, 18, 25, 4}, {26, 4, 0, 4}, {26, 3, 0, 3}, 
                        {16, 2, 20, 2}, {16, 1, 20, 1}, {16, 0, 20, 0}, {8, 8, 10, 8}, 
                        {7, 9, 11, 9}, {6, 10, 12, 10}, {6, 11, 12, 11}, {6, 12, 12, 12}, 
                        {7, 13, 11, 13}, {8, 14, 10, 14}
                    });
                    break;

                default:
                    strokes = (new int[][] {
                        {0, 6, 0, 27}, {1, 6, 1, 27}, {2, 6, 2, 27}, {0, 27, 39, 27}, 
                        {0, 26, 39, 26}, {0, 26, 39, 26}, {39, 27, 39, 6}, {38, 27, 38, 6}, 
                        {37, 27, 37, 6}, {39, 5, 0, 5}, {39, 6, 0, 6}, {39, 7, 0, 7}, 
                        {24, 0, 30, 0}, {24, 1, 30, 1}, {24, 2, 30, 2}, {24, 3, 30, 3}, 
                        {24, 4, 30, 4}, {11, 11, 16, 11}, {10, 12, 17, 12}, {9, 13, 18, 13}, 
                        {8, 14, 19, 14}, {8, 15, 19, 15}, {8, 16, 19, 16}, {8, 17, 19, 17}, 
                        {8, 18, 19, 18}, {8, 19, 19, 19}, {9, 20, 18, 20}, {10, 21, 17, 21}, 
                        {11, 22, 16, 22}
                    });
                    break;
            }
        }
        else if(type == 4)
        {
            switch(size2)
            {
                case 0:
                    strokes = (new int[][] {
                        {0, 1, 0, 8}, {0, 8, 8, 8}, {8, 8, 8, 1}, {8, 1, 0, 1}
                    });
                    break;

                case 1:
                    strokes = (new int[][] {
                        {0, 1, 0, 10}, {0, 10, 10, 10}, {10, 10, 10, 1}, {10, 1, 0, 1}
                    });
                    break;

                case 2:
                    strokes = (new int[][] {
                        {0, 2, 0, 20}, {1, 2, 1, 20}, {0, 20, 20, 20}, {0, 19, 20, 19}, 
                        {20, 20, 20, 2}, {19, 20, 19, 2}, {20, 2, 0, 2}, {20, 3, 0, 3}
                    });
                    break;

                default:
                    strokes = (new int[][] {
                        {0, 3, 0, 30}, {1, 3, 1, 30}, {2, 3, 2, 30}, {0, 30, 30, 30}, 
                        {0, 29, 30, 29}, {0, 28, 30, 28}, {30, 30, 30, 3}, {29, 30, 29, 3}, 
                        {28, 30, 28, 3}, {30, 3, 0, 3}, {30, 4, 0, 4}, {30, 4, 0, 4}
                    });
                    break;
            }
        }
        // Shifts the table's origin left and up by about half its extent, so the icon sits near x
        // and near the vertical middle of size. For bucket 1 the origin is x - 6 and y - 4 +
        // size/2.
        int startX = 0;
        int startY = 0;
        switch(size2)
        {
            case 0:
                startX = x - 4;
                startY = y - 3 + size / 2;
                break;

            case 1:
                startX = x - 6;
                startY = y - 4 + size / 2;
                break;

            case 2:
                startX = x - 10;
                startY = y - 10 + size / 2;
                break;

            default:
                startX = x - 16;
                startY = y - 14 + size / 2;
                break;
        }
        // Each row is x1, y1, x2, y2, relative to `startX` and `startY`.
        for(int i = 0; i < strokes.length; i++) g.drawLine(startX + strokes[i][0], startY + strokes[i][1], startX + strokes[i][2], startY + strokes[i][3]);
    }

}
