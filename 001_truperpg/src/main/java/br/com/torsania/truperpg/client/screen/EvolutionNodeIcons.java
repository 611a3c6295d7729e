/*
 * Picks the item stack drawn as the icon of each node in the evolution tree, and draws it with an
 * optional tier number in the lower-right corner. Two enum-keyed tables, filled once in the static
 * block, map bonus types and legacy effects to item stacks. iconForNode decides which table to
 * consult from the node id, the raw bonus type and the effect. drawIcon combines that choice with
 * the badge text that callers can obtain from tierBadge. Null inputs and lookup misses fall back
 * to the shared default icon instead of failing.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.evolution.EvolutionEffect;
import br.com.torsania.truperpg.evolution.TrupeEvolutionBonusType;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Ícones dos nós na árvore de evolução. */
final class EvolutionNodeIcons {
    /**
     * The constant stacks and the table values are returned directly by the lookups, not copied,
     * so a caller that modified one would change every node drawn with it.
     */
    private static final ItemStack CORE_ICON = new ItemStack(Items.NETHER_STAR);
    private static final ItemStack DEFAULT_ICON = new ItemStack(Items.NETHER_STAR);
    /**
     * Used for nodes whose branch prefix is "durability" when no bonus type resolves; this is
     * checked before the effect table.
     */
    private static final ItemStack DURABILITY_BRANCH = new ItemStack(Items.NETHERITE_SCRAP);

    /**
     * Bonus types without an entry here fall back to DEFAULT_ICON in iconFor, so a newly added
     * enum constant still gets an icon.
     */
    private static final Map<TrupeEvolutionBonusType, ItemStack> BONUS_ICONS = new EnumMap<>(TrupeEvolutionBonusType.class);
    private static final Map<EvolutionEffect, ItemStack> EFFECT_ICONS = new EnumMap<>(EvolutionEffect.class);

    static {
        // The table is filled once, at class load, before any lookup can run.
        BONUS_ICONS.put(TrupeEvolutionBonusType.MINING_SPEED, stack(Items.IRON_PICKAXE));
        BONUS_ICONS.put(TrupeEvolutionBonusType.PICKAXE_SPEED, stack(Items.DIAMOND_PICKAXE));
        BONUS_ICONS.put(TrupeEvolutionBonusType.BREAKING_SPEED, stack(Items.NETHERITE_PICKAXE));
        BONUS_ICONS.put(TrupeEvolutionBonusType.AXE_SPEED, stack(Items.DIAMOND_AXE));
        BONUS_ICONS.put(TrupeEvolutionBonusType.SHOVEL_SPEED, stack(Items.DIAMOND_SHOVEL));
        BONUS_ICONS.put(TrupeEvolutionBonusType.ATTACK_SPEED, stack(Items.GOLDEN_SWORD));
        BONUS_ICONS.put(TrupeEvolutionBonusType.SPRINTING_SPEED, stack(Items.SHIELD));
        BONUS_ICONS.put(TrupeEvolutionBonusType.FORTUNE, stack(Items.EMERALD));
        BONUS_ICONS.put(TrupeEvolutionBonusType.EXPERIENCE, stack(Items.EXPERIENCE_BOTTLE));
        BONUS_ICONS.put(TrupeEvolutionBonusType.CRIT_CHANCE, stack(Items.FLINT_AND_STEEL));
        BONUS_ICONS.put(TrupeEvolutionBonusType.CRIT_DAMAGE, stack(Items.NETHERITE_SWORD));
        BONUS_ICONS.put(TrupeEvolutionBonusType.MELEE_DAMAGE, stack(Items.DIAMOND_SWORD));
        BONUS_ICONS.put(TrupeEvolutionBonusType.SWORD_DAMAGE, stack(Items.IRON_SWORD));
        BONUS_ICONS.put(TrupeEvolutionBonusType.FIRE_DAMAGE, stack(Items.FIRE_CHARGE));
        BONUS_ICONS.put(TrupeEvolutionBonusType.ARMOR_PIERCE, stack(Items.ARROW));
        BONUS_ICONS.put(TrupeEvolutionBonusType.PROT_PIERCE, stack(Items.SPECTRAL_ARROW));
        BONUS_ICONS.put(TrupeEvolutionBonusType.ARMOR_SHRED, stack(Items.SHEARS));
        BONUS_ICONS.put(TrupeEvolutionBonusType.RESISTANCE, stack(Items.SHIELD));
        BONUS_ICONS.put(TrupeEvolutionBonusType.MELEE_RESISTANCE, stack(Items.IRON_CHESTPLATE));
        BONUS_ICONS.put(TrupeEvolutionBonusType.MAGIC_RESISTANCE, stack(Items.AMETHYST_SHARD));
        BONUS_ICONS.put(TrupeEvolutionBonusType.RANGED_RESISTANCE, stack(Items.BOW));
        BONUS_ICONS.put(TrupeEvolutionBonusType.DODGE_CHANCE, stack(Items.RABBIT_FOOT));
        BONUS_ICONS.put(TrupeEvolutionBonusType.MAX_HEALTH, stack(Items.GOLDEN_APPLE));
        BONUS_ICONS.put(TrupeEvolutionBonusType.NATURAL_REGENERATION, stack(Items.POPPY));
        BONUS_ICONS.put(TrupeEvolutionBonusType.HEALING_RECEIVED, stack(Items.TOTEM_OF_UNDYING));
        BONUS_ICONS.put(TrupeEvolutionBonusType.HEALING, stack(Items.GHAST_TEAR));
        BONUS_ICONS.put(TrupeEvolutionBonusType.KNOCKBACK, stack(Items.PISTON));
        BONUS_ICONS.put(TrupeEvolutionBonusType.LIFE_STEAL, stack(Items.GLISTERING_MELON_SLICE));
        BONUS_ICONS.put(TrupeEvolutionBonusType.DAMAGE_REFLECTION, stack(Items.CACTUS));

        // Effect icons are consulted only when neither the raw bonus type nor the branch prefix of
        // the node id resolves to a bonus type, and the branch is not durability.
        EFFECT_ICONS.put(EvolutionEffect.SPEED, stack(Items.GOLDEN_PICKAXE));
        EFFECT_ICONS.put(EvolutionEffect.ATTACK_SPEED, stack(Items.SUGAR));
        EFFECT_ICONS.put(EvolutionEffect.FORTUNE, stack(Items.EMERALD));
        EFFECT_ICONS.put(EvolutionEffect.LOOTING, stack(Items.RABBIT_FOOT));
        EFFECT_ICONS.put(EvolutionEffect.SHARPNESS, stack(Items.DIAMOND_SWORD));
        EFFECT_ICONS.put(EvolutionEffect.PROTECTION, stack(Items.IRON_CHESTPLATE));
        EFFECT_ICONS.put(EvolutionEffect.REGENERATION, stack(Items.GOLDEN_APPLE));
        EFFECT_ICONS.put(EvolutionEffect.DURABILITY, stack(Items.NETHERITE_SCRAP));
        EFFECT_ICONS.put(EvolutionEffect.EXPERIENCE, stack(Items.EXPERIENCE_BOTTLE));
        EFFECT_ICONS.put(EvolutionEffect.KNOCKBACK, stack(Items.PISTON));
        EFFECT_ICONS.put(EvolutionEffect.LIFESTEAL, stack(Items.GLISTERING_MELON_SLICE));
        EFFECT_ICONS.put(EvolutionEffect.THORNS, stack(Items.CACTUS));
        EFFECT_ICONS.put(EvolutionEffect.VITALITY, stack(Items.TOTEM_OF_UNDYING));
    }

    private EvolutionNodeIcons() {
    }

    static ItemStack coreIcon() {
        return CORE_ICON;
    }

    /**
     * The resolution order is: the raw bonus type, then the branch prefix of the node id read as
     * an attribute id, then the durability branch, then the effect. For example, for a nodeId of
     * "durability:3" with a bonus type that does not resolve, branchId gives "durability". If
     * byAttributeId does not recognise it, DURABILITY_BRANCH is returned. A null effect at the end
     * yields DEFAULT_ICON.
     */
    static ItemStack iconForNode(String nodeId, String bonusTypeRaw, EvolutionEffect effect) {
        TrupeEvolutionBonusType type = TrupeEvolutionBonusType.byAttributeId(bonusTypeRaw);
        if (type == null) {
            type = TrupeEvolutionBonusType.byAttributeId(branchId(nodeId));
        }
        if (type != null) {
            return iconFor(type);
        }
        // This comes after the bonus checks, so a node whose prefix does resolve as an attribute
        // id keeps its bonus icon.
        if ("durability".equals(branchId(nodeId))) {
            return DURABILITY_BRANCH;
        }
        return iconFor(effect);
    }

    static ItemStack iconFor(TrupeEvolutionBonusType type) {
        if (type == null) {
            return DEFAULT_ICON;
        }
        return BONUS_ICONS.getOrDefault(type, DEFAULT_ICON);
    }

    static ItemStack iconFor(EvolutionEffect effect) {
        if (effect == null) {
            return DEFAULT_ICON;
        }
        return EFFECT_ICONS.getOrDefault(effect, DEFAULT_ICON);
    }

    static void drawIcon(
            GuiGraphicsExtractor graphics,
            Font font,
            int x,
            int y,
            int size,
            String nodeId,
            String bonusType,
            EvolutionEffect effect,
            String tierLabel,
            boolean active) {
        // An empty stack is skipped, so only the badge text would be drawn.
        ItemStack icon = iconForNode(nodeId, bonusType, effect);
        if (!icon.isEmpty()) {
            UiIconSlots.drawItem(graphics, icon, x, y, size);
        }
        if (tierLabel != null && !tierLabel.isBlank()) {
            // The text scale follows the slot size but never drops below 0.45. For a size of 36:
            // 36/36*0.72 = 0.72. For a size of 16: 16/36*0.72 ≈ 0.32, which is raised to 0.45.
            float ts = Math.max(0.45F, (size / 36.0F) * 0.72F);
            int textW = ShopUiTheme.scaledFontWidth(font, tierLabel, ts);
            // The text is right-aligned 2 pixels inside the slot's right edge. It sits above the
            // bottom edge by the scaled height of a 9-pixel line; with ts 0.72, 9*0.72 = 6.48,
            // which rounds to 6.
            int textX = x + size - textW - 2;
            int textY = y + size - Math.round(9.0F * ts);
            // Active nodes get a distinct badge colour from locked or available ones.
            int badgeColor = active ? 0xFF27AE60 : 0xFFB8B8B8;
            ShopUiTheme.scaledText(graphics, font, tierLabel, textX, textY, badgeColor, ts);
        }
    }

    /**
     * Returns the number after the last colon. For example, "fortune:3" gives "3". The id "core",
     * null and blank ids, "fortune:" (colon at the end), "fortune:0", negative numbers and
     * non-numeric suffixes all give "".
     */
    static String tierBadge(String nodeId) {
        if (nodeId == null || nodeId.isBlank() || "core".equals(nodeId)) {
            return "";
        }
        int colon = nodeId.lastIndexOf(':');
        if (colon < 0 || colon >= nodeId.length() - 1) {
            return "";
        }
        try {
            int tier = Integer.parseInt(nodeId.substring(colon + 1));
            return tier <= 0 ? "" : String.valueOf(tier);
        } catch (NumberFormatException ignored) {
            return "";
        }
    }

    /**
     * Returns the lower-cased, trimmed text before the last colon. "Mining:2" gives "mining". An
     * id with no colon, or whose only last colon is at index 0, is used whole: "abc" gives "abc",
     * and ":5" gives ":5".
     */
    private static String branchId(String nodeId) {
        if (nodeId == null || nodeId.isBlank()) {
            return "";
        }
        int colon = nodeId.lastIndexOf(':');
        if (colon <= 0) {
            return nodeId.trim().toLowerCase();
        }
        return nodeId.substring(0, colon).trim().toLowerCase();
    }

    /**
     * Each table entry gets its own stack instance.
     */
    private static ItemStack stack(Item item) {
        return new ItemStack(item);
    }
}
