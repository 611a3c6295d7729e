// Stand-in for Minecraft's SpecialModelRenderer (net.minecraft.client.renderer.special): a code-drawn item model, with its unbaked (codec) form.
package net.minecraft.client.renderer.special;

import com.mojang.serialization.MapCodec;
import java.util.function.Consumer;
import net.minecraft.client.model.geom.EntityModelSet;
import org.joml.Vector3fc;

public interface SpecialModelRenderer<T> {
    void getExtents(Consumer<Vector3fc> output);

    interface Unbaked {
        SpecialModelRenderer<?> bake(BakingContext context);

        MapCodec<? extends Unbaked> type();
    }

    record BakingContext(EntityModelSet entityModelSet) {
    }
}
