package yesman.epicfight.api.utils.math;

import org.joml.Matrix4f;

/* Stand-in for Epic Fight's OpenMatrix4f: the members the mod calls, in their plainest working form. */
public class OpenMatrix4f {
    public final Matrix4f matrix = new Matrix4f();

    public OpenMatrix4f scale(Vec3f scale) {
        matrix.scale(scale.x, scale.y, scale.z);
        return this;
    }

    /** this = other × this */
    public OpenMatrix4f mulFront(OpenMatrix4f other) {
        matrix.set(new Matrix4f(other.matrix).mul(matrix));
        return this;
    }

    public OpenMatrix4f translate(float x, float y, float z) {
        matrix.translate(x, y, z);
        return this;
    }
}
