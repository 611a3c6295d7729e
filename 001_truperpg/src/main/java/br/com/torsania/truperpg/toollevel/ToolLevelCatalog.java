/*
 * Sorts an item stack into the evolution kind that picks its tree, or null when the item cannot
 * level; isLevelable just tests for non-null. The checks run in a fixed order, so an item that
 * fits several groups takes the first match: armor, then mining tools, then combat weapons, then
 * axes, shears and fishing items as hybrid.
 */
package br.com.torsania.truperpg.toollevel;

import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.equipment.Equippable;

/** Itens com Mini-árvore de Evolução (ferramentas, armas, armaduras, escudos, montarias). */
public final class ToolLevelCatalog {
    private ToolLevelCatalog() {
    }

    public static boolean isLevelable(ItemStack stack) {
        return kindOf(stack) != null;
    }

    public static ToolLevelKind kindOf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }

        // Shields and body-slot equippables count as armor, alongside the four armor-slot tags.
        if (stack.is(ItemTags.FOOT_ARMOR) || stack.is(ItemTags.LEG_ARMOR)
                || stack.is(ItemTags.CHEST_ARMOR) || stack.is(ItemTags.HEAD_ARMOR)
                || isShield(stack) || isBodyAnimalArmor(stack)) {
            return ToolLevelKind.ARMOR;
        }

        // Axes are left out of this group and reach HYBRID below, unless they match a combat test
        // first.
        if (stack.is(ItemTags.PICKAXES) || stack.is(ItemTags.SHOVELS) || stack.is(ItemTags.HOES)) {
            return ToolLevelKind.MINING;
        }

        if (isCombatWeapon(stack)) {
            return ToolLevelKind.COMBAT;
        }

        if (stack.is(ItemTags.AXES) || stack.getItem() instanceof ShearsItem) {
            return ToolLevelKind.HYBRID;
        }

        if (isUtilityTool(stack)) {
            return ToolLevelKind.HYBRID;
        }

        return null;
    }

    private static boolean isShield(ItemStack stack) {
        // Any item with the blocks-attacks component counts, not only ShieldItem.
        return stack.getItem() instanceof ShieldItem
                || stack.has(DataComponents.BLOCKS_ATTACKS);
    }

    private static boolean isBodyAnimalArmor(ItemStack stack) {
        // BODY is the equipment slot used by armor worn by animals.
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        return equippable != null && equippable.slot() == EquipmentSlot.BODY;
    }

    private static boolean isCombatWeapon(ItemStack stack) {
        // Tags and item classes are both checked, so an item matches if either fits.
        return stack.is(ItemTags.SWORDS)
                || stack.is(ItemTags.SPEARS)
                || stack.is(ItemTags.MACE_ENCHANTABLE)
                || stack.getItem() instanceof MaceItem
                || stack.getItem() instanceof TridentItem
                || stack.getItem() instanceof BowItem
                || stack.getItem() instanceof CrossbowItem;
    }

    private static boolean isUtilityTool(ItemStack stack) {
        // Fishing rods match by tag or by class.
        return stack.is(ItemTags.FISHING_ENCHANTABLE)
                || stack.getItem() instanceof FishingRodItem;
    }
}
