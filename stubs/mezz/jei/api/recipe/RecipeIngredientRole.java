// Stand-in for JEI's RecipeIngredientRole: what a recipe slot holds.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT, CATALYST
}
