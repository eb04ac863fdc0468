package yesman.epicfight.api.utils.math;

/* Stand-in for Epic Fight's Vec3f: the members the mod calls, in their plainest working form. */
public class Vec3f {
    public float x;
    public float y;
    public float z;

    public Vec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
