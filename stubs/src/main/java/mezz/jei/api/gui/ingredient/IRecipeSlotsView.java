// Stand-in for JEI's IRecipeSlotsView (mezz.jei.api.gui.ingredient): the slots of a displayed recipe.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
