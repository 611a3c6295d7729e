// Stand-in for Minecraft's ModelLayerLocation (net.minecraft.client.model.geom): id of a baked model layer.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
}
