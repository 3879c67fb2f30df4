import javax.microedition.lcdui.Canvas;

public final class RecipeCategoryScreen extends ScrollPanel
{
	public static boolean hintShown = false;

	// --------------------------------------
	// Constructor:
	// --------------------------------------
	public RecipeCategoryScreen(MIDlet owner)
	{
		super(owner, 2);

		hasStatusBar = true;
		hasMenu = true;
		hasSoftKeyBar = true;
		hasTitleBar = true;

		// menuIds receives a command array; openRecipe later switches it together with
		// labels.
		menuIds = MenuData.shareCommands;

		// Slots are matched by the recipe's key name from Category.recipeNames.
		for (int i = 0; i < slotNames.length; i++)
			slotNames[i] = "";

		items = new Item2[5];
		itemStyles = new int[5];
		for (int i = 0; i < itemStyles.length; i++)
			itemStyles[i] = 0;
		itemStyles[0] = 2;
		itemStyles[2] = 1;
		itemStyles[1] = 3;

		leftLabel = Defaults.optionsText;
		rightLabel = Defaults.backText;
		menuLeftLabel = Defaults.selectText;
		menuRightLabel = Defaults.exitText;
		tailText = "Anvend piletasterne";

		items[0] = MIDlet.optionList;
		items[2] = MIDlet.button;
		items[1] = MIDlet.loader;
		items[3] = MIDlet.autoFetchCheck;

		//initialize scaler item:
		items[4] = MIDlet.scaler;

		// When the add text doesn't fit beside the icon, both favourite texts are replaced by
		// shorter truncated ones.
		if (AppConfig.font.stringWidth(MenuData.addFavText) >
				AppConfig.screenWidth - ActiveLoader.iconWidth - 10)
		{
			MenuData.addFavText =
					AppConfig.truncate("Gem i favoritter", "..", AppConfig.font,
						AppConfig.screenWidth - ActiveLoader.iconWidth - 10);
			MenuData.removeFavText =
					AppConfig.truncate("Slet fra favoritter", "..", AppConfig.font,
						AppConfig.screenWidth - ActiveLoader.iconWidth - 10);
		}
	}

	// --------------------------------------
	// Initial setup:
	// --------------------------------------
	public final void openRecipe(int index)
	{
		recipeIndex = index;

		// Up to 10 categories keep their checklist. nextSlot starts at -1, so the first slot is 0.
		// An eleventh category overwrites the oldest slot and its checks.
		cachedSlot = -1;

		// check slotNames array for recipeNames[recipeIndex]
		for (int i = 0; i < slotNames.length; i++)
			if (slotNames[i].equals(Category.recipeNames[recipeIndex]))
				cachedSlot = i;

		if (cachedSlot == -1)
		{
			/*
			 * if cachedSlot == -1 then is not in the slot array and needs to
			 * be entered
			 */
			nextSlot = (nextSlot + 1) % 10; // increment slot index
			cachedSlot = nextSlot; // next slot, reused round-robin

			// copy name to the slot
			slotNames[cachedSlot] =
					Category.recipeNames[recipeIndex];

			// and create a list of selectionbooleans at that position as well
			slotChecked[cachedSlot] =
					new boolean[Category.ingredients[recipeIndex].length];

			// initially, all items in the selectionlist are not selected
			for (int i = 0;
				 i <
						 slotChecked[cachedSlot].length;
				 i++)
				slotChecked[cachedSlot][i] = false;
		}

		// Tests the opened recipe's set: 3 or fewer entries give the favourites menu, otherwise
		// the download menu.
		if (Category.itemSets[recipeIndex]
				.length <=
				3)
		{
			labels = MenuData.favMenuLabels;
			menuIds = MenuData.favCommands;

			labels[0] = MenuData.addFavText;

			// set if already added as favourite:
			for (int i = 0; i < MIDlet.favouriteRefs.length; i++)
			{
				// Any stored favourite with this category and index switches the label to remove.
				if (MIDlet.favouriteRefs[i][0] == MIDlet.currentCategory &&
						MIDlet.favouriteRefs[i][1] == recipeIndex)
					labels[0] = MenuData.removeFavText;
			}
		}
		else
		{
			labels = MenuData.downloadMenuLabels;
			menuIds = MenuData.downloadCommands;
		}

		// Static flag, so the hint shows once per run.
		if (firstTime)
		{
			activate("Anvend piletasterne", Defaults.okText, "",
					4);
			firstTime = false;
		}

		setState(0);
		hasStatusBar = true;

		// The first label must be non-empty, or charAt throws.
		if (Category.ingredients[recipeIndex][0]
				.charAt(Category.ingredients[recipeIndex][0]
						.length() -
						1) == ':')
			headerCount++;

		// currentCategory values start at 201.
		MIDlet.categoryCounts[MIDlet.currentCategory -
				201][recipeIndex]++;
	}

	// --------------------------------------
	// Set header and menu data:
	// --------------------------------------
	private void setState(int state)
	{
		selectedTab = state;

		titleText = MenuData.tabTitles[selectedTab];
		startOffset = 0;

		// Every item is hidden and re-parented first, then each state shows only its own items.
		for (int i = 0; i < items.length; i++)
		{
			items[i].visible = false;
			items[i].parent = this;
		}

		switch (selectedTab)
		{
			case 0:
				titleText = Category.itemSets[recipeIndex][0];
				select(1);
				scrollOffset = 0;
				items[1].visible = true;
				items[1].label =
						Category.itemSets[recipeIndex][1];
				break;

			case 1:
				items[0].visible = true;
				scrollOffset = 0;
				fillShoppingList();
				select(0);
				break;

			case 2:
				select(1);
				scrollOffset = 0;
				items[1].visible = true;
				items[1].label =
						Category.itemSets[recipeIndex][2];
				break;

			case 3:

				scrollOffset = 0;

				// When auto fetch is on and no photo is loaded for this category, the download
				// starts instead of showing the button.
				if (selectedTab == 3 && MIDlet.autoFetch && !lastCategoryName.equals(Category.recipeNames[recipeIndex]))
				{
					openDownload();
					break;
				}

				if (lastCategoryName.equals(Category.recipeNames[recipeIndex]))
				{
					select(4);
					items[4].visible = true;
					((ScaledImageItem)items[4]).image = pendingImage;
				}
				else
				{
					// Centres two lines vertically. A view of 200 with lines of 20 gives (200 -
					// 40) / 2 = 80.
					startOffset = ((viewBottom - viewTop) - 2 * ActiveLoader.lineHeight) / 2;

					items[2].visible = true;
					items[2].text = "Download foto";

					((ResultItem)items[2]).align = 1;
					select(2);

					items[3].visible = true;
					items[3].text =  "Hent automatisk";
					((CheckItem)items[3]).checked = (MIDlet.autoFetch);
					((CheckItem)items[3]).alignment = 4;

					// Text x centres the label in the width left beside the checkbox.
					((CheckItem)items[3]).textX = ((AppConfig.screenWidth - (AppConfig.margin * 2) - ActiveLoader.lineHeight - AppConfig.font.stringWidth("Hent automatisk")) / 2);
				}
				break;
		}

		layoutItems();
	}

	private void fillShoppingList()
	{
		// if a new category is entered, rebuild the data:
		if (!Category.recipeNames[recipeIndex].equals(lastCategory))
		{
			int length = Category.ingredients[recipeIndex].length;
			rowData = new Object[length][3];

			for (int i = 0; i < length; i++)
			{
				Object[] row = new Object[3];
				row[0] = Category.ingredients[recipeIndex][i];
				// -1 marks a heading line ending with ':'
				row[1] = new Integer(Category.ingredients[recipeIndex][i].endsWith(":") ? -1 : i);
				rowData[i] = row;
			}

			((OptionList)items[0])
					.setItems(rowData);
		}

		((OptionList)items[0])
				.setItems(rowData);

		((OptionList)items[0]).useItemImage = false;
		((OptionList)items[0]).checkable = true;
		((OptionList)items[0]).checked = getChecked();
	}

	// --------------------------------------
	// Get and set selection boolean array:
	// --------------------------------------
	private static boolean[] getChecked()
	{
		// Valid only after openRecipe has set cachedSlot.
		return slotChecked[cachedSlot];
	}


	// --------------------------------------
	// Event handling:
	// --------------------------------------
	public final void onPointerPressed(int x, int y)
	{
		if (y < viewTop)
		{
			// The tab strip holds 4 tabs. With a tab width of 40, a tap 90 pixels right of tabLeft
			// selects state 2.
			if (y > MIDlet.tabY && y < MIDlet.tabBottomY &&
					x > MIDlet.tabLeft && x < MIDlet.tabLeft + 4 * MIDlet.tabWidth)
				setState(
						(x -
								MIDlet.tabLeft) /
						MIDlet.tabWidth);

		}
		else
		{
			super.onPointerPressed(x, y);
		}

		// Every tap copies the checkbox into MIDlet.autoFetch.
		MIDlet.autoFetch = ((CheckItem)items[3]).checked;
	}

	public synchronized final void onKeyPressed(int keyCode, int action)
	{
		// state 1 shows the shopping list
		// First save selection-list:
		if (selectedTab == 1)
		{
			// Saves the list's checks before any state change, because setState(1) reloads them
			// from the slot.
			slotChecked[cachedSlot] =
					MIDlet.optionList.checked;
		}

		switch (action)
		{
			case -7:
				Item.screen.goBack();
				break;

			// Canvas LEFT and RIGHT game actions step to the previous or next state.
			case Canvas.LEFT:
				if (selectedTab > 0)
					setState(--selectedTab);
				break;

			case Canvas.RIGHT:
				if (selectedTab < MenuData.tabTitles.length - 1)
				{
					setState(++selectedTab);
					hasStatusBar = false;
				}
				break;

			default:
				if (selected2 > -1)
					items[selected2].handleKey(keyCode, action);
				break;
		}
		MIDlet.autoFetch = ((CheckItem)items[3]).checked;
	}

	public final void dispatchCommand(int command)
	{
		switch (command)
		{
			case 101:
				Item.screen.navigate(101);
				break;

			case 299:
				// Toggles by comparing the label text, which lives in the shared favMenuLabels
				// array.
				if (labels[0].equals(MenuData.addFavText))
				{
					labels[0] = MenuData.removeFavText;
					MIDlet.addFavourite(recipeIndex);
					activate("Opskriften er gemt i Mine favoritter", Defaults.okText, "", 4);
				}
				else
				{
					labels[0] = MenuData.addFavText;
					MIDlet.removeFavourite(recipeIndex);
					activate("Opskriften er fjernet fra Mine favoritter", Defaults.okText, "", 4);
				}
				break;

			case 300: // reset cached slot
				clearChecks();
				break;

			case 301:
				openDownload();
				break;
		}
	}

	private static void clearChecks()
	{
		for (int i = 0; i < slotChecked[cachedSlot].length; i++)
			slotChecked[cachedSlot][i] = false;
	}

	private static void openDownload()
	{
		// Sets the state directly; the layout is rebuilt later by onFocus.
		selectedTab = 3;
		MIDlet.feedLoader.startDownload(Category.recipeNames[recipeIndex], downloadIndex);
	}

	public final void deactivate(int action)
	{
		active = false;
		MIDlet.compact = false;
		onFocus();
	}

	public final void onFocus()
	{
		super.onFocus();
		// Reapplies the current state and resyncs the checkbox from MIDlet.autoFetch.
		setState(selectedTab);
		if (hintShown)
			hintShown = false;

		((CheckItem)items[3]).checked = (MIDlet.autoFetch);
	}

	// --------------------------------------
	// Methods for scaling or downloading images:
	// --------------------------------------
	public final void onEnd()
	{
		// Downloads only from the photo state with the download button selected.
		if (selectedTab == 3 && selected2 == 2)
			openDownload();
	}

	/**
	 * State is static, so every instance shares it.
	 */
	public static int selectedTab = 0;
	public static int recipeIndex;
	public static int downloadIndex;
	public static int headerCount = 0;
	private static int cachedSlot;
	private static int nextSlot = -1;
	private static String[] slotNames = new String[10];
	private static boolean[][] slotChecked = new boolean[10][];
	private static Object[][] rowData;
	private static String lastCategory = "";
	public static javax.microedition.lcdui.Image pendingImage;
	public static String lastCategoryName = "";
	public static boolean firstTime = true;

}
