// Stand-in for Minecraft's LayerDefinition (net.minecraft.client.model.geom.builders): the definition a model layer is baked from.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public class LayerDefinition {
    private final MeshDefinition mesh;
    private final int textureWidth;
    private final int textureHeight;

    private LayerDefinition(MeshDefinition mesh, int textureWidth, int textureHeight) {
        this.mesh = mesh;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    public static LayerDefinition create(MeshDefinition mesh, int textureWidth, int textureHeight) {
        return new LayerDefinition(mesh, textureWidth, textureHeight);
    }

    /** The baked root part: the mesh's part tree with each part's pose (no cubes are kept: nothing is drawn). */
    public ModelPart bakeRoot() {
        return mesh.getRoot().bake();
    }
}
