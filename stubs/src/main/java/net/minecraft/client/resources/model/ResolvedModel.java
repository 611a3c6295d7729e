// Stand-in for Minecraft's ResolvedModel (net.minecraft.client.resources.model): a model with its parents resolved.
package net.minecraft.client.resources.model;

public interface ResolvedModel {
}
