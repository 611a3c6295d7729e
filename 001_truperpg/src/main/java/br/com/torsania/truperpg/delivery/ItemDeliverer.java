/*
 * Puts items into a server player's inventory and reports the outcome as a DeliveryResult that
 * carries an error message on failure. A non-blank serialized stack takes priority over the item
 * id path. Both paths check that the items fit before calling inventory.add. The id path then adds
 * the amount in chunks of at most one max stack each, and if an add falls short it removes the
 * count delivered so far before failing.
 */
package br.com.torsania.truperpg.delivery;

import br.com.torsania.truperpg.marketplace.ItemStackSerialization;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Entrega itens no inventario so com inventory.add real.
 */
public final class ItemDeliverer {

    private ItemDeliverer() {
    }

    public static DeliveryResult deliver(ServerPlayer player, String itemId, int amount) {
        // deliver is the same as deliverStrict with no serialized stack.
        return deliverStrict(player, itemId, amount);
    }

    public static DeliveryResult deliverStrict(ServerPlayer player, String itemId, int amount) {
        return deliverStrict(player, itemId, amount, null);
    }

    public static DeliveryResult deliverStrict(ServerPlayer player, String itemId, int amount, String itemNbtJson) {
        // On this path itemId and amount are ignored, and the delivered count is the decoded
        // stack's own count.
        if (itemNbtJson != null && !itemNbtJson.isBlank()) {
            try {
                ItemStack stack = ItemStackSerialization.decode(player, itemNbtJson);
                if (stack.isEmpty()) {
                    return DeliveryResult.fail("Erro ao entregar item modificado.");
                }
                if (!canFitStack(player, stack)) {
                    return DeliveryResult.fail("Inventario cheio. Libere espaco e tente novamente.");
                }
                ItemStack copy = stack.copy();
                // A copy is added because add changes the stack it is given, and the success
                // result reports the original stack's count.
                if (!player.getInventory().add(copy)) {
                    return DeliveryResult.fail("Inventario cheio. Libere espaco e tente novamente.");
                }
                return DeliveryResult.ok(ItemStackSerialization.baseItemId(stack), stack.getCount());
            } catch (Exception e) {
                return DeliveryResult.fail("Erro ao entregar item modificado.");
            }
        }

        if (itemId == null || itemId.isBlank()) {
            return DeliveryResult.fail("Item nao informado.");
        }

        if (amount < 1) {
            return DeliveryResult.fail("Quantidade invalida.");
        }

        // Example: " Diamond " becomes "minecraft:diamond", and "mymod:Gem" becomes "mymod:gem".
        String normalized = normalizeItemId(itemId);
        Identifier location = Identifier.tryParse(normalized);
        if (location == null) {
            return DeliveryResult.fail("ID de item invalido: " + itemId);
        }

        Item item = BuiltInRegistries.ITEM.getValue(location);
        if (item == null || item == Items.AIR) {
            return DeliveryResult.fail("Item nao encontrado: " + normalized);
        }

        if (!canFit(player, item, amount)) {
            return DeliveryResult.fail("Inventario cheio. Libere espaco e tente novamente.");
        }

        // Example: amount 130 with a max stack of 64 is added as 64, then 64, then 2.
        int maxStack = item.getDefaultMaxStackSize();
        int remaining = amount;
        int delivered = 0;

        while (remaining > 0) {
            int stackSize = Math.min(remaining, maxStack);
            ItemStack stack = new ItemStack(item, stackSize);
            boolean added = player.getInventory().add(stack);
            // add lowers the stack's count by what it placed, so stackSize minus the leftover
            // count is how many landed this round.
            delivered += stackSize - stack.getCount();
            if (!added || !stack.isEmpty()) {
                // Before failing, it undoes the partial delivery by removing the number of units
                // already placed.
                removeDelivered(player.getInventory(), item, delivered);
                return DeliveryResult.fail("Inventario cheio. Libere espaco e tente novamente.");
            }
            remaining -= stackSize;
        }

        return DeliveryResult.ok(normalized, amount);
    }

    /**
     * Simulates placing the stack over the main inventory slots without changing them. An empty
     * slot absorbs up to a max stack, and a matching slot absorbs its free room. Example: 20 items
     * with a max stack of 16; slot 0 holds 10 matching, so it absorbs 6 and 14 remain; slot 1 is
     * empty and absorbs 14, so the stack fits.
     */
    private static boolean canFitStack(ServerPlayer player, ItemStack stack) {
        ItemStack probe = stack.copy();
        Inventory inventory = player.getInventory();
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            ItemStack slot = inventory.getItem(i);
            if (slot.isEmpty()) {
                probe.shrink(Math.min(probe.getCount(), stack.getMaxStackSize()));
            } else if (ItemStack.isSameItemSameComponents(slot, stack)) {
                int space = stack.getMaxStackSize() - slot.getCount();
                probe.shrink(Math.min(probe.getCount(), space));
            }
            if (probe.isEmpty()) {
                return true;
            }
        }
        return probe.isEmpty();
    }

    private static void removeDelivered(Inventory inventory, Item item, int count) {
        // Only stacks equal in item and components to a fresh default stack of the item match. The
        // scan covers every container slot, from index 0 upward, until count is used up.
        ItemStack reference = new ItemStack(item);
        for (int i = 0; i < inventory.getContainerSize() && count > 0; i++) {
            ItemStack slot = inventory.getItem(i);
            if (ItemStack.isSameItemSameComponents(slot, reference)) {
                int taken = Math.min(count, slot.getCount());
                slot.shrink(taken);
                count -= taken;
            }
        }
        inventory.setChanged();
    }

    /**
     * Matches on the item alone, ignoring components. Example: amount 100 with a max stack of 64.
     * An empty slot leaves 36, then a slot holding 50 subtracts 14 and leaves 22.
     */
    private static boolean canFit(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        int maxStack = item.getDefaultMaxStackSize();
        Inventory inventory = player.getInventory();

        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            if (remaining <= 0) {
                return true;
            }

            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) {
                // An empty slot counts as a full stack of room.
                remaining -= maxStack;
                continue;
            }
            if (stack.getItem() == item && stack.getCount() < maxStack) {
                remaining -= maxStack - stack.getCount();
            }
        }

        return remaining <= 0;
    }

    private static String normalizeItemId(String raw) {
        String value = raw.trim().toLowerCase(Locale.ROOT);
        if (!value.contains(":")) {
            return "minecraft:" + value;
        }
        return value;
    }

    /**
     * ok carries the id and amount with a null error. fail carries only the error, with a null id
     * and an amount of 0.
     */
    public record DeliveryResult(boolean success, String itemId, int amount, String error) {
        public static DeliveryResult ok(String itemId, int amount) {
            return new DeliveryResult(true, itemId, amount, null);
        }

        public static DeliveryResult fail(String error) {
            return new DeliveryResult(false, null, 0, error);
        }
    }
}
