// Stand-in for Refined Storage's FluidResource (com.refinedmods.refinedstorage.common.support.resource): a fluid with its components, as a resource.
package com.refinedmods.refinedstorage.common.support.resource;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;

public record FluidResource(Fluid fluid, DataComponentPatch components) implements ResourceKey {
}
