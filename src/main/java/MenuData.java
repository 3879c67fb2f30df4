/**
 * Supplies the app's Danish text: category names with per-category recipe counts, and menu labels
 * paired index by index with command codes. initStrings fills the shared label fields inherited
 * from Defaults.
 */
public final class MenuData extends Defaults
{
/**
 * One count per category, in the same order as the eight categoryNames.
 */
public static final int[] recipeCounts = { 26, 29, 82, 21, 22, 35, 42, 27 };

public static final String[] categoryNames =
{ "Forretter", "Hovedretter - fjerkr\u00e6", "Hovedretter - med k\u00f8d",
	"Hovedretter - uden k\u00f8d", "Desserter", "Br\u00f8d, boller mm", "Kager",
	"Salater" };

public static final String[] footerTexts = { "Find flere opskrifter p\u00e5 nordmejeri.example/opskrifter",
	"nordmejeri.example/opskrifter" };

/**
 * These stay non-final because the recipe screen replaces both with shorter, truncated texts when
 * the add text is too wide for the screen.
 */
public static String addFavText = "Tilf\u00f8j til mine favoritter";
public static String removeFavText = "Fjern fra mine favoritter";

public static final String[] tabTitles =
{ "", "Indk\u00f8bsliste", "Opskrift", "Opskriftfoto" };

/**
 * Element 0 takes addFavText's value when the class loads, so later changes to addFavText do not
 * reach it; the recipe screen writes labels[0] itself.
 */
public static String[] favMenuLabels =
{ addFavText, "Nulstil liste", "Download foto", "Tip en ven" };
/**
 * Paired by index with favMenuLabels, so 299 goes with the add/remove favourite entry and 101 with
 * the tip entry.
 */
public static final int[] favCommands =
{ 299, 300, 301, 101 };

public static String[] downloadMenuLabels =
{ "Nulstil liste", "Download foto", "Tip en ven" };

public static final int[] downloadCommands =
{ 300, 301, 101 };

public static String[] shareMenuLabels =
{ "S\u00f8g opskrift", "Om Nordmejeri", "Tip en ven" };

public static int[] shareCommands =
{ 105, 104, 101 };

/**
 * Screens copy some of these into their own fields when built, as AboutScreen does with okText and
 * backText, so calling this afterwards leaves those labels unchanged.
 */
public static void initStrings()
{
	downloadText = "Download";
	newVersionText = "Ny version!";
	loadingText = "Loader...";
	connectionErrorText = "FEJL, kontroller dine indstillninger for GPRS/3G datatrafik og fors\u00f8k igen.";
	okText = "OK";
	exitText = "Afslut";
	backText = "Tilbage";
	selectText = "V\u00e6lg";
	exitConfirmText = "Er du sikker p\u00e5, att du vil afslutte?";
	yesText = "Ja";
	noText = "Nej";
	optionsText = "Valg";
	closeText = "Luk";
	searchText = "S\u00f8g";
	searchingText = "S\u00f8ger...";
	sendText = "Send";
	smsSentText = "En SMS er sendt til din ven";
	contactsUnavailableText = "Kan ikke f\u00e5 afgang til kontaktliste. Tast tlf. nr.";
	enterLetterText = "Tast mindst et bogstav";
	noContactsText = "Ingan kontakter matcher din s\u00f8gning";
	smsFailedText = "Din SMS kunne ikke sendes";
	enterNumberText = "Indtast et nummer";
	tipPromptText = "Send en SMS med tips om K\u00f8kkenets\u00ae Opskrifter!";
	searchResultText = "S\u00f8geresultat";
	searchContactsText = "S\u00f8g i kontakter";
	phoneNumberText = "Tast tlf. nr.";
	phoneNumberTitle = "Tast tlf. nr.";
	searchPromptText = "S\u00f8g...";
	tipMessageText = "Jeg har fundet K\u00f8kkenets\u00ae Opskrifter - opskrifter til mobilen fra Nordmejeri. Download den gratis p\u00e5 http://recipes.example?TF=Y";
	qwertyLayoutText = "I have one letter per key on a QWERTY keyboard";
	multiTapLayoutText = "I have more than one letter per key";
	keypadLayoutPromptText = "Please select the keypad layout you are currently using";
	qwertyHelpText = "Please use Q or W as left softkey and O or P as right softKey. Also, press enter to activate the textboxes.";
	multiTapHelpText = "Please use 1 as left softkey and 3 or 9 as right softkey. Also, press enter to activate the textboxes.";

}
}
