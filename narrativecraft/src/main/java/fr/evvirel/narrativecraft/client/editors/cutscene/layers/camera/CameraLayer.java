package fr.evvirel.narrativecraft.client.editors.cutscene.layers.camera;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.EasingType;
import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Interpolation;
import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.api.editors.cutscene.layers.CutsceneLayer;
import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.CameraKeyframe;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.KeyframePosition;
import fr.evvirel.narrativecraft.editors.cutscene.layers.CutsceneLayerType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Playback layer that moves the camera along its keyframes. */
public class CameraLayer extends CutsceneLayer {

    public CameraLayer(CutsceneLayerType layerType) {
        super(layerType);
    }

    @Override
    public String getTypeId() {
        return CameraLayerType.ID;
    }

    /** A keyframe where the game camera stands now. */
    @Override
    public CameraKeyframe createDefaultKeyframe(int tick) {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        return new CameraKeyframe(this, tick, new KeyframePosition(camera.m_90583_(),
                new Vec3(camera.m_90589_(), camera.m_90590_(), 0)));
    }

    public List<CameraKeyframe> getSortedCameraKeyframes() {
        List<CameraKeyframe> out = new ArrayList<>();
        for (Keyframe keyframe : getKeyframes()) {
            if (keyframe instanceof CameraKeyframe camera) out.add(camera);
        }
        out.sort(Comparator.comparingInt(Keyframe::getTick));
        return out;
    }

    @Override
    public boolean execute(float tick) {
        KeyframePosition position = positionAt(tick);
        ClientNarrativeCraftMod.getInstance()
                .getPlayerSession()
                .getCutsceneDataSession()
                .setKeyframePosition(position);
        return position != null;
    }

    /**
     * The camera pose at {@code tick}, or null without keyframes. Before the first keyframe the
     * first one holds, after the last the last one. Between two keyframes the outgoing one's easing
     * decides: SMOOTH and HERMITE run a Catmull-Rom through the four surrounding keyframes, CONSTANT
     * holds, the others blend linearly along the incoming keyframe's curve. A keyframe that follows
     * an entity keeps following it until the next keyframe.
     */
    public KeyframePosition positionAt(float tick) {
        List<CameraKeyframe> sorted = getSortedCameraKeyframes();
        if (sorted.isEmpty()) return null;
        int fromIdx = 0;
        while (fromIdx + 1 < sorted.size() && sorted.get(fromIdx + 1).getTick() <= tick) fromIdx++;
        CameraKeyframe from = sorted.get(fromIdx);
        if (from.getFollow() != null && tick >= from.getTick()) {
            return CameraFollowResolver.resolveSmoothed(from.getFollow(), from.getPosition());
        }
        if (tick <= from.getTick() || fromIdx + 1 == sorted.size()) return from.getPosition();
        CameraKeyframe to = sorted.get(fromIdx + 1);
        double t = (tick - from.getTick()) / (double) (to.getTick() - from.getTick());
        EasingType easing = from.getEasing();
        if (easing == EasingType.CONSTANT) return from.getPosition();
        double[] a = channels(from.getPosition(), null);
        double[] b = channels(to.getPosition(), a);
        double[] out = new double[6];
        if (easing == EasingType.SMOOTH || easing == EasingType.HERMITE) {
            double[] p0 = channels(sorted.get(Math.max(0, fromIdx - 1)).getPosition(), a);
            double[] p3 = channels(sorted.get(Math.min(sorted.size() - 1, fromIdx + 2)).getPosition(), b);
            for (int i = 0; i < 6; i++) out[i] = Interpolation.catmullRom(p0[i], a[i], b[i], p3[i], t);
        } else {
            double eased = Interpolation.applyEasing(to.getEasing(), t);
            for (int i = 0; i < 6; i++) out[i] = Interpolation.lerp(a[i], b[i], eased);
        }
        return new KeyframePosition(new Vec3(out[0], out[1], out[2]), new Vec3(out[3], out[4], out[5]));
    }

    /** x, y, z, pitch, yaw, roll; the yaw unwrapped next to {@code near}'s so a turn takes the short way. */
    private static double[] channels(KeyframePosition position, double[] near) {
        Vec3 p = position.getPosition();
        Vec3 r = position.getRotation();
        double yaw = near == null ? r.f_82480_ : near[4] + Mth.m_14175_(r.f_82480_ - near[4]);
        return new double[] {p.f_82479_, p.f_82480_, p.f_82481_, r.f_82479_, yaw, r.f_82481_};
    }
}
