// Stand-in for Minecraft's ArmorModelSet (net.minecraft.client.renderer.entity): one value per armor slot.
package net.minecraft.client.renderer.entity;

import java.util.function.Function;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;

public record ArmorModelSet<T>(T head, T chest, T legs, T feet) {
    public T get(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> head;
            case CHEST -> chest;
            case LEGS -> legs;
            case FEET -> feet;
            default -> throw new IllegalStateException("No armor model for slot: " + slot);
        };
    }

    public static <M> ArmorModelSet<M> bake(ArmorModelSet<ModelLayerLocation> layers, EntityModelSet modelSet, Function<ModelPart, M> factory) {
        return new ArmorModelSet<>(
                factory.apply(modelSet.bakeLayer(layers.head)),
                factory.apply(modelSet.bakeLayer(layers.chest)),
                factory.apply(modelSet.bakeLayer(layers.legs)),
                factory.apply(modelSet.bakeLayer(layers.feet)));
    }
}
