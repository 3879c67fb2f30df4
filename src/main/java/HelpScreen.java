/*
 * A screen that asks for a phone number and sends a fixed tip text to it by SMS. onFocus reshapes
 * the shared items each time the screen is shown, keeping the intro, a digits-only number field
 * and the send button. onEnd reads the number and starts run on a new thread. run sends the text
 * and posts the outcome message back to the event thread. The number is kept in a field between
 * onEnd and run.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The "Tip en ven" screen: sends the tip text by SMS to the number typed.
 */
public final class HelpScreen extends ScrollPanel implements Runnable
{
    // the item selected each time the screen is shown
    public static int focusIndex;

    // the number the message is sent to
    private String number;

    public HelpScreen(final AppConfig app, final int type)
    {
        // The soft key labels and the title are set once here; onFocus does not change them.
        super(app, type);

        leftLabel = Defaults.sendText;
        leftHint = Defaults.okText;
        rightLabel = Defaults.backText;
        tailText = Defaults.phoneNumberTitle;
    }

    /**
     * The items are the intro, the number field, a list, the send button, a field and a button;
     * the styles become the items' colour styles.
     */
    public final void setItems(final Item2[] items, final int[] styles)
    {
        // Kept as given and never copied, so these items are shared with other screens.
        this.items = items;
        itemStyles = styles;
    }

    /**
     * Prepare the intro, the number field and the send button. The items are shared and reset on
     * each show, so everything is set again here.
     */
    public final void onFocus()
    {
        // Only the intro, the number field and the send button are shown; the contact search
        // needs a contact list this phone does not offer.
        for(int i = 0; i < items.length; i++)
        {
            items[i].visible = (i == 0 || i == 1 || i == 3);
        }

        MIDlet.loader.label = Defaults.tipPromptText;

        // The number is cleared on entry, but kept when a message closes.
        if(!active)
        {
            MIDlet.textField.label = "";
        }
        MIDlet.textField.text = Defaults.phoneNumberText;
        // Digits only, with star giving "+", as a phone number needs.
        MIDlet.textField.focusable = 2;
        MIDlet.textField.maxWidth = AppConfig.screenWidth;

        MIDlet.button.text = Defaults.sendText;
        MIDlet.button.align = 1;

        super.onFocus();
        // Each show starts on the item named by focusIndex.
        select(focusIndex);
    }

    // On the number field or the send button, send the tip to the number typed.
    public final void onEnd()
    {
        // Only item 1, the number field, and item 3, the send button, send the message.
        if(selected2 == 1 || selected2 == 3)
        {
            // getText commits a pending keypad character before the number is read.
            number = MIDlet.textField.getText().trim();
            if(number.length() == 0)
            {
                activate(Defaults.enterNumberText, Defaults.okText, "", 4);
            }
            else
            {
                // Sending blocks and may ask for permission, so it runs off the event thread.
                new Thread(this).start();
            }
        }
    }

    // Send the message, then say whether it went.
    public final void run()
    {
        boolean sent = false;
        try
        {
            MessageConnection connection = (MessageConnection)Connector.open("sms://" + number);
            TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(Defaults.tipMessageText);
            connection.send(message);
            // Set as soon as send returns, so a failure while closing still counts as sent.
            sent = true;
            connection.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // Chosen on the worker thread; only the message display moves to the event thread.
        final String text = sent ? Defaults.smsSentText : Defaults.smsFailedText;
        // The message is shown on the event thread, so it cannot cross a key that closes it, and
        // under the render thread's lock, so a cursor blink in progress cannot skip its drawing.
        AppConfig.display.callSerially(new Runnable()
        {
            public void run()
            {
                synchronized(AppConfig.navigator.renderThread)
                {
                    activate(text, Defaults.okText, "", 4);
                    AppConfig.refresh();
                }
            }
        });
    }
}
