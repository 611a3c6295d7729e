/*
 * Sorts an item stack into one of six tooltip categories by testing a fixed sequence: its food
 * component, its equippable component, whether it is a block item, weapon tags and classes, then
 * tool tags and classes. Anything left over falls back to ITEM. The first match wins, so a food
 * item that is also equippable counts as FOOD, and an equippable block item counts as ARMOR.
 */
package br.com.torsania.truperpg.client.economy;

import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.equipment.Equippable;

/**
 * Category badge shown in the item tooltip footer.
 */
public enum EconomyItemCategory {
    ARMOR("Armor"),
    WEAPON("Weapon"),
    TOOL("Tool"),
    BLOCK("Block"),
    FOOD("Food"),
    ITEM("Item");

    private final String label;

    EconomyItemCategory(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    /**
     * Uppercases with the root locale so the badge text does not change with the player's default
     * locale; "Weapon" becomes "WEAPON".
     */
    public String badgeLabel() {
        return label.toUpperCase(Locale.ROOT);
    }

    public static EconomyItemCategory fromStack(ItemStack stack) {
        // Null and empty stacks get the generic ITEM category.
        if (stack == null || stack.isEmpty()) {
            return ITEM;
        }
        if (stack.has(DataComponents.FOOD)) {
            return FOOD;
        }
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable != null) {
            return ARMOR;
        }
        if (stack.getItem() instanceof BlockItem) {
            return BLOCK;
        }
        if (stack.is(ItemTags.SWORDS)
            || stack.is(ItemTags.AXES)
            || stack.is(ItemTags.SPEARS)
            || stack.is(ItemTags.MACE_ENCHANTABLE)
            || stack.getItem() instanceof MaceItem
            || stack.getItem() instanceof BowItem
            || stack.getItem() instanceof CrossbowItem
            || stack.getItem() instanceof TridentItem) {
            return WEAPON;
        }
        // Fishing-enchantable items count as tools, while mace-enchantable ones were already taken
        // as weapons above.
        if (stack.is(ItemTags.PICKAXES)
            || stack.is(ItemTags.SHOVELS)
            || stack.is(ItemTags.HOES)
            || stack.is(ItemTags.FISHING_ENCHANTABLE)
            || stack.getItem() instanceof FishingRodItem
            || stack.getItem() instanceof ShearsItem) {
            return TOOL;
        }
        return ITEM;
    }
}
