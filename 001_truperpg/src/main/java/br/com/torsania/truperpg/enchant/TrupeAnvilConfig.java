/*
 * Declares a NeoForge config spec holding an on/off toggle and three XP cost terms, which the
 * uncapped anvil merge and its event handler read through the package-private getters at the
 * bottom.
 */
package br.com.torsania.truperpg.enchant;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Ajustes da bigorna sem teto de encantamento (ex.: Pilhagem III + III = IV).
 */
public final class TrupeAnvilConfig {

    /**
     * Each value must be defined on this builder before build() runs, which is why SPEC is the
     * last static field initialized.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue ENABLED = BUILDER
            .comment("Permite combinar encantamentos na bigorna acima do limite vanilla (ex.: Looting III + III = IV)")
            .define("uncappedAnvilEnabled", true);

    /**
     * Allowed range is 1 to 30, with a default of 3 levels.
     */
    public static final ModConfigSpec.IntValue BASE_XP = BUILDER
            .comment("Custo base de XP (niveis) ao combinar encantamentos na bigorna")
            .defineInRange("uncappedAnvilBaseXp", 3, 1, 30);

    /**
     * Each enchantment that rises from an equal-level pair adds this many levels, and 0 removes
     * the term.
     */
    public static final ModConfigSpec.IntValue XP_PER_UPGRADE = BUILDER
            .comment("XP extra por encantamento que subiu de nivel (ex.: V + V -> VI)")
            .defineInRange("uncappedAnvilXpPerUpgrade", 2, 0, 30);

    /**
     * This is multiplied by the highest resulting level minus one, so a result at level IV adds
     * three times this value.
     */
    public static final ModConfigSpec.IntValue XP_PER_LEVEL = BUILDER
            .comment("XP extra por nivel final do encantamento resultante")
            .defineInRange("uncappedAnvilXpPerLevel", 1, 0, 30);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private TrupeAnvilConfig() {}

    /**
     * These getters read the config on each call instead of caching the value.
     */
    static boolean enabled() {
        return ENABLED.get();
    }

    static int baseXp() {
        return BASE_XP.get();
    }

    static int xpPerUpgrade() {
        return XP_PER_UPGRADE.get();
    }

    static int xpPerLevel() {
        return XP_PER_LEVEL.get();
    }
}
