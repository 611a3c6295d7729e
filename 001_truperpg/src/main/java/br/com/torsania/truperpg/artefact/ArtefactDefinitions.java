/*
 * Holds the item-to-definition table that artefact buffs are read from, kept in registration
 * order. register adds or replaces an item's entry. get and isArtefact look up a stack's item, and
 * both treat an empty stack as having no definition.
 */
package br.com.torsania.truperpg.artefact;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Mapeamento item -> buffs. Use {@link #register} para adicionar entradas.
 */
public final class ArtefactDefinitions {
    public record Buff(Holder<Attribute> attribute, double amount, AttributeModifier.Operation operation) {
    }

    public record Definition(List<Buff> buffs) {
    }

    /**
     * all() returns a read-only view of this map rather than a copy, so later registrations show
     * through it.
     */
    private static final Map<Item, Definition> DEFINITIONS = new LinkedHashMap<>();

    private ArtefactDefinitions() {
    }

    public static Definition empty() {
        return new Definition(List.of());
    }

    public static void register(Item item, Definition definition) {
        // Registering the same item again replaces its earlier definition while keeping its
        // original position in the order.
        DEFINITIONS.put(item, definition);
    }

    public static boolean isArtefact(ItemStack stack) {
        return !stack.isEmpty() && DEFINITIONS.containsKey(stack.getItem());
    }

    /**
     * Returns null for empty stacks and for items with no definition, and callers must check for
     * that.
     */
    public static Definition get(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        return DEFINITIONS.get(stack.getItem());
    }

    public static Map<Item, Definition> all() {
        return Collections.unmodifiableMap(DEFINITIONS);
    }

}
