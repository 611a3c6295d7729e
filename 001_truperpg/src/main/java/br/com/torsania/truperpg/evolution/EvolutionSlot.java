/*
 * Maps slot key strings of the form "kind:value" to the player's item stacks, and builds those
 * keys: "inv:<index>" for inventory slots and "armor:head/chest/legs/feet" for armor. A key that
 * fails to parse or names no known slot resolves to ItemStack.EMPTY rather than null.
 */
package br.com.torsania.truperpg.evolution;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class EvolutionSlot {
    private EvolutionSlot() {
    }

    public static ItemStack resolve(Player player, String slotKey) {
        if (player == null || slotKey == null || slotKey.isBlank()) {
            return ItemStack.EMPTY;
        }
        // The limit of 2 keeps any later colons inside the second part. A key with no colon, such
        // as "offhand", has one part and resolves to EMPTY.
        String[] parts = slotKey.split(":", 2);
        if (parts.length != 2) {
            return ItemStack.EMPTY;
        }
        return switch (parts[0]) {
            case "inv" -> {
                int index = parseIndex(parts[1]);
                // An out-of-range index, or an unparseable one that parseIndex turns into -1,
                // yields EMPTY instead of throwing.
                yield index >= 0 && index < player.getInventory().getContainerSize()
                        ? player.getInventory().getItem(index)
                        : ItemStack.EMPTY;
            }
            // The text after the colon is ignored here, so any "offhand:" key returns the offhand
            // item.
            case "offhand" -> player.getOffhandItem();
            case "armor" -> resolveArmor(player, parts[1]);
            default -> ItemStack.EMPTY;
        };
    }

    public static String keyForInventorySlot(int index) {
        return "inv:" + index;
    }

    public static String keyForArmor(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> "armor:head";
            case CHEST -> "armor:chest";
            case LEGS -> "armor:legs";
            case FEET -> "armor:feet";
            // Non-armor slots such as MAINHAND get an empty key, which resolve treats as blank and
            // maps to EMPTY.
            default -> "";
        };
    }

    private static ItemStack resolveArmor(Player player, String part) {
        // Matching is exact and case-sensitive, so "armor:HEAD" resolves to EMPTY.
        EquipmentSlot slot = switch (part) {
            case "head" -> EquipmentSlot.HEAD;
            case "chest" -> EquipmentSlot.CHEST;
            case "legs" -> EquipmentSlot.LEGS;
            case "feet" -> EquipmentSlot.FEET;
            default -> null;
        };
        return slot == null ? ItemStack.EMPTY : player.getItemBySlot(slot);
    }

    private static int parseIndex(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }
}
