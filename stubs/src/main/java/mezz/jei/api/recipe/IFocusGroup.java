package mezz.jei.api.recipe;

public class IFocusGroup {
}
