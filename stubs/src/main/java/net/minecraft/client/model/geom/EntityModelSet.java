// Stand-in for Minecraft's EntityModelSet (net.minecraft.client.model.geom): the baked root part of each registered model layer.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

public class EntityModelSet {
    private final Map<ModelLayerLocation, ModelPart> roots = new HashMap<>();

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        ModelPart root = roots.get(layer);
        if (root == null && ModelLayers.isHumanoid(layer)) {
            // The vanilla player layer the game registers itself: head with hat, body with jacket, limbs with sleeves/pants
            // (the player armour and armor stand layers are baked from the same player mesh).
            root = new ModelPart(Map.of("head", part("hat"), "body", part("jacket"), "right_arm", part("right_sleeve"),
                    "left_arm", part("left_sleeve"), "right_leg", part("right_pants"), "left_leg", part("left_pants")));
            roots.put(layer, root);
        }
        if (root == null) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return root;
    }

    /** On resource reload the game bakes every registered layer definition (LayerDefinitions.createRoots and the mods'). */
    public void reload(Map<ModelLayerLocation, java.util.function.Supplier<net.minecraft.client.model.geom.builders.LayerDefinition>> layers) {
        roots.clear();
        layers.forEach((location, definition) -> roots.put(location, definition.get().bakeRoot()));
    }

    private static ModelPart part(String child) {
        return new ModelPart(Map.of(child, new ModelPart(Map.of())));
    }
}
