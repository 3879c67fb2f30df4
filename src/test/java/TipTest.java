import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Tell a friend: the tip goes by SMS to the number typed. */
public class TipTest {
    @BeforeClass
    public static void start() throws Exception {
        AppDriver.start();
    }

    static HelpScreen open() throws Exception {
        AppDriver.menu("Tip en ven");
        AppDriver.waitFor("the tip screen", () -> AppDriver.page() instanceof HelpScreen);
        return (HelpScreen) AppDriver.page();
    }

    /** Presses the key and waits for the message the send ends in. */
    static void send(HelpScreen tip, int key) throws Exception {
        AppDriver.press(key);
        AppDriver.waitFor("the send's message", () -> tip.active);
    }

    @Test
    public void typedNumberIsSentTheTipAndAnEmptyOneIsRefused() throws Exception {
        HelpScreen tip = open();
        assertEquals(Defaults.tipPromptText, MIDlet.loader.label);
        assertEquals(1, tip.selected2);
        for (int i = 0; i < tip.items.length; i++) assertEquals(i == 0 || i == 1 || i == 3, tip.items[i].visible);
        int sent = Connection.sentCount;

        AppDriver.press(-6);
        assertTrue(tip.active);
        assertEquals("Indtast et nummer", tip.hintText);
        assertEquals(sent, Connection.sentCount);
        AppDriver.press(-6);
        assertFalse(tip.active);

        // the number field takes digits only: '*' types '+', '#' nothing
        AppDriver.type("*4512#34");
        assertEquals("+451234", MIDlet.textField.getText());
        send(tip, -6);
        assertEquals("En SMS er sendt til din ven", tip.hintText);
        assertEquals(sent + 1, Connection.sentCount);
        assertEquals("+451234", Connection.lastNumber);
        assertEquals(Defaults.tipMessageText, Connection.lastText);

        // closing the message keeps the number; leaving and coming back clears it
        AppDriver.press(-6);
        assertFalse(tip.active);
        assertEquals("+451234", MIDlet.textField.label);
        AppDriver.press(-7);
        assertTrue(AppDriver.page() instanceof FavoritesScreen);
        open();
        assertEquals("", MIDlet.textField.label);
        assertEquals(1, tip.selected2);
        AppDriver.press(-7);
    }

    @Test
    public void touchPadNumberAndSendButtonFromARecipeAndAFailedSend() throws Exception {
        AppDriver.choose("Desserter");
        AppDriver.choose("Risalamande");
        if (AppDriver.page().active) AppDriver.press(-5); // the first recipe's hint
        HelpScreen tip = open();
        int sent = Connection.sentCount;

        AppDriver.tap(AppConfig.screenWidth / 2, tip.viewTop + MIDlet.textField.y + 2 - tip.scrollOffset);
        assertTrue(ActiveLoader.textInputMode);
        AppDriver.tapKey(2, 1);
        AppDriver.tapKey(1, 1);
        AppDriver.tapKey(3, 2);
        AppDriver.tapKey(0, 0);
        assertEquals("27", MIDlet.textField.label);
        AppDriver.press(-6);
        assertFalse(ActiveLoader.textInputMode);
        assertFalse(tip.active);

        // an unwritable log makes the send fail
        System.setProperty("sms.log", System.getProperty("java.io.tmpdir"));
        AppDriver.press(-2);
        assertEquals(3, tip.selected2);
        try {
            send(tip, -5);
        } finally {
            System.clearProperty("sms.log");
        }
        assertEquals("Din SMS kunne ikke sendes", tip.hintText);
        assertEquals(sent, Connection.sentCount);

        AppDriver.press(-5);
        send(tip, -5);
        assertEquals("En SMS er sendt til din ven", tip.hintText);
        assertEquals("27", Connection.lastNumber);
        AppDriver.press(-5);
        AppDriver.press(-7);
        assertTrue(AppDriver.page() instanceof RecipeCategoryScreen);
        AppDriver.press(-7);
        AppDriver.press(-7);
        AppDriver.waitFor("the categories", () -> MIDlet.optionList.items.length == 9);
    }
}
