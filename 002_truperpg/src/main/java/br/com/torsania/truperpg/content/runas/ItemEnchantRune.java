/*
 * A rune item holds a tier and, when typed, one Trupe enchantment at level 1, written into the
 * stack's STORED_ENCHANTMENTS component. The constructor resolves the enchantment key once through
 * TrupeEnchantments.key. The component is written later by applyStoredEnchantment, which needs
 * registry access from either the running server or a supplied provider. getDefaultInstance takes
 * the server route. The static helpers let other code test any stack for a stored enchantment or a
 * tier.
 */
package br.com.torsania.truperpg.content.runas;

import br.com.torsania.truperpg.enchant.trupe.TrupeEnchantments;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Uma runa de encantamento Trupe. Runas tipadas (com {@code enchantmentKey}) guardam
 * o encantamento em {@link DataComponents#STORED_ENCHANTMENTS}; runas genéricas
 * (sem {@code enchantmentKey}) não carregam encantamento.
 */
public class ItemEnchantRune extends Item {

    private final RuneTier tier;
    /** Nulo para runas genéricas (sem encantamento armazenado). */
    @Nullable private final ResourceKey<Enchantment> enchantmentKey;

    public ItemEnchantRune(Properties properties, RuneTier tier, @Nullable String enchantmentId) {
        super(properties);
        this.tier = tier;
        // Only the id-to-key conversion happens here; the enchantment holder is looked up each
        // time a stack is stamped.
        this.enchantmentKey = enchantmentId == null ? null : TrupeEnchantments.key(enchantmentId);
    }

    public RuneTier runeTier() { return tier; }
    @Nullable public ResourceKey<Enchantment> enchantmentKey() { return enchantmentKey; }
    public boolean isTypedRune() { return enchantmentKey != null; }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        // When no server is running the default instance comes back without the component, even
        // for a typed rune.
        applyStoredEnchantment(stack);
        return stack;
    }

    /**
     * Grava o componente STORED_ENCHANTMENTS com o encantamento Trupe se o stack
     * for uma runa tipada. Ignorado para runas genéricas (sem enchantmentKey).
     */
    public static void applyStoredEnchantment(ItemStack stack) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without a running server there is no registry access, so the stack is left unchanged.
        if (server == null) return;
        applyStoredEnchantment(stack, server.registryAccess());
    }

    public static void applyStoredEnchantment(ItemStack stack, HolderLookup.Provider registryAccess) {
        // Non-rune stacks and generic runes are skipped.
        if (!(stack.getItem() instanceof ItemEnchantRune rune)) return;
        if (rune.enchantmentKey == null) return;
        // If the enchantment registry or the key cannot be found, ifPresent does nothing and the
        // stack stays without the component.
        registryAccess.lookup(Registries.ENCHANTMENT)
                .flatMap(lookup -> lookup.get(rune.enchantmentKey))
                .ifPresent(holder -> {
                    // Starting from EMPTY means any enchantments already stored on the stack are
                    // replaced by this single level-1 entry.
                    ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
                    mutable.set(holder, 1);
                    stack.set(DataComponents.STORED_ENCHANTMENTS, mutable.toImmutable());
                });
    }

    public static boolean hasStoredEnchantment(ItemStack stack) {
        // A non-rune stack gives false even if it carries stored enchantments.
        if (stack.isEmpty() || !(stack.getItem() instanceof ItemEnchantRune)) return false;
        ItemEnchantments stored = stack.get(DataComponents.STORED_ENCHANTMENTS);
        return stored != null && !stored.isEmpty();
    }

    @Nullable
    public static RuneTier tierOf(ItemStack stack) {
        // Null and empty stacks give null, as does any non-rune item.
        if (stack == null || stack.isEmpty()) return null;
        if (stack.getItem() instanceof ItemEnchantRune rune) return rune.runeTier();
        return null;
    }
}
