// Stand-in for Minecraft's MeshDefinition (net.minecraft.client.model.geom.builders): the root part of a model mesh.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.PartPose;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(CubeListBuilder.create(), PartPose.ZERO);

    public PartDefinition getRoot() {
        return root;
    }
}
