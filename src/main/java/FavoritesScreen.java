import javax.microedition.lcdui.Canvas;

/**
 * Screen listing the recipe categories and, after a category is chosen, the
 * recipes in that category.
 *
 * <p>The screen switches between display states:
 * <ul>
 *   <li>State 0 – top level: a single {@link OptionList} row listing the
 *       recipe categories plus a "Mine favoritter" entry.</li>
 *   <li>State 102 – the recipes of the category in {@link #categoryId}.</li>
 *   <li>States 1 and 107 – further pages handled by {@link #onEnd()} and the
 *       key handler.</li>
 * </ul>
 */
public final class FavoritesScreen extends ScrollPanel {

	/**
	 * Active display state:
	 * <ul>
	 *   <li>0 – top level: category picker.</li>
	 *   <li>102 – list of recipes for the category in
	 *       {@link #categoryId}.</li>
	 *   <li>1 and 107 – additional pages.</li>
	 * </ul>
	 */
	private static int viewState = 0;

	/** Index of the category whose recipe list is being viewed. */
	private static int categoryId = -1;

	/**
	 * Saved cursor and scroll offset for each state, so the screen can be
	 * re-entered exactly where the user left it.
	 * Indices: [0] = state 0, [1] = states 1 and 102, [2] = state 107.
	 */
	private static int[][] savedCursors = { new int[2], new int[2], new int[2] };

	/**
	 * Cached table of categories for the top-level picker, built once on
	 * first use.
	 * Each row: <tt>{displayName, categoryTag, icon}</tt>.
	 */
	private static Object[][] categoryTable = null;

	/**
	 * Constructs the FavoritesScreen and configures its single row of items
	 * and its header and softkey texts.
	 *
	 * @param config application configuration for this screen
	 * @param type   the page type
	 */
	public FavoritesScreen(AppConfig config, int type) {
		super(config, type);

		// One row of items with a top margin of 2.
		this.items = new Item2[1];
		this.itemStyles = new int[] { 2 };
		// items[0] is the shared MIDlet.optionList object, so every change showView makes to its
		// layout, texts and cursor applies to that shared object.
		this.items[0] = MIDlet.optionList;

		// Header and softkey labels.
		this.leftLabel = Defaults.optionsText;
		this.rightLabel = Defaults.exitText;
		this.menuLeftLabel = Defaults.selectText;
		this.menuRightLabel = Defaults.exitText;
		this.tailText = "Skriv s\u00f8geord";

		this.labels = MenuData.shareMenuLabels;
		this.menuIds = MenuData.shareCommands;
		this.hasMenu = true;
		this.selected2 = 0;
	}

	/**
	 * Shows the top-level category picker.
	 */
	public final void showCategories() {
		showView(0);
	}

	/**
	 * Navigates to the recipe list for the selected category.
	 * Resets cursor/scroll when the user chooses a different category so the
	 * new list is displayed from the top.
	 *
	 * @param selection the category index chosen by the user
	 */
	public final void showCategory(int selection) {
		// A position is reset only when the category changes, so going back into the same category
		// restores its saved cursor and scroll offset.
		if (FavoritesScreen.categoryId != selection) {
			FavoritesScreen.savedCursors[1][0] = 0;
			FavoritesScreen.savedCursors[1][1] = 0;
		}
		// showView(102) reads categoryId, so it must be stored before the call.
		FavoritesScreen.categoryId = selection;
		this.showView(102);
	}

	/**
	 * Switches the screen to the given state, loading the correct
	 * descriptor table, header text, and layout for that state.
	 *
	 * @param state the target state (0 or 102 configure the row; other
	 *              values only re-layout)
	 */
	private void showView(int state) {
		// States other than 0 and 102 match no case below, so they keep the current row texts and
		// only re-lay out.
		FavoritesScreen.viewState = state;
		switch (FavoritesScreen.viewState) {
		case 0: {
			// Top-level page: one zoom row listing the categories.
			this.rightLabel = Defaults.exitText;
			this.titleText = "Solbakkens\u00ae Favoritter";
			this.tailText = "V\u00e6lg en kategori";
			// Configure the row's layout depending on whether images are used.
			if (MIDlet.useImages) {
				MIDlet.optionList.itemLines = 2;
				MIDlet.optionList.imageColumn = true;
			} else {
				MIDlet.optionList.useItemImage = true;
			}
			// The texts must be set before the cursor so the restored cursor indexes the new list.
			MIDlet.optionList.setItems(FavoritesScreen.buildCategoryTable());
			MIDlet.optionList.selectedIndex = FavoritesScreen.savedCursors[0][0];
			this.scrollOffset = FavoritesScreen.savedCursors[0][1];
			break;
		}
		case 102: {
			// List of recipes for one category.
			this.rightLabel = Defaults.backText;
			// categoryId starts at -1 and is only set by showCategory, so state 102 needs a
			// category chosen first.
			this.titleText = ((MIDlet) Item.screen).getTitle(FavoritesScreen.categoryId);
			this.tailText = "V\u00e6lg en opskrift";
			MIDlet.optionList.itemLines = 1;
			MIDlet.optionList.imageColumn = false;
			MIDlet.optionList.useItemImage = true;
			MIDlet.optionList.setItems(((MIDlet) Item.screen).getMenuItems(FavoritesScreen.categoryId));
			MIDlet.optionList.selectedIndex = FavoritesScreen.savedCursors[1][0];
			this.scrollOffset = FavoritesScreen.savedCursors[1][1];
			break;
		}
		}
		// The layout is rebuilt before navigate(Canvas.DOWN) so the selected item works on the new sizes.
		// selected2 must index items, which holds only one entry.
		this.layoutItems();
		this.items[this.selected2].navigate(Canvas.DOWN);
	}

	/**
	 * Builds (and caches) the three-column descriptor table used to populate
	 * the zoom picker: eight categories followed by "Mine favoritter".
	 * Each row: <tt>{displayName, categoryTag, icon}</tt>.
	 *
	 * @return an Object[][] of descriptor rows ready for
	 *         {@link OptionList#setItems}
	 */
	private static Object[][] buildCategoryTable() {
		// Built once. The useImages choice for the category icons is fixed at the first call.
		if (FavoritesScreen.categoryTable == null) {
			FavoritesScreen.categoryTable = new Object[9][3];

			// MenuData.categoryNames and MIDlet.categoryIcons need at least 8 entries.
			for (int i = 0; i < 8; ++i) {
				FavoritesScreen.categoryTable[i][0] = MenuData.categoryNames[i];
				// The tags run from 201 to 208, for example i = 0 gives 201 and i = 7 gives 208.
				// The last row uses 299.
				FavoritesScreen.categoryTable[i][1] = new Integer(200 + i + 1);
				FavoritesScreen.categoryTable[i][2] = (MIDlet.useImages ? MIDlet.categoryIcons[i] : null);
			}

			FavoritesScreen.categoryTable[FavoritesScreen.categoryTable.length - 1][0] = "Mine favoritter";
			FavoritesScreen.categoryTable[FavoritesScreen.categoryTable.length - 1][1] = new Integer(299);
			// The favourites icon is set even when useImages is false, unlike the category rows.
			FavoritesScreen.categoryTable[FavoritesScreen.categoryTable.length - 1][2] = MIDlet.favouritesIcon;
		}

		return FavoritesScreen.categoryTable;
	}

	/**
	 * Resets the selection, runs the superclass handling and re-applies the
	 * current state.
	 */
	public final void onFocus() {
		// The selection is reset before the superclass runs, and the state is re-applied
		// afterwards.
		this.select(0);
		super.onFocus();
		this.showView(FavoritesScreen.viewState);
	}
	/**
	 * Saves the current cursor and scroll offset for the active state,
	 * then runs the superclass handling.
	 */
	public final void onBlur() {
		// Only states 0 and 102 save their position here. States 1 and 107 save theirs in onEnd.
		switch (FavoritesScreen.viewState) {
		case 0:
			FavoritesScreen.savedCursors[0][0] = MIDlet.optionList.selectedIndex;
			FavoritesScreen.savedCursors[0][1] = this.scrollOffset;
			break;
		case 102:
			FavoritesScreen.savedCursors[1][0] = MIDlet.optionList.selectedIndex;
			FavoritesScreen.savedCursors[1][1] = this.scrollOffset;
			break;
		}

		super.onBlur();
	}

	/**
	 * Handles selection of the current entry.
	 *
	 * <ul>
	 *   <li>States 0, 1 and 102 → save the position and navigate to the
	 *       selected entry.</li>
	 *   <li>State 107 → prepare the {@link Category} data and navigate to
	 *       the selected entry offset by 500.</li>
	 * </ul>
	 */
	public final void onEnd() {
		switch (FavoritesScreen.viewState) {
		case 0:
			// The position is saved before navigate, which moves to another screen.
			FavoritesScreen.savedCursors[0][0] = MIDlet.optionList.selectedIndex;
			FavoritesScreen.savedCursors[0][1] = this.scrollOffset;
			Item.screen.navigate(MIDlet.optionList.getSelectedValue());
			return;
		case 1: {
			// The status text is captured while the option list still shows this list.
			MIDlet.statusText = MIDlet.optionList.getSelectedText();
			// States 1 and 102 share slot 1.
			FavoritesScreen.savedCursors[1][0] = MIDlet.optionList.selectedIndex;
			FavoritesScreen.savedCursors[1][1] = this.scrollOffset;
			Item.screen.navigate(MIDlet.optionList.getSelectedValue());
			return;
		}
		case 102: {
			FavoritesScreen.savedCursors[1][0] = MIDlet.optionList.selectedIndex;
			FavoritesScreen.savedCursors[1][1] = this.scrollOffset;
			Item.screen.navigate(MIDlet.optionList.getSelectedValue());
			return;
		}
		case 107: {
			FavoritesScreen.savedCursors[2][0] = MIDlet.optionList.selectedIndex;
			FavoritesScreen.savedCursors[2][1] = this.scrollOffset;
			// The Category fields must be filled before navigating. Each subtitle row needs at
			// least one element, because element 0 becomes the name.
			Category.itemSets = MIDlet.recipeSubtitles;
			Category.ingredients = MIDlet.recipeIngredients;
			Category.recipeNames = new String[MIDlet.recipeSubtitles.length];
			for (int i = 0; i < Category.recipeNames.length; ++i) {
				Category.recipeNames[i] = MIDlet.recipeSubtitles[i][0];
			}
			// The target is offset by 500, for example selection 3 goes to 503.
			Item.screen.navigate(500 + MIDlet.optionList.getSelectedValue());
			return;
		}
		}
	}

	/**
	 * Handles a key event. Key {@code -7} steps back: from state 0 it leaves
	 * the screen, from state 107 it shows state 1, otherwise state 0. Other
	 * keys go to the selected item.
	 *
	 * @param keyCode the key code
	 * @param action  the translated key (game action or soft-key code)
	 */
	public final void onKeyPressed(int keyCode, int action) {
		if (action == -7) {
			if (FavoritesScreen.viewState == 0) {
				FavoritesScreen.savedCursors[0][0] = MIDlet.optionList.selectedIndex;
				FavoritesScreen.savedCursors[0][1] = this.scrollOffset;
				Item.screen.goBack();
			} else if (FavoritesScreen.viewState == 107) {
				// State 1 matches no case in showView, so this only re-lays out the current row.
				this.showView(1);
			} else {
				this.showView(0);
			}
			return;
		}
		// When selected2 is -1, no item is selected and the key is dropped.
		if (this.selected2 > -1) {
			this.items[this.selected2].handleKey(keyCode, action);
		}
	}

	/**
	 * Handles the event when this screen loses focus and resets the
	 * selection to item 0.
	 */
	public final void deactivate(int action) {
		this.active = false;
		MIDlet.compact = false;

		if (FavoritesScreen.viewState == 0) {
			// At the top level, key -6 only redraws, leaving the selection and scroll offset
			// untouched.
			if (action == -6) {
				Item.screen.redraw();
				return;
			}

			// Restore the saved scroll offset of the top level.
			this.select(0);
			// The offset is set after select(0) so the saved value is the one that stays.
			this.scrollOffset = FavoritesScreen.savedCursors[0][1];
		} else {
			this.select(0);
		}
	}
}
