// Stand-in for Minecraft's MenuType (net.minecraft.world.inventory): a registered kind of menu with its client-side factory.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;
    private final FeatureFlagSet requiredFeatures;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
        this.requiredFeatures = requiredFeatures;
    }

    // The client's copy of a menu the server opened, built from the extra data when the factory reads it.
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        return constructor instanceof IContainerFactory<T> factory
                ? factory.create(containerId, inventory, data) : constructor.create(containerId, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
