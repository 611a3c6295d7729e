// Stand-in for Minecraft's CubeListBuilder (net.minecraft.client.model.geom.builders): the boxes of a model part, with their texture offsets.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    private final List<float[]> boxes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int x, int y) {
        this.xTexOffs = x;
        this.yTexOffs = y;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        boxes.add(new float[] {x, y, z, width, height, depth, xTexOffs, yTexOffs});
        return this;
    }
}
