/*
 * Checks the cutscene keyframe maths and storage: easing curves and Catmull-Rom interpolation,
 * sampling a bone track whose keyframes arrive out of tick order, an FOV layer that keeps one
 * keyframe per tick and blends between neighbours, and the registry of layer types. Each test
 * builds its own objects, so the tests share no state and can run in any order.
 */
package fr.evvirel.narrativecraft.editors.cutscene;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.EasingType;
import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Interpolation;
import fr.evvirel.narrativecraft.client.editors.cutscene.layers.fov.FovLayer;
import fr.evvirel.narrativecraft.client.editors.cutscene.layers.fov.FovLayerType;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.FovKeyframe;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneKeyframe;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.TransformSampler;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/** Keyframe layers: their curves, their timeline order and their saved form. */
class KeyframeLayerTest {

    @Test
    void easingCurvesRunFromStartToEndAndCatmullRomPassesThroughItsKeys() {
        for (EasingType easing : EasingType.values()) {
            // CONSTANT is left out of the endpoint loop because it does not reach 1 at t = 1; the
            // next check shows it still gives 0 at 0.9.
            if (easing == EasingType.CONSTANT) continue;
            assertEquals(0, Interpolation.applyEasing(easing, 0), 1e-9, easing.name());
            assertEquals(1, Interpolation.applyEasing(easing, 1), 1e-9, easing.name());
        }
        assertEquals(0, Interpolation.applyEasing(EasingType.CONSTANT, 0.9));
        // EASE_IN at the midpoint gives 0.25, which is 0.5 × 0.5, so the curve starts slow.
        assertEquals(0.25, Interpolation.applyEasing(EasingType.EASE_IN, 0.5), 1e-9);
        // With the evenly spaced points 0, 2, 4, 6, the curve runs between the middle two: t = 0
        // gives 2, t = 1 gives 4, and t = 0.5 gives the midpoint 3 because the points lie on a
        // straight line.
        assertEquals(2, Interpolation.catmullRom(0, 2, 4, 6, 0), 1e-9);
        assertEquals(3, Interpolation.catmullRom(0, 2, 4, 6, 0.5), 1e-9);
        assertEquals(4, Interpolation.catmullRom(0, 2, 4, 6, 1), 1e-9);
    }

    @Test
    void boneTrackBlendsBetweenItsKeyframes() {
        BoneTransform from = BoneTransform.IDENTITY;
        BoneTransform to = BoneTransform.fromJson(JsonParser.parseString("{\"rx\":40}").getAsJsonObject());
        // The tick 30 key comes before the tick 10 key, so sampling must not depend on the order
        // the list is given in.
        List<BoneKeyframe> keys = List.of(new BoneKeyframe(30, to, EasingType.LINEAR),
                new BoneKeyframe(10, from, EasingType.LINEAR));
        // Tick 15 is a quarter of the way from tick 10 to tick 30, so linear easing gives 0 + 0.25
        // × 40 = 10 for rx.
        assertEquals(10, TransformSampler.sample(keys, 15).toJson().get("rx").getAsFloat(), 1e-4);
        // Past the last key the sampler hands back that key's own transform instance, not a copy.
        assertSame(to, TransformSampler.sample(keys, 99));
    }

    @Test
    void fovLayerKeepsOneKeyframePerTickBlendsBetweenThemAndSurvivesASave() {
        FovLayerType type = new FovLayerType();
        FovLayer layer = type.createLayer();
        // A layer with no keyframes answers -1.
        assertEquals(-1, layer.fovAt(5));
        FovKeyframe late = new FovKeyframe(layer, 20, 90);
        layer.addKeyframe(late);
        layer.addKeyframe(new FovKeyframe(layer, 0, 70));
        // A second keyframe at tick 20 replaces the first one, so the layer keeps two keys and the
        // later value 100 wins.
        layer.addKeyframe(new FovKeyframe(layer, 20, 100));
        assertEquals(2, layer.getKeyframes().size());
        assertEquals(0, layer.getKeyframes().get(0).getTick());
        // Tick 10 is halfway from tick 0 (70) to tick 20 (100), giving 85.
        assertEquals(85, layer.fovAt(10));
        assertEquals(100, layer.fovAt(50));

        layer.moveKeyframe(layer.getKeyframeAt(20), 40);
        // After the move the keys are 0 → 70 and 40 → 100; tick 10 is a quarter of the way, 70 +
        // 0.25 × 30 = 77.5, which the assertion expects as 78.
        assertEquals(78, layer.fovAt(10));
        // The constructor raises an FOV of 5 to 30.
        assertEquals(30, new FovKeyframe(layer, 0, 5).getFov());

        // Round trip: the saved form keeps both the tick and the FOV, and an empty object loads as
        // null rather than throwing.
        JsonObject saved = type.serializeKeyframe(layer.getKeyframeAt(40));
        FovKeyframe loaded = (FovKeyframe) type.deserializeKeyframe(layer, saved);
        assertEquals(40, loaded.getTick());
        assertEquals(100, loaded.getFov());
        assertNull(type.deserializeKeyframe(layer, new JsonObject()));
    }

    @Test
    void registryFindsTypesByIdAndKeepsTheirOrder() {
        CutsceneLayerRegistry registry = new CutsceneLayerRegistry();
        FovLayerType fov = new FovLayerType();
        registry.register(fov);
        // Types are found by the id "fov", an unknown id gives null, and getAll lists them in
        // registration order.
        assertSame(fov, registry.get("fov"));
        assertNull(registry.get("camera"));
        assertEquals(List.of(fov), registry.getAll());
    }
}
