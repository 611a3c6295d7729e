// Stand-in for NeoForge's EntityRenderersEvent (net.neoforged.neoforge.client.event): mod-bus events registering entity renderers, model layers and render layers.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            // Only records the provider in this event's map, while NeoForge's event registers it
            // with the vanilla entity renderers at once.
            renderers.put(type, provider);
        }

        /** What the mods registered, kept by the host for the entity render dispatcher. */
        public Map<EntityType<?>, EntityRendererProvider<?>> renderers() {
            return renderers;
        }
    }

    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();

        public void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> definition) {
            layers.put(location, definition);
        }

        /** What the mods registered, kept by the host for its entity model set. */
        public Map<ModelLayerLocation, Supplier<LayerDefinition>> layers() {
            return layers;
        }
    }

    public static class AddLayers extends EntityRenderersEvent {
        private final EntityRendererProvider.Context context;
        private final Map<PlayerModelType, AvatarRenderer<?>> playerRenderers;
        private final Map<PlayerModelType, AvatarRenderer<?>> mannequinRenderers;

        public AddLayers(EntityRendererProvider.Context context, Map<PlayerModelType, AvatarRenderer<?>> playerRenderers,
                Map<PlayerModelType, AvatarRenderer<?>> mannequinRenderers) {
            this.context = context;
            this.playerRenderers = playerRenderers;
            this.mannequinRenderers = mannequinRenderers;
        }

        public EntityRendererProvider.Context getContext() {
            return context;
        }

        public Set<PlayerModelType> getSkins() {
            return playerRenderers.keySet();
        }

        public AvatarRenderer<?> getPlayerRenderer(PlayerModelType skin) {
            return playerRenderers.get(skin);
        }

        public AvatarRenderer<?> getMannequinRenderer(PlayerModelType skin) {
            return mannequinRenderers.get(skin);
        }
    }
}
