/**
 * Manage full-text search screen of the application.
 */
public final class SearchResultsScreen extends ScrollPanel
{
    // the last search-query
    public static String m_searchString = "";
    // the recipe names which match the query, with their ids
    private static Object[][] m_searchedRecipeNames = null;
    // the category index of each search result
    private static int[] m_searchCategoryMap = new int[30];

    // the focused result row and the panel offset, saved when a recipe
    // is opened and restored when the screen is shown again
    private static int[] m_lastFocusedRow = new int[2];

	/**
	 * Constructor.
	 *
	 * @param screen The AppConfig instance.
	 * @param type The page type.
	 */
    public SearchResultsScreen(final AppConfig screen, final int type)
    {
        super(screen, type);

        // the search field and the result list
        items = new Item2[2];
        itemStyles = new int[2];
        itemStyles[0] = 0;
        itemStyles[1] = 2;

        startOffset = ActiveLoader.lineHeight / 2;

        leftLabel = Defaults.searchText;
        rightLabel = Defaults.backText;
        leftHint = Defaults.searchText;
        tailText = "Skriv søgeord";
        titleText = "Søgeord";

    }

    /**
     * Prepare the search field and the result list.
     */
    public final void onFocus()
    {
        // place the search field and the result list
        items[0] = MIDlet.textField;
        items[1] = MIDlet.optionList;

        MIDlet.textField.label = m_searchString;
        MIDlet.textField.text = "";
        MIDlet.textField.focusable = 1;
        MIDlet.textField.maxWidth = AppConfig.screenWidth;
        TextFieldItem.textMargin = AppConfig.font.stringWidth("X");
        MIDlet.optionList.imageColumn = false;
        OptionList.alignMode = 4;
        MIDlet.optionList.useItemImage = true;
        MIDlet.optionList.itemLines = 1;
        // An empty query clears earlier results and focuses the field; otherwise the earlier
        // results, focused row and scroll offset come back.
        if(m_searchString.equals(""))
        {
            m_searchedRecipeNames = null;
            OptionList.emptyText = "Skriv søgeord og klik på \"søg\" for at søge i opskrifterne";
            tailText = "Skriv søgeord";
            leftLabel = Defaults.searchText;
            MIDlet.optionList.setItems(m_searchedRecipeNames);
            MIDlet.optionList.selectedIndex = 0;
            select(0);
        }
        else
        {
            OptionList.emptyText = "Skriv søgeord og klik på \"søg\" for at søge i opskrifterne";
            MIDlet.optionList.setItems(m_searchedRecipeNames);
            // m_lastFocusedRow is filled when a recipe is opened in onEnd; before that both values
            // are 0.
            scrollOffset = m_lastFocusedRow[1];
            MIDlet.optionList.selectedIndex = m_lastFocusedRow[0];
            selected2 = 1;
            MIDlet.optionList.focused2 = true;
        }
        super.onFocus();
    }

    public final void onKeyPressed(int keyCode, int action)
    {
        super.onKeyPressed(keyCode, action);
        if(selected2 == 0)
        {
            leftLabel = Defaults.searchText;
            return;
        }
        leftLabel = Defaults.selectText;
    }

    // When the softkey is pressed
    public final void onEnd()
    {
        m_searchString = MIDlet.textField.getText();
        // With the field focused, the softkey runs a search; with the list focused, it opens the
        // selected recipe.
        if(selected2 == 0)
        {
            MIDlet.optionList.setItems(null);
            OptionList.emptyText = Defaults.searchingText;
            AppConfig.refresh();
            // At most 30 results, matching the size of lf and m_searchCategoryMap. Once that is
            // reached, later categories are not loaded, but the list is still refreshed on each
            // round.
            int lnItemCount = 0;
            Object[][] lf = new Object[30][2];
            // search the recipe names of the eight categories
            for(int i = 0; i < 8; i++)
            {
                if(lnItemCount < 30)
                {
                    // load the data
                    ((MIDlet)Item.screen).loadCategory(201 + i);

                    // collect the matching names
                    for(int j = 0; j < Category.recipeNames.length; j++)
                    {
                        // Case-insensitive substring match against the field's label. An empty
                        // label matches every name, so the first 30 recipes are listed.
                        if(lnItemCount < 30 && Category.itemSets[j][0].toUpperCase().indexOf(
                                MIDlet.textField.label.toUpperCase()) > -1)
                        {
                            lf[lnItemCount][0] = Category.itemSets[j][0];
                            // The id is 1000 plus the index within the loaded category, so the
                            // category itself has to be remembered in m_searchCategoryMap; the
                            // fourth name of a category gets 1003.
                            lf[lnItemCount][1] = new Integer(1000 + j);
                            m_searchCategoryMap[lnItemCount] = i;
                            ++lnItemCount;
                        }
                    }
                }

                // show the results found so far
                m_searchedRecipeNames = null;
                // The result list is rebuilt and shown after every category, so results appear
                // while the search runs.
                m_searchedRecipeNames = new Object[lnItemCount][2];
                for(int k = 0; k < lnItemCount; k++)
                {
                    m_searchedRecipeNames[k][0] = lf[k][0];
                    m_searchedRecipeNames[k][1] = lf[k][1];
                }
                if(lnItemCount > 0)
                {
                    MIDlet.optionList.setItems(m_searchedRecipeNames);
                    tailText = "Vælg opskrift";
                }
                else
                {
                    tailText = "Skriv søgeord";
                }
                AppConfig.refresh();
            }
            OptionList.emptyText = "Ingen opskrifter matcher dine søgeord.";
            select(1);
            AppConfig.refresh();
            return;
        }
        if(MIDlet.optionList.getSelectedValue() > -1)
        {
            // remember the focused row, then load the category and open
            // the recipe
            m_lastFocusedRow[0] = MIDlet.optionList.selectedIndex;
            m_lastFocusedRow[1] = scrollOffset;
            ((MIDlet)Item.screen).loadCategory(m_searchCategoryMap[MIDlet.optionList.selectedIndex] + 201);
            Item.screen.navigate(MIDlet.optionList.getSelectedValue());
        }
    }
}
