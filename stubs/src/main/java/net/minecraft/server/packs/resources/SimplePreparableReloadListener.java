// Stand-in for Minecraft's SimplePreparableReloadListener (net.minecraft.server.packs.resources): prepare from resources, then apply.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> {
    protected abstract T prepare(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);

    // The host prepares off the server thread and applies on it; here both run at once, in order.
    public final void reload(ResourceManager resourceManager) {
        apply(prepare(resourceManager, ProfilerFiller.EMPTY), resourceManager, ProfilerFiller.EMPTY);
    }
}
