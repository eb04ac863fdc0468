/*
 * Holds a named scene entry that lists animations, and turns it into a payload made of ids.
 */
package fr.evvirel.narrativecraft.narrative.subscene;

import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.animation.Animation;
import fr.evvirel.narrativecraft.narrative.scene.Scene;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Animations of a scene played together as one clip.
 */
public class Subscene extends NarrativeEntry<SubscenePayload> {

    private final Scene scene;
    private final List<Animation> animations = new ArrayList<>();

    public Subscene(UUID id, String name, String description, Scene scene, List<Animation> animations) {
        super(id, name, description);
        this.scene = scene;
        // The given list is copied in, so later changes to the caller's list do not reach this
        // subscene.
        this.animations.addAll(animations);
    }

    public Scene getScene() {
        return scene;
    }

    /**
     * Returns the live list, so edits made through it show up in the next toPayload.
     */
    public List<Animation> getAnimations() {
        return animations;
    }

    @Override
    public SubscenePayload toPayload() {
        // The scene, the chapter and the animations are stored by id only, with the animation ids
        // kept in list order.
        return new SubscenePayload(name, description, scene.getId(), scene.getChapter().getId(),
                animations.stream().map(Animation::getId).toList());
    }
}
