/*
 * Tracks which entity bone the cutscene gizmo is attached to, and works out where to draw it and
 * along which axes to move. The position comes from BoneWorldTransformStore when a captured origin
 * lies close enough to the entity. Otherwise it comes from fixed rest offsets plus the poses in
 * ClientLimbPoseStore, and held items use HeldItemAnchorStore or an arm-rotated estimate.
 * worldBasis uses the captured bone basis in local mode and a yaw-based basis otherwise. All state
 * is static; set and clear change the selection and empty the captured transforms when the target
 * changes.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.gizmo;

import fr.evvirel.narrativecraft.client.editors.cutscene.animation.ClientLimbPoseStore;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneType;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ClientBoneGizmo {

    public static final double HANDLE_LENGTH = 0.5;
    public static final double RING_RADIUS = 0.45;

    /**
     * -1 means no entity is selected; isActive and getEntity both check for it.
     */
    private static int entityId = -1;
    private static BoneType bone = BoneType.RIGHT_ARM;
    private static ClientBlockGizmo.Channel channel = ClientBlockGizmo.Channel.ROTATE;
    private static boolean active;
    private static int armedAxis = 0;

    private static boolean pivotEditing;

    /**
     * Drag scale kept within 0.05..8 by addSensitivityNotches and reset to 1 by clear.
     */
    private static double sensitivity = 1.0;

    private static boolean globalSpace = true;

    private ClientBoneGizmo() {}

    public static boolean isGlobalSpace() {
        return globalSpace;
    }

    public static void toggleGlobalSpace() {
        globalSpace = !globalSpace;
    }

    public static double getSensitivity() {
        return sensitivity;
    }

    public static void addSensitivityNotches(double notches) {
        // Each notch multiplies by 1.15, so 5 notches from 1.0 give about 2.01 and negative
        // notches shrink it before the clamp.
        sensitivity *= Math.pow(1.15, notches);
        sensitivity = Math.max(0.05, Math.min(8.0, sensitivity));
    }

    public static double dragMultiplier() {
        double m = sensitivity;
        // The two Screen checks scale the drag by 0.2 and 4; when both hold, the factor is 0.8.
        if (Screen.m_96639_()) m *= 0.2;
        if (Screen.m_96638_()) m *= 4.0;
        return m;
    }

    public static void setPivotEditing(boolean editing) {
        pivotEditing = editing;
    }

    public static boolean isPivotEditing() {
        return pivotEditing;
    }

    public static boolean isRestPreviewBone(int entityIdArg, BoneType boneArg) {
        // True only for the selected bone of the selected entity while pivot editing is on.
        return pivotEditing && active && entityId == entityIdArg && bone.equals(boneArg);
    }

    public static void set(int entityId, BoneType bone, ClientBlockGizmo.Channel channel) {
        // Changing bone or entity resets the armed axis and drops every captured transform, so
        // transforms of the previous target are not reused.
        if (ClientBoneGizmo.bone != bone || ClientBoneGizmo.entityId != entityId) {
            armedAxis = 0;
            BoneWorldTransformStore.clear();
        }
        ClientBoneGizmo.entityId = entityId;
        ClientBoneGizmo.bone = bone;
        ClientBoneGizmo.channel = channel;
        // A negative id leaves the gizmo inactive, though bone and channel are still recorded.
        ClientBoneGizmo.active = entityId >= 0;
    }

    /**
     * Bone, channel and globalSpace are kept across a clear.
     */
    public static void clear() {
        active = false;
        entityId = -1;
        armedAxis = 0;
        pivotEditing = false;
        sensitivity = 1.0;
        BoneWorldTransformStore.clear();
    }

    public static boolean isActive() {
        return active && entityId >= 0;
    }

    public static BoneType getBone() {
        return bone;
    }

    public static ClientBlockGizmo.Channel getChannel() {
        return channel;
    }

    public static int getTargetEntityId() {
        return entityId;
    }

    public static int getArmedAxis() {
        return armedAxis;
    }

    public static void setArmedAxis(int axis) {
        if (axis >= 0 && axis < 3) armedAxis = axis;
    }

    public static Entity getEntity() {
        Minecraft mc = Minecraft.m_91087_();
        // Null when that client field is null or no entity is selected.
        return mc.f_91073_ != null && entityId >= 0 ? mc.f_91073_.m_6815_(entityId) : null;
    }

    private static double bodyYawRad() {
        Entity e = getEntity();
        // Living entities use their f_20883_ value and other entities the m_146908_ value, both
        // treated as degrees.
        if (e instanceof LivingEntity le) return Math.toRadians(le.f_20883_);
        return e == null ? 0 : Math.toRadians(e.m_146908_());
    }

    /** Captured transform of the selected bone, or null if missing or too far from the entity. */
    private static BoneWorldTransformStore.Transform capturedSane() {
        // Held items never use a captured bone transform; boneOrigin sends them to heldItemOrigin.
        if (!active || entityId < 0 || bone == null || bone.isHeldItem()) return null;
        BoneWorldTransformStore.Transform captured = BoneWorldTransformStore.get(entityId, bone);
        if (captured == null || captured.origin() == null) return null;
        Entity e = getEntity();
        return isPlausibleOrigin(e, captured.origin(), Minecraft.m_91087_().m_91296_()) ? captured : null;
    }

    /**
     * Accepts an origin within height + 1 blocks of the entity's vertical middle, where height is
     * at least 0.5 times the pose scale (1 when that scale is not positive). A 1.8-tall entity at
     * scale 1 allows 2.8 blocks from a point 0.9 above its reference, and non-finite distances
     * fail.
     */
    public static boolean isPlausibleOrigin(Entity e, double[] origin, float partialTick) {
        if (e == null || origin == null) return false;
        double refX = Mth.m_14139_(partialTick, e.f_19790_, e.m_20185_());
        double refY = Mth.m_14139_(partialTick, e.f_19791_, e.m_20186_());
        double refZ = Mth.m_14139_(partialTick, e.f_19792_, e.m_20189_());
        float age = ClientLimbPoseStore.getScale(e.m_19879_());
        if (age <= 0f) age = 1f;
        double h = Math.max(0.5, e.m_20206_()) * age;
        double centreY = refY + h * 0.5;
        double dx = origin[0] - refX, dy = origin[1] - centreY, dz = origin[2] - refZ;
        double d2 = dx * dx + dy * dy + dz * dz;
        double reach = h + 1.0;
        return Double.isFinite(d2) && d2 <= reach * reach;
    }

    /**
     * In local mode with a usable capture, the bone's own basis is returned; otherwise rows are
     * built from body yaw, and at yaw 0 they are (1,0,0), (0,-1,0) and (0,0,-1).
     */
    public static double[][] worldBasis() {
        if (!globalSpace) {
            BoneWorldTransformStore.Transform captured = capturedSane();
            if (captured != null) return captured.basis();
        }
        double t = bodyYawRad();
        double c = Math.cos(t), s = Math.sin(t);
        return new double[][] {
                { c, 0, s },
                { 0, -1, 0 },
                { s, 0, -c }
        };
    }

    /**
     * Global mode draws handles along the world axes, while moves still go through worldBasis's
     * yaw frame.
     */
    public static double[][] handleBasis() {
        if (globalSpace) {
            return new double[][] { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
        }
        return worldBasis();
    }

    public static double getBodyYawRad() {
        return bodyYawRad();
    }

    /**
     * Adds v expressed in the rows of worldBasis to out, that is, out += vx*B[0] + vy*B[1] +
     * vz*B[2].
     */
    public static void addLocal(double[] out, double vx, double vy, double vz) {
        double[][] B = worldBasis();
        out[0] += B[0][0] * vx + B[1][0] * vy + B[2][0] * vz;
        out[1] += B[0][1] * vx + B[1][1] * vy + B[2][1] * vz;
        out[2] += B[0][2] * vx + B[1][2] * vy + B[2][2] * vz;
    }

    /**
     * Uses fixed per-bone offsets in blocks, with side along the first basis row and height added
     * straight to world y; unlisted bones use height 1.10, and fwd is always 0.
     */
    private static double[] restPivot(Entity entity) {
        double side, up, fwd = 0;
        if (bone == BoneType.HEAD) { side = 0; up = 1.60; }
        else if (bone == BoneType.RIGHT_ARM) { side = -0.31; up = 1.35; }
        else if (bone == BoneType.LEFT_ARM) { side = 0.31; up = 1.35; }
        else if (bone == BoneType.RIGHT_LEG) { side = -0.125; up = 0.62; }
        else if (bone == BoneType.LEFT_LEG) { side = 0.125; up = 0.62; }
        else if (bone == BoneType.MAINHAND_ITEM) { side = -0.45; up = 1.05; }
        else if (bone == BoneType.OFFHAND_ITEM) { side = 0.45; up = 1.05; }
        else { side = 0; up = 1.10; }
        double[] o = { entity.m_20185_(), entity.m_20186_(), entity.m_20189_() };
        o[1] += up;
        addLocal(o, side, 0, fwd);
        return o;
    }

    public static double[] boneOrigin() {
        Entity entity = getEntity();
        if (entity == null) return null;

        if (bone.isHeldItem()) return heldItemOrigin(entity);

        BoneWorldTransformStore.Transform captured = capturedSane();
        if (captured != null) {
            // Copied so the pivot offset is not written into the stored origin array.
            double[] o = { captured.origin()[0], captured.origin()[1], captured.origin()[2] };
            if (pivotEditing) {
                BoneTransform applied = poseFor(bone);
                if (applied != null) {
                    double[][] b = captured.basis();
                    // Pose pivot values are divided by 16, so a pivot of 8 moves the origin 0.5
                    // blocks along that captured basis row.
                    double px = applied.getPivX() / 16.0, py = applied.getPivY() / 16.0, pz = applied.getPivZ() / 16.0;
                    o[0] += b[0][0] * px + b[1][0] * py + b[2][0] * pz;
                    o[1] += b[0][1] * px + b[1][1] * py + b[2][1] * pz;
                    o[2] += b[0][2] * px + b[1][2] * py + b[2][2] * pz;
                }
            }
            return o;
        }

        // Without a usable capture, the origin is the rest pivot plus the pose's position offset,
        // in sixteenths of a block, through addLocal.
        double[] o = restPivot(entity);
        BoneTransform applied = poseFor(bone);
        if (applied != null) {
            addLocal(o, applied.getPosX() / 16.0, applied.getPosY() / 16.0, applied.getPosZ() / 16.0);
            if (pivotEditing) addLocal(o, applied.getPivX() / 16.0, applied.getPivY() / 16.0, applied.getPivZ() / 16.0);
        }
        return o;
    }

    private static double[] heldItemOrigin(Entity entity) {
        boolean main = bone == BoneType.MAINHAND_ITEM;
        // A stored anchor wins; otherwise the hand is estimated from a point 1.45 above the entity
        // and 0.31 to the side.
        double[] captured = HeldItemAnchorStore.get(entityId, main, pivotEditing);
        if (captured != null) return captured;

        BoneType armBone = main ? BoneType.RIGHT_ARM : BoneType.LEFT_ARM;
        double side = main ? -0.31 : 0.31;
        double[] o = { entity.m_20185_(), entity.m_20186_() + 1.45, entity.m_20189_() };
        addLocal(o, side, 0, 0);
        BoneTransform arm = poseFor(armBone);
        BoneTransform item = poseFor(bone);
        final double handLen = 0.42;
        double vx = item == null ? 0 : item.getPosX() / 16.0;
        // A fixed 0.42 is added along the second basis row, which the yaw basis points down, on
        // top of the item's own offset.
        double vy = handLen + (item == null ? 0 : item.getPosY() / 16.0);
        double vz = item == null ? 0 : item.getPosZ() / 16.0;
        // The offset is rotated by the arm's Euler angles, taken in degrees, before it is mapped
        // through the basis.
        double[] hand = arm == null ? new double[] { vx, vy, vz } : rotateZYX(vx, vy, vz,
                Math.toRadians(arm.getRotX()), Math.toRadians(arm.getRotY()), Math.toRadians(arm.getRotZ()));
        addLocal(o, hand[0], hand[1], hand[2]);
        if (pivotEditing && item != null) addLocal(o, item.getPivX() / 16.0, item.getPivY() / 16.0, item.getPivZ() / 16.0);
        return o;
    }

    /**
     * Rotates about x, then y, then z, so (0, 1, 0) with rx at 90 degrees becomes about (0, 0, 1).
     */
    private static double[] rotateZYX(double x, double y, double z, double rx, double ry, double rz) {
        double cx = Math.cos(rx), sx = Math.sin(rx);
        double y1 = y * cx - z * sx, z1 = y * sx + z * cx;
        double cy = Math.cos(ry), sy = Math.sin(ry);
        double x2 = x * cy + z1 * sy, z2 = -x * sy + z1 * cy;
        double cz = Math.cos(rz), sz = Math.sin(rz);
        double x3 = x2 * cz - y1 * sz, y3 = x2 * sz + y1 * cz;
        return new double[] { x3, y3, z2 };
    }

    private static BoneTransform poseFor(BoneType b) {
        // Null when the pose store has no entry for the entity or for the bone.
        Map<BoneType, BoneTransform> poses = ClientLimbPoseStore.getPoses(entityId);
        return poses == null ? null : poses.get(b);
    }

}
