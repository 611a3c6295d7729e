// Stand-in for NeoForge's IMenuTypeExtension (net.neoforged.neoforge.common.extensions): menu types whose client menu reads extra data.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension<T> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory, FeatureFlags.VANILLA_SET);
    }
}
