/*
 * Renders the disassembler item with a baked entity-style model and not a plain item model. The
 * Unbaked record is registered under the trupe_disassembler id with a field-less codec. Baking
 * turns it into a renderer that wraps the model. Drawing and extent calculation both apply the
 * same pivot, so the bounds match what is drawn.
 */
package br.com.torsania.truperpg.client.disassembler;

import br.com.torsania.truperpg.TrupeRpg;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;

import org.joml.Vector3fc;

/**
 * Renderiza o Disassembler como item especial.
 */
@OnlyIn(Dist.CLIENT)
public class TrupeDisassemblerSpecialRenderer implements NoDataSpecialModelRenderer {
    /**
     * The baked model is created once in bake and then reused for every draw.
     */
    private final ModelTrupeDisassembler model;

    public TrupeDisassemblerSpecialRenderer(ModelTrupeDisassembler model) {
        this.model = model;
    }

    @Override
    public void submit(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            int overlayCoords,
            boolean hasFoil,
            int outlineColor) {
        // The pivot is pushed onto the caller's stack before drawing. The outline colour is not
        // used.
        applyItemPivot(poseStack);
        model.render(poseStack, submitNodeCollector, lightCoords, overlayCoords, hasFoil);
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        // A fresh stack means the extents carry only the pivot transform, which matches the
        // geometry that submit draws.
        PoseStack poseStack = new PoseStack();
        applyItemPivot(poseStack);
        model.collectExtents(poseStack, output);
    }

    /** Centraliza no bloco e inverte o modelo (rotação de 180° em Z). */
    private static void applyItemPivot(PoseStack poseStack) {
        // The translation is applied before the rotation on the stack, so vertices are flipped
        // about the model's own origin and then moved to the block centre. Swapping these two
        // calls would place the model somewhere else.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
    }

    @OnlyIn(Dist.CLIENT)
    public record Unbaked() implements NoDataSpecialModelRenderer.Unbaked {
        /**
         * A unit codec holds no data and always decodes to this single instance, so the renderer's
         * definition takes no parameters.
         */
        public static final MapCodec<TrupeDisassemblerSpecialRenderer.Unbaked> MAP_CODEC = MapCodec.unit(new TrupeDisassemblerSpecialRenderer.Unbaked());

        @Override
        public MapCodec<TrupeDisassemblerSpecialRenderer.Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public TrupeDisassemblerSpecialRenderer bake(SpecialModelRenderer.BakingContext context) {
            // Each bake builds a new renderer around a model made from the baked layer.
            return new TrupeDisassemblerSpecialRenderer(new ModelTrupeDisassembler(context.entityModelSet().bakeLayer(ModelTrupeDisassembler.LAYER)));
        }
    }

    public static void register(RegisterSpecialModelRendererEvent event) {
        // Item model definitions that use the type id built from trupe_disassembler are decoded
        // with this codec.
        event.register(TrupeRpg.id("trupe_disassembler"), Unbaked.MAP_CODEC);
    }
}
