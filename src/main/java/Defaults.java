/**
 * The shared texts of the screens. MenuData.initStrings fills them before any screen is built.
 */
public class Defaults
{
/**
 * Null until MenuData.initStrings assigns them, so a screen built earlier would show no text.
 */
public static String downloadText, newVersionText, loadingText, connectionErrorText, okText,
	exitText, backText, selectText, exitConfirmText, yesText, noText, optionsText, closeText,
	searchText, searchingText, sendText, smsSentText, contactsUnavailableText, enterLetterText,
	noContactsText, smsFailedText, enterNumberText, tipPromptText, searchResultText,
	searchContactsText, phoneNumberText, phoneNumberTitle, searchPromptText, tipMessageText,
	qwertyLayoutText, multiTapLayoutText, keypadLayoutPromptText, qwertyHelpText, multiTapHelpText;

/**
 * The colour names the rich text accepts, matched without regard to case. Parallel to
 * colorValues.
 */
public static String[] colorNames =
{ "black", "white", "red", "green", "blue", "yellow", "gray", "grey", "orange" };
/**
 * Index i of colorNames gives colorValues[i]; "gray" and "grey" share one value, so both spellings
 * work.
 */
public static int[] colorValues =
{ 0x000000, 0xFFFFFF, 0xFF0000, 0x008000, 0x0000FF, 0xFFFF00, 0x808080, 0x808080, 0xFFA500 };
}
