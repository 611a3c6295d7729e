package mezz.jei.api.gui.ingredient;

public class IRecipeSlotsView {
}
