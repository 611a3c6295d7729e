// Stand-in for Minecraft's EntityRenderDispatcher (net.minecraft.client.renderer.entity): on resource reload builds one
// renderer per entity type from the registered providers (vanilla's, then the mods', which replace them), and the player
// and mannequin renderers of each skin type; NeoForge then posts EntityRenderersEvent.AddLayers with them. Nothing is drawn.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public class EntityRenderDispatcher {
    private Map<EntityType<?>, EntityRenderer<?, ?>> renderers = Map.of();
    private Map<PlayerModelType, AvatarRenderer<?>> playerRenderers = Map.of();
    private Map<PlayerModelType, AvatarRenderer<?>> mannequinRenderers = Map.of();

    /** The vanilla providers (EntityRenderers.PROVIDERS) of the types the stand-in knows. */
    private static Map<EntityType<?>, EntityRendererProvider<?>> vanillaProviders() {
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
        providers.put(EntityType.TRIDENT, (EntityRendererProvider<net.minecraft.world.entity.projectile.arrow.ThrownTrident>) ThrownTridentRenderer::new);
        providers.put(EntityType.ARMOR_STAND, (EntityRendererProvider<net.minecraft.world.entity.decoration.ArmorStand>) ArmorStandRenderer::new);
        return providers;
    }

    /**
     * Takes the models, the providers and the bus as arguments, where the game's reload listener
     * takes only the resource manager and gathers these itself.
     */
    public void onResourceManagerReload(EntityModelSet models, Map<EntityType<?>, EntityRendererProvider<?>> registered, IEventBus modBus) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(models, new EquipmentLayerRenderer());
        Map<EntityType<?>, EntityRendererProvider<?>> providers = vanillaProviders();
        providers.putAll(registered);
        Map<EntityType<?>, EntityRenderer<?, ?>> built = new LinkedHashMap<>();
        providers.forEach((type, provider) -> {
            try {
                built.put(type, provider.create(context));
            } catch (RuntimeException error) {
                throw new IllegalStateException("Failed to create model for " + type.getDescriptionId(), error);
            }
        });
        Map<PlayerModelType, AvatarRenderer<?>> players = new LinkedHashMap<>();
        Map<PlayerModelType, AvatarRenderer<?>> mannequins = new LinkedHashMap<>();
        for (PlayerModelType skin : PlayerModelType.values()) {
            players.put(skin, new AvatarRenderer<>(context, skin == PlayerModelType.SLIM));
            mannequins.put(skin, new AvatarRenderer<>(context, skin == PlayerModelType.SLIM));
        }
        renderers = built;
        playerRenderers = players;
        mannequinRenderers = mannequins;
        modBus.post(new EntityRenderersEvent.AddLayers(context, players, mannequins));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(EntityType<T> type) {
        return (EntityRenderer<? super T, ?>) renderers.get(type);
    }

    public AvatarRenderer<?> getPlayerRenderer(PlayerModelType skin) {
        return playerRenderers.get(skin);
    }

    public AvatarRenderer<?> getMannequinRenderer(PlayerModelType skin) {
        return mannequinRenderers.get(skin);
    }
}
