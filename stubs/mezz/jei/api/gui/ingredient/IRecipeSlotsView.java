// Stand-in for JEI's IRecipeSlotsView: the laid-out slots of a recipe being drawn (nothing of it is read here).
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
