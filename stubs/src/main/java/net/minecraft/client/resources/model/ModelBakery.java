// Stand-in for Minecraft's ModelBakery (net.minecraft.client.resources.model): bakes all models; only its result shape is needed here.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;

public class ModelBakery {
    public record BakingResult(MissingModels missingModels) {
    }

    public record MissingModels(BlockStateModelPart blockPart) {
    }
}
