/*
 * Turns a cutscene into one JSON object and back. serialize starts from the registry's shared
 * header and adds the animation and subscene ids as arrays, the settings as plain values, and the
 * keyframe layers through serializeLayers. Every other track goes in as the JSON string the
 * cutscene already built. deserialize reads the same keys back: it resolves the ids in the scene,
 * rebuilds the layers through the layer registry, and hands each track string to the cutscene's
 * matching setter. It reads every key with no fallback, so a file missing any of them makes it
 * throw.
 */
package fr.evvirel.narrativecraft.narrative.cutscene;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.api.editors.cutscene.layers.CutsceneLayer;
import fr.evvirel.narrativecraft.client.editors.cutscene.CutsceneMakerEditorLayer;
import fr.evvirel.narrativecraft.editors.cutscene.CutsceneLayerRegistry;
import fr.evvirel.narrativecraft.editors.cutscene.layers.CutsceneLayerType;
import fr.evvirel.narrativecraft.files.NarrativeCraftFileRegistry;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.animation.Animation;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.narrative.subscene.Subscene;
import fr.evvirel.narrativecraft.narrative.subscene.SubsceneManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A cutscene as its file: its settings, the ids of its animations and subscenes, its keyframe layers and each of
 * its tracks as the JSON the cutscene itself writes.
 */
public class CutsceneSerializer {

    /**
     * Writes each layer as an object of its type id and its keyframes, each keyframe serialized by
     * the layer's own type. A keyframe for which the type returns null is left out, so it is not
     * there on the next load.
     */
    public static String serializeLayers(List<CutsceneMakerEditorLayer> layers) {
        JsonArray array = new JsonArray();
        for (CutsceneMakerEditorLayer editorLayer : layers) {
            CutsceneLayer layer = editorLayer.getLayer();
            JsonArray keyframes = new JsonArray();
            for (Keyframe keyframe : layer.getKeyframes()) {
                JsonObject json = layer.getType().serializeKeyframe(keyframe);
                if (json != null) keyframes.add(json);
            }
            JsonObject json = new JsonObject();
            json.addProperty("type", layer.getTypeId());
            json.add("keyframes", keyframes);
            array.add(json);
        }
        return array.toString();
    }

    /** The layers that {@link #serializeLayers} wrote; a layer of a type no longer registered is dropped. */
    public static List<CutsceneMakerEditorLayer> deserializeLayers(String json, CutsceneLayerRegistry registry) {
        List<CutsceneMakerEditorLayer> layers = new ArrayList<>();
        // Throws on text that is not a JSON array, or on an entry lacking type or keyframes; only
        // an unregistered type is skipped without error.
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject object = element.getAsJsonObject();
            CutsceneLayerType type = registry.get(object.get("type").getAsString());
            if (type == null) continue;
            // The fresh layer is made first because each keyframe is read against it; a keyframe
            // the type returns null for is skipped.
            CutsceneLayer layer = type.createLayer();
            for (JsonElement keyframe : object.getAsJsonArray("keyframes")) {
                Keyframe read = type.deserializeKeyframe(layer, keyframe.getAsJsonObject());
                if (read != null) layer.addKeyframe(read);
            }
            layers.add(new CutsceneMakerEditorLayer(layer));
        }
        return layers;
    }

    public static JsonObject serialize(Cutscene cutscene) {
        // deserialize reads the name and description from this object, and the id through
        // NarrativeCraftFileRegistry.id, and none of these are added by this method itself.
        JsonObject json = NarrativeCraftFileRegistry.header(cutscene);
        // Only ids are stored; on load the animations and subscenes are found again by id in the
        // scene's managers.
        json.add("animations", ids(cutscene.getAnimations().stream().map(Animation::getId).toList()));
        json.add("subscenes", ids(cutscene.getSubscenes().stream().map(Subscene::getId).toList()));
        json.addProperty("manualMaxTick", cutscene.getManualMaxTick());
        json.addProperty("restoreBrokenBlocks", cutscene.isRestoreBrokenBlocks());
        json.addProperty("general", cutscene.isGeneral());
        // Null layers are written as an empty array string. Like each track below, the layers are
        // stored as a string holding JSON rather than as a nested element, and deserialize reads
        // them back with getAsString.
        json.addProperty("layers", cutscene.getEditorLayers() == null ? "[]" : serializeLayers(cutscene.getEditorLayers()));
        json.addProperty("clips", cutscene.getClipsJson());
        json.addProperty("itemEvents", cutscene.getItemEventsJson());
        json.addProperty("blockDisplays", cutscene.getBlockDisplaysJson());
        json.addProperty("limbTracks", cutscene.getLimbTracksJson());
        json.addProperty("dialogs", cutscene.getDialogsJson());
        json.addProperty("particles", cutscene.getParticlesJson());
        json.addProperty("itemDisplays", cutscene.getItemDisplaysJson());
        json.addProperty("entities", cutscene.getEntitiesJson());
        json.addProperty("animationInstances", cutscene.getAnimationInstancesJson());
        json.addProperty("audioTracks", cutscene.getAudioTracksJson());
        json.addProperty("commandActions", cutscene.getCommandActionsJson());
        json.addProperty("timelineMarkers", cutscene.getTimelineMarkersJson());
        json.addProperty("eyeConfigs", cutscene.getEyeConfigsJson());
        json.addProperty("eyeTracks", cutscene.getEyeTracksJson());
        json.addProperty("ages", cutscene.getAgesJson());
        json.addProperty("freshAnim", cutscene.getFreshAnimJson());
        return json;
    }

    /** The cutscene a file holds; its animations and subscenes are looked up in the scene, which loads them first. */
    public static Cutscene deserialize(JsonObject json, Scene scene, CutsceneLayerRegistry registry) {
        // An id the scene's manager no longer knows gives null and is dropped, so the cutscene
        // loads without that animation or subscene instead of failing.
        List<Animation> animations = new ArrayList<>();
        for (JsonElement id : json.getAsJsonArray("animations")) {
            Animation animation = scene.getManager(Animation.class, NarrativeManager::new).getById(UUID.fromString(id.getAsString()));
            if (animation != null) animations.add(animation);
        }
        List<Subscene> subscenes = new ArrayList<>();
        for (JsonElement id : json.getAsJsonArray("subscenes")) {
            Subscene subscene = scene.getManager(Subscene.class, SubsceneManager::new).getById(UUID.fromString(id.getAsString()));
            if (subscene != null) subscenes.add(subscene);
        }
        // Built after both lookups because the constructor takes the resolved lists; the settings
        // and tracks are then set one by one.
        Cutscene cutscene = new Cutscene(NarrativeCraftFileRegistry.id(json), json.get("name").getAsString(),
                json.get("description").getAsString(), scene, animations, subscenes);
        cutscene.setManualMaxTick(json.get("manualMaxTick").getAsInt());
        cutscene.setRestoreBrokenBlocks(json.get("restoreBrokenBlocks").getAsBoolean());
        cutscene.setGeneral(json.get("general").getAsBoolean());
        cutscene.setEditorLayers(deserializeLayers(json.get("layers").getAsString(), registry));
        // Each setter gets the exact string its matching getter gave serialize, so the key names
        // in both methods must stay in step.
        cutscene.setClipsFromJson(json.get("clips").getAsString());
        cutscene.setItemEventsFromJson(json.get("itemEvents").getAsString());
        cutscene.setBlockDisplaysFromJson(json.get("blockDisplays").getAsString());
        cutscene.setLimbTracksFromJson(json.get("limbTracks").getAsString());
        cutscene.setDialogsFromJson(json.get("dialogs").getAsString());
        cutscene.setParticlesFromJson(json.get("particles").getAsString());
        cutscene.setItemDisplaysFromJson(json.get("itemDisplays").getAsString());
        cutscene.setEntitiesFromJson(json.get("entities").getAsString());
        cutscene.setAnimationInstancesFromJson(json.get("animationInstances").getAsString());
        cutscene.setAudioTracksFromJson(json.get("audioTracks").getAsString());
        cutscene.setCommandActionsFromJson(json.get("commandActions").getAsString());
        cutscene.setTimelineMarkersFromJson(json.get("timelineMarkers").getAsString());
        cutscene.setEyeConfigsFromJson(json.get("eyeConfigs").getAsString());
        cutscene.setEyeTracksFromJson(json.get("eyeTracks").getAsString());
        cutscene.setAgesFromJson(json.get("ages").getAsString());
        cutscene.setFreshAnimFromJson(json.get("freshAnim").getAsString());
        return cutscene;
    }

    /**
     * Writes each id in its standard string form, which deserialize reads back with
     * UUID.fromString.
     */
    private static JsonArray ids(List<UUID> ids) {
        JsonArray array = new JsonArray();
        ids.forEach(id -> array.add(id.toString()));
        return array;
    }
}
