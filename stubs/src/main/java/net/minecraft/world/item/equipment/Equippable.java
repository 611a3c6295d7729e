// Stand-in for Minecraft's Equippable (net.minecraft.world.item.equipment): which slot an item is worn in and how it looks.
package net.minecraft.world.item.equipment;

import java.util.List;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Holds only slot, asset and allowed entities, where the game's record also holds an equip sound,
 * swappable and more.
 */
public record Equippable(EquipmentSlot slot, Optional<ResourceKey<EquipmentAsset>> assetId, Optional<List<EntityType<?>>> allowedEntities) {
    public static Builder builder(EquipmentSlot slot) {
        return new Builder(slot);
    }

    public static final class Builder {
        private final EquipmentSlot slot;
        private Optional<ResourceKey<EquipmentAsset>> assetId = Optional.empty();
        private Optional<List<EntityType<?>>> allowedEntities = Optional.empty();

        private Builder(EquipmentSlot slot) {
            this.slot = slot;
        }

        public Builder setAsset(ResourceKey<EquipmentAsset> assetId) {
            this.assetId = Optional.of(assetId);
            return this;
        }

        public Builder setAllowedEntities(EntityType<?>... entities) {
            this.allowedEntities = Optional.of(List.of(entities));
            return this;
        }

        public Equippable build() {
            return new Equippable(slot, assetId, allowedEntities);
        }
    }
}
