/*
 * Holds one player's aura appearance as an immutable record: up to three RGB colors, a style, a
 * particle mode, an intensity, on/off toggles and domain effect settings. The compact constructor
 * runs for every construction path, so each instance has colors in 0..255, intensity in 25..200,
 * gradient stops in 1..3, and non-null style, particle, color mode and domain settings. Defaults
 * come from the class palette first and then from a per-aura-type switch. fromJson lays stored
 * keys over those defaults, and toJson writes the same keys back. Each with method returns a new
 * copy that changes one setting and carries the rest over.
 */
package br.com.torsania.truperpg.playerclass;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public record AuraCustomization(
        int red,
        int green,
        int blue,
        AuraStyle style,
        AuraParticleMode particle,
        boolean useCustomColor,
        boolean particlesEnabled,
        boolean outlineEnabled,
        int intensity,
        AuraColorMode colorMode,
        int red2,
        int green2,
        int blue2,
        int red3,
        int green3,
        int blue3,
        int gradientStops,
        MonarchDomainFxSettings dominioFx)
{
    /**
     * Intensity is a percentage, and intensityFactor divides it by 100, so the allowed range
     * 25..200 becomes a factor of 0.25..2.0.
     */
    public static final int MIN_INTENSITY = 25;
    public static final int MAX_INTENSITY = 200;
    public static final int DEFAULT_INTENSITY = 100;

    /**
     * Built with the nine-argument constructor, so it gets SOLID mode, secondary and tertiary
     * colors copied from the primary, one gradient stop, default domain settings and outline off.
     */
    public static final AuraCustomization DEFAULT = new AuraCustomization(
            138, 92, 246, AuraStyle.ORBIT, AuraParticleMode.CLASSIC, false, true, false, DEFAULT_INTENSITY);

    /**
     * Every constructor and wither ends here, so clamping happens once for all of them: red -10
     * becomes 0, 300 becomes 255, intensity 500 becomes 200, and gradientStops 0 becomes 1.
     */
    public AuraCustomization {
        red = clampColor(red);
        green = clampColor(green);
        blue = clampColor(blue);
        if (style == null) style = AuraStyle.ORBIT;
        if (particle == null) particle = AuraParticleMode.CLASSIC;
        if (colorMode == null) colorMode = AuraColorMode.SOLID;
        red2 = clampColor(red2);
        green2 = clampColor(green2);
        blue2 = clampColor(blue2);
        red3 = clampColor(red3);
        green3 = clampColor(green3);
        blue3 = clampColor(blue3);
        intensity = clampIntensity(intensity);
        // A value of 1 keeps the aura solid even in GRADIENT mode, because usesGradient needs at
        // least 2 stops.
        gradientStops = Math.max(1, Math.min(3, gradientStops));
        if (dominioFx == null) dominioFx = MonarchDomainFxSettings.DEFAULT;
    }

    /**
     * Particles are on, intensity is the default, and outline is enabled only when the style is
     * OUTLINE.
     */
    public AuraCustomization(int red, int green, int blue, AuraStyle style, AuraParticleMode particle, boolean useCustomColor) {
        this(red, green, blue, style, particle, useCustomColor, true, style == AuraStyle.OUTLINE, DEFAULT_INTENSITY);
    }

    /**
     * The outline flag is derived from the style, as in the six-argument form.
     */
    public AuraCustomization(
            int red, int green, int blue, AuraStyle style, AuraParticleMode particle,
            boolean useCustomColor, boolean particlesEnabled, int intensity
    ) {
        this(red, green, blue, style, particle, useCustomColor, particlesEnabled, style == AuraStyle.OUTLINE, intensity);
    }

    /**
     * Fills both extra colors with the primary color, so switching to GRADIENT later without
     * setting them gives stops of the same color.
     */
    public AuraCustomization(
            int red, int green, int blue, AuraStyle style, AuraParticleMode particle,
            boolean useCustomColor, boolean particlesEnabled, boolean outlineEnabled, int intensity
    ) {
        this(red, green, blue, style, particle, useCustomColor, particlesEnabled, outlineEnabled, intensity,
                AuraColorMode.SOLID, red, green, blue, red, green, blue, 1, MonarchDomainFxSettings.DEFAULT);
    }

    /**
     * Sets the gradient fields but always attaches the default domain settings.
     */
    public AuraCustomization(
            int red, int green, int blue, AuraStyle style, AuraParticleMode particle,
            boolean useCustomColor, boolean particlesEnabled, boolean outlineEnabled, int intensity,
            AuraColorMode colorMode, int red2, int green2, int blue2, int red3, int green3, int blue3,
            int gradientStops
    ) {
        this(red, green, blue, style, particle, useCustomColor, particlesEnabled, outlineEnabled, intensity,
                colorMode, red2, green2, blue2, red3, green3, blue3, gradientStops, MonarchDomainFxSettings.DEFAULT);
    }

    /**
     * Delegates with an empty class key.
     */
    public static AuraCustomization defaultsFor(String auraType) {
        return defaultsFor(auraType, "");
    }

    public static AuraCustomization defaultsFor(String auraType, String classKey) {
        // A non-null class palette entry replaces the aura-type defaults completely.
        AuraCustomization classDefault = CaminhoDosMortosAuraPalette.defaultsForClass(classKey);
        if (classDefault != null) return classDefault;
        // A null type is treated as an empty string, which matches no case and gives DEFAULT, as
        // does any unknown id.
        return switch (auraType == null ? "" : auraType) {
            case "arcane" -> new AuraCustomization(138, 92, 246, AuraStyle.ORBIT, AuraParticleMode.ENCHANT, false, true, DEFAULT_INTENSITY);
            // Only this entry uses the nine-argument form: custom color on, particles off, and
            // outline forced on.
            case "necrotic" -> new AuraCustomization(148, 64, 232, AuraStyle.OUTLINE, AuraParticleMode.CLASSIC, true, false, true, DEFAULT_INTENSITY);
            case "holy" -> new AuraCustomization(255, 220, 120, AuraStyle.CROWN, AuraParticleMode.END_ROD, false, true, DEFAULT_INTENSITY);
            case "abyss" -> new AuraCustomization(48, 16, 96, AuraStyle.SPIRAL, AuraParticleMode.PORTAL, false, true, DEFAULT_INTENSITY);
            case "infernal" -> new AuraCustomization(255, 96, 32, AuraStyle.ORBIT, AuraParticleMode.FLAME, false, true, DEFAULT_INTENSITY);
            case "shadow" -> new AuraCustomization(88, 44, 128, AuraStyle.PILLAR, AuraParticleMode.SHADOW, false, true, DEFAULT_INTENSITY);
            case "blood" -> new AuraCustomization(196, 32, 48, AuraStyle.ORBIT, AuraParticleMode.CLASSIC, false, true, DEFAULT_INTENSITY);
            case "nature" -> new AuraCustomization(72, 196, 96, AuraStyle.MINIMAL, AuraParticleMode.NATURE, false, true, DEFAULT_INTENSITY);
            default -> DEFAULT;
        };
    }

    public static AuraCustomization fromJson(String json, String auraType) {
        return fromJson(json, auraType, "");
    }

    /**
     * The fallback is computed first, so every missing key and every failure path resolves against
     * the defaults for this type and class.
     */
    public static AuraCustomization fromJson(String json, String auraType, String classKey) {
        AuraCustomization fallback = defaultsFor(auraType, classKey);
        if (json == null || json.isBlank()) return fallback;
        try {
            // Non-object JSON throws at getAsJsonObject, and so does a value of the wrong type
            // further down; the catch below handles both.
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            int r = root.has("r") ? root.get("r").getAsInt() : fallback.red();
            int g = root.has("g") ? root.get("g").getAsInt() : fallback.green();
            int b = root.has("b") ? root.get("b").getAsInt() : fallback.blue();
            AuraStyle style = AuraStyle.fromId(root.has("style") ? root.get("style").getAsString() : fallback.style().id());
            // An explicit key wins; without it, outline is on if the parsed style is OUTLINE or
            // the fallback already had it. For example, stored style outline with no
            // outline_enabled key gives true.
            boolean outline = root.has("outline_enabled")
                    ? root.get("outline_enabled").getAsBoolean()
                    : (style == AuraStyle.OUTLINE || fallback.outlineEnabled());
            // Domain settings are read from the same flat root object as the color keys.
            MonarchDomainFxSettings domainFx = MonarchDomainFxSettings.fromJson(root);
            // Here particles_enabled defaults to true when absent rather than to the fallback, and
            // missing secondary and tertiary colors default to the parsed primary color. All
            // values are then clamped by the compact constructor.
            return new AuraCustomization(
                    r,
                    g,
                    b,
                    style,
                    AuraParticleMode.fromId(root.has("particle") ? root.get("particle").getAsString() : fallback.particle().id()),
                    !root.has("use_custom_color") ? fallback.useCustomColor() : root.get("use_custom_color").getAsBoolean(),
                    !root.has("particles_enabled") || root.get("particles_enabled").getAsBoolean(),
                    outline,
                    root.has("intensity") ? root.get("intensity").getAsInt() : fallback.intensity(),
                    AuraColorMode.fromId(root.has("color_mode")
                            ? root.get("color_mode").getAsString()
                            : fallback.colorMode().id()),
                    root.has("r2") ? root.get("r2").getAsInt() : r,
                    root.has("g2") ? root.get("g2").getAsInt() : g,
                    root.has("b2") ? root.get("b2").getAsInt() : b,
                    root.has("r3") ? root.get("r3").getAsInt() : r,
                    root.has("g3") ? root.get("g3").getAsInt() : g,
                    root.has("b3") ? root.get("b3").getAsInt() : b,
                    root.has("gradient_stops") ? root.get("gradient_stops").getAsInt() : fallback.gradientStops(),
                    domainFx);
        } catch (Exception ignored) {
            // Any exception discards whatever was parsed and returns the full fallback, never a
            // partial mix.
            return fallback;
        }
    }

    /**
     * Writes each color, style, toggle and gradient key that fromJson reads, then lets the domain
     * settings add their keys to the same object.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("r", red);
        json.addProperty("g", green);
        json.addProperty("b", blue);
        json.addProperty("style", style.id());
        json.addProperty("particle", particle.id());
        json.addProperty("use_custom_color", useCustomColor);
        json.addProperty("particles_enabled", particlesEnabled);
        json.addProperty("outline_enabled", outlineEnabled);
        json.addProperty("intensity", intensity);
        json.addProperty("color_mode", colorMode.id());
        json.addProperty("r2", red2);
        json.addProperty("g2", green2);
        json.addProperty("b2", blue2);
        json.addProperty("r3", red3);
        json.addProperty("g3", green3);
        json.addProperty("b3", blue3);
        json.addProperty("gradient_stops", gradientStops);
        dominioFx.writeTo(json);
        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * Packs the color with full alpha; (138, 92, 246) gives 0xFF8A5CF6. Clamping keeps each
     * component within 8 bits, so the shifted fields never overlap.
     */
    public int colorArgb() {
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    public int color2Argb() {
        return 0xFF000000 | (red2 << 16) | (green2 << 8) | blue2;
    }

    public int color3Argb() {
        return 0xFF000000 | (red3 << 16) | (green3 << 8) | blue3;
    }

    public float intensityFactor() {
        return intensity / 100f;
    }

    public boolean usesOutline() {
        return outlineEnabled;
    }

    public boolean shouldSpawnParticles() {
        // Both the toggle and a mode other than NONE are required.
        return particlesEnabled && particle != AuraParticleMode.NONE;
    }

    public boolean usesGradient() {
        return colorMode == AuraColorMode.GRADIENT && gradientStops >= 2;
    }

    /**
     * Gives 2 or 3 when a gradient is active and 1 otherwise; callers use this as the number of
     * colors to read.
     */
    public int activeGradientStops() {
        return usesGradient() ? Math.max(2, Math.min(3, gradientStops)) : 1;
    }

    /**
     * Stops are zero-based: 0 is the primary color, 1 the secondary, 2 the tertiary, and any other
     * value, including negatives, falls back to the primary.
     */
    public int gradientColorArgb(int stop) {
        return switch (stop) {
            case 1 -> color2Argb();
            case 2 -> color3Argb();
            default -> colorArgb();
        };
    }

    /**
     * Choosing OUTLINE also turns the outline flag and custom color on; any other style leaves the
     * outline flag as it was.
     */
    public AuraCustomization withStyle(AuraStyle value) {
        AuraCustomization next = copyWith(red, green, blue, value, particle, useCustomColor, particlesEnabled, outlineEnabled, intensity);
        if (value == AuraStyle.OUTLINE) {
            return next.withOutlineEnabled(true).withCustomColor(true);
        }
        return next;
    }

    public AuraCustomization withParticle(AuraParticleMode value) {
        return copyWith(red, green, blue, style, value, useCustomColor, particlesEnabled, outlineEnabled, intensity);
    }

    public AuraCustomization withRgb(int r, int g, int b, boolean customColor) {
        return copyWith(r, g, b, style, particle, customColor, particlesEnabled, outlineEnabled, intensity);
    }

    /**
     * Setting a secondary or tertiary color forces useCustomColor on but leaves colorMode
     * unchanged, so the color only shows once gradient mode is selected.
     */
    public AuraCustomization withSecondaryRgb(int r, int g, int b) {
        return new AuraCustomization(red, green, blue, style, particle, true, particlesEnabled, outlineEnabled, intensity,
                colorMode, r, g, b, red3, green3, blue3, gradientStops, dominioFx);
    }

    public AuraCustomization withTertiaryRgb(int r, int g, int b) {
        return new AuraCustomization(red, green, blue, style, particle, true, particlesEnabled, outlineEnabled, intensity,
                colorMode, red2, green2, blue2, r, g, b, gradientStops, dominioFx);
    }

    public AuraCustomization withCustomColor(boolean value) {
        return copyWith(red, green, blue, style, particle, value, particlesEnabled, outlineEnabled, intensity);
    }

    /**
     * Enabling particles while the mode is NONE switches the mode to CLASSIC, so that
     * shouldSpawnParticles actually becomes true; disabling keeps the mode.
     */
    public AuraCustomization withParticlesEnabled(boolean value) {
        AuraCustomization next = copyWith(red, green, blue, style, particle, useCustomColor, value, outlineEnabled, intensity);
        if (value && next.particle() == AuraParticleMode.NONE) {
            return next.withParticle(AuraParticleMode.CLASSIC);
        }
        return next;
    }

    public AuraCustomization withOutlineEnabled(boolean value) {
        return copyWith(red, green, blue, style, particle, useCustomColor, particlesEnabled, value, intensity);
    }

    public AuraCustomization withIntensity(int value) {
        return copyWith(red, green, blue, style, particle, useCustomColor, particlesEnabled, outlineEnabled, value);
    }

    public AuraCustomization withColorMode(AuraColorMode value) {
        return new AuraCustomization(red, green, blue, style, particle, useCustomColor, particlesEnabled, outlineEnabled, intensity,
                value, red2, green2, blue2, red3, green3, blue3, gradientStops, dominioFx);
    }

    public AuraCustomization withGradientStops(int stops) {
        return new AuraCustomization(red, green, blue, style, particle, useCustomColor, particlesEnabled, outlineEnabled, intensity,
                colorMode, red2, green2, blue2, red3, green3, blue3, stops, dominioFx);
    }

    public AuraCustomization withDominioFx(MonarchDomainFxSettings value) {
        return new AuraCustomization(red, green, blue, style, particle, useCustomColor, particlesEnabled, outlineEnabled, intensity,
                colorMode, red2, green2, blue2, red3, green3, blue3, gradientStops, value);
    }

    /**
     * Only the first nine settings change; color mode, secondary and tertiary colors, stops and
     * domain settings carry over, so withRgb does not touch the gradient colors.
     */
    private AuraCustomization copyWith(
            int r, int g, int b, AuraStyle nextStyle, AuraParticleMode nextParticle,
            boolean nextCustomColor, boolean nextParticlesEnabled, boolean nextOutlineEnabled, int nextIntensity
    ) {
        return new AuraCustomization(r, g, b, nextStyle, nextParticle, nextCustomColor, nextParticlesEnabled,
                nextOutlineEnabled, nextIntensity, colorMode, red2, green2, blue2, red3, green3, blue3, gradientStops, dominioFx);
    }

    /**
     * Clamps a color component to 0..255.
     */
    private static int clampColor(int value) {
        return Math.max(0, Math.min(255, value));
    }

    private static int clampIntensity(int value) {
        return Math.max(MIN_INTENSITY, Math.min(MAX_INTENSITY, value));
    }
}
