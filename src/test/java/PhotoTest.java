/*
 * Tests the recipe photo download against a local server that the app reaches through the HTTP
 * proxy properties. The tests run in name order, because each one leaves the proxy setting, view
 * counts and server options for the next. photoAfter is the shared step: it runs an action, waits
 * for a new photo on the recipe page and returns only the requests made meanwhile. a cancels a
 * hanging load; b to e check the request fields, view counts, favourites, the retry after a cut
 * answer and the update notice.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Recipe photo: the loader, the photo from the server stand-in, the request it gets, a retry, the notice. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhotoTest {
    static RecipeServer server;
    static ServerSocket silent; // accepts and never answers; kept open (and referenced) to the end

    @BeforeClass
    public static void start() throws Exception {
        server = RecipeServer.start(0);
        // The proxy is set before the app starts, so the app's HTTP connections go to the local
        // server.
        proxy(server.port());
        AppDriver.start();
        openPhotoTab("Desserter", "Risalamande");
    }

    static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Opens the recipe and steps right to its photo tab. */
    static void openPhotoTab(String category, String recipe) throws Exception {
        AppDriver.choose(category);
        AppDriver.choose(recipe);
        if (AppDriver.page().active) AppDriver.press(-5); // the first recipe's hint
        AppDriver.press(-4, -4, -4);
        assertEquals("Opskriftfoto", AppDriver.page().titleText);
    }

    static Object loaderField(String name) throws Exception {
        return AppDriver.field(LoadingScreen.class, name);
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs the step, waits for the recipe page with a new photo, and returns the requests made meanwhile. */
    static List<RecipeServer.Request> photoAfter(Step step) throws Exception {
        // The old image and the request count are taken first. A repeated download then counts as
        // done only when a different image arrives, and the list returned holds only this step's
        // requests.
        Image old = MIDlet.scaler.image;
        int requestsBefore = server.requests().size();
        step.run();
        AppDriver.waitFor("the photo", () -> AppDriver.page() == MIDlet.recipeView && MIDlet.scaler.image != old && MIDlet.scaler.image != null);
        assertTrue(MIDlet.scaler.visible);
        assertEquals(3, RecipeCategoryScreen.selectedTab);
        // The photo is scaled to the screen width at 4:3. For example, 176 wide gives 132 high.
        assertEquals(AppConfig.screenWidth, MIDlet.scaler.image.getWidth());
        assertEquals(AppConfig.screenWidth * 3 / 4, MIDlet.scaler.image.getHeight());
        List<RecipeServer.Request> all = server.requests();
        return all.subList(requestsBefore, all.size());
    }

    static void assertPhotoRequest(RecipeServer.Request r, String host, String meal) {
        assertEquals("POST", r.method);
        assertEquals(host + "/FeedServlet/Feed", r.host + r.path);
        // xSize carries the screen width, and the other fields are the same in every photo request
        // here.
        assertEquals("{campID=NOCAMP, xSize=" + AppConfig.screenWidth + ", ySize=0, verID=2.4, mealID=" + meal + "}", r.query.toString());
    }

    @Test
    public void a_loaderSpinsAndBackCancelsIt() throws Exception {
        // A loopback socket that accepts but never answers keeps the load hanging in state 4.
        silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        proxy(silent.getLocalPort());
        AppDriver.press(-5); // "Download foto"
        assertSame(MIDlet.feedLoader, AppDriver.page());
        assertEquals(4, loaderField("State"));
        assertEquals("Loader...", AppDriver.page().titleText);
        assertEquals("Loader...", LoadingScreen.processTxt);
        assertEquals("Tilbage", AppDriver.page().rightLabel);
        Object frame = loaderField("frameLast");
        // A change in frameLast shows that the spinner animates while the load waits.
        AppDriver.waitFor("the spinner to turn", () -> !frame.equals(loaderField("frameLast")));
        AppDriver.press(-7);
        assertSame(MIDlet.recipeView, AppDriver.page());
        // Back leaves the recipe with the download button shown and no image.
        assertEquals(2, MIDlet.recipeView.selected2);
        assertTrue(MIDlet.button.visible);
        assertNull(MIDlet.scaler.image);
    }

    @Test
    public void b_buttonMenuAndAutoFetchShowThePhoto() throws Exception {
        // The proxy points back at the real server for the remaining tests.
        proxy(server.port());
        List<RecipeServer.Request> sent = photoAfter(() -> AppDriver.press(-5));
        assertEquals(1, sent.size());
        assertPhotoRequest(sent.get(0), "cdn.vendor.example", "dessert2");
        assertEquals("MAX1.0", sent.get(0).saveVersion);
        assertEquals("image", sent.get(0).command);
        // Views count each photo fetched, by meal id, starting at one.
        assertEquals("[dessert2=1]", sent.get(0).views.toString());
        assertEquals("[]", sent.get(0).favourites.toString());

        // The menu entry downloads again, with one request.
        assertEquals(1, photoAfter(() -> AppDriver.menu("Download foto")).size());

        AppDriver.press(-7);
        AppDriver.press(-7);
        openPhotoTab("Kager", "Brunsviger");
        assertTrue(MIDlet.button.visible);
        // DOWN and FIRE tick the auto-fetch box. After that, stepping left and back right (-3, -4)
        // onto the photo tab fetches without a press.
        AppDriver.press(-2, -5); // tick "Hent automatisk"
        assertTrue(MIDlet.autoFetch);
        sent = photoAfter(() -> AppDriver.press(-3, -4));
        assertEquals(1, sent.size());
        assertPhotoRequest(sent.get(0), "cdn.vendor.example", "kage2");
        // Views add up across recipes, so both fetched photos appear once each.
        assertEquals("[dessert2=1, kage2=1]", sent.get(0).views.toString());
    }

    @Test
    public void c_requestCarriesTheTopTenViewsAndTheFavourites() throws Exception {
        // Twelve recipes with distinct counts. The request carries only the ten largest, so the
        // two with counts 1 and 2 drop out.
        String[] names = {"forret2", "fjerkrae1", "kod4", "vegetar3", "dessert1", "dessert4", "brod2", "brod3", "kage1", "kage3", "salat1", "salat4"};
        int[][] at = {{0, 1}, {1, 0}, {2, 3}, {3, 2}, {4, 0}, {4, 3}, {5, 1}, {5, 2}, {6, 0}, {6, 2}, {7, 0}, {7, 3}};
        int[] counts = {3, 12, 5, 7, 1, 9, 2, 11, 4, 10, 8, 6};
        AppDriver.onEventThread(() -> {
            // The counts and favourites are written on the app's event thread, the thread the app
            // itself reads them on.
            for (int[] row : MIDlet.categoryCounts) Arrays.fill(row, 0);
            for (int i = 0; i < at.length; i++) MIDlet.categoryCounts[at[i][0]][at[i][1]] = counts[i];
            MIDlet.favouriteRefs[0] = new int[] {207, 0};
            MIDlet.favouriteRefs[1] = new int[] {201, 1};
            MIDlet.favouriteRefs[3] = new int[] {208, 0}; // after an empty slot
        });
        RecipeServer.Request r = photoAfter(() -> AppDriver.menu("Download foto")).get(0);
        HashSet<String> top = new HashSet<>();
        // The expected set is every count over 2, which is all but dessert1 (1) and brod2 (2).
        for (int i = 0; i < names.length; i++) if (counts[i] > 2) top.add(names[i] + "=" + counts[i]);
        assertEquals(10, r.views.size());
        assertEquals(top, r.views.stream().map(Object::toString).collect(Collectors.toSet()));
        // Favourites come in slot order, skipping empty slot 2, each with its view count: (207, 0)
        // is kage1=4, (201, 1) is forret2=3, and (208, 0) is salat1=8.
        assertEquals("[kage1=4, forret2=3, salat1=8]", r.favourites.toString());
    }

    @Test
    public void d_truncatedAnswerIsRetriedAfterTheHostList() throws Exception {
        // With truncate set, the server cuts an answer short. The three requests show the app then
        // fetched the host list and asked the same host again.
        server.truncate = 1;
        List<RecipeServer.Request> sent = photoAfter(() -> AppDriver.menu("Download foto"));
        assertEquals(3, sent.size());
        assertPhotoRequest(sent.get(0), "cdn.vendor.example", "kage2");
        assertEquals("GET www.vendor.example/ip/ip.txt", sent.get(1).method + " " + sent.get(1).host + sent.get(1).path);
        assertPhotoRequest(sent.get(2), "cdn.vendor.example", "kage2");
    }

    @Test
    public void e_noticeShowsItsTextThenOkGoesOnAndDownloadOpensTheLinkAndEnds() throws Exception {
        // A newer version from the server makes the loader show a notice, state 6, before the
        // photo.
        server.version = "2.5";
        Item loader = MIDlet.feedLoader;
        assertEquals(1, photoAfter(() -> {
            AppDriver.menu("Download foto");
            AppDriver.waitFor("the notice", () -> Integer.valueOf(6).equals(loaderField("State")));
            assertSame(loader, AppDriver.page());
            assertEquals("Ny version!", loader.titleText);
            assertEquals(server.noticeText, LoadingScreen.noticeText);
            assertEquals("Download", loader.leftLabel);
            assertEquals("OK", loader.rightLabel);
            // "OK", the right soft key, goes on to the photo, still with only one request.
            AppDriver.press(-7);
        }).size());

        // With forceExit the right key becomes "Afslut". "Download", the left key, opens the
        // notice link and ends the app.
        server.forceExit = true;
        AppDriver.menu("Download foto");
        AppDriver.waitFor("the notice", () -> Integer.valueOf(6).equals(loaderField("State")));
        assertEquals("Afslut", loader.rightLabel);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The link request appears only in the console output, so System.out is captured for this
        // press and restored in the finally.
        System.setOut(new PrintStream(log, true));
        try {
            AppDriver.press(-6);
            AppDriver.waitFor("the app to end", () -> MIDletBridge.getCurrentMIDlet() != AppDriver.app);
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString(), log.toString().contains("handle the following URL: " + server.noticeLink));
    }
}
