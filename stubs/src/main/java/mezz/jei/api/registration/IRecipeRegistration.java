package mezz.jei.api.registration;

public class IRecipeRegistration {
}
