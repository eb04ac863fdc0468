package fr.evvirel.narrativecraft.client.editors.eyes;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.evvirel.narrativecraft.client.compat.epicfight.EpicFightRenderSuppressor;
import fr.evvirel.narrativecraft.client.editors.eyes.rig.EyeRigPose;
import fr.evvirel.narrativecraft.client.editors.eyes.rig.EyeRigRenderer;
import fr.evvirel.narrativecraft.client.editors.eyes.rig.EyeRigs;
import fr.evvirel.narrativecraft.narrative.eyes.EyePresets;
import fr.evvirel.narrativecraft.narrative.eyes.EyeRigVariant;
import fr.evvirel.narrativecraft.narrative.eyes.EyeTexture;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;
import fr.evvirel.narrativecraft.narrative.eyes.EyesFollowMode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Renders a character's custom eye rig on top of a humanoid model's head.
 */
public class EyesRenderLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    public EyesRenderLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // Skips entities stamped as drawn through the EpicFight path within the last tick, so
        // their eyes aren't drawn twice.
        if (epicFightOwnsEyes(entity.m_19879_())) {
            return;
        }
        if (EpicFightRenderSuppressor.shouldForceEpicFightRender(entity)) {
            return;
        }
        // Only humanoid models have a head part to anchor the rig to; other models get no eyes.
        if (!(m_117386_() instanceof HumanoidModel<?> humanoid)) {
            return;
        }
        ModelPart head = humanoid.f_102808_;
        if (head == null) {
            return;
        }
        renderEyeRig(poseStack, bufferSource, packedLight, entity, head, partialTicks, netHeadYaw, headPitch, true);
    }

    /**
     * Draws a character's eye rig from the shared {@link ClientEyesStore} config.
     *
     * @param poseStack      current matrices
     * @param bufferSource   buffer source of the current render context
     * @param packedLight    packed light from the render pass
     * @param entity         entity whose eye config is drawn
     * @param head           head part to position over; may be {@code null}
     * @param partialTicks   partial tick
     * @param netHeadYaw     head yaw (degrees), used by the head follow mode when {@code head} is null
     * @param headPitch      head pitch (degrees), used by the head follow mode when {@code head} is null
     * @param positionToHead whether to translate/rotate onto {@code head}; when false the
     *                       entity is stamped as having had its eyes drawn elsewhere
     */
    public static <T extends LivingEntity> void renderEyeRig(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity, ModelPart head, float partialTicks, float netHeadYaw, float headPitch, boolean positionToHead) {
        EyesConfig config = ClientEyesStore.get(entity.m_19879_());
        if (config == null) {
            return;
        }
        EyeRigs.Rig rig = EyeRigs.get(config.getVariant());
        if (rig == null) {
            return;
        }
        // Calls that don't position onto the head (the EpicFight path) stamp the
        // entity so this layer skips its own draw for it.
        if (!positionToHead) {
            // The stamp comes after the config and rig checks, so an entity with nothing to draw
            // is never stamped.
            markEpicFightDrewEyes(entity.m_19879_());
        }

        // Live editor preview swaps in the in-memory texture so image edits show instantly.
        ResourceLocation texture =
                (entity.m_19879_() == previewEntityId && previewTexture != null) ? previewTexture : resolveTexture(config, rig);

        int light = config.isFullbright() ? 0x00F000F0 : packedLight;

        EyeRigPose pose = rig.poses.get(config.getPose());
        float[] lookL = {0f, 0f};
        float[] lookR = {0f, 0f};
        // The pupil offsets below are added after this, so they are neither smoothed nor scaled by
        // follow strength.
        computeLook(config, entity, head, partialTicks, netHeadYaw, headPitch, lookL, lookR);
        // pupilX/pupilY shift the pupil within the sclera.
        lookL[0] += config.getPupilX();
        lookL[1] += config.getPupilY();
        lookR[0] += config.getPupilX();
        lookR[1] += config.getPupilY();

        // The px2 variant has a sclera twice as tall; the pupil travel limits follow from it.
        boolean px2 = config.getVariant() == EyeRigVariant.PX2;
        float scleraH = px2 ? 2f : 1f;
        float pupH = scleraH * config.getPupilH();
        // Horizontal travel is half of what the pupil leaves of a 2-wide sclera: width 1 gives
        // 0.5, and width 2 or more gives 0.
        float maxX = Math.max(0f, (2f - config.getPupilW()) / 2f);
        // Vertical travel never drops below 0.5. For example, px2 with pupilH 0.5 gives (2 - 1) /
        // 2 = 0.5, and a pupil filling a 1-tall sclera is still floored to 0.5.
        float maxY = Math.max(0.5f, (scleraH - pupH) / 2f);

        // blink blends toward the "closed" pose; poseB is blended in by the pose blend amount.
        float blink = 0f;
        EyeRigPose closedPose = null;
        if (config.isBlink()) {
            long gameTime = Minecraft.m_91087_().f_91073_ != null ? Minecraft.m_91087_().f_91073_.m_46467_() : 0L;
            blink = EyeBlinkState.amount(entity.m_19879_(), gameTime + partialTicks);
            // If the rig has no "closed" pose, this stays null while blink may still be non-zero.
            closedPose = rig.poses.get("closed");
        }
        EyeRigPose poseB = config.getPoseBlend() > 0f ? rig.poses.get(config.getPoseB()) : null;

        // Push and pop bracket the head transform so it doesn't leak into later draws on the same
        // stack.
        poseStack.m_85836_();
        // With a null head, the rig is drawn in the caller's current space even when
        // positionToHead is true.
        if (positionToHead && head != null) {
            head.m_104299_(poseStack);
        }
        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110464_(texture));
        EyeRigRenderer.render(poseStack, vc, light, rig, config, pose, lookL, lookR, blink, closedPose, poseB, config.getPoseBlend(), maxX, maxY);
        poseStack.m_85849_();
    }

    // -------------------------------------------------------------------------
    // EpicFight compatibility — tracks entities whose eyes were drawn through
    // the EpicFight path so this layer doesn't draw them a second time.
    // -------------------------------------------------------------------------

    /** Entity-id → game tick at which the eyes were last drawn through the EpicFight path. */
    private static final Map<Integer, Long> EF_EYES_TICK = new ConcurrentHashMap<>();

    /** Stamps {@link #EF_EYES_TICK} for this entity at the current game tick. */
    public static void markEpicFightDrewEyes(int entityId) {
        Minecraft mc = Minecraft.m_91087_();
        EF_EYES_TICK.put(entityId, mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L);
    }

    /** @return true when the eyes were drawn through the EpicFight path at the current game tick (or the preceding one). */
    private static boolean epicFightOwnsEyes(int entityId) {
        Long tick = EF_EYES_TICK.get(entityId);
        if (tick == null) return false;
        Minecraft mc = Minecraft.m_91087_();
        // Without a level, now equals the stamp, so any stamp counts as current. With a level, a
        // stamp at 100 suppresses this layer at 100 and 101 and lets it draw again at 102.
        long now = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : tick;
        // One tick of slack covers stamps made just before a tick boundary.
        return now - tick <= 1L;
    }

    /** Clears all EpicFight stamps. */
    public static void clearEpicFightEyes() {
        EF_EYES_TICK.clear();
    }

    // -------------------------------------------------------------------------
    // Live editor preview override — an in-memory texture used instead of the
    // configured one for a single entity ID.
    // -------------------------------------------------------------------------
    private static int previewEntityId = Integer.MIN_VALUE;
    /**
     * The override applies only when the id matches and this is non-null, so the cleared state
     * overrides no entity.
     */
    private static ResourceLocation previewTexture;

    public static void setPreviewOverride(int entityId, ResourceLocation texture) {
        previewEntityId = entityId;
        previewTexture = texture;
    }

    public static void clearPreviewOverride() {
        previewEntityId = Integer.MIN_VALUE;
        previewTexture = null;
    }

    private static ResourceLocation resolveTexture(EyesConfig config, EyeRigs.Rig rig) {
        String id = config.getTexture();
        if (EyePresets.isCustom(id)) {
            EyeTexture custom = CustomEyeTextures.resolve("rig", id);
            return custom != null ? custom.location() : rig.defaultTexture;
        }
        return (id == null || id.isBlank() || id.equals("default"))
                ? rig.defaultTexture
                : EyePresets.texture(id);
    }

    /**
     * Resolves the {@code follow} mode into a look offset per eye. The horizontal
     * offset is scaled differently for each eye depending on the look direction;
     * the vertical offset is shared.
     */
    private static void computeLook(EyesConfig config, LivingEntity entity, ModelPart head, float partialTicks, float netHeadYaw, float headPitch, float[] lookL, float[] lookR) {
        EyesFollowMode mode = config.getFollow();
        float strength = config.getFollowStrength();
        // NONE or zero strength leaves both offsets at 0 and leaves the smoothing state untouched.
        if (mode == EyesFollowMode.NONE || strength == 0f) {
            return;
        }
        float yaw;
        float pitch;
        if (mode == EyesFollowMode.HEAD) {
            if (head != null) {
                yaw = (float) Math.toDegrees(head.f_104204_);
                pitch = (float) Math.toDegrees(head.f_104203_);
            } else {
                yaw = netHeadYaw;
                pitch = headPitch;
            }
        } else {
            Minecraft mc = Minecraft.m_91087_();
            Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
            Vec3 eyePos = entity.m_20299_(partialTicks);
            Vec3 dir = cam.m_82546_(eyePos);
            double horizontal = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
            // With the camera at the eye position there is no direction to look, so the offsets
            // stay 0 this frame.
            if (horizontal < 1.0E-4 && Math.abs(dir.f_82480_) < 1.0E-4) {
                return;
            }
            // A camera due +Z from the eye gives yaw 0; one due +X gives -90.
            double yawTo = Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
            double pitchTo = Math.toDegrees(Math.atan2(dir.f_82480_, horizontal));
            float headYaw = Mth.m_14189_(partialTicks, entity.f_20886_, entity.f_20885_);
            float bodyPitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
            yaw = (float) Mth.m_14175_(yawTo - headYaw);
            pitch = (float) (-pitchTo - bodyPitch);
        }
        // Eyes settle onto the target instead of snapping each frame.
        float[] smoothed = EyeLookState.smooth(entity.m_19879_(), yaw, pitch);
        yaw = smoothed[0];
        pitch = smoothed[1];
        // Subtle drift: two sines of different frequency per axis so the eyes
        // never lock in a perfectly still stare.
        double t = (Minecraft.m_91087_().f_91073_ != null
                ? (double) Minecraft.m_91087_().f_91073_.m_46467_() + partialTicks : 0.0) * 0.35;
        // Drift is added after smoothing, so it is not damped: at most ±1.8° of yaw and ±1.2° of
        // pitch. The id-based phase keeps entities out of sync.
        float phase = entity.m_19879_() * 0.61f;
        yaw += (float) (Math.sin(t * 1.3 + phase) + Math.sin(t * 2.7 + phase * 1.9)) * 0.9f;
        pitch += (float) (Math.sin(t * 1.1 + phase * 2.3) + Math.sin(t * 2.3 + phase)) * 0.6f;
        float clampedYaw = Mth.m_14036_(yaw, -45f, 45f);
        // One eye moves fully and the other a quarter as far. Yaw 45 gives left -0.25 and right
        // -1; yaw -45 gives left 1 and right 0.25, both times strength.
        lookL[0] = (clampedYaw / (yaw < 0 ? -45f : -180f)) * strength;
        lookR[0] = (clampedYaw / (yaw < 0 ? -180f : -45f)) * strength;
        // Pitch maps to ±0.5 with the sign flipped: 45° gives -0.5 × strength, shared by both
        // eyes.
        float y = Mth.m_14036_(pitch, -45f, 45f) / 45f / -2f * strength;
        lookL[1] = y;
        lookR[1] = y;
    }

}
