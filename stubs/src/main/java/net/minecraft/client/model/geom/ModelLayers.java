// Stand-in for Minecraft's ModelLayers (net.minecraft.client.model.geom): the vanilla layer ids the mod names.
package net.minecraft.client.model.geom;

import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.resources.Identifier;

public class ModelLayers {
    public static final ModelLayerLocation ARMOR_STAND = register("armor_stand", "main");
    public static final ModelLayerLocation PLAYER = register("player", "main");
    public static final ArmorModelSet<ModelLayerLocation> PLAYER_ARMOR = armor("player");
    public static final ArmorModelSet<ModelLayerLocation> PLAYER_SLIM_ARMOR = armor("player_slim");

    /** The vanilla layers baked from the player mesh (player, its armour, the armor stand). */
    static boolean isHumanoid(ModelLayerLocation layer) {
        return layer.equals(PLAYER) || layer.equals(ARMOR_STAND) || layer.model().equals(PLAYER_ARMOR.head().model())
                || layer.model().equals(PLAYER_SLIM_ARMOR.head().model());
    }

    private static ModelLayerLocation register(String path, String layer) {
        return new ModelLayerLocation(Identifier.fromNamespaceAndPath("minecraft", path), layer);
    }

    private static ArmorModelSet<ModelLayerLocation> armor(String path) {
        return new ArmorModelSet<>(register(path, "helmet"), register(path, "chestplate"), register(path, "leggings"), register(path, "boots"));
    }
}
