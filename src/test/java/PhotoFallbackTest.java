/*
 * Points the HTTP proxy at a local server that treats every photo host as down, starts the app and
 * asks for a photo. The loader tries the first host, fetches the host list, tries each listed host
 * in turn, then shows the connection error. Back returns to the photo tab.
 */
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

/** The recipe photo with the server down: every host, then the host list and its hosts, then the error text; back returns. */
public class PhotoFallbackTest {
    @Test
    public void serverDownTriesTheHostsThenShowsTheError() throws Exception {
        PhotoTest.server = RecipeServer.start(0);
        PhotoTest.server.hosts = "a.example;b.example";
        PhotoTest.server.downHosts = "cdn.vendor.example;a.example;b.example";
        PhotoTest.proxy(PhotoTest.server.port());
        AppDriver.start();
        PhotoTest.openPhotoTab("Salater", "Waldorfsalat");
        AppDriver.press(-5);
        // State 5 of the loading screen is the error state this test waits for.
        AppDriver.waitFor("the error", () -> Integer.valueOf(5).equals(PhotoTest.loaderField("State")));
        assertSame(MIDlet.feedLoader, AppDriver.page());
        assertTrue(Defaults.connectionErrorText.startsWith("FEJL, kontroller"));
        assertEquals("Tilbage", AppDriver.page().rightLabel);
        List<RecipeServer.Request> sent = PhotoTest.server.requests();
        // Four requests: the first host, the host list, then the two listed hosts in order.
        assertEquals(4, sent.size());
        PhotoTest.assertPhotoRequest(sent.get(0), "cdn.vendor.example", "salat2");
        assertEquals("GET www.vendor.example/ip/ip.txt 200", sent.get(1).method + " " + sent.get(1).host + sent.get(1).path + " " + sent.get(1).status);
        PhotoTest.assertPhotoRequest(sent.get(2), "a.example", "salat2");
        PhotoTest.assertPhotoRequest(sent.get(3), "b.example", "salat2");
        assertEquals(503, sent.get(3).status);
        AppDriver.press(-7);
        assertSame(MIDlet.recipeView, AppDriver.page());
        // Tab 3 is the photo tab, where the download button is shown again.
        assertEquals(3, RecipeCategoryScreen.selectedTab);
        assertTrue(MIDlet.button.visible);
    }
}
