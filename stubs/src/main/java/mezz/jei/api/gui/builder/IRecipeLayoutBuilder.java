// Stand-in for JEI's IRecipeLayoutBuilder (mezz.jei.api.gui.builder): lays out a recipe's input and output slots.
package mezz.jei.api.gui.builder;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addInputSlot(int x, int y);

    IRecipeSlotBuilder addOutputSlot(int x, int y);

    void createFocusLink(IRecipeSlotBuilder... slots);
}
