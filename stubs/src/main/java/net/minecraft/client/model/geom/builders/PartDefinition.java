// Stand-in for Minecraft's PartDefinition (net.minecraft.client.model.geom.builders): a named part of a mesh, with its boxes, pose and children.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/**
 * Baking keeps each child's name and pose but drops the boxes, whereas Minecraft turns them into
 * textured cubes.
 */
public class PartDefinition {
    private final CubeListBuilder cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    public PartDefinition(CubeListBuilder cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes, pose);
        children.put(name, child);
        return child;
    }

    public ModelPart bake() {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        children.forEach((name, child) -> parts.put(name, child.bake()));
        ModelPart part = new ModelPart(parts);
        part.x = pose.x();
        part.y = pose.y();
        part.z = pose.z();
        part.xRot = pose.xRot();
        part.yRot = pose.yRot();
        part.zRot = pose.zRot();
        return part;
    }
}
