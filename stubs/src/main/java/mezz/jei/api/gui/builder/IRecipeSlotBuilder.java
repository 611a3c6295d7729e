package mezz.jei.api.gui.builder;

public class IRecipeSlotBuilder {
}
