package br.com.torsania.truperpg.content.runas;

import br.com.torsania.truperpg.economy.EconomyRarityRegistry;

import net.minecraft.world.item.Rarity;

/**
 * Tier de raridade das runas Trupe.
 *
 * <ul>
 *   <li>{@code economySlug} é a chave consultada em {@code EconomyRarityRegistry}.</li>
 *   <li>{@code vanillaRarity} é a raridade vanilla aplicada ao item da runa.</li>
 * </ul>
 */
public enum RuneTier {
    /**
     * Several tiers share a vanilla rarity, so the tier cannot be recovered from the item's Rarity
     * alone.
     */
    COMMON      ("common",      Rarity.COMMON),
    UNCOMMON    ("uncommon",    Rarity.COMMON),
    RARE        ("rare",        Rarity.RARE),
    EPIC        ("epic",        Rarity.EPIC),
    LEGENDARY   ("legendary",   Rarity.UNCOMMON),
    ARTEFACT    ("artefact",    Rarity.EPIC);

    private final String economySlug;
    private final Rarity vanillaRarity;

    RuneTier(String economySlug, Rarity vanillaRarity) {
        this.economySlug = economySlug;
        this.vanillaRarity = vanillaRarity;
    }

    public String economySlug() { return economySlug; }
    public Rarity vanillaRarity() { return vanillaRarity; }

    /**
     * False whenever EconomyRarityRegistry has no entry for this slug.
     */
    public boolean hasEconomyRarity() { return EconomyRarityRegistry.get(economySlug) != null; }
}
