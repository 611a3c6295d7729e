// Stand-in for Minecraft's EntityRendererProvider (net.minecraft.client.renderer.entity): makes a renderer from the shared context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /**
     * Holds only the model set and equipment renderer, where the game's context also carries the
     * dispatcher, item resolver and fonts.
     */
    class Context {
        private final EntityModelSet modelSet;
        private final EquipmentLayerRenderer equipmentRenderer;

        public Context(EntityModelSet modelSet, EquipmentLayerRenderer equipmentRenderer) {
            this.modelSet = modelSet;
            this.equipmentRenderer = equipmentRenderer;
        }

        public EntityModelSet getModelSet() {
            return modelSet;
        }

        public EquipmentLayerRenderer getEquipmentRenderer() {
            return equipmentRenderer;
        }
    }
}
