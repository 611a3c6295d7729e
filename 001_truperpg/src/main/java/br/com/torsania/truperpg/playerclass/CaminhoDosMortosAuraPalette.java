/*
 * Holds fixed outline colours and default customisations for the classes in one necromancy line.
 * It decides class membership and builds each class's default preset. The defaults are always
 * OUTLINE style with CLASSIC particles. They are either solid, with all three colours equal, or a
 * gradient of two or three stops.
 */
package br.com.torsania.truperpg.playerclass;

public final class CaminhoDosMortosAuraPalette {
    public static final String LINE_ID = "magos-necromancia";

    public static final int NECROMANCER_PINK = 0xFF55AA;
    public static final int CAMINHO_CYAN = 0x33DDFF;
    public static final int CONJURADOR_RED = 0xCC2222;
    public static final int CONJURADOR_BLACK = 0x2A2A2A;
    public static final int MONARCA_PURPLE = 0xAA44CC;
    public static final int MONARCA_DARK_BLUE = 0x2244AA;
    public static final int MONARCA_BLACK = 0x1A1A1A;
    public static final int MONARCA_DESTRUICAO_RED = 0xCC2222;
    public static final int MONARCA_DESTRUICAO_SILVER = 0xBBBBBB;
    public static final int MONARCA_DESTRUICAO_BLACK = 0x1A1A1A;

    private CaminhoDosMortosAuraPalette() {
    }

    /**
     * Matching is exact and case-sensitive, so "necromancer" in lowercase is not a member.
     */
    public static boolean isCaminhoDosMortosClass(String classKey) {
        if (classKey == null || classKey.isBlank()) {
            return false;
        }
        return switch (classKey) {
            case "Necromancer", "CaminhoDosMortos", "ConjuradorDaMorte", "MonarcaDaSombras",
                    "MonarcaDaDestruicao" -> true;
            default -> false;
        };
    }

    /**
     * Returns null for any class outside the line; AuraService relies on this to choose its
     * generic presets.
     */
    public static AuraCustomization defaultsForClass(String classKey) {
        return switch (classKey == null ? "" : classKey) {
            case "Necromancer" -> outlineSolid(NECROMANCER_PINK);
            case "CaminhoDosMortos" -> outlineSolid(CAMINHO_CYAN);
            case "ConjuradorDaMorte" -> outlineGradient(CONJURADOR_RED, CONJURADOR_BLACK, 2);
            case "MonarcaDaSombras" -> outlineGradient(MONARCA_PURPLE, MONARCA_DARK_BLUE, MONARCA_BLACK, 3);
            case "MonarcaDaDestruicao" -> outlineGradient(MONARCA_DESTRUICAO_RED, MONARCA_DESTRUICAO_SILVER, MONARCA_DESTRUICAO_BLACK, 3);
            default -> null;
        };
    }

    /**
     * Splits a 0xRRGGBB value into channels, for example 0x102030 gives r=16, g=32, b=48. The same
     * colour fills all three slots with one stop, so the outline never changes colour.
     */
    private static AuraCustomization outlineSolid(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        return new AuraCustomization(
                r, g, b,
                AuraStyle.OUTLINE,
                AuraParticleMode.CLASSIC,
                true, false, true, 100,
                AuraColorMode.SOLID,
                r, g, b, r, g, b,
                1);
    }

    /**
     * Two-colour form: the secondary colour is reused as the tertiary, so a 2-stop gradient has
     * defined values in every slot.
     */
    private static AuraCustomization outlineGradient(int primaryRgb, int secondaryRgb, int stops) {
        return outlineGradient(primaryRgb, secondaryRgb, secondaryRgb, stops);
    }

    /**
     * The stop count is clamped to 2..3, so a request for 1 becomes 2 and a request for 5 becomes
     * 3.
     */
    private static AuraCustomization outlineGradient(int primaryRgb, int secondaryRgb, int tertiaryRgb, int stops) {
        int r1 = (primaryRgb >> 16) & 0xFF;
        int g1 = (primaryRgb >> 8) & 0xFF;
        int b1 = primaryRgb & 0xFF;
        int r2 = (secondaryRgb >> 16) & 0xFF;
        int g2 = (secondaryRgb >> 8) & 0xFF;
        int b2 = secondaryRgb & 0xFF;
        int r3 = (tertiaryRgb >> 16) & 0xFF;
        int g3 = (tertiaryRgb >> 8) & 0xFF;
        int b3 = tertiaryRgb & 0xFF;
        return new AuraCustomization(
                r1, g1, b1,
                AuraStyle.OUTLINE,
                AuraParticleMode.CLASSIC,
                true, false, true, 100,
                AuraColorMode.GRADIENT,
                r2, g2, b2, r3, g3, b3,
                Math.max(2, Math.min(3, stops)));
    }
}
