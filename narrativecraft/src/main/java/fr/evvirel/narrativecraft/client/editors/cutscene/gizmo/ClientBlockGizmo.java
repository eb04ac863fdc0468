/*
 * Holds one global gizmo selection for a cutscene block display: the owning editor, the target
 * block, the edited axis and the channel. activate must run before nudge or originAt, since both
 * read target, and isActive needs the flag, the target and the editor together. nudge reads the
 * block's transform at the editor's current frame and changes one component. It then stores the
 * result back as a keyframe and asks the editor to push its block displays.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.gizmo;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.EasingType;
import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneBlockDisplay;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneKeyframe;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;

public final class ClientBlockGizmo {

    public enum Channel { MOVE, ROTATE, SCALE }

    private static ClientCutsceneMakerEditorMaker editor;
    private static CutsceneBlockDisplay target;
    /**
     * Index 0, 1 or 2 into the x, y, z components; cycleAxis and setAxis keep it in that range.
     */
    private static int axis = 0;
    private static Channel channel = Channel.MOVE;
    private static boolean active;

    private ClientBlockGizmo() {}

    public static void activate(ClientCutsceneMakerEditorMaker owner, CutsceneBlockDisplay block) {
        editor = owner;
        target = block;
        active = true;
    }

    public static void deactivate() {
        active = false;
        target = null;
        editor = null;
    }

    public static boolean isActive() {
        return active && target != null && editor != null;
    }

    public static CutsceneBlockDisplay getTarget() {
        return target;
    }

    public static ClientCutsceneMakerEditorMaker getEditor() {
        return editor;
    }

    public static int getAxis() {
        return axis;
    }

    public static Channel getChannel() {
        return channel;
    }

    /**
     * Wraps from 2 back to 0.
     */
    public static void cycleAxis() {
        axis = (axis + 1) % 3;
    }

    /**
     * Values outside 0..2 are ignored and the current axis is kept.
     */
    public static void setAxis(int newAxis) {
        if (newAxis >= 0 && newAxis < 3) {
            axis = newAxis;
        }
    }

    public static boolean isActiveFor(CutsceneBlockDisplay block) {
        return isActive() && target == block;
    }

    public static void cycleChannel() {
        // Steps MOVE, ROTATE, SCALE and back to MOVE.
        channel = Channel.values()[(channel.ordinal() + 1) % Channel.values().length];
    }

    /**
     * Returns the block centre (+0.5 on each axis) plus the position offset sampled at frame, or
     * the bare centre when nothing is sampled; target must be set.
     */
    public static double[] originAt(int frame) {
        BoneTransform t = target.sampleTransformAt(frame);
        double px = t != null ? t.getPosX() : 0;
        double py = t != null ? t.getPosY() : 0;
        double pz = t != null ? t.getPosZ() : 0;
        return new double[]{
                target.getX() + 0.5 + px,
                target.getY() + 0.5 + py,
                target.getZ() + 0.5 + pz
        };
    }

    /** Nudges the active axis of the active channel by `amount` and keys the result at the current frame. */
    public static void nudge(double amount) {
        if (!isActive()) return;
        int frame = editor.getCurrentFrameTick();
        // An existing keyframe at this frame is rewritten and keeps its easing; otherwise the
        // sampled transform is keyed with LINEAR easing.
        BoneKeyframe existing = target.getTransformKeyframeAt(frame);
        BoneTransform base = existing != null ? existing.getTransform() : target.sampleTransformAt(frame);
        if (base == null) base = BoneTransform.IDENTITY;

        float[] rot = { base.getRotX(), base.getRotY(), base.getRotZ() };
        float[] pos = { base.getPosX(), base.getPosY(), base.getPosZ() };
        float[] scale = { base.getScaleX(), base.getScaleY(), base.getScaleZ() };

        switch (channel) {
            case MOVE -> pos[axis] += (float) amount;
            case ROTATE -> rot[axis] += (float) amount;
            // Scale is floored at 0, so 0.1 nudged by -0.25 becomes 0.
            case SCALE -> scale[axis] = Math.max(0f, scale[axis] + (float) amount);
        }

        BoneTransform updated = new BoneTransform(rot[0], rot[1], rot[2], pos[0], pos[1], pos[2], scale[0], scale[1], scale[2]);
        target.putTransformKeyframe(new BoneKeyframe(frame, updated, existing != null ? existing.getEasing() : EasingType.LINEAR));
        editor.pushBlockDisplays();
    }
}
