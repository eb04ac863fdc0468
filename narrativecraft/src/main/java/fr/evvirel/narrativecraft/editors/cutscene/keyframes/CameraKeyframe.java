/*
 * A keyframe in a cutscene camera layer that pairs a camera position with an easing mode and an
 * optional follow setup. The position is fixed at construction, the easing starts as SMOOTH, and
 * createMenu opens an editing menu bound to this keyframe.
 */
package fr.evvirel.narrativecraft.editors.cutscene.keyframes;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.EasingType;
import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.KeyframeMenu;
import fr.evvirel.narrativecraft.api.editors.cutscene.layers.CutsceneLayer;
import fr.evvirel.narrativecraft.client.editors.cutscene.menu.CameraKeyframeMenu;

public class CameraKeyframe extends Keyframe {

    private final KeyframePosition position;
    private EasingType easing = EasingType.SMOOTH;
    /**
     * Null until setFollow is called, and setFollow also accepts null, so readers must handle its
     * absence.
     */
    private CameraFollow follow;

    public CameraKeyframe(CutsceneLayer layer, int tick, KeyframePosition position) {
        super(layer, tick);
        this.position = position;
    }

    @Override
    public KeyframeMenu<CameraKeyframe> createMenu() {
        return new CameraKeyframeMenu(this);
    }

    public KeyframePosition getPosition() {
        return position;
    }

    public EasingType getEasing() {
        return easing;
    }

    public void setEasing(EasingType easing) {
        this.easing = easing;
    }

    public CameraFollow getFollow() {
        return follow;
    }

    public void setFollow(CameraFollow follow) {
        this.follow = follow;
    }
}
