package com.mojang.math;

import org.joml.Matrix4f;

/* Stand-in for Minecraft's Transformation: the members the mod calls, in their plainest working form. */
public final class Transformation {
    private final Matrix4f matrix;

    public Transformation(Matrix4f matrix) {
        this.matrix = matrix == null ? new Matrix4f() : new Matrix4f(matrix);
    }

    /** getMatrix */
    public Matrix4f m_252783_() {
        return new Matrix4f(matrix);
    }
}
