package br.com.torsania.truperpg.content.runas;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Queries do sistema de enchant (Runas).
 *
 * <p>API de leitura sobre o catálogo {@link RunesCatalog} agrupado por
 * {@link RuneTier}, mais helpers de inspeção de {@link ItemStack} para
 * distinguir a runa genérica da tipada.
 *
 * <p>Convenções:
 * <ul>
 *   <li>{@code RuneDefinition.enchantmentId == null} ↔ runa genérica
 *   <li>{@code RuneDefinition.enchantmentId != null} ↔ runa tipada
 * </ul>
 */
public final class RunesEnchantQueries {

    private static final Map<RuneTier, List<RuneDefinition>> TYPED_BY_TIER = new EnumMap<>(RuneTier.class);
    private static final Map<RuneTier, RuneDefinition> BLANK_BY_TIER = new EnumMap<>(RuneTier.class);

    static {
        // Every tier gets a list up front, so the add in the typed branch never gets null, even
        // for tiers with no typed runes.
        for (RuneTier tier : RuneTier.values()) {
            TYPED_BY_TIER.put(tier, new ArrayList<>());
        }
        for (RuneDefinition definition : RunesCatalog.ALL) {
            if (definition.enchantmentId() == null) {
                // If a tier has a second generic entry, this put overwrites the first.
                BLANK_BY_TIER.put(definition.tier(), definition);
            } else {
                TYPED_BY_TIER.get(definition.tier()).add(definition);
            }
        }
    }

    private RunesEnchantQueries() {}

    /** Lista imutável das runas tipadas (com enchant atrelado) para uma tier. */
    public static List<RuneDefinition> typedForTier(RuneTier tier) {
        // Returns a copy, so callers cannot change the shared per-tier list.
        return List.copyOf(TYPED_BY_TIER.getOrDefault(tier, List.of()));
    }

    /** Definição da runa genérica para uma tier, ou {@link Optional#empty} se não existir. */
    public static Optional<RuneDefinition> blankForTier(RuneTier tier) {
        return Optional.ofNullable(BLANK_BY_TIER.get(tier));
    }

    /** {@code true} se o stack contém uma runa genérica (sem enchant atrelado). */
    public static boolean isBlankRune(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Any item that is not an ItemEnchantRune is never treated as a generic rune.
        if (!(stack.getItem() instanceof ItemEnchantRune rune)) return false;
        return !rune.isTypedRune();
    }

    /** Tier de uma runa genérica, ou {@link Optional#empty} se não for runa genérica. */
    public static Optional<RuneTier> blankRuneTier(ItemStack stack) {
        RuneTier tier = ItemEnchantRune.tierOf(stack);
        if (tier == null) return Optional.empty();
        // A tier alone is not enough; a typed rune yields empty as well.
        return isBlankRune(stack) ? Optional.of(tier) : Optional.empty();
    }

    /**
     * Devolve a {@link RuneDefinition} correspondente ao item registrado, ou
     * {@link Optional#empty} se o item não for uma runa do catálogo.
     */
    public static Optional<RuneDefinition> definitionForItem(Item item) {
        if (!(item instanceof ItemEnchantRune)) return Optional.empty();
        // Linear scan over the catalog on every call; with repeated ids, the earliest entry wins.
        return RunesCatalog.ALL.stream()
            .filter(def -> RunesBootstrap.get(def.id()) == item)
            .findFirst();
    }
}
