package br.com.torsania.truperpg.warps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Ícones dos warps: o campo icon é o id de um item. */
public final class WarpIcons {

    private WarpIcons() {}

    public static String defaultIconId(String warpId) {
        return "truperpg:warp_" + warpId;
    }

    /**
     * Tries the warp's icon, then the token named after its id, then the spawn token. A null warp
     * gets the spawn token.
     */
    public static ItemStack createStack(WarpDefinition warp) {
        Item item = null;
        if (warp != null) {
            item = findItem(warp.icon());
            if (item == null) {
                item = findItem(defaultIconId(warp.id()));
            }
        }
        if (item == null) {
            item = WarpsBootstrap.WARP_SPAWN.get();
        }
        return new ItemStack(item);
    }

    private static Item findItem(String itemId) {
        if (itemId == null || itemId.isBlank()) {
            return null;
        }
        Identifier id = Identifier.tryParse(itemId.trim());
        if (id == null) {
            return null;
        }
        return BuiltInRegistries.ITEM.getOptional(id).orElse(null);
    }
}
