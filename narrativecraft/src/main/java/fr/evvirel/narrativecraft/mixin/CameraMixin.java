/*
 * Overrides the camera at the end of vanilla setup, so its writes are the final position and
 * angles for the frame. The orbit camera takes precedence and ends the hook. Otherwise, when there
 * is a player session, the cutscene keyframe is applied first and the camera view second. All
 * session overrides go through overrideCamera, which takes a rotation vector holding pitch in its
 * first component and yaw in its second.
 */
package fr.evvirel.narrativecraft.mixin;

import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.cameraangle.ClientCameraAngleMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.OrbitCamera;
import fr.evvirel.narrativecraft.client.session.ClientPlayerSession;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.KeyframePosition;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAnimation;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraView;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow
    @Final private Quaternionf f_90559_;

    @Shadow protected abstract void m_90581_(Vec3 pos);

    @Shadow protected abstract void m_90584_(double x, double y, double z);

    @Shadow @Deprecated protected abstract void m_90572_(float p_90573_, float p_90574_);

    @Inject(method = "setup", at = @At("RETURN"))
    private void narrativecraft$camera(
            BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTicks, CallbackInfo ci) {
        if (OrbitCamera.isActive()) {
            this.m_90581_(OrbitCamera.position());
            this.m_90572_(OrbitCamera.yaw(), OrbitCamera.pitch());
            // Returning here stops the keyframe and the camera view from replacing the orbit view.
            return;
        }

        ClientPlayerSession playerSession = ClientNarrativeCraftMod.getInstance().getPlayerSession();
        // With no session, the camera set up by vanilla is left as it is.
        if (playerSession == null) return;
        this.narrativecraft$handleCutsceneKeyframe(playerSession);
        // This runs after the keyframe step, so an active camera view replaces a keyframe pose
        // written in the same frame.
        this.narrativecraft$handleCameraAngle(playerSession, partialTicks);
    }

    private void narrativecraft$handleCutsceneKeyframe(ClientPlayerSession playerSession) {
        KeyframePosition keyframePosition = playerSession.getCutsceneDataSession().getKeyframePosition();
        if (keyframePosition == null)  return;
        this.narrativecraft$overrideCamera(keyframePosition.getPosition(), keyframePosition.getRotation());
    }

    private void narrativecraft$handleCameraAngle(ClientPlayerSession playerSession, float partialTick) {
        CameraView cameraView = playerSession.getCameraView();
        if (cameraView == null) return;

        ClientCameraAngleMakerEditorMaker editor = ClientNarrativeCraftMod.getInstance().getCameraAngleMakerEditor();
        // While the view position is being edited, the hook keeps whatever the earlier steps left,
        // which is either the keyframe pose or the vanilla camera.
        if (editor != null && editor.isEditingCameraViewPosition()) {
            // camera view position editor preview
            return;
        }

        Vec3 position = cameraView.getPosition();
        Vec3 rotation = cameraView.getRotation();

        if (cameraView.hasAnimation()) {
            CameraAnimation.Offset offset = new CameraAnimation.Offset();
            double elapsed = playerSession.getCameraViewElapsedSeconds(partialTick);
            cameraView.getAnimation().evaluate(elapsed, offset);

            // Offsets move along the yaw direction only, and pitch does not tilt them. At yaw 0,
            // forward = (0,0,1) and right = (-1,0,0). At yaw 90, forward = (-1,0,0) and right =
            // (0,0,-1).
            double yawRad = Math.toRadians(rotation.f_82480_);
            Vec3 forward = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
            Vec3 right = new Vec3(-Math.cos(yawRad), 0, -Math.sin(yawRad));

            // Example at yaw 0: an offset of forward 2, right 1 and up 0.5 moves a base of (10,
            // 64, 10) to (9, 64.5, 12). Up is added straight onto y and is not turned by yaw.
            position = position
                    .m_82549_(forward.m_82490_(offset.forward))
                    .m_82549_(right.m_82490_(offset.right))
                    .m_82520_(0, offset.up, 0);

            rotation = new Vec3(
                    rotation.f_82479_ + offset.pitch,
                    rotation.f_82480_ + offset.yaw,
                    rotation.f_82481_
            );
        }

        this.narrativecraft$overrideCamera(position, rotation);
    }

    private void narrativecraft$overrideCamera(Vec3 position, Vec3 rotation) {
        this.m_90581_(position);
        // The rotation vector stores pitch first and yaw second, so they are swapped here to match
        // the yaw-then-pitch order used for the orbit camera.
        this.m_90572_((float) rotation.f_82480_, (float) rotation.f_82479_);
    }

}
