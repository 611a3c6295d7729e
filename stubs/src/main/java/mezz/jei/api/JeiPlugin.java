package mezz.jei.api;

public @interface JeiPlugin {
}
