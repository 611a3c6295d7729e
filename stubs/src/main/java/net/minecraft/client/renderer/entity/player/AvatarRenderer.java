// Stand-in for Minecraft's AvatarRenderer (net.minecraft.client.renderer.entity.player): the renderer of players and mannequins.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

public class AvatarRenderer<T extends Avatar> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        // Bakes the wide player layer for slim skins too, where the game bakes the slim layer.
        super(context, new PlayerModel(context.getModelSet().bakeLayer(ModelLayers.PLAYER), slim));
        // The game's armour layer of players and mannequins (the other vanilla layers are left out here).
        addLayer(new HumanoidArmorLayer<>(this, ArmorModelSet.<HumanoidModel<AvatarRenderState>>bake(
                slim ? ModelLayers.PLAYER_SLIM_ARMOR : ModelLayers.PLAYER_ARMOR, context.getModelSet(), HumanoidModel::new),
                context.getEquipmentRenderer()));
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(T entity, AvatarRenderState state, float partialTick) {
        // Copies none of the avatar's own data, such as skin-part toggles, unlike the game.
        super.extractRenderState(entity, state, partialTick);
    }
}
