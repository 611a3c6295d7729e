// Stand-in for NeoForge's IContainerFactory (net.neoforged.neoforge.network): builds a menu on the client from the server's extra data.
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

@FunctionalInterface
public interface IContainerFactory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T> {
    T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf data);

    @Override
    default T create(int containerId, Inventory inventory) {
        return create(containerId, inventory, null);
    }
}
