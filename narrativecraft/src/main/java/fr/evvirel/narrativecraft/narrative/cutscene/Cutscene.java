package fr.evvirel.narrativecraft.narrative.cutscene;

import fr.evvirel.narrativecraft.api.narrative.cutscene.ICutscene;
import fr.evvirel.narrativecraft.client.editors.cutscene.CutsceneMakerEditorLayer;
import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.animation.Animation;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.CutsceneLimbTrack;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.FreshAnimMode;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.LimbAnimationInstance;
import fr.evvirel.narrativecraft.narrative.cutscene.audio.CutsceneAudioTrack;
import fr.evvirel.narrativecraft.narrative.eyes.CutsceneEyeTrack;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.narrative.subscene.Subscene;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Cutscene extends NarrativeEntry<CutscenePayload> implements ICutscene {

    private final Scene scene;
    private List<Animation> animations;
    private List<Subscene> subscenes;
    // Ordered timeline of placed clips. When non-empty it is the source of truth. When empty, the
    // cutscene falls back to {@link #buildDefaultClips} for playback.
    private final List<CutsceneClip> clips = new ArrayList<>();
    private List<CutsceneMakerEditorLayer> editorLayers;
    private final List<CutsceneItemEvent> itemEvents = new ArrayList<>();
    private final List<CutsceneBlockDisplay> blockDisplays = new ArrayList<>();
    private final List<CutsceneLimbTrack> limbTracks = new ArrayList<>();
    private final List<CutsceneDialog> dialogs = new ArrayList<>();
    private final List<CutsceneParticle> particles = new ArrayList<>();
    private final List<CutsceneItemDisplay> itemDisplays = new ArrayList<>();
    private final List<CutsceneEntity> entities = new ArrayList<>();
    private final List<LimbAnimationInstance> animationInstances = new ArrayList<>();
    private final List<CutsceneAudioTrack> audioTracks = new ArrayList<>();
    private final List<CutsceneCommandAction> commandActions = new ArrayList<>();
    private final List<CutsceneTimelineMarker> timelineMarkers = new ArrayList<>();
    private final java.util.Map<UUID, EyesConfig> eyeConfigs = new java.util.LinkedHashMap<>();
    private final List<CutsceneEyeTrack> eyeTracks = new ArrayList<>();
    private final java.util.Map<UUID, Integer> characterAges = new java.util.LinkedHashMap<>();
    private final java.util.Map<UUID, Integer> freshAnimModes = new java.util.LinkedHashMap<>();
    // Author-set minimum length of the whole cutscene timeline (ticks) — extends it past its last clip.
    // The play duration (getMaxTick) is the max of this and the automatic content end (latest clip / audio end).
    private int manualMaxTick = 0;

    /**
     * Defaults to true for new cutscenes.
     */
    private boolean restoreBrokenBlocks = true;

    /**
     * Defaults to true for new cutscenes.
     */
    private boolean general = true;

    public Cutscene(UUID id, String name, String description, Scene scene, List<Animation> animations, List<Subscene> subscenes) {
        super(id, name, description);
        this.scene = scene;
        // The lists are copied, so later changes to the caller's lists do not affect this
        // cutscene.
        this.animations = new ArrayList<>(animations);
        this.subscenes = new ArrayList<>(subscenes);
    }

    public Cutscene(UUID id, String name, String description, Scene scene) {
        super(id, name, description);
        this.scene = scene;
        this.animations = new ArrayList<>();
        this.subscenes = new ArrayList<>();
    }

    public Cutscene(String name, String description, Scene scene) {
        super(name, description);
        this.scene = scene;
        this.animations = new ArrayList<>();
        this.subscenes = new ArrayList<>();
    }

    public int getMaxTick() {
        // The cutscene ends when its latest element ends: the end of the furthest-running clip or audio
        // track, raised by the author's manual minimum length.
        int maxTick = manualMaxTick;
        // With no authored clips this rebuilds the default timeline on every call. For example,
        // manualMaxTick 100, latest clip end 80 and audio end 120 give 120.
        for (CutsceneClip clip : getEffectiveClips()) {
            maxTick = Math.max(maxTick, clip.endTick(naturalLengthOf(clip)));
        }
        for (CutsceneAudioTrack track : audioTracks) {
            maxTick = Math.max(maxTick, track.extendEndTick());
        }
        return maxTick;
    }

    // ==================== Timeline clips (composition) ====================

    /** The ordered clip list as authored (may be empty — use {@link #getEffectiveClips()}). */
    public List<CutsceneClip> getClips() {
        return clips;
    }

    /** Replaces all clips. */
    public void setClips(List<CutsceneClip> newClips) {
        // The list is cleared before copying, so the argument must not be the list returned by
        // getClips(); passing it leaves the timeline empty.
        clips.clear();
        if (newClips != null) clips.addAll(newClips);
    }

    public String getClipsJson() {
        return CutsceneClip.listToJsonString(clips);
    }

    public void setClipsFromJson(String json) {
        setClips(CutsceneClip.listFromJson(json));
    }

    /** Resolves the referenced {@link Subscene} for a SUBSCENE clip from this cutscene, or null. */
    public Subscene resolveSubscene(CutsceneClip clip) {
        if (clip.getType() != CutsceneClip.Type.SUBSCENE) return null;
        for (Subscene s : subscenes) {
            if (s.getId().equals(clip.getRefId())) return s;
        }
        return null;
    }

    /** Resolves the referenced {@link Animation} for an ANIMATION clip from this cutscene, or null. */
    public Animation resolveAnimation(CutsceneClip clip) {
        if (clip.getType() != CutsceneClip.Type.ANIMATION) return null;
        for (Animation a : animations) {
            if (a.getId().equals(clip.getRefId())) return a;
        }
        return null;
    }

    /** The sub-animations a clip plays (a subscene's animations, or the single animation). Empty if unresolved. */
    public List<Animation> animationsOf(CutsceneClip clip) {
        List<Animation> result = new ArrayList<>();
        if (clip.getType() == CutsceneClip.Type.SUBSCENE) {
            Subscene sub = resolveSubscene(clip);
            if (sub != null) result.addAll(sub.getAnimations());
        } else {
            Animation anim = resolveAnimation(clip);
            if (anim != null) result.add(anim);
        }
        return result;
    }

    /** Natural length (base ticks) of a clip = the longest of its sub-animations, at least 1. */
    public int naturalLengthOf(CutsceneClip clip) {
        // Starts at 1, so an unresolved clip or one whose animations report 0 ticks still occupies
        // one tick.
        int max = 1;
        for (Animation a : animationsOf(clip)) max = Math.max(max, a.getTotalTick());
        return max;
    }

    /** The characters a clip's animations are attached to. */
    public Set<UUID> charactersOf(CutsceneClip clip) {
        Set<UUID> ids = new LinkedHashSet<>();
        for (Animation a : animationsOf(clip)) {
            if (a.getCharacterStory() != null) ids.add(a.getCharacterStory().getId());
        }
        return ids;
    }

    /** Display name of the clip currently using {@code refId} (subscene or animation), or {@code "?"} if unused. */
    public String clipLabelForRef(UUID refId) {
        if (refId == null) return "?";
        // The first matching clip wins if the same ref is placed more than once.
        for (CutsceneClip c : getEffectiveClips()) {
            if (refId.equals(c.getRefId())) return clipLabel(c);
        }
        return "?";
    }

    /** Start tick of the clip currently using {@code refId} on the timeline, or -1 if unused there. */
    public int clipStartTickForRef(UUID refId) {
        if (refId == null) return -1;
        for (CutsceneClip c : getEffectiveClips()) {
            if (refId.equals(c.getRefId())) return c.getStartTick();
        }
        return -1;
    }

    /** Display name of a clip (its subscene or animation name). */
    public String clipLabel(CutsceneClip clip) {
        if (clip.getType() == CutsceneClip.Type.SUBSCENE) {
            Subscene s = resolveSubscene(clip);
            return s != null ? s.getName() : "subscene?";
        }
        Animation a = resolveAnimation(clip);
        return a != null ? a.getName() : "anim?";
    }

    /**
     * Whether placing {@code clip} at {@code newStart} would make it overlap another clip that involves
     * the same character(s). Clips with no common character never conflict.
     */
    public boolean wouldConflict(CutsceneClip clip, int newStart) {
        Set<UUID> chars = charactersOf(clip);
        if (chars.isEmpty()) return false;
        // Negative starts are clamped to 0, matching where the clip would actually be placed.
        int start = Math.max(0, newStart);
        int end = start + clip.effectiveDuration(naturalLengthOf(clip));
        // Only the authored clips are checked, not the default timeline. With an empty clips list
        // this always returns false.
        for (CutsceneClip other : clips) {
            // This is an identity test: clip must be the same instance held in clips, otherwise it
            // is compared against its own stored copy and reports a conflict with itself.
            if (other == clip) continue;
            Set<UUID> otherChars = charactersOf(other);
            boolean shares = false;
            for (UUID id : otherChars) {
                if (chars.contains(id)) { shares = true; break; }
            }
            if (!shares) continue; // different characters => may play in parallel
            int oStart = other.getStartTick();
            int oEnd = other.endTick(naturalLengthOf(other));
            if (CutsceneClip.windowsOverlap(start, end, oStart, oEnd)) return true;
        }
        return false;
    }

    /**
     * The clips the runtime should play: the explicit list when present, otherwise a timeline
     * auto-generated from every subscene then animation with sequential per-character composition.
     * Never empty unless the cutscene has no animations or subscenes.
     */
    public List<CutsceneClip> getEffectiveClips() {
        // Returns the live authored list, so callers mutating it change the cutscene.
        if (!clips.isEmpty()) return clips;
        return buildDefaultClips();
    }

    /** Materialises the default timeline into the authored {@link #clips} list (no-op if already authored). */
    public void ensureClips() {
        if (clips.isEmpty()) clips.addAll(buildDefaultClips());
    }

    /**
     * Builds the default clip list without mutating state: every subscene then animation, composed
     * sequentially — each clip is placed at the earliest tick where none of its characters still have
     * another clip running, so same-character clips stack and disjoint ones run in parallel.
     */
    public List<CutsceneClip> buildDefaultClips() {
        List<CutsceneClip> result = new ArrayList<>();
        List<CutsceneClip> ordered = new ArrayList<>();
        for (Subscene sub : subscenes) {
            // Fresh clip objects are created on every call, so when clips is empty each
            // getEffectiveClips() call returns new instances. Edits to them are lost unless
            // ensureClips() stores them first.
            ordered.add(new CutsceneClip(CutsceneClip.Type.SUBSCENE, sub.getId(), 0, -1));
        }
        for (Animation anim : animations) {
            ordered.add(new CutsceneClip(CutsceneClip.Type.ANIMATION, anim.getId(), 0, -1));
        }
        for (CutsceneClip clip : ordered) {
            Set<UUID> chars = charactersOf(clip);
            int start = 0;
            boolean moved;
            // The pass repeats until nothing moves. Pushing start past one placed clip can make it
            // overlap a clip already checked earlier in the same pass. For example, with X-clips
            // at 0..40 and 40..70, a new X-clip starting at 0 goes to 40, then to 70. start only
            // ever rises to some placed clip's end, so the loop terminates.
            do {
                moved = false;
                for (CutsceneClip placed : result) {
                    Set<UUID> placedChars = charactersOf(placed);
                    boolean shares = false;
                    for (UUID id : placedChars) {
                        if (chars.contains(id)) { shares = true; break; }
                    }
                    // A clip with no characters shares with nothing, so it always lands at tick 0
                    // alongside everything else.
                    if (!shares) continue;
                    int pStart = placed.getStartTick();
                    int pEnd = placed.endTick(naturalLengthOf(placed));
                    // end is recomputed inside the loop because start may already have moved
                    // earlier in this pass.
                    int end = start + clip.effectiveDuration(naturalLengthOf(clip));
                    if (CutsceneClip.windowsOverlap(start, end, pStart, pEnd)) {
                        start = pEnd;
                        moved = true;
                    }
                }
            } while (moved);
            clip.setStartTick(start);
            result.add(clip);
        }
        return result;
    }

    /**
     * Removes stale clips (referencing deleted subscenes/animations) and appends any new
     * subscene/animation not already on the timeline, at the end.
     */
    public void reconcileClips() {
        // Stale clips are removed first, so neither present nor appendStart counts references that
        // no longer resolve.
        clips.removeIf(clip -> (clip.getType() == CutsceneClip.Type.SUBSCENE)
                ? resolveSubscene(clip) == null
                : resolveAnimation(clip) == null);
        // Subscene and animation ids share one set. A ref already on the timeline is never
        // appended again.
        Set<UUID> present = new LinkedHashSet<>();
        for (CutsceneClip clip : clips) present.add(clip.getRefId());
        int appendStart = 0;
        // New entries start after the end of the latest remaining clip. For example, clips ending
        // at 60 and 90 give appendStart 90.
        for (CutsceneClip clip : clips) appendStart = Math.max(appendStart, clip.endTick(naturalLengthOf(clip)));
        for (Subscene sub : subscenes) {
            if (present.contains(sub.getId())) continue;
            CutsceneClip clip = new CutsceneClip(CutsceneClip.Type.SUBSCENE, sub.getId(), appendStart, -1);
            clips.add(clip);
            // Appended clips are chained one after another regardless of characters, unlike the
            // parallel composition in buildDefaultClips.
            appendStart = clip.endTick(naturalLengthOf(clip));
        }
        for (Animation anim : animations) {
            if (present.contains(anim.getId())) continue;
            CutsceneClip clip = new CutsceneClip(CutsceneClip.Type.ANIMATION, anim.getId(), appendStart, -1);
            clips.add(clip);
            appendStart = clip.endTick(naturalLengthOf(clip));
        }
    }

    /** Author-set minimum timeline length (ticks); the play duration is the max of this and the content end. */
    public int getManualMaxTick() {
        return manualMaxTick;
    }

    /** Sets the author-set minimum length (ticks) the timeline will extend to. */
    public void setManualMaxTick(int manualMaxTick) {
        this.manualMaxTick = manualMaxTick;
    }

    public boolean isRestoreBrokenBlocks() {
        return restoreBrokenBlocks;
    }

    public void setRestoreBrokenBlocks(boolean restoreBrokenBlocks) {
        this.restoreBrokenBlocks = restoreBrokenBlocks;
    }

    public boolean isGeneral() {return general;}

    public void setGeneral(boolean general) {this.general = general;}

    public List<CutsceneItemEvent> getItemEvents() { return itemEvents; }

    public void setItemEvents(List<CutsceneItemEvent> events) {
        itemEvents.clear();
        if (events != null) itemEvents.addAll(events);
    }

    /*
     * The setters from JSON keep the objects when the data is the same: the editor's client shares this cutscene
     * with the server, and a screen left open goes on editing the objects that it pushed.
     */
    public void setItemEventsFromJson(String json) {
        if (!getItemEventsJson().equals(json)) setItemEvents(CutsceneItemEvent.listFromJson(json));
    }

    public String getItemEventsJson() {
        return CutsceneItemEvent.listToJson(itemEvents);
    }

    public List<CutsceneBlockDisplay> getBlockDisplays() { return blockDisplays; }

    public void setBlockDisplays(List<CutsceneBlockDisplay> displays) {
        blockDisplays.clear();
        if (displays != null) blockDisplays.addAll(displays);
    }

    public void setBlockDisplaysFromJson(String json) {
        if (!getBlockDisplaysJson().equals(json)) setBlockDisplays(CutsceneBlockDisplay.listFromJson(json));
    }

    public String getBlockDisplaysJson() {
        return CutsceneBlockDisplay.listToJson(blockDisplays);
    }

    public List<CutsceneDialog> getDialogs() { return dialogs; }

    public void setDialogs(List<CutsceneDialog> newDialogs) {
        dialogs.clear();
        if (newDialogs != null) dialogs.addAll(newDialogs);
    }

    public void setDialogsFromJson(String json) {
        if (!getDialogsJson().equals(json)) setDialogs(CutsceneDialog.listFromJson(json));
    }

    public String getDialogsJson() {
        return CutsceneDialog.listToJson(dialogs);
    }

    public List<CutsceneParticle> getParticles() { return particles; }

    public void setParticles(List<CutsceneParticle> newParticles) {
        particles.clear();
        if (newParticles != null) particles.addAll(newParticles);
    }

    public void setParticlesFromJson(String json) {
        if (!getParticlesJson().equals(json)) setParticles(CutsceneParticle.listFromJson(json));
    }

    public String getParticlesJson() {
        return CutsceneParticle.listToJson(particles);
    }

    public List<CutsceneItemDisplay> getItemDisplays() { return itemDisplays; }

    public void setItemDisplays(List<CutsceneItemDisplay> newDisplays) {
        itemDisplays.clear();
        if (newDisplays != null) itemDisplays.addAll(newDisplays);
    }

    public void setItemDisplaysFromJson(String json) {
        if (!getItemDisplaysJson().equals(json)) setItemDisplays(CutsceneItemDisplay.listFromJson(json));
    }

    public String getItemDisplaysJson() {
        return CutsceneItemDisplay.listToJson(itemDisplays);
    }

    public List<CutsceneEntity> getEntities() { return entities; }

    public void setEntities(List<CutsceneEntity> newEntities) {
        entities.clear();
        if (newEntities != null) entities.addAll(newEntities);
    }

    public void setEntitiesFromJson(String json) {
        if (!getEntitiesJson().equals(json)) setEntities(CutsceneEntity.listFromJson(json));
    }

    public String getEntitiesJson() {
        return CutsceneEntity.listToJson(entities);
    }

    public List<LimbAnimationInstance> getAnimationInstances() { return animationInstances; }

    public void setAnimationInstances(List<LimbAnimationInstance> list) {
        animationInstances.clear();
        if (list != null) animationInstances.addAll(list);
    }

    public void setAnimationInstancesFromJson(String json) {
        if (!getAnimationInstancesJson().equals(json)) setAnimationInstances(LimbAnimationInstance.listFromJson(json));
    }

    public String getAnimationInstancesJson() {
        return LimbAnimationInstance.listToJson(animationInstances);
    }

    public List<CutsceneAudioTrack> getAudioTracks() { return audioTracks; }

    public void setAudioTracks(List<CutsceneAudioTrack> tracks) {
        audioTracks.clear();
        if (tracks != null) audioTracks.addAll(tracks);
    }

    public void setAudioTracksFromJson(String json) {
        if (!getAudioTracksJson().equals(json)) setAudioTracks(CutsceneAudioTrack.listFromJson(json));
    }

    public String getAudioTracksJson() {
        return CutsceneAudioTrack.listToJson(audioTracks);
    }

    public List<CutsceneCommandAction> getCommandActions() { return commandActions; }

    public void setCommandActions(List<CutsceneCommandAction> actions) {
        commandActions.clear();
        if (actions != null) commandActions.addAll(actions);
    }

    public void setCommandActionsFromJson(String json) {
        if (!getCommandActionsJson().equals(json)) setCommandActions(CutsceneCommandAction.listFromJson(json));
    }

    public List<CutsceneTimelineMarker> getTimelineMarkers() { return timelineMarkers; }

    public void setTimelineMarkers(List<CutsceneTimelineMarker> markers) {
        timelineMarkers.clear();
        if (markers != null) timelineMarkers.addAll(markers);
    }

    public void setTimelineMarkersFromJson(String json) {
        if (!getTimelineMarkersJson().equals(json)) setTimelineMarkers(CutsceneTimelineMarker.listFromJson(json));
    }

    public String getTimelineMarkersJson() {
        return CutsceneTimelineMarker.listToJson(timelineMarkers);
    }

    public String getCommandActionsJson() {
        return CutsceneCommandAction.listToJson(commandActions);
    }

    public List<CutsceneLimbTrack> getLimbTracks() {
        return limbTracks;
    }

    public void setLimbTracks(List<CutsceneLimbTrack> tracks) {
        limbTracks.clear();
        if (tracks != null) limbTracks.addAll(tracks);
    }

    public void setLimbTracksFromJson(String json) {
        if (!getLimbTracksJson().equals(json)) setLimbTracks(CutsceneLimbTrack.listFromJson(json));
    }

    public String getLimbTracksJson() {
        return CutsceneLimbTrack.listToJson(limbTracks);
    }

    /** Just the tracks belonging to one character, as a JSON string. */
    public String getLimbTracksJson(UUID characterId) {
        List<CutsceneLimbTrack> filtered = new ArrayList<>();
        for (CutsceneLimbTrack t : limbTracks) {
            // A null characterId matches no track and yields an empty list.
            if (t.getCharacterId().equals(characterId)) filtered.add(t);
        }
        return CutsceneLimbTrack.listToJson(filtered);
    }

    /** Replaces just one character's tracks with the ones from {@code json}, keeping other characters untouched. */
    public void setLimbTracksForCharacterFromJson(UUID characterId, String json) {
        // This character's existing tracks are removed before parsing. Tracks in json that belong
        // to other characters are ignored.
        if (getLimbTracksJson(characterId).equals(json)) return;
        limbTracks.removeIf(t -> t.getCharacterId().equals(characterId));
        for (CutsceneLimbTrack t : CutsceneLimbTrack.listFromJson(json)) {
            if (t.getCharacterId().equals(characterId)) limbTracks.add(t);
        }
    }

    /** Per-character eye layer config. Absent = disabled. */
    public java.util.Map<UUID, EyesConfig> getEyeConfigs() { return eyeConfigs; }

    /** The character's eye config, or {@link EyesConfig#DISABLED} if none is set. */
    public EyesConfig getEyes(UUID characterId) {
        return eyeConfigs.getOrDefault(characterId, EyesConfig.DISABLED);
    }

    /** Sets (or clears) a character's eye config. A null or disabled config clears the entry. */
    public void setEyes(UUID characterId, EyesConfig config) {
        // eyeConfigs therefore only ever holds enabled configs, and absence means disabled.
        if (config == null || !config.isEnabled()) {
            eyeConfigs.remove(characterId);
        } else {
            eyeConfigs.put(characterId, config);
        }
    }

    /** Time-varying eye-layer tracks (one per character). */
    public List<CutsceneEyeTrack> getEyeTracks() {
        return eyeTracks;
    }

    /** The eye track for a character, or null if none was authored (creates one if {@code create}). */
    public CutsceneEyeTrack getEyeTrack(UUID characterId, boolean create) {
        for (CutsceneEyeTrack t : eyeTracks) {
            if (t.getCharacterId().equals(characterId)) return t;
        }
        if (!create) return null;
        // With create set, a new empty track is appended and returned, so a second call finds the
        // same one.
        CutsceneEyeTrack t = new CutsceneEyeTrack(characterId);
        eyeTracks.add(t);
        return t;
    }

    /** Eye tracks as a JSON string. */
    public String getEyeTracksJson() {
        return new com.google.gson.Gson().toJson(CutsceneEyeTrack.listToJson(eyeTracks));
    }

    public void setEyeTracksFromJson(String json) {
        eyeTracks.clear();
        // Clearing first means a null, blank or unparsable string leaves no eye tracks.
        if (json == null || json.isBlank()) return;
        try {
            com.google.gson.JsonArray arr = com.google.gson.JsonParser.parseString(json).getAsJsonArray();
            eyeTracks.addAll(CutsceneEyeTrack.listFromJson(arr));
        } catch (Exception ignored) {}
    }

    /** All per-character eye styles as a JSON array string. */
    public String getEyeConfigsJson() {
        com.google.gson.JsonArray arr = new com.google.gson.JsonArray();
        for (java.util.Map.Entry<UUID, EyesConfig> e : eyeConfigs.entrySet()) {
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("character", e.getKey().toString());
            o.add("eyes", e.getValue().toJson());
            arr.add(o);
        }
        return new com.google.gson.Gson().toJson(arr);
    }

    public void setEyeConfigsFromJson(String json) {
        eyeConfigs.clear();
        if (json == null || json.isBlank()) return;
        // Entries parsed before a malformed element are kept and later ones are dropped, because
        // the loop stops at the first exception.
        try {
            com.google.gson.JsonArray arr = com.google.gson.JsonParser.parseString(json).getAsJsonArray();
            for (com.google.gson.JsonElement el : arr) {
                com.google.gson.JsonObject o = el.getAsJsonObject();
                // Repeated character ids overwrite earlier entries, so the last one in the array
                // wins.
                UUID id = UUID.fromString(o.get("character").getAsString());
                eyeConfigs.put(id, EyesConfig.fromJson(o.getAsJsonObject("eyes")));
            }
        } catch (Exception ignored) {}
    }

    /** Per-character ages that differ from the default of 50. */
    public java.util.Map<UUID, Integer> getCharacterAges() {
        return characterAges;
    }

    /** The character's age, or 50 if none is set. */
    public int getAge(UUID characterId) {
        return characterAges.getOrDefault(characterId, 50);
    }

    /** Stores the clamped age; the default age 50 drops the entry. */
    public void setAge(UUID characterId, int age) {
        int clamped = fr.evvirel.narrativecraft.narrative.cutscene.animation.AgePose.clampAge(age);
        // Only ages that differ from 50 after clamping are stored, so getAge and the JSON stay
        // minimal.
        if (clamped == 50) characterAges.remove(characterId);
        else characterAges.put(characterId, clamped);
    }

    /** Per-character fresh-animation mode (absent = {@link FreshAnimMode#AUTO}). */
    public java.util.Map<UUID, Integer> getFreshAnimModes() {
        return freshAnimModes;
    }

    /** The character's fresh-animation mode, or {@link FreshAnimMode#AUTO} if none is set. */
    public FreshAnimMode getFreshAnimMode(UUID characterId) {
        Integer id = freshAnimModes.get(characterId);
        // Stored values are mode ids, not enum constants; byId converts them back.
        return id == null ? FreshAnimMode.AUTO : FreshAnimMode.byId(id);
    }

    /** Sets a character's fresh-animation mode; null or AUTO drops the entry. */
    public void setFreshAnimMode(UUID characterId, FreshAnimMode mode) {
        if (mode == null || mode == FreshAnimMode.AUTO) freshAnimModes.remove(characterId);
        else freshAnimModes.put(characterId, mode.id());
    }

    public String getFreshAnimJson() {
        com.google.gson.JsonArray arr = new com.google.gson.JsonArray();
        for (java.util.Map.Entry<UUID, Integer> e : freshAnimModes.entrySet()) {
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("character", e.getKey().toString());
            o.addProperty("mode", e.getValue());
            arr.add(o);
        }
        return new com.google.gson.Gson().toJson(arr);
    }

    public void setFreshAnimFromJson(String json) {
        freshAnimModes.clear();
        if (json == null || json.isBlank()) return;
        try {
            com.google.gson.JsonArray arr = com.google.gson.JsonParser.parseString(json).getAsJsonArray();
            for (com.google.gson.JsonElement el : arr) {
                com.google.gson.JsonObject o = el.getAsJsonObject();
                // Loaded modes go through setFreshAnimMode, so AUTO entries are not kept in the
                // map.
                setFreshAnimMode(UUID.fromString(o.get("character").getAsString()),
                        FreshAnimMode.byId(o.get("mode").getAsInt()));
            }
        } catch (Exception ignored) {}
    }

    public String getAgesJson() {
        com.google.gson.JsonArray arr = new com.google.gson.JsonArray();
        for (java.util.Map.Entry<UUID, Integer> e : characterAges.entrySet()) {
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("character", e.getKey().toString());
            o.addProperty("age", e.getValue());
            arr.add(o);
        }
        return new com.google.gson.Gson().toJson(arr);
    }

    public void setAgesFromJson(String json) {
        characterAges.clear();
        if (json == null || json.isBlank()) return;
        try {
            com.google.gson.JsonArray arr = com.google.gson.JsonParser.parseString(json).getAsJsonArray();
            for (com.google.gson.JsonElement el : arr) {
                com.google.gson.JsonObject o = el.getAsJsonObject();
                // Loaded ages go through setAge, so stored values are re-clamped and 50 is not
                // kept.
                setAge(UUID.fromString(o.get("character").getAsString()), o.get("age").getAsInt());
            }
        } catch (Exception ignored) {}
    }

    @Override
    public Scene getScene() {
        return scene;
    }

    public List<Animation> getAnimations() {
        return animations;
    }

    public void setAnimations(List<Animation> animations) {
        // The list is copied, so the caller's list stays independent of this cutscene.
        // getAnimations() still hands out the live list.
        this.animations = new ArrayList<>(animations);
    }

    public List<Subscene> getSubscenes() {
        return subscenes;
    }

    public void setSubscenes(List<Subscene> subscenes) {
        this.subscenes = new ArrayList<>(subscenes);
    }

    public List<CutsceneMakerEditorLayer> getEditorLayers() {
        return editorLayers;
    }

    public void setEditorLayers(List<CutsceneMakerEditorLayer> editorLayers) {
        // Stored by reference without a copy. editorLayers stays null until this is called.
        this.editorLayers = editorLayers;
    }

    @Override
    public String formattedName() {
        return name;
    }

    @Override
    public String toFileName() {
        // Only spaces are replaced. For example, "My Scene" becomes "my_scene.json", and
        // "My_Scene" maps to the same file.
        return name.replace(" ", "_").toLowerCase() + ".json";
    }

    @Override
    public CutscenePayload toPayload() {
        // The payload stores ids only, not the animation or subscene contents.
        List<UUID> anims = animations.stream().map(Animation::getId).toList();
        List<UUID> subs = subscenes.stream().map(Subscene::getId).toList();
        // scene and its chapter must be non-null here.
        return new CutscenePayload(name, description, scene.getId(), scene.getChapter().getId(), anims, subs);
    }
}
