/*
 * Holds a single int, and it is set only through setFov, including from the constructor.
 */
package fr.evvirel.narrativecraft.editors.cutscene.keyframes;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.KeyframeMenu;
import fr.evvirel.narrativecraft.api.editors.cutscene.layers.CutsceneLayer;
import fr.evvirel.narrativecraft.client.editors.cutscene.menu.FovKeyframeMenu;

import net.minecraft.util.Mth;

/** Field of view, in degrees, reached at the keyframe's tick. It stays within 30 to 110. */
public class FovKeyframe extends Keyframe {

    /**
     * 70 lies inside the 30 to 110 bounds; this class does not use it itself.
     */
    public static final int DEFAULT_FOV = 70;

    private int fov;

    public FovKeyframe(CutsceneLayer layer, int tick, int fov) {
        super(layer, tick);
        setFov(fov);
    }

    @Override
    public KeyframeMenu<FovKeyframe> createMenu() {
        return new FovKeyframeMenu(this);
    }

    public int getFov() {
        return fov;
    }

    public void setFov(int fov) {
        // Every value, whether from the constructor or from later calls, passes through
        // Mth.m_14045_ with 30 and 110.
        this.fov = Mth.m_14045_(fov, 30, 110);
    }
}
