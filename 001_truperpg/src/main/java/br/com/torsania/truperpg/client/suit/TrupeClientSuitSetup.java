/*
 * Replaces the vanilla humanoid armor layer of every player and mannequin renderer with a
 * suit-aware armor layer, once the mod's client listeners are registered on the mod event bus.
 * When renderer layers are added, each skin model type gets player armor models baked for its arm
 * width, wrapped in a TrupeSuitHumanoidArmorLayer. That layer is put into the renderer's private
 * layer list by reflection, in the slot of the first vanilla HumanoidArmorLayer. If no such slot
 * is found, a TrupeSuitArmorLayer is appended instead and the vanilla armor layer stays. The
 * TrupeSuitModelCache baking-result listener is registered on the same bus.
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

    /**
     * Must be called with the mod event bus before renderer layers are added, since both handlers
     * only take effect through these listener registrations.
     */
    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(TrupeClientSuitSetup::onAddLayers);
        modEventBus.addListener(TrupeSuitModelCache::onModifyBakingResult);
    }

    private static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (var skin : event.getSkins()) {
            // Player and mannequin renderers each get their own layer instance per skin type. The
            // raw cast lets installSuitLayer infer S and M, and a missing renderer is skipped
            // inside it.
            installSuitLayer(event, skin, (LivingEntityRenderer) event.getPlayerRenderer(skin));
            installSuitLayer(event, skin, (LivingEntityRenderer) event.getMannequinRenderer(skin));
        }
    }

    private static <S extends HumanoidRenderState, M extends HumanoidModel<S>> void installSuitLayer(
            EntityRenderersEvent.AddLayers event,
            net.minecraft.world.entity.player.PlayerModelType skin,
            LivingEntityRenderer<?, S, M> renderer
    ) {
        if (renderer == null) {
            return;
        }

        // Slim skins need the slim armor layer and a slim PlayerModel so the armor matches the
        // thinner arms. Any other skin type uses the wide variants.
        boolean slim = skin == net.minecraft.world.entity.player.PlayerModelType.SLIM;
        ArmorModelSet<PlayerModel> armorModels = ArmorModelSet.bake(
                slim ? ModelLayers.PLAYER_SLIM_ARMOR : ModelLayers.PLAYER_ARMOR,
                event.getContext().getModelSet(),
                modelPart -> new PlayerModel(modelPart, slim)
        );
        // Java will not cast ArmorModelSet<PlayerModel> straight to ArmorModelSet<M>, so the cast
        // goes through a wildcard. It is unchecked at run time.
        ArmorModelSet<M> typedArmorModels = (ArmorModelSet<M>) (ArmorModelSet<?>) armorModels;

        TrupeSuitHumanoidArmorLayer<S, M, M> replacement = new TrupeSuitHumanoidArmorLayer<>(
                renderer,
                typedArmorModels,
                event.getContext().getEquipmentRenderer()
        );

        // On a false result the renderer keeps its vanilla armor layer, and the suit is drawn by
        // an extra appended layer.
        if (swapArmorLayer(renderer, replacement)) {
            TrupeRpg.LOGGER.info("Camada de armadura 3D Trupe instalada no renderer do jogador.");
        } else {
            TrupeRpg.LOGGER.warn("Nao foi possivel substituir HumanoidArmorLayer; adicionando layer extra de traje 3D.");
            renderer.addLayer(new TrupeSuitArmorLayer<>(renderer));
        }
    }

    @SuppressWarnings("unchecked")
    private static <S extends HumanoidRenderState, M extends HumanoidModel<S>> boolean swapArmorLayer(
            LivingEntityRenderer<?, S, M> renderer,
            RenderLayer<S, M> replacement
    ) {
        try {
            // A NoSuchFieldException or an access failure lands in the catch below, which logs and
            // leads to a false result.
            Field layersField = LivingEntityRenderer.class.getDeclaredField("layers");
            layersField.setAccessible(true);
            List<RenderLayer<S, M>> layers = (List<RenderLayer<S, M>>) layersField.get(renderer);

            for (int i = 0; i < layers.size(); i++) {
                RenderLayer<S, M> layer = layers.get(i);
                // TrupeSuitHumanoidArmorLayer is itself a HumanoidArmorLayer, so it is excluded
                // here. If it is the only armor layer present, the loop finds nothing and the
                // method returns false.
                if (layer instanceof HumanoidArmorLayer && !(layer instanceof TrupeSuitHumanoidArmorLayer)) {
                    // Only the first match is replaced, and it keeps its index, so its draw
                    // position among the other layers is unchanged.
                    layers.set(i, replacement);
                    return true;
                }
            }
        } catch (ReflectiveOperationException error) {
            TrupeRpg.LOGGER.warn("Falha ao acessar layers do renderer de entidade", error);
        }

        return false;
    }
}
