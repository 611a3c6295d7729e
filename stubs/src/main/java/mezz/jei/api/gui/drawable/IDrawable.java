package mezz.jei.api.gui.drawable;

public class IDrawable {
}
