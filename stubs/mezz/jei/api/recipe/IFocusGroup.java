// Stand-in for JEI's IFocusGroup: what the player is looking up when a recipe is laid out (nothing of it is read here).
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
