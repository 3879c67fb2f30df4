/*
 * Requests recipe feeds and recipe images through the inherited request method, then parses each
 * reply into shared MIDlet and RecipeCategoryScreen state. requestFeed and requestImage build
 * query strings from AppConfig and MIDlet values. parse picks the reply format from urlServlet. A
 * feed fills the three MIDlet recipe arrays and navigates on. An image stores a picture and a name
 * and shows MIDlet.recipeView. Any read failure falls back to retryHost.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class FeedLoader extends LoadingScreen {


    public FeedLoader(AppConfig config, int type) {
        super(config, type);
        activeColor = AppConfig.loaderActiveColor;
        idleColor = AppConfig.loaderIdleColor;
        servletUrl = "/FeedServlet/Feed?";
        hostsStatic = new String[]{"cdn.vendor.example"};
    }

    public final void requestFeed(int catId) {
        // The feed ID is also passed as the request id, which parse stores as the focused and
        // current category. The image height asked for is half the screen.
        request("feed", "campID=" + MIDlet.titleParts[0] + "&appID=" + AppConfig.appId + "&verID=" + AppConfig.version + "&feedID=" + catId + "&xSize=" + AppConfig.screenWidth + "&ySize=" + AppConfig.screenHeight / 2, null, catId);
    }

    public final void requestImage(String path, int y) {
        // The id is 0 here because the image branch of parse ignores it. ySize is the caller's y
        // rather than a fraction of the screen.
        request("image", "campID=" + MIDlet.titleParts[0] + "&xSize=" + AppConfig.screenWidth + "&ySize=" + y + "&verID=" + AppConfig.version + "&mealID=" + path, null, 0);
    }

    // Request the photo of a recipe and show the loader; its parent becomes the current page.
    public final void startDownload(String name, int y) {
        requestImage(name, y);
        AppConfig.navigator.setPage(this, true);
    }

    public final void parse(DataInputStream dis, int id) {
        try {
            // A reply that arrives after this loader stopped being the current page is dropped
            // unread.
            if (ActiveLoader.currentPage != this) return;
            if (urlServlet.toUpperCase().equals("FEED")) {
                int i, l = dis.readInt();
                if (l < 0) throw new IOException("Invalid feed size: " + l);
                Vector titles = new Vector();
                Vector subtitles = new Vector();
                Vector ingredients = new Vector();
                // Each record is a title, three more strings, then an ingredient count and that
                // many strings. subtitle[0] repeats the title, so every subtitle array holds four
                // entries.
                for (i = 0; i < l; i++) {
                    String[] title = new String[1];
                    String[] subtitle = new String[4];
                    title[0] = dis.readUTF();
                    subtitle[0] = title[0];
                    for (int j = 1; j < 4; j++)
                        subtitle[j] = dis.readUTF();
                    ingredients.addElement(readStrings(dis, dis.readInt()));
                    titles.addElement(title);
                    subtitles.addElement(subtitle);
                }
                // The shared arrays are replaced only after every record was read, so a reply that
                // fails part way leaves the previous lists in place.
                MIDlet.recipeTitles = new String[l][];
                MIDlet.recipeSubtitles = new String[l][];
                MIDlet.recipeIngredients = new String[l][];
                titles.copyInto(MIDlet.recipeTitles);
                subtitles.copyInto(MIDlet.recipeSubtitles);
                ingredients.copyInto(MIDlet.recipeIngredients);
                MIDlet.focusedId = id;
                MIDlet.currentCategory = id;
                Item.screen.navigate(107);
            } else if (urlServlet.toUpperCase().equals("IMAGE") || urlServlet.toUpperCase().equals("FEEDIMAGE")) {
                RecipeCategoryScreen.pendingImage = AppConfig.readImage(dis);
                RecipeCategoryScreen.lastCategoryName = dis.readUTF();
                AppConfig.navigator.setPage(MIDlet.recipeView, false);
            }
            dis.close();
        } catch (Exception e) {
            retryHost();
            e.printStackTrace();
        }
    }

    /**
     * Reads count UTF strings in stream order. Zero gives an empty array, and a negative count
     * throws before anything is read.
     */
    private static String[] readStrings(DataInputStream dis, int count) throws IOException {
        if (count < 0) throw new IOException("Invalid list size: " + count);
        Vector items = new Vector();
        for (int j = 0; j < count; j++)
            items.addElement(dis.readUTF());
        String[] result = new String[items.size()];
        items.copyInto(result);
        return result;
    }


}
