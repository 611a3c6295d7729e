/*
 * Registers two mod-bus listeners: the model cache's baking hook, and one that installs a
 * TrupeSuitHumanoidArmorLayer on the player and mannequin renderer of every skin model type. For
 * each renderer it bakes player armor models for slim or wide arms and wraps them in the
 * replacement layer. It then tries to swap that layer into the renderer's layers list by
 * reflection. If no vanilla armor layer is found, or reflection fails, the replacement is added as
 * an extra layer instead.
 */
package br.com.torsania.truperpg.client.suit;

import br.com.torsania.truperpg.TrupeRpg;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class TrupeClientSuitSetup {
    private TrupeClientSuitSetup() {
    }

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(TrupeClientSuitSetup::onAddLayers);
        modEventBus.addListener(TrupeSuitModelCache::onModifyBakingResult);
    }

    private static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerModelType skin : event.getSkins()) {
            // Player and mannequin renderers each get their own baked models and layer instance.
            installSuitLayer(event, skin, (LivingEntityRenderer) event.getPlayerRenderer(skin));
            installSuitLayer(event, skin, (LivingEntityRenderer) event.getMannequinRenderer(skin));
        }
    }

    private static <S extends HumanoidRenderState, M extends HumanoidModel<S>> void installSuitLayer(
            EntityRenderersEvent.AddLayers event,
            PlayerModelType skin,
            LivingEntityRenderer<?, S, M> renderer
    ) {
        // A skin with no renderer of this kind is skipped.
        if (renderer == null) {
            return;
        }

        boolean slim = skin == PlayerModelType.SLIM;
        ArmorModelSet<PlayerModel> armorModels = ArmorModelSet.bake(
                slim ? ModelLayers.PLAYER_SLIM_ARMOR : ModelLayers.PLAYER_ARMOR,
                event.getContext().getModelSet(),
                part -> new PlayerModel(part, slim)
        );

        // An unchecked cast through the raw type, so the baked PlayerModel set matches the
        // renderer's generic model type.
        ArmorModelSet<M> typedArmorModels = (ArmorModelSet<M>) (ArmorModelSet) armorModels;
        TrupeSuitHumanoidArmorLayer<S, M, M> replacement = new TrupeSuitHumanoidArmorLayer<>(
                renderer,
                typedArmorModels,
                event.getContext().getEquipmentRenderer()
        );

        if (swapArmorLayer(renderer, replacement)) {
            TrupeRpg.LOGGER.info("Camada de armadura 3D Trupe instalada no renderer do jogador ({}).", skin);
        } else {
            TrupeRpg.LOGGER.warn("Nao foi possivel substituir HumanoidArmorLayer; adicionando layer extra de traje 3D.");
            renderer.addLayer(replacement);
        }
    }

    private static <S extends HumanoidRenderState, M extends HumanoidModel<S>> boolean swapArmorLayer(
            LivingEntityRenderer<?, S, M> renderer,
            RenderLayer<S, M> replacement
    ) {
        try {
            // Reads the private field by name. If the lookup fails, the exception path returns
            // false and the caller adds the layer instead.
            Field layersField = LivingEntityRenderer.class.getDeclaredField("layers");
            layersField.setAccessible(true);
            List<RenderLayer<S, M>> layers = (List<RenderLayer<S, M>>) layersField.get(renderer);
            for (int i = 0; i < layers.size(); i++) {
                RenderLayer<S, M> layer = layers.get(i);
                // Only the first vanilla armor layer is replaced. Layers that are already Trupe
                // suit layers are skipped over.
                if (layer instanceof HumanoidArmorLayer && !(layer instanceof TrupeSuitHumanoidArmorLayer)) {
                    layers.set(i, replacement);
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            TrupeRpg.LOGGER.warn("Falha ao acessar layers do renderer de entidade", e);
            return false;
        }
    }
}
