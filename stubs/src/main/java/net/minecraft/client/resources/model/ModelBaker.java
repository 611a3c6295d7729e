// Stand-in for Minecraft's ModelBaker (net.minecraft.client.resources.model): what a model bake can ask for (models, materials, interning, shared results).
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.MaterialBaker;
import net.minecraft.resources.Identifier;
import org.joml.Vector3fc;

public interface ModelBaker {
    ResolvedModel getModel(Identifier location);

    BlockStateModelPart missingBlockModelPart();

    MaterialBaker materials();

    Interner interner();

    <T> T compute(SharedOperationKey<T> key);

    interface Interner {
        Vector3fc vector(Vector3fc vector);

        BakedQuad.MaterialInfo materialInfo(BakedQuad.MaterialInfo material);
    }

    @FunctionalInterface
    interface SharedOperationKey<T> {
        T compute(ModelBaker baker);
    }
}
