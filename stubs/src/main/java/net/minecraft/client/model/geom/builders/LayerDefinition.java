// Stand-in for Minecraft's LayerDefinition (net.minecraft.client.model.geom.builders): the definition a model layer is baked from.
package net.minecraft.client.model.geom.builders;

public class LayerDefinition {
}
