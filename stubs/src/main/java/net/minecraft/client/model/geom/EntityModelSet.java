// Stand-in for Minecraft's EntityModelSet (net.minecraft.client.model.geom): the baked root part of each registered model layer.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

public class EntityModelSet {
    private final Map<ModelLayerLocation, ModelPart> roots = new HashMap<>();

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        ModelPart root = roots.get(layer);
        if (root == null) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return root;
    }
}
