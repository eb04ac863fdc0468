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

    /** Translation, left rotation, scale, then right rotation. */
    public Transformation(org.joml.Vector3f translation, org.joml.Quaternionf leftRotation, org.joml.Vector3f scale,
                          org.joml.Quaternionf rightRotation) {
        this(new Matrix4f().translation(translation).rotate(leftRotation).scale(scale).rotate(rightRotation));
    }
}
