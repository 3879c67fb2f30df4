/**
 * Static recipe tables, indexed by recipe, read by the recipe screen.
 */
public class Category {

public static String[][] itemSets;

public static String[][] ingredients;

public static String[] recipeNames;
}
