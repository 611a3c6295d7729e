// Stand-in for NeoForge's QuadTransforms (net.neoforged.neoforge.client.model.quad): moves a baked quad's vertices by a transformation.
package net.neoforged.neoforge.client.model.quad;

import com.mojang.math.Transformation;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class QuadTransforms {
    public static BakedQuad applyTransformation(BakedQuad quad, Transformation transform) {
        Matrix4f matrix = transform.getMatrix();
        return new BakedQuad(move(matrix, quad.position0()), move(matrix, quad.position1()),
                move(matrix, quad.position2()), move(matrix, quad.position3()), quad.materialInfo());
    }

    private static Vector3fc move(Matrix4f matrix, Vector3fc position) {
        return matrix.transformPosition(new Vector3f(position));
    }
}
