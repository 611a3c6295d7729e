/*
 * Rebuilds a shop item from serialized JSON when present, decoding it with the loaded level's
 * registries. Otherwise it falls back to ShopItemIcons.resolve by id and amount.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.marketplace.ItemStackSerialization;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

public final class ShopItemStacks {
    private ShopItemStacks() {
    }

    public static ItemStack resolve(String itemId, int amount, String nbtJson) {
        if (nbtJson != null && !nbtJson.isBlank()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                try {
                    // When decoding succeeds, itemId and amount are not used.
                    return ItemStackSerialization.decode(mc.level.registryAccess(), nbtJson);
                } catch (Exception ignored) {
                    // fallback abaixo
                }
            }
        }
        return ShopItemIcons.resolve(itemId, amount);
    }
}
