/*
 * Describes and draws the Disassembler's three-box mesh. createLayerDefinition builds the mesh,
 * and an instance wraps a ModelPart root. render submits that whole part tree with one cutout
 * texture, and collectExtents reports its bounds for GUI framing. Both instance methods use the
 * caller's PoseStack as given.
 */
package br.com.torsania.truperpg.client.disassembler;

import br.com.torsania.truperpg.TrupeRpg;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector3fc;

/** Modelo 3D do Disassembler: cabo, cabeça e lâmina. */
@OnlyIn(Dist.CLIENT)
public class ModelTrupeDisassembler {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TrupeRpg.id("trupe_disassembler"), "main");
    private static final Identifier TEXTURE = TrupeRpg.id("textures/item/trupe_disassembler.png");

    private final ModelPart root;

    public ModelTrupeDisassembler(ModelPart root) {
        this.root = root;
    }

    /**
     * Sizes are in pixels (1/16 block) with y pointing down; the special renderer flips the model
     * upright. The texture sheet is 32x32.
     */
    public static LayerDefinition createLayerDefinition() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The handle spans y -6 to 8 (14 pixels tall) and is a 2x2 column centred on the x and z
        // axes.
        root.addOrReplaceChild("handle",
                CubeListBuilder.create().texOffs(0, 0).addBox(-1.0F, -6.0F, -1.0F, 2.0F, 14.0F, 2.0F),
                PartPose.ZERO);
        // The head sits directly above the handle, from y -9 to -6, and spans 12 pixels across x
        // from -6 to 6.
        root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(8, 0).addBox(-6.0F, -9.0F, -1.5F, 12.0F, 3.0F, 3.0F),
                PartPose.ZERO);
        // The blade occupies y -12 to -9 above the head's left end, x -6 to -2. Every part uses
        // PartPose.ZERO, so these boxes are their final positions.
        root.addOrReplaceChild("blade",
                CubeListBuilder.create().texOffs(8, 6).addBox(-6.0F, -12.0F, -1.0F, 4.0F, 3.0F, 2.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 32);
    }

    public void render(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int light, int overlay, boolean foil) {
        // Submits the whole part tree at once with the entity cutout render type; foil is passed
        // through for the glint.
        submitNodeCollector.submitModelPart(root, poseStack, RenderTypes.entityCutout(TEXTURE), light, overlay, null, false, foil);
    }

    public void collectExtents(PoseStack poseStack, Consumer<Vector3fc> output) {
        root.getExtentsForGui(poseStack, output);
    }
}
