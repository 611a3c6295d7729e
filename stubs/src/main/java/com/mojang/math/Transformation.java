// Stand-in for Mojang's Transformation (com.mojang.math): an affine transform held as a JOML matrix.
package com.mojang.math;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public class Transformation {
    private final Matrix4f matrix;

    public Transformation(Matrix4fc matrix) {
        this.matrix = new Matrix4f(matrix);
    }

    public Matrix4f getMatrix() {
        return new Matrix4f(matrix);
    }
}
