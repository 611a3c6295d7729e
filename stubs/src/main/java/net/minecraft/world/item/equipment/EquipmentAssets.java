// Stand-in for Minecraft's EquipmentAssets (net.minecraft.world.item.equipment): keys of the vanilla equipment assets.
package net.minecraft.world.item.equipment;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface EquipmentAssets {
    ResourceKey<? extends Registry<EquipmentAsset>> ROOT_ID = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("equipment_asset"));
    ResourceKey<EquipmentAsset> LEATHER = ResourceKey.create(ROOT_ID, Identifier.withDefaultNamespace("leather"));
}
