// Stand-in for Minecraft's EntityRenderState (net.minecraft.client.renderer.entity.state): per-frame data extracted from an entity for drawing.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    public boolean isInvisible;
    public int lightCoords;
    public int outlineColor;
}
