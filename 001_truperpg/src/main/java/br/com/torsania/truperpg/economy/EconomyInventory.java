package br.com.torsania.truperpg.economy;

import br.com.torsania.truperpg.marketplace.ItemStackSerialization;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Conta e retira do inventario do jogador os itens de um ID da economia (todos os slots). IDs
 * comparados como em EconomyService.priceForItem: sem diferenciar maiusculas, "minecraft:" quando
 * nao ha namespace.
 */
public final class EconomyInventory {

    private EconomyInventory() {
    }

    public static int countByItemId(ServerPlayer player, String itemId) {
        String target = normalizeItemId(itemId);
        if (target.isBlank()) {
            return 0;
        }
        Inventory inventory = player.getInventory();
        int total = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty() && target.equals(normalizeItemId(ItemStackSerialization.baseItemId(stack)))) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /** Tudo ou nada: sem a quantidade inteira no inventario nada e retirado e o retorno e false. */
    public static boolean removeByItemId(ServerPlayer player, String itemId, int amount) {
        if (countByItemId(player, itemId) < amount) {
            return false;
        }
        String target = normalizeItemId(itemId);
        Inventory inventory = player.getInventory();
        int remaining = amount;
        for (int i = 0; i < inventory.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty() || !target.equals(normalizeItemId(ItemStackSerialization.baseItemId(stack)))) {
                continue;
            }
            int taken = Math.min(remaining, stack.getCount());
            stack.shrink(taken);
            if (stack.isEmpty()) {
                inventory.setItem(i, ItemStack.EMPTY);
            }
            remaining -= taken;
        }
        inventory.setChanged();
        return true;
    }

    private static String normalizeItemId(String raw) {
        if (raw == null || raw.isBlank()) {
            return "";
        }
        String value = raw.trim().toLowerCase(Locale.ROOT);
        if (!value.contains(":")) {
            return "minecraft:" + value;
        }
        return value;
    }
}
