// Stand-in for Minecraft's ModelDebugName (net.minecraft.client.resources.model): a lazily built name for log messages.
package net.minecraft.client.resources.model;

@FunctionalInterface
public interface ModelDebugName {
    String debugName();
}
