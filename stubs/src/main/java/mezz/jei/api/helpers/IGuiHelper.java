package mezz.jei.api.helpers;

public class IGuiHelper {
}
