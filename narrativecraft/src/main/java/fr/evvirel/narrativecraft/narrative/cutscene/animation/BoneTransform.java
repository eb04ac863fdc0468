/*
 * An immutable pose offset for one bone, made of rotation in degrees, position, per-axis scale, a
 * pivot and an integer socket. The builders return new instances, and the static lerp and
 * catmullRom blend each float channel separately through Interpolation while carrying a single
 * socket unchanged. pivotCompensation gives the shift that makes rotation and scale act around the
 * pivot instead of the origin. toJson and fromJson use short keys, omit a zero pivot and socket,
 * and restore defaults on read.
 */
package fr.evvirel.narrativecraft.narrative.cutscene.animation;

import com.google.gson.JsonObject;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Interpolation;

public final class BoneTransform {

    /**
     * Zero rotation, position and pivot, unit scale and socket 0. isIdentity holds for it, and
     * fromJson of an empty object matches it field by field.
     */
    public static final BoneTransform IDENTITY = new BoneTransform(0, 0, 0, 0, 0, 0, 1, 1, 1);
    private final float rotX;
    private final float rotY;
    private final float rotZ;
    private final float posX;
    private final float posY;
    private final float posZ;
    private final float scaleX;
    private final float scaleY;
    private final float scaleZ;
    /**
     * The pivot defaults to the origin. When all three pivot values are zero, pivotCompensation
     * skips the rotation math and returns zeros.
     */
    private final float pivX;
    private final float pivY;
    private final float pivZ;
    /**
     * An integer tag that is copied through the builders and interpolation as is; no calculation
     * in this class reads it.
     */
    private final int   socket;

    /**
     * The shorter constructors chain down to the full one with the pivot at the origin and socket
     * 0.
     */
    public BoneTransform(
            float rotX,
            float rotY,
            float rotZ,
            float posX,
            float posY,
            float posZ,
            float scaleX,
            float scaleY,
            float scaleZ) {
        this(rotX, rotY, rotZ, posX, posY, posZ, scaleX, scaleY, scaleZ, 0, 0, 0);
    }

    public BoneTransform(float rotX, float rotY, float rotZ, float posX, float posY, float posZ,
                         float scaleX, float scaleY, float scaleZ,
                         float pivX, float pivY, float pivZ) {
        this(rotX, rotY, rotZ, posX, posY, posZ, scaleX, scaleY, scaleZ, pivX, pivY, pivZ, 0);
    }

    public BoneTransform(float rotX, float rotY, float rotZ, float posX, float posY, float posZ,
                         float scaleX, float scaleY, float scaleZ,
                         float pivX, float pivY, float pivZ, int socket) {
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
        this.pivX = pivX;
        this.pivY = pivY;
        this.pivZ = pivZ;
        this.socket = socket;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getPosZ() {
        return posZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public float getPivX() {
        return pivX;
    }

    public float getPivY() {
        return pivY;
    }

    public float getPivZ() {
        return pivZ;
    }

    public int getSocket() {
        return socket;
    }

    public BoneTransform withPivot(float px, float py, float pz) {
        return new BoneTransform(rotX, rotY, rotZ, posX, posY, posZ,
                scaleX, scaleY, scaleZ, px, py, pz, socket);
    }

    public BoneTransform withSocket(int newSocket) {
        return new BoneTransform(rotX, rotY, rotZ, posX, posY, posZ,
                scaleX, scaleY, scaleZ, pivX, pivY, pivZ, newSocket);
    }

    /**
     * Drops rotation, scale and pivot but keeps position and socket. For example, rotX 30 with
     * posY 2 becomes a transform with only posY 2.
     */
    public BoneTransform positionOnly() {
        return new BoneTransform(0, 0, 0, posX, posY, posZ, 1, 1, 1, 0, 0, 0, socket);
    }

    /**
     * Returns the pivot minus the pivot after scaling and rotation, so adding the result to the
     * position makes the bone turn around its pivot. Example: pivot (0,1,0) with unit scale and
     * rotX 90 rotates to (0,0,1), so the result is (0,1,-1).
     */
    public float[] pivotCompensation() {
        if (pivX == 0 && pivY == 0 && pivZ == 0) return new float[] { 0, 0, 0 };
        double[] r = rotateZYX(
                scaleX * pivX, scaleY * pivY, scaleZ * pivZ,
                Math.toRadians(rotX), Math.toRadians(rotY), Math.toRadians(rotZ));
        return new float[] { pivX - (float) r[0], pivY - (float) r[1], pivZ - (float) r[2] };
    }

    /**
     * Rotates the vector about X first, then Y, then Z, with angles in radians. The order matters,
     * because changing it gives a different vector whenever more than one angle is nonzero.
     */
    private static double[] rotateZYX(double x, double y, double z, double rx, double ry, double rz) {
        double cx = Math.cos(rx);
        double sx = Math.sin(rx);
        double y1 = y * cx - z * sx;
        double z1 = y * sx + z * cx;
        double cy = Math.cos(ry);
        double sy = Math.sin(ry);
        double x2 = x * cy + z1 * sy;
        double z2 = -x * sy + z1 * cy;
        double cz = Math.cos(rz);
        double sz = Math.sin(rz);
        double x3 = x2 * cz - y1 * sz;
        double y3 = x2 * sz + y1 * cz;
        return new double[] { x3, y3, z2 };
    }

    /**
     * Uses exact float comparison, so a tiny leftover such as 1e-7 on any channel, or any nonzero
     * socket, makes the transform count as non-identity.
     */
    public boolean isIdentity() {
        return rotX == 0 && rotY == 0 && rotZ == 0
                && posX == 0 && posY == 0 && posZ == 0
                && scaleX == 1 && scaleY == 1 && scaleZ == 1
                && pivX == 0 && pivY == 0 && pivZ == 0
                && socket == 0;
    }

    /**
     * Blends each float channel with weight t. The socket is not blended and comes from a for
     * every t.
     */
    public static BoneTransform lerp(BoneTransform a, BoneTransform b, double t) {
        return new BoneTransform(
                (float) Interpolation.lerp(a.rotX, b.rotX, t),
                (float) Interpolation.lerp(a.rotY, b.rotY, t),
                (float) Interpolation.lerp(a.rotZ, b.rotZ, t),
                (float) Interpolation.lerp(a.posX, b.posX, t),
                (float) Interpolation.lerp(a.posY, b.posY, t),
                (float) Interpolation.lerp(a.posZ, b.posZ, t),
                (float) Interpolation.lerp(a.scaleX, b.scaleX, t),
                (float) Interpolation.lerp(a.scaleY, b.scaleY, t),
                (float) Interpolation.lerp(a.scaleZ, b.scaleZ, t),
                (float) Interpolation.lerp(a.pivX, b.pivX, t),
                (float) Interpolation.lerp(a.pivY, b.pivY, t),
                (float) Interpolation.lerp(a.pivZ, b.pivZ, t),
                a.socket);
    }

    /**
     * a and d are the neighbouring keys, and the curve runs from b to c. The socket comes from b,
     * the start of that span.
     */
    public static BoneTransform catmullRom(BoneTransform a, BoneTransform b, BoneTransform c, BoneTransform d, double t) {
        return new BoneTransform(
                (float) Interpolation.catmullRom(a.rotX, b.rotX, c.rotX, d.rotX, t),
                (float) Interpolation.catmullRom(a.rotY, b.rotY, c.rotY, d.rotY, t),
                (float) Interpolation.catmullRom(a.rotZ, b.rotZ, c.rotZ, d.rotZ, t),
                (float) Interpolation.catmullRom(a.posX, b.posX, c.posX, d.posX, t),
                (float) Interpolation.catmullRom(a.posY, b.posY, c.posY, d.posY, t),
                (float) Interpolation.catmullRom(a.posZ, b.posZ, c.posZ, d.posZ, t),
                (float) Interpolation.catmullRom(a.scaleX, b.scaleX, c.scaleX, d.scaleX, t),
                (float) Interpolation.catmullRom(a.scaleY, b.scaleY, c.scaleY, d.scaleY, t),
                (float) Interpolation.catmullRom(a.scaleZ, b.scaleZ, c.scaleZ, d.scaleZ, t),
                (float) Interpolation.catmullRom(a.pivX, b.pivX, c.pivX, d.pivX, t),
                (float) Interpolation.catmullRom(a.pivY, b.pivY, c.pivY, d.pivY, t),
                (float) Interpolation.catmullRom(a.pivZ, b.pivZ, c.pivZ, d.pivZ, t),
                b.socket);
    }

    /**
     * Pivot and socket keys are written only when they are nonzero; fromJson reads an absent key
     * back as zero.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("rx", rotX);
        json.addProperty("ry", rotY);
        json.addProperty("rz", rotZ);
        json.addProperty("px", posX);
        json.addProperty("py", posY);
        json.addProperty("pz", posZ);
        json.addProperty("sx", scaleX);
        json.addProperty("sy", scaleY);
        json.addProperty("sz", scaleZ);
        if (pivX != 0) json.addProperty("vx", pivX);
        if (pivY != 0) json.addProperty("vy", pivY);
        if (pivZ != 0) json.addProperty("vz", pivZ);
        if (socket != 0) json.addProperty("sk", socket);
        return json;
    }

    /**
     * A missing key takes its default: 0 for rotation, position, pivot and socket, and 1 for
     * scale. A key that is present but not numeric throws.
     */
    public static BoneTransform fromJson(JsonObject json) {
        return new BoneTransform(
                getFloat(json, "rx", 0),
                getFloat(json, "ry", 0),
                getFloat(json, "rz", 0),
                getFloat(json, "px", 0),
                getFloat(json, "py", 0),
                getFloat(json, "pz", 0),
                getFloat(json, "sx", 1),
                getFloat(json, "sy", 1),
                getFloat(json, "sz", 1),
                getFloat(json, "vx", 0),
                getFloat(json, "vy", 0),
                getFloat(json, "vz", 0),
                json.has("sk") ? json.get("sk").getAsInt() : 0);
    }

    private static float getFloat(JsonObject json, String key, float fallback) {
        return json.has(key) ? json.get(key).getAsFloat() : fallback;
    }
}
