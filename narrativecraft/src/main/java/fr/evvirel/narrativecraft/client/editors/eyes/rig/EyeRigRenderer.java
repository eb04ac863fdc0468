/*
 * Draws an eye rig model as textured quads. render builds a base matrix from the config offset (Z
 * capped), yaw, pitch, roll, uniform scale and optional X mirror. It packs the per-call inputs
 * into a Ctx and then walks the group tree depth-first. For each group, renderGroup blends the
 * pose toward a second pose, moves eyelids toward the closed preset by the blink amount, adds
 * slider offsets, clamps pupil gaze and pushes layered parts forward. It then composes the group
 * transform onto the parent's matrix, draws the group's cubes and recurses into its children.
 */
package fr.evvirel.narrativecraft.client.editors.eyes.rig;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;

import java.util.Map;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Renders an {@link EyeRigModel} as quads. Each group applies its own
 * transform on top of its parent's; vertex positions are converted from raw
 * model units to block units (1/16) with X and Y flipped.
 */
public final class EyeRigRenderer {

    /**
     * Static-only; never instantiated.
     */
    private EyeRigRenderer() {}

    // Depth layering: eyelids and brows sit flush with the pupils, so equal
    // depths z-fight. Each part class is pushed forward by its own step.
    private static final float[] ZERO = {0f, 0f, 0f};
    /**
     * Model-unit spacing per depth layer, before render divides it by the scale.
     */
    private static final float DEPTH_STEP = 0.02f;

    /**
     * Prefix match, e.g. eyelid_lt is layer 2, so with a step of 0.02 its Z moves by -0.04; groups
     * with no listed prefix stay at layer 0.
     */
    private static int depthLayer(String name) {
        if (name.startsWith("pupil")) return 1;
        if (name.startsWith("eyelid")) return 2;
        if (name.startsWith("eyebrow")) return 3;
        return 0;
    }
    // Offset Z is clamped to at most this value.
    private static final float MAX_OFFSET_Z = -0.21f;

    /**
     * pose and poseB may be null; blink scales the lid move toward closedPose, from 0 (no effect)
     * to 1 (the full preset); poseBlend at or below 0 ignores poseB; lookL and lookR may be null;
     * maxX and maxY bound pupil travel.
     */
    public static void render(
            PoseStack poseStack,
            VertexConsumer vc,
            int light,
            EyeRigs.Rig rig,
            EyesConfig config,
            EyeRigPose pose,
            float[] lookL,
            float[] lookR,
            float blink,
            EyeRigPose closedPose,
            EyeRigPose poseB,
            float poseBlend,
            float maxX,
            float maxY) {
        EyeRigModel model = rig.model;
        // Reciprocals map pixel UVs to 0..1, e.g. u = 16 on a 64-wide texture becomes 0.25.
        float invW = 1f / model.textureWidth();
        float invH = 1f / model.textureHeight();

        Matrix4f base = new Matrix4f();
        // Math.min caps Z, so -0.1 becomes -0.21 while -0.5 is kept.
        base.translate(config.getOffsetX(), config.getOffsetY(), Math.min(config.getOffsetZ(), MAX_OFFSET_Z));
        // JOML post-multiplies, so vertices are scaled first, then rotated about Z, X and Y, then
        // translated by the offset.
        base.rotateY((float) Math.toRadians(config.getYaw()));
        base.rotateX((float) Math.toRadians(config.getPitch()));
        base.rotateZ((float) Math.toRadians(config.getRoll()));
        float s = config.getScale();
        base.scale(s, s, s);

        if (config.isMirror()) {
            base.scale(-1f, 1f, 1f);
        }

        Ctx ctx = new Ctx(
                poseStack, vc, light, invW, invH, pose, lookL, lookR, config.getPupilW(), config.getPupilH(),
                blink, closedPose, poseB, poseBlend, config.getBrowY(), config.getLidUpper(), config.getLidLower(),
                (float) Math.toRadians(config.getBrowRot()), maxX, maxY);
        // Divide by the scale so the depth step stays the same size regardless of scale.
        ctx.depthStep = DEPTH_STEP / Math.max(0.05f, Math.abs(s));
        // Every root starts from the same base; renderGroup copies the matrix, so sibling trees do
        // not affect one another.
        for (EyeRigModel.Group root : model.roots()) {
            renderGroup(root, base, ctx);
        }
    }

    private static void renderGroup(EyeRigModel.Group group, Matrix4f parent, Ctx ctx) {
        // Works on a copy, so this group's transform reaches only its own cubes and children, not
        // the parent or siblings.
        Matrix4f m = new Matrix4f(parent);
        // Current pose for this group.
        EyeRigPose.Transform a = (ctx.pose == null) ? null : ctx.pose.get(group.name);
        // Linear blend toward the second pose; missing channels blend toward their defaults.
        EyeRigPose.Transform b = (ctx.poseBlend <= 0f || ctx.poseB == null)
                ? null : ctx.poseB.get(group.name);
        float bl = ctx.poseBlend;
        // blendChannel always returns a fresh array, so the in-place edits below never change the
        // stored pose data; e.g. a.t = [0,2,0] with b missing at blend 0.5 gives [0,1,0].
        float[] t = blendChannel(a == null ? null : a.t, b == null ? null : b.t, 0f, bl);
        float[] r2 = blendChannel(a == null ? null : a.r2, b == null ? null : b.r2, 0f, bl);
        float[] r = blendChannel(a == null ? null : a.r, b == null ? null : b.r, 0f, bl);
        float[] s = blendChannel(a == null ? null : a.s, b == null ? null : b.s, 1f, bl);

        // Blink: lerp lid groups toward the closed preset, including the
        // preset's scale.
        if (ctx.blink > 0f && ctx.closedPose != null && group.name.startsWith("eyelid")) {
            // If the closed preset lacks this lid, the lid does not move with blink; r2 is never
            // blended by blink.
            EyeRigPose.Transform ct = ctx.closedPose.get(group.name);
            if (ct != null) {
                // For example, t[1] = 0, closed t[1] = -2 and blink 0.5 give -1.
                t = lerp3(t, ct.t, ctx.blink);
                r = lerp3(r, ct.r, ctx.blink);
                s = lerp3(s, ct.s, ctx.blink);
            }
        }

        // Brow and lid sliders add on top of the pose; lid offsets fade out
        // as the eye blinks.
        if (group.name.equals("eyebrow_l")) {
            t[1] += ctx.browY;
            // browRot has opposite signs on the two sides, so the brows tilt as mirror images.
            r[2] -= ctx.browRot;
        } else if (group.name.equals("eyebrow_r")) {
            t[1] += ctx.browY;
            r[2] += ctx.browRot;
        } else if (group.name.equals("eyelid_lt") || group.name.equals("eyelid_rt")) {
            // The slider fades as the lid closes, e.g. lidUpper 1 at blink 0.75 adds only 0.25.
            t[1] += ctx.lidUpper * (1f - ctx.blink);
        } else if (group.name.equals("eyelid_lb") || group.name.equals("eyelid_rb")) {
            t[1] += ctx.lidLower * (1f - ctx.blink);
        }

        // Gaze: the look offset is added to the pose translation, then the
        // pupil position, measured from its rest center at ±0.5, is clamped
        // to the allowed range.
        boolean pl = group.name.equals("pupil_l");
        boolean pr = group.name.equals("pupil_r");
        if (pl || pr) {
            float[] look = pl ? ctx.lookL : ctx.lookR;
            float dispX = t[0] + (look == null ? 0f : look[0]);
            float dispY = t[1] + (look == null ? 0f : look[1]);
            // The left pupil rests at +0.5 and the right at -0.5; X is clamped on absolute
            // position, e.g. left with t[0] = 0, look 1 and maxX 1 gives 1.5, clamped to 1, so
            // t[0] = 0.5.
            float restOff = pr ? -0.5f : 0.5f;
            float posX = Math.max(-ctx.maxX, Math.min(ctx.maxX, restOff + dispX));
            t[0] = posX - restOff;
            // Y has no rest offset, so the displacement itself is clamped to ±maxY.
            t[1] = Math.max(-ctx.maxY, Math.min(ctx.maxY, dispY));
            // Pupil width/height multiply whatever scale the pose set.
            s[0] *= ctx.pupilW;
            s[1] *= ctx.pupilH;
        }

        // Depth-layer ladder (see depthLayer).
        int layer = depthLayer(group.name);
        if (layer > 0) {
            // Layer 0 groups skip this; higher layers move further along -Z so they draw in front
            // of the lower ones.
            t[2] -= ctx.depthStep * layer;
        }

        // Rotation and scale pivot about the group origin.
        float ox = group.origin[0], oy = group.origin[1], oz = group.origin[2];
        // Translation by t happens in the parent's frame; rotation and scale then pivot on the
        // origin before the last step shifts back. r2 is applied before r, matching the order in
        // EyeRigPose.
        m.translate(ox + t[0], oy + t[1], oz + t[2]);
        m.rotateZ(r2[2]).rotateY(r2[1]).rotateX(r2[0]);
        m.rotateZ(r[2]).rotateY(r[1]).rotateX(r[0]);
        m.scale(s[0], s[1], s[2]);
        m.translate(-ox, -oy, -oz);

        // Children receive m with this group's full transform, so they inherit it.
        for (EyeRigModel.Cube cube : group.cubes) {
            drawCube(m, cube, ctx);
        }
        for (EyeRigModel.Group child : group.children) {
            renderGroup(child, m, ctx);
        }
    }

    /**
     * Returns a new array; t = 0 gives a, and t = 1 gives b.
     */
    private static float[] lerp3(float[] a, float[] b, float t) {
        return new float[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t};
    }

    /**
     * A missing side falls back to def, e.g. a scale of 2 blended at 0.5 toward a missing b gives
     * 1.5; at blend 0 or below it returns a clone of a.
     */
    private static float[] blendChannel(float[] av, float[] bv, float def, float blend) {
        float[] a = (av != null) ? av : new float[]{def, def, def};
        if (blend <= 0f) return a.clone();
        float[] b = (bv != null) ? bv : new float[]{def, def, def};
        return lerp3(a, b, blend);
    }

    /**
     * Only faces present in the uvs map are drawn; unknown face names reach the empty default
     * branch.
     */
    private static void drawCube(Matrix4f m, EyeRigModel.Cube cube, Ctx ctx) {
        float x0 = cube.from[0], y0 = cube.from[1], z0 = cube.from[2];
        float x1 = x0 + cube.size[0], y1 = y0 + cube.size[1], z1 = z0 + cube.size[2];

        for (Map.Entry<String, float[]> face : cube.uvs.entrySet()) {
            float[] uv = face.getValue();
            // Short UV arrays would index past the end in quad, so those faces are skipped.
            if (uv.length < 4) continue;
            switch (face.getKey()) {
                // Each face passes corners a to d, which quad pairs with UVs (u0,v0), (u0,v1),
                // (u1,v1), (u1,v0), plus a unit normal along that face's axis.
                case "front" -> quad(m, ctx, uv, x1, y1, z0, x1, y0, z0, x0, y0, z0, x0, y1, z0, 0, 0, -1);
                case "back" -> quad(m, ctx, uv, x0, y1, z1, x0, y0, z1, x1, y0, z1, x1, y1, z1, 0, 0, 1);
                case "left" -> quad(m, ctx, uv, x1, y1, z1, x1, y0, z1, x1, y0, z0, x1, y1, z0, 1, 0, 0);
                case "right" -> quad(m, ctx, uv, x0, y1, z0, x0, y0, z0, x0, y0, z1, x0, y1, z1, -1, 0, 0);
                case "top" -> quad(m, ctx, uv, x1, y1, z0, x1, y1, z1, x0, y1, z1, x0, y1, z0, 0, 1, 0);
                case "bottom" -> quad(m, ctx, uv, x1, y0, z1, x1, y0, z0, x0, y0, z0, x0, y0, z1, 0, -1, 0);
                default -> {
                }
            }
        }
    }

    private static void quad(
            Matrix4f m,
            Ctx ctx,
            float[] uv,
            float ax, float ay, float az,
            float bx, float by, float bz,
            float cx, float cy, float cz,
            float dx, float dy, float dz,
            float nx, float ny, float nz) {
        float u0 = uv[0] * ctx.invW, v0 = uv[1] * ctx.invH;
        float u1 = uv[2] * ctx.invW, v1 = uv[3] * ctx.invH;

        // Normal through the same matrix as positions, with X and Y flipped
        // like the vertex positions.
        Vector3f n = m.transformDirection(new Vector3f(nx, ny, nz));
        // Negated to match the X and Y flip that vertex applies to positions.
        n.x = -n.x;
        n.y = -n.y;
        // The guard skips normalizing when a zero scale collapses the normal, which would
        // otherwise divide by a near-zero length.
        if (n.lengthSquared() > 1e-6f) n.normalize();

        vertex(m, ctx, ax, ay, az, u0, v0, n);
        vertex(m, ctx, bx, by, bz, u0, v1, n);
        vertex(m, ctx, cx, cy, cz, u1, v1, n);
        vertex(m, ctx, dx, dy, dz, u1, v0, n);
    }

    private static void vertex(Matrix4f m, Ctx ctx, float x, float y, float z, float u, float v, Vector3f n) {
        Vector4f p = m.transform(new Vector4f(x, y, z, 1f));
        // Pixels become blocks, with X and Y negated; e.g. (16, 8, -4) becomes (-1, -0.5, -0.25).
        float mx = -p.x / 16f, my = -p.y / 16f, mz = p.z / 16f;

        Matrix4f pose = ctx.poseStack.m_85850_().m_252922_();
        Matrix3f normal = ctx.poseStack.m_85850_().m_252943_();
        ctx.vc.m_252986_(pose, mx, my, mz)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(ctx.light)
                .m_252939_(normal, n.x, n.y, n.z)
                .m_5752_();
    }

    /**
     * Holds the per-call inputs, so the recursion passes one object instead of twenty arguments.
     */
    private static final class Ctx {
        final PoseStack poseStack;
        final VertexConsumer vc;
        final int light;
        final float invW;
        final float invH;
        final EyeRigPose pose;
        final float[] lookL;
        final float[] lookR;
        final float pupilW;
        final float pupilH;
        final float blink;
        final EyeRigPose closedPose;
        final EyeRigPose poseB;
        final float poseBlend;
        final float browY;
        final float lidUpper;
        final float lidLower;
        final float browRot;
        final float maxX;
        final float maxY;
        /**
         * The one field left non-final; render sets it right after construction, and it depends on
         * the config scale.
         */
        float depthStep;

        Ctx(PoseStack poseStack, VertexConsumer vc, int light, float invW, float invH, EyeRigPose pose, float[] lookL, float[] lookR, float pupilW, float pupilH, float blink, EyeRigPose closedPose, EyeRigPose poseB, float poseBlend, float browY, float lidUpper, float lidLower, float browRot, float maxX, float maxY) {
            this.poseStack = poseStack;
            this.vc = vc;
            this.light = light;
            this.invW = invW;
            this.invH = invH;
            this.pose = pose;
            this.lookL = lookL;
            this.lookR = lookR;
            this.pupilW = pupilW;
            this.pupilH = pupilH;
            this.blink = blink;
            this.closedPose = closedPose;
            this.poseB = poseB;
            this.poseBlend = poseBlend;
            this.browY = browY;
            this.lidUpper = lidUpper;
            this.lidLower = lidLower;
            this.browRot = browRot;
            this.maxX = maxX;
            this.maxY = maxY;
        }
    }
}
