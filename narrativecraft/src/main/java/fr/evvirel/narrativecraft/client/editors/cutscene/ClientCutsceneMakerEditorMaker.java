package fr.evvirel.narrativecraft.client.editors.cutscene;

import com.google.gson.JsonObject;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.KeyframeMenu;
import fr.evvirel.narrativecraft.api.editors.cutscene.layers.CutsceneLayer;
import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.screens.ClearScreen;
import fr.evvirel.narrativecraft.client.screens.InputScreen;
import fr.evvirel.narrativecraft.client.screens.components.LayerSelectionButton;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneAudioEditorScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneBlockDisplaysScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneCommandsScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneDialogsScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneEntitiesScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneItemDisplaysScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneItemEventsScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneLegendScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneLimbAnimationScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneMarkersScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneParticlesScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneSettingsScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneVideoExportScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.eyes.CutsceneEyesPickerScreen;
import fr.evvirel.narrativecraft.compat.DeltaTracker;
import fr.evvirel.narrativecraft.editors.EditorMaker;
import fr.evvirel.narrativecraft.editors.cutscene.layers.CutsceneLayerType;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.animation.Animation;
import fr.evvirel.narrativecraft.narrative.character.ICharacterStory;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneBlockDisplay;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneClip;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneCommandAction;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneDialog;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneEntity;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneItemDisplay;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneItemEvent;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneParticle;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneSerializer;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneTimelineMarker;
import fr.evvirel.narrativecraft.narrative.cutscene.audio.CutsceneAudioTrack;
import fr.evvirel.narrativecraft.network.BiStopEditorMaker;
import fr.evvirel.narrativecraft.network.C2SChangeGamemodePacket;
import fr.evvirel.narrativecraft.network.cutscene.BiCutscenePlayHeadPacket;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneControl;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSave;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetAges;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetAudioTracks;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetBlockDisplays;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetClips;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetCommands;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetDialogs;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetExtraTracks;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetFreshAnim;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetItemEvents;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetLimbTracks;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetMarkers;
import fr.evvirel.narrativecraft.network.eyes.C2SCutsceneClearEyeKeyframes;
import fr.evvirel.narrativecraft.network.eyes.C2SCutsceneCopyEyeKeyframes;
import fr.evvirel.narrativecraft.network.eyes.C2SCutsceneRecordEyeKeyframe;
import fr.evvirel.narrativecraft.network.eyes.C2SCutsceneRemoveEyeKeyframe;
import fr.evvirel.narrativecraft.network.eyes.C2SCutsceneSetEyes;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.utils.Translation;
import fr.evvirel.narrativecraft.utils.UtilsClient;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.GameType;

import org.lwjgl.glfw.GLFW;

/**
 * Client half of the cutscene editor. The server drives the actors and the playhead; this side
 * keeps a local clock between the server's playhead packets, plays the keyframe layers (camera,
 * fov, fade, impact) on it, and in DEVELOPMENT draws the toolbar and the timeline: layers with
 * their keyframes, the clips, the playhead and the selected keyframe's menu. Layer edits can be undone and
 * keyframes copied; the layers are sent on save. Clips dragged along the timeline, eye keyframes copied or
 * deleted there and every other part of the cutscene, edited on its own screen, are pushed to the server at once.
 */
public class ClientCutsceneMakerEditorMaker implements EditorMaker {

    private static final int BUTTON_SIZE = 20;
    private static final int GAP = 4;
    private static final int LABEL_WIDTH = 110;
    private static final int ROW_HEIGHT = 14;
    private static final int RULER_HEIGHT = 12;
    private static final int MENU_WIDTH = 150;
    /** Layer rows shown at once; the wheel scrolls the others into view. */
    private static final int VISIBLE_LAYERS = 4;

    /** Eye keyframe ticks across every eye track, as the server last sent them. */
    private static int[] eyeKeyframeTicks = new int[0];

    private final Minecraft minecraft;
    private final Cutscene cutscene;
    private final NarrativeEnvironment environment;
    private final List<CutsceneMakerEditorLayer> layers = new ArrayList<>();
    private final PlaybackControl control = new PlaybackControl();
    private final TimelinePlayback playback = new TimelinePlayback();
    private final List<Button> topButtons = new ArrayList<>();
    private final List<Button> timelineButtons = new ArrayList<>();
    /** One per layer type, shown above the timeline bar while "+" is choosing the type of a new layer. */
    private final List<LayerSelectionButton> layerTypeButtons = new ArrayList<>();
    private boolean choosingLayerType;
    private CutsceneClip draggedClip;
    private int clipGrabOffset, clipStartBeforeDrag;
    /** The editor puts its player in spectator mode; "G" switches between it and creative. */
    private boolean spectator = true;
    /** The eye keyframe selected on the content row, and the ones Ctrl+C copied; the ticks stand for every eye track. */
    private int[] selectedEyeKeyframeTicks = new int[0];
    private int[] copiedEyeKeyframeTicks = new int[0];
    /** The marker selected on the content row, and the one Ctrl+C copied. */
    private CutsceneTimelineMarker selectedMarker, copiedMarker;
    private Button playButton;
    private Button commandsButton;
    private final int userFov;

    /** The keyframe whose menu is open, and the selected keyframes, which it is one of. */
    private Keyframe selectedKeyframe;
    private final List<Keyframe> selection = new ArrayList<>();
    /** The selection box drawn from empty space, as {x0, y0, x1, y1}; null when none is drawn. */
    private double[] selectionBox;
    /** The first layer row in view. */
    private int layerScroll;
    private KeyframeMenu<?> keyframeMenu;
    private boolean draggingKeyframe;
    private boolean scrubbing;
    private float zoom = 1F;
    private Screen pendingScreen;
    private final Deque<String> undo = new ArrayDeque<>();
    private final Deque<String> redo = new ArrayDeque<>();
    private final List<Copied> copied = new ArrayList<>();

    private record Copied(CutsceneLayerType type, JsonObject keyframe) {
    }

    public ClientCutsceneMakerEditorMaker(Cutscene cutscene, NarrativeEnvironment environment) {
        this.minecraft = Minecraft.m_91087_();
        this.cutscene = cutscene;
        this.environment = environment;
        // The fov layer changes the player's field of view; stop gives it back.
        this.userFov = minecraft.f_91066_.m_231837_().m_231551_();
    }

    @Override
    public void init() {
        ClientCutsceneState.setInCutscene(true);
        topButtons.clear();
        timelineButtons.clear();
        button(topButtons, "\u2716", () -> pendingScreen = new ConfirmScreen(save -> {
            if (save) save();
            quit();
        }, Translation.message("screen.confirm.title"), Translation.message("screen.confirm.save")));
        button(topButtons, "\ue200", this::save);
        if (cutscene.getAnimations().isEmpty() && cutscene.getSubscenes().isEmpty()) {
            screenButton(topButtons, "\u23F1", () -> new InputScreen(Component.m_237113_("Total length in ticks"),
                    this::setManualLength, null));
        }
        screenButton(topButtons, "I", () -> new CutsceneItemEventsScreen(this));
        screenButton(topButtons, "B", () -> new CutsceneBlockDisplaysScreen(this));
        screenButton(topButtons, "P", () -> new CutsceneLimbAnimationScreen(this));
        screenButton(topButtons, "O", () -> new CutsceneEyesPickerScreen(this, null));
        screenButton(topButtons, "D", () -> new CutsceneDialogsScreen(this));
        screenButton(topButtons, "R", () -> new CutsceneParticlesScreen(this));
        screenButton(topButtons, "J", () -> new CutsceneItemDisplaysScreen(this));
        screenButton(topButtons, "Y", () -> new CutsceneEntitiesScreen(this));
        screenButton(topButtons, "\u2699", () -> new CutsceneSettingsScreen(this));
        screenButton(topButtons, "M", () -> new CutsceneMarkersScreen(this));
        screenButton(topButtons, "V", () -> new CutsceneVideoExportScreen(this));
        screenButton(topButtons, "?", CutsceneLegendScreen::new);
        button(topButtons, "G", () -> {
            spectator = !spectator;
            Services.PACKET.sendToServer(new C2SChangeGamemodePacket(spectator ? GameType.SPECTATOR : GameType.CREATIVE));
        });
        // The buttons from here on sit above the timeline.
        playButton = button(timelineButtons, "\u25B6", () -> {
            if (playback.isPlaying()) control.pause(); else control.play();
        });
        button(timelineButtons, "+", () -> choosingLayerType = !choosingLayerType);
        layerTypeButtons.clear();
        for (CutsceneLayerType type : NarrativeCraftMod.getInstance().getCutsceneLayerRegistry().getAll()) {
            layerTypeButtons.add(new LayerSelectionButton(0, 0, 50, BUTTON_SIZE, Component.m_237113_(type.getName()), b -> {
                choosingLayerType = false;
                addLayer(type);
            }));
        }
        screenButton(timelineButtons, "\u266A", () -> {
            CutsceneAudioTrack track = new CutsceneAudioTrack(UUID.randomUUID(),
                    "Track " + (cutscene.getAudioTracks().size() + 1), "", getCurrentFrameTick());
            cutscene.getAudioTracks().add(track);
            return new CutsceneAudioEditorScreen(this, track);
        });
        // A click adds a command on the playhead; a right-click manages them (mouseClicked).
        commandsButton = button(timelineButtons, ">_", () -> pendingScreen = CutsceneCommandsScreen.add(this, minecraft.f_91080_));
    }

    private Button button(List<Button> bar, String label, Runnable action) {
        Button b = Button.m_253074_(Component.m_237113_(label), x -> action.run())
                .m_252987_(0, 0, BUTTON_SIZE, BUTTON_SIZE).m_253136_();
        bar.add(b);
        return b;
    }

    private void screenButton(List<Button> bar, String label, Supplier<Screen> screen) {
        button(bar, label, () -> pendingScreen = screen.get());
    }

    @Override
    public void stop() {
        ClientCutsceneState.setInCutscene(false);
        minecraft.f_91066_.m_231837_().m_231514_(userFov);
        ClientNarrativeCraftMod.getInstance().getPlayerSession().getCutsceneDataSession().clear();
    }

    @Override
    public void tick() {
        if (pendingScreen != null) {
            Screen s = pendingScreen;
            pendingScreen = null;
            minecraft.m_91152_(s);
        }
        playback.tick();
        applyLayers(playback.getCurrentTick());
    }

    @Override
    public void teleportToEditorOrigin() {
    }

    @Override
    public NarrativeEnvironment getEnvironment() {
        return environment;
    }

    /**
     * Plays the layers. In DEVELOPMENT a paused cutscene leaves the camera and the effects free for
     * placing keyframes; in PRODUCTION they hold, also while a dialog pauses the cutscene.
     */
    private void applyLayers(float tick) {
        if (!playback.isPlaying() && environment == NarrativeEnvironment.DEVELOPMENT) {
            ClientNarrativeCraftMod.getInstance().getPlayerSession().getCutsceneDataSession().clear();
            return;
        }
        for (CutsceneMakerEditorLayer layer : layers) {
            layer.getLayer().execute(tick);
        }
    }

    // ---- server updates (called by the packet handlers)

    /** Replaces the layers with the ones in the editor data; there is nothing to undo then. */
    public void loadLayers(String layersJson) {
        restore(layersJson);
        undo.clear();
        redo.clear();
    }

    /** Puts these layers in place of the current ones; edits left in an open menu are dropped. */
    private void restore(String layersJson) {
        keyframeMenu = null;
        selectedKeyframe = null;
        selection.clear();
        layers.clear();
        layers.addAll(CutsceneSerializer.deserializeLayers(layersJson, NarrativeCraftMod.getInstance().getCutsceneLayerRegistry()));
        cutscene.setEditorLayers(layers);
    }

    private String layersJson() {
        return layers.isEmpty() ? "[]" : CutsceneSerializer.serializeLayers(layers);
    }

    /** Called before each change of the layers, so that Ctrl+Z can bring them back. */
    private void remember() {
        if (keyframeMenu != null) keyframeMenu.apply();
        undo.push(layersJson());
        redo.clear();
    }

    public void undo() {
        if (undo.isEmpty()) return;
        redo.push(layersJson());
        restore(undo.pop());
    }

    public void redo() {
        if (redo.isEmpty()) return;
        undo.push(layersJson());
        restore(redo.pop());
    }

    public void copySelectedKeyframe() {
        if (selection.isEmpty()) return;
        copied.clear();
        for (Keyframe keyframe : selection) {
            CutsceneLayerType type = keyframe.getLayer().getType();
            copied.add(new Copied(type, type.serializeKeyframe(keyframe)));
        }
    }

    /**
     * Pastes the copied keyframes on the playhead, the first on it and the others as far after it as they were;
     * each in the selected keyframe's layer when it is of the same type, else in the first layer of that type.
     * The pasted ones are selected.
     */
    public void pasteKeyframe() {
        if (copied.isEmpty()) return;
        int first = copied.stream().mapToInt(c -> c.keyframe().get("tick").getAsInt()).min().getAsInt();
        Keyframe selected = selectedKeyframe;
        remember();
        List<Keyframe> pasted = new ArrayList<>();
        for (Copied c : copied) {
            CutsceneLayer target = null;
            if (selected != null && selected.getLayer().getType() == c.type()) target = selected.getLayer();
            for (CutsceneMakerEditorLayer layer : layers) {
                if (target == null && layer.getLayer().getType() == c.type()) target = layer.getLayer();
            }
            if (target == null) continue;
            JsonObject json = c.keyframe().deepCopy();
            json.addProperty("tick", getCurrentFrameTick() + json.get("tick").getAsInt() - first);
            Keyframe keyframe = c.type().deserializeKeyframe(target, json);
            if (keyframe == null) continue;
            target.addKeyframe(keyframe);
            pasted.add(keyframe);
        }
        selectKeyframe(null);
        pasted.forEach(this::toggleSelected);
    }

    /** Pastes the copied marker on the playhead: a new marker of its name and colour. */
    public void pasteMarker() {
        if (copiedMarker == null) return;
        cutscene.getTimelineMarkers().add(new CutsceneTimelineMarker(UUID.randomUUID(), getCurrentFrameTick(), copiedMarker.getName(), copiedMarker.getColor()));
        saveTimelineMarkers();
    }

    /** Moves a layer one row up (-1) or down (+1) in the list. */
    public void moveLayer(CutsceneMakerEditorLayer layer, int direction) {
        int from = layers.indexOf(layer);
        int to = from + direction;
        if (from < 0 || to < 0 || to >= layers.size()) return;
        remember();
        layers.add(to, layers.remove(from));
    }

    /** The tick the server just played. At the end a DEVELOPMENT playback stops, on the server too. */
    public void onPlayHead(int tick) {
        playback.onServerTick(tick);
        if (tick < getEndTick()) return;
        if (environment == NarrativeEnvironment.DEVELOPMENT && playback.isPlaying()) control.pause(); else playback.pause();
    }

    public void setPlaying(boolean playing) {
        if (playing) playback.play(playback.getCurrentTick()); else playback.pause();
    }

    public static int[] getEyeKeyframeTicks() {
        return eyeKeyframeTicks;
    }

    /** From the server's comma-separated tick list; an empty list clears them. */
    public static void setEyeKeyframeTicks(String ticksCsv) {
        eyeKeyframeTicks = ticksCsv == null || ticksCsv.isBlank() ? new int[0]
                : Arrays.stream(ticksCsv.split(",")).mapToInt(s -> Integer.parseInt(s.trim())).toArray();
    }

    // ---- timeline

    public Cutscene getCutscene() {
        return cutscene;
    }

    public List<CutsceneMakerEditorLayer> getLayers() {
        return layers;
    }

    public PlaybackControl getControl() {
        return control;
    }

    public TimelinePlayback getPlayback() {
        return playback;
    }

    /** The cutscene's length, which follows its clips, audio and manual length as they change. */
    public int getTotalTick() {
        return cutscene.getMaxTick();
    }

    public float getTick() {
        return playback.getCurrentTick();
    }

    public int getCurrentFrameTick() {
        return (int) playback.getCurrentTick();
    }

    public int getPlayHeadTick() {
        return playback.getLastServerTick();
    }

    /** The end of the timeline, as the server finds it: the furthest of the length, a keyframe and an audio track's end. */
    public int getEndTick() {
        int end = getTotalTick();
        for (CutsceneMakerEditorLayer layer : layers) {
            for (Keyframe keyframe : layer.getLayer().getKeyframes()) end = Math.max(end, keyframe.getTick());
        }
        for (CutsceneAudioTrack track : cutscene.getAudioTracks()) end = Math.max(end, track.extendEndTick());
        return end;
    }

    /** Moves the playhead here and on the server, which poses the actors for that tick. */
    public void seekToFrame(int tick) {
        tick = Math.max(0, tick);
        playback.onServerTick(tick);
        Services.PACKET.sendToServer(new BiCutscenePlayHeadPacket(tick));
    }

    /** The characters of the cutscene's animations, each once, in clip order. */
    public List<ICharacterStory> getCutsceneCharacters() {
        Map<UUID, ICharacterStory> characters = new LinkedHashMap<>();
        for (CutsceneClip clip : cutscene.getClips()) {
            for (Animation animation : cutscene.animationsOf(clip)) {
                ICharacterStory character = animation.getCharacterStory();
                if (character != null) characters.putIfAbsent(character.getId(), character);
            }
        }
        return new ArrayList<>(characters.values());
    }

    public CutsceneMakerEditorLayer addLayer(CutsceneLayerType type) {
        remember();
        CutsceneMakerEditorLayer layer = new CutsceneMakerEditorLayer(type.createLayer());
        layers.add(layer);
        cutscene.setEditorLayers(layers);
        // The list scrolls to the new row.
        layerScroll = layers.size();
        return layer;
    }

    public void removeLayer(CutsceneMakerEditorLayer layer) {
        remember();
        if (selection.stream().anyMatch(keyframe -> keyframe.getLayer() == layer.getLayer())) selectKeyframe(null);
        layers.remove(layer);
    }

    /** Adds the layer's default keyframe on the playhead and selects it. */
    public Keyframe addKeyframe(CutsceneMakerEditorLayer layer) {
        remember();
        Keyframe keyframe = layer.getLayer().createDefaultKeyframe(getCurrentFrameTick());
        layer.getLayer().addKeyframe(keyframe);
        selectKeyframe(keyframe);
        return keyframe;
    }

    public void removeSelectedKeyframes() {
        remember();
        for (Keyframe keyframe : selection) keyframe.getLayer().removeKeyframe(keyframe);
        selectKeyframe(null);
    }

    /** Selects this keyframe alone (none for null) and opens its menu. */
    public void selectKeyframe(Keyframe keyframe) {
        selection.clear();
        if (keyframe != null) selection.add(keyframe);
        openMenu(keyframe);
    }

    /** Applies the open menu's edits, then opens the menu of {@code keyframe} (none for null). */
    private void openMenu(Keyframe keyframe) {
        if (keyframeMenu != null) keyframeMenu.apply();
        selectedKeyframe = keyframe;
        keyframeMenu = keyframe == null ? null : keyframe.createMenu();
        if (keyframeMenu != null) keyframeMenu.init();
    }

    /** Adds the keyframe to the selection and opens its menu, or takes it out of the selection. */
    private void toggleSelected(Keyframe keyframe) {
        if (!selection.remove(keyframe)) {
            selection.add(keyframe);
            openMenu(keyframe);
        } else if (keyframe == selectedKeyframe) {
            openMenu(selection.isEmpty() ? null : selection.get(selection.size() - 1));
        }
    }

    /** Adds the keyframes of the rows in view that lie inside the box to the selection. */
    private void selectBoxed(double[] box) {
        double left = Math.min(box[0], box[2]), right = Math.max(box[0], box[2]);
        double top = Math.min(box[1], box[3]), bottom = Math.max(box[1], box[3]);
        for (int i = firstLayer(); i < firstLayer() + visibleLayers(); i++) {
            if (rowTop(i) + ROW_HEIGHT <= top || rowTop(i) > bottom) continue;
            for (Keyframe keyframe : layers.get(i).getLayer().getKeyframes()) {
                int x = xOf(keyframe.getTick());
                if (x >= left && x <= right && !selection.contains(keyframe)) toggleSelected(keyframe);
            }
        }
    }

    /**
     * Moves the selected keyframes by the same number of ticks, none before 0. One that lands where another selected
     * one was takes its place in the layer, and that one is put back at its own new tick as it moves.
     */
    private void moveSelection(int ticks) {
        int delta = Math.max(ticks, -selection.stream().mapToInt(Keyframe::getTick).min().orElse(0));
        for (Keyframe keyframe : selection) keyframe.getLayer().moveKeyframe(keyframe, keyframe.getTick() + delta);
    }

    public Keyframe getSelectedKeyframe() {
        return selectedKeyframe;
    }

    /** A whole number of ticks at or above 0 becomes the manual length and closes the box; other text changes nothing. */
    private void setManualLength(String raw) {
        try {
            cutscene.setManualMaxTick(Math.max(0, Integer.parseInt(raw.trim())));
            minecraft.m_91152_(new ClearScreen());
        } catch (NumberFormatException ignored) {
        }
    }

    /** Sends the layers and the manual length to the server, which writes the cutscene's file. */
    public void save() {
        if (keyframeMenu != null) keyframeMenu.apply();
        String layersJson = layers.isEmpty() ? "[]" : CutsceneSerializer.serializeLayers(layers);
        Services.PACKET.sendToServer(new C2SCutsceneSave(chapterId(), sceneId(), cutscene.getId(), layersJson,
                cutscene.getManualMaxTick()));
    }

    /** Asks the server to stop the editor; its answer closes this side. */
    public void quit() {
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);
    }

    // ---- pushes of the other cutscene parts

    private UUID chapterId() {
        return cutscene.getScene().getChapter().getId();
    }

    private UUID sceneId() {
        return cutscene.getScene().getId();
    }

    public void pushExtraTracks() {
        Services.PACKET.sendToServer(new C2SCutsceneSetExtraTracks(chapterId(), sceneId(), cutscene.getId(),
                cutscene.getParticlesJson(), cutscene.getItemDisplaysJson(), cutscene.getEntitiesJson(),
                cutscene.getAnimationInstancesJson(), cutscene.isRestoreBrokenBlocks(), cutscene.isGeneral()));
    }

    /** Every character's limb tracks; the empty character id stands for all of them. */
    public void pushLimbTracks() {
        Services.PACKET.sendToServer(new C2SCutsceneSetLimbTracks(chapterId(), sceneId(), cutscene.getId(),
                "", cutscene.getLimbTracksJson()));
    }

    public void pushLimbTracks(UUID characterId) {
        Services.PACKET.sendToServer(new C2SCutsceneSetLimbTracks(chapterId(), sceneId(), cutscene.getId(),
                characterId.toString(), cutscene.getLimbTracksJson(characterId)));
    }

    public void pushAges() {
        Services.PACKET.sendToServer(new C2SCutsceneSetAges(chapterId(), sceneId(), cutscene.getId(), cutscene.getAgesJson()));
    }

    public void pushFreshAnimModes() {
        Services.PACKET.sendToServer(new C2SCutsceneSetFreshAnim(chapterId(), sceneId(), cutscene.getId(),
                cutscene.getFreshAnimJson()));
    }

    public void pushDialogs() {
        Services.PACKET.sendToServer(new C2SCutsceneSetDialogs(chapterId(), sceneId(), cutscene.getId(),
                cutscene.getDialogsJson()));
    }

    public void pushBlockDisplays() {
        Services.PACKET.sendToServer(new C2SCutsceneSetBlockDisplays(chapterId(), sceneId(), cutscene.getId(),
                cutscene.getBlockDisplaysJson()));
    }

    private void pushItemEvents() {
        Services.PACKET.sendToServer(new C2SCutsceneSetItemEvents(chapterId(), sceneId(), cutscene.getId(),
                cutscene.getItemEventsJson()));
    }

    public void pushEyes(UUID characterId) {
        Services.PACKET.sendToServer(new C2SCutsceneSetEyes(characterId, cutscene.getEyes(characterId).toJson().toString()));
    }

    public void saveAudioTracks() {
        Services.PACKET.sendToServer(new C2SCutsceneSetAudioTracks(chapterId(), sceneId(), cutscene.getId(),
                cutscene.getAudioTracksJson()));
    }

    public void saveCommandActions() {
        Services.PACKET.sendToServer(new C2SCutsceneSetCommands(chapterId(), sceneId(), cutscene.getId(),
                cutscene.getCommandActionsJson()));
    }

    public void pushClips() {
        Services.PACKET.sendToServer(new C2SCutsceneSetClips(chapterId(), sceneId(), cutscene.getId(), cutscene.getClipsJson()));
    }

    public void saveTimelineMarkers() {
        Services.PACKET.sendToServer(new C2SCutsceneSetMarkers(chapterId(), sceneId(), cutscene.getId(),
                cutscene.getTimelineMarkersJson()));
    }

    public void addBlockDisplay(CutsceneBlockDisplay display) {
        cutscene.getBlockDisplays().add(display);
        pushBlockDisplays();
    }

    public void removeBlockDisplay(CutsceneBlockDisplay display) {
        cutscene.getBlockDisplays().remove(display);
        pushBlockDisplays();
    }

    public void setBlockDisplayEnd(CutsceneBlockDisplay display, int tick) {
        display.setEndTick(tick);
        pushBlockDisplays();
    }

    public void addDialog(CutsceneDialog dialog) {
        cutscene.getDialogs().add(dialog);
        pushDialogs();
    }

    public void removeDialog(CutsceneDialog dialog) {
        cutscene.getDialogs().remove(dialog);
        pushDialogs();
    }

    public void addItemEvent(CutsceneItemEvent event) {
        cutscene.getItemEvents().add(event);
        pushItemEvents();
    }

    public void removeItemEvent(CutsceneItemEvent event) {
        cutscene.getItemEvents().remove(event);
        pushItemEvents();
    }

    public void addParticle(CutsceneParticle particle) {
        cutscene.getParticles().add(particle);
        pushExtraTracks();
    }

    public void removeParticle(CutsceneParticle particle) {
        cutscene.getParticles().remove(particle);
        pushExtraTracks();
    }

    public void addItemDisplay(CutsceneItemDisplay display) {
        cutscene.getItemDisplays().add(display);
        pushExtraTracks();
    }

    public void removeItemDisplay(CutsceneItemDisplay display) {
        cutscene.getItemDisplays().remove(display);
        pushExtraTracks();
    }

    public void addEntity(CutsceneEntity entity) {
        cutscene.getEntities().add(entity);
        pushExtraTracks();
    }

    public void removeEntity(CutsceneEntity entity) {
        cutscene.getEntities().remove(entity);
        pushExtraTracks();
    }

    /** The server records the character's current eyes on its playhead. */
    public void recordEyeKeyframe(UUID characterId, String easing) {
        Services.PACKET.sendToServer(new C2SCutsceneRecordEyeKeyframe(characterId, easing));
    }

    public void removeEyeKeyframe(UUID characterId) {
        Services.PACKET.sendToServer(new C2SCutsceneRemoveEyeKeyframe(characterId));
    }

    public void clearEyeKeyframes(UUID characterId) {
        Services.PACKET.sendToServer(new C2SCutsceneClearEyeKeyframes(characterId));
    }

    /** The server copies the copied eye keyframes of every track, moved so that the first lands on the playhead. */
    public void pasteEyeKeyframes() {
        if (copiedEyeKeyframeTicks.length == 0) return;
        int delta = getCurrentFrameTick() - copiedEyeKeyframeTicks[0];
        Services.PACKET.sendToServer(new C2SCutsceneCopyEyeKeyframes(C2SCutsceneCopyEyeKeyframes.encode(delta, true, copiedEyeKeyframeTicks)));
    }

    /** The server removes the selected eye keyframes from every track. */
    public void removeSelectedEyeKeyframes() {
        Services.PACKET.sendToServer(new C2SCutsceneCopyEyeKeyframes(C2SCutsceneCopyEyeKeyframes.encode(0, false, selectedEyeKeyframeTicks)));
        selectedEyeKeyframeTicks = new int[0];
    }

    // ---- drawing and input (DEVELOPMENT only)

    private int timelineLeft() {
        return LABEL_WIDTH + GAP * 2;
    }

    private int timelineRight() {
        return minecraft.m_91268_().m_85445_() - GAP * 2;
    }

    /** Top of the ruler; the content row, the clips row and the layer rows in view follow it down to the bottom margin. */
    private int rulerTop() {
        return minecraft.m_91268_().m_85446_() - GAP * 2 - (visibleLayers() + 2) * ROW_HEIGHT - RULER_HEIGHT;
    }

    private int visibleLayers() {
        return Math.min(layers.size(), VISIBLE_LAYERS);
    }

    /** The first layer row in view, kept so that the rows in view are always full. */
    private int firstLayer() {
        return Mth.m_14045_(layerScroll, 0, layers.size() - visibleLayers());
    }

    /** Top of a layer's row, counted from the first row in view. */
    private int rowTop(int index) {
        return rulerTop() + RULER_HEIGHT + (index - firstLayer() + 2) * ROW_HEIGHT;
    }

    private int clipsRowTop() {
        return rulerTop() + RULER_HEIGHT + ROW_HEIGHT;
    }

    /** The clips row: each subscene or animation the cutscene plays, as a bar from its start to its end, named. */
    private void renderClipsRow(GuiGraphics graphics, int y) {
        graphics.m_280488_(minecraft.f_91062_, "Clips", GAP, y + 3, 0xFF9AA0A8);
        for (CutsceneClip clip : cutscene.getClips()) {
            int end = clip.endTick(cutscene.naturalLengthOf(clip));
            bar(graphics, y, clip.getStartTick(), end, clip == draggedClip ? 0xFFFFD070 : 0xFF6A7BD0);
            int x = Math.max(timelineLeft(), xOf(clip.getStartTick()));
            if (x < timelineRight()) graphics.m_280488_(minecraft.f_91062_, cutscene.clipLabel(clip), x + 2, y + 3, 0xFFE6E8EC);
        }
    }

    /**
     * The content row, in the legend's colours: bars for how long blocks, item displays, entities,
     * particles, dialogs and audio clips last; lines for item events, commands, eye keyframes and
     * markers.
     */
    private void renderContentRow(GuiGraphics graphics, int y) {
        graphics.m_280488_(minecraft.f_91062_, "Content", GAP, y + 3, 0xFF9AA0A8);
        for (CutsceneBlockDisplay d : cutscene.getBlockDisplays()) bar(graphics, y, d.getStartTick(), d.getEndTick(), 0xFF3DD6FF);
        for (CutsceneItemDisplay d : cutscene.getItemDisplays()) bar(graphics, y, d.getStartTick(), d.getEndTick(), 0xFF8CFF6A);
        for (CutsceneEntity e : cutscene.getEntities()) bar(graphics, y, e.getStartTick(), e.getEndTick(), 0xFFE05555);
        for (CutsceneParticle p : cutscene.getParticles()) bar(graphics, y, p.getStartTick(), p.getEndTick(), 0xFFFFA030);
        for (CutsceneDialog d : cutscene.getDialogs()) bar(graphics, y, d.getTick(), d.getEndTick(), 0xFFFF77AA);
        for (CutsceneAudioTrack t : cutscene.getAudioTracks()) {
            bar(graphics, y, t.getStartTick(), t.getStartTick() + t.clipLengthTicks(), t.isMuted() ? 0xFF808080 : 0xFFFFD070);
        }
        for (CutsceneItemEvent e : cutscene.getItemEvents()) bar(graphics, y, e.getTick(), e.getTick(), 0xFFFFC83D);
        for (CutsceneCommandAction a : cutscene.getCommandActions()) bar(graphics, y, a.getTick(), a.getTick(), 0xFF35D0F0);
        for (int tick : eyeKeyframeTicks) {
            bar(graphics, y, tick, tick, Arrays.stream(selectedEyeKeyframeTicks).anyMatch(t -> t == tick) ? 0xFFFFFFFF : 0xFF9B4DE0);
        }
        for (CutsceneTimelineMarker m : cutscene.getTimelineMarkers()) bar(graphics, y, m.getTick(), m.getTick(), m == selectedMarker ? 0xFFFFFFFF : 0xFF000000 | m.getColor());
    }

    private void bar(GuiGraphics graphics, int y, int startTick, int endTick, int color) {
        // Clipped to the part of the timeline in view.
        int x0 = Math.max(timelineLeft(), xOf(startTick));
        int x1 = Math.min(timelineRight(), Math.max(xOf(startTick) + 1, xOf(endTick)));
        if (x0 < x1) graphics.m_280509_(x0, y + 2, x1, y + ROW_HEIGHT - 2, color);
    }

    /** The timeline shows 0 to the end tick, at least 20 ticks. */
    private int span() {
        return Math.max(20, getEndTick());
    }

    /** First tick in view: zoomed in, the view keeps the playhead in its middle. */
    private float viewStart() {
        float visible = span() / zoom;
        return Mth.m_14036_(playback.getCurrentTick() - visible / 2, 0, span() - visible);
    }

    private int xOf(float tick) {
        return timelineLeft() + Math.round((tick - viewStart()) * zoom * (timelineRight() - timelineLeft()) / span());
    }

    private int tickAt(double mouseX) {
        double t = viewStart() + (mouseX - timelineLeft()) * span() / (zoom * (double) (timelineRight() - timelineLeft()));
        return Mth.m_14045_((int) Math.round(t), 0, span());
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaTicks();
        applyLayers(playback.getCurrentTick() + (playback.isPlaying() ? partialTick : 0));
        if (environment != NarrativeEnvironment.DEVELOPMENT) return;
        int[] mouse = UtilsClient.getScaledMousePos();
        int top = rulerTop();
        playButton.m_93666_(Component.m_237113_(playback.isPlaying() ? "\u23F8" : "\u25B6"));

        // Top bar: quit, save and the screens; timeline bar: play, add layer, audio, commands.
        for (int i = 0; i < topButtons.size(); i++) {
            topButtons.get(i).m_264152_(GAP + i * (BUTTON_SIZE + GAP), GAP);
            topButtons.get(i).m_88315_(graphics, mouse[0], mouse[1], partialTick);
        }
        for (int i = 0; i < timelineButtons.size(); i++) {
            timelineButtons.get(i).m_264152_(GAP + i * (BUTTON_SIZE + GAP), top - BUTTON_SIZE - GAP);
            timelineButtons.get(i).m_88315_(graphics, mouse[0], mouse[1], partialTick);
        }

        int left = timelineLeft();
        int right = timelineRight();
        int bottom = rowTop(firstLayer() + visibleLayers());
        graphics.m_280509_(0, top, right + GAP * 2, bottom, 0xC0101216);
        graphics.m_280509_(left, top, right, top + RULER_HEIGHT, 0xFF26292F);
        graphics.m_280488_(minecraft.f_91062_, getCurrentFrameTick() + " / " + getEndTick(), GAP, top + 2, 0xFFE6E8EC);
        for (int i = firstLayer(); i < firstLayer() + visibleLayers(); i++) {
            CutsceneLayer layer = layers.get(i).getLayer();
            int y = rowTop(i);
            graphics.m_280488_(minecraft.f_91062_, layer.getType().getName(), GAP, y + 3, 0xFFE6E8EC);
            graphics.m_280488_(minecraft.f_91062_, "\u2B9D", LABEL_WIDTH - 44, y + 3, 0xFFE6E8EC);
            graphics.m_280488_(minecraft.f_91062_, "\u2B9F", LABEL_WIDTH - 32, y + 3, 0xFFE6E8EC);
            graphics.m_280488_(minecraft.f_91062_, "+", LABEL_WIDTH - 20, y + 3, 0xFF55E06A);
            graphics.m_280488_(minecraft.f_91062_, "\u00D7", LABEL_WIDTH - 8, y + 3, 0xFFE05555);
            for (Keyframe keyframe : layer.getKeyframes()) {
                int kx = xOf(keyframe.getTick());
                if (kx < left || kx > right) continue;
                int color = selection.contains(keyframe) ? 0xFFFFD070 : 0xFF3C93C9;
                graphics.m_280509_(kx - 2, y + 3, kx + 3, y + ROW_HEIGHT - 3, color);
            }
        }
        renderContentRow(graphics, top + RULER_HEIGHT);
        renderClipsRow(graphics, clipsRowTop());
        if (choosingLayerType) {
            for (int i = 0; i < layerTypeButtons.size(); i++) {
                layerTypeButtons.get(i).m_264152_(GAP + i * (50 + GAP), top - (BUTTON_SIZE + GAP) * 2);
                layerTypeButtons.get(i).m_88315_(graphics, mouse[0], mouse[1], partialTick);
            }
        }
        int px = xOf(playback.getCurrentTick());
        graphics.m_280509_(px, top, px + 1, bottom, 0xFFE05555);
        if (selectionBox != null) {
            graphics.m_280509_((int) Math.min(selectionBox[0], selectionBox[2]), (int) Math.min(selectionBox[1], selectionBox[3]),
                    (int) Math.max(selectionBox[0], selectionBox[2]), (int) Math.max(selectionBox[1], selectionBox[3]), 0x403C93C9);
        }

        if (keyframeMenu != null) {
            int menuX = right - MENU_WIDTH;
            // Above the timeline's buttons, but never above the window's top bar of buttons.
            int menuY = Math.max(GAP * 2 + BUTTON_SIZE, top - BUTTON_SIZE - GAP * 2 - keyframeMenu.getHeight());
            keyframeMenu.render(graphics, deltaTracker, menuX, menuY, MENU_WIDTH, mouse[0], mouse[1]);
        }
    }

    private boolean clearScreenOpened() {
        return minecraft.f_91080_ instanceof ClearScreen;
    }

    /**
     * In order: the keyframe menu, the layer types, the buttons (a right-click on ">_" manages the commands), the
     * ruler (seek and scrub), an eye keyframe and a marker on the content row (else an audio track there opens), a
     * clip (ready to drag), a row's up, down, + and ×, a keyframe (selected and ready to drag with the others selected;
     * Shift adds it to the selection or takes it out). A click on an empty row starts a selection box and, without
     * Shift, closes the menu.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button, boolean doubleClick) {
        if (!clearScreenOpened() || environment != NarrativeEnvironment.DEVELOPMENT) return false;
        if (keyframeMenu != null && keyframeMenu.mouseClicked(mouseX, mouseY, button, doubleClick)) return true;
        for (LayerSelectionButton b : choosingLayerType ? layerTypeButtons : List.<LayerSelectionButton>of()) {
            if (b.m_6375_(mouseX, mouseY, button)) return true;
        }
        for (Button b : topButtons) {
            if (b.m_6375_(mouseX, mouseY, button)) return true;
        }
        for (Button b : timelineButtons) {
            if (b.m_6375_(mouseX, mouseY, button)) return true;
        }
        if (button == 1 && commandsButton.m_5953_(mouseX, mouseY)) {
            pendingScreen = new CutsceneCommandsScreen(this);
            return true;
        }
        int top = rulerTop();
        if (mouseY >= top && mouseY < top + RULER_HEIGHT && mouseX >= timelineLeft()) {
            scrubbing = true;
            seekToFrame(tickAt(mouseX));
            return true;
        }
        if (mouseY >= top + RULER_HEIGHT && mouseY < top + RULER_HEIGHT + ROW_HEIGHT && mouseX >= timelineLeft()) {
            // The content row: an eye keyframe and a marker are selected for Ctrl+C and Delete; else an audio track opens.
            selectedEyeKeyframeTicks = Arrays.stream(eyeKeyframeTicks).filter(t -> Math.abs(xOf(t) - mouseX) <= 3).limit(1).toArray();
            selectedMarker = cutscene.getTimelineMarkers().stream().filter(m -> Math.abs(xOf(m.getTick()) - mouseX) <= 3).findFirst().orElse(null);
            if (selectedEyeKeyframeTicks.length == 0 && selectedMarker == null) {
                for (CutsceneAudioTrack t : cutscene.getAudioTracks()) {
                    int x = xOf(t.getStartTick());
                    if (mouseX >= x - 3 && mouseX <= Math.max(x + 3, xOf(t.getStartTick() + t.clipLengthTicks()))) {
                        pendingScreen = new CutsceneAudioEditorScreen(this, t);
                    }
                }
            }
            return true;
        }
        int clipsTop = clipsRowTop();
        if (mouseY >= clipsTop && mouseY < clipsTop + ROW_HEIGHT && mouseX >= timelineLeft()) {
            // A clip is taken where it was grabbed, and dropped on release.
            for (CutsceneClip clip : cutscene.getClips()) {
                if (mouseX >= xOf(clip.getStartTick()) && mouseX <= xOf(clip.endTick(cutscene.naturalLengthOf(clip)))) draggedClip = clip;
            }
            if (draggedClip != null) {
                clipStartBeforeDrag = draggedClip.getStartTick();
                clipGrabOffset = tickAt(mouseX) - clipStartBeforeDrag;
            }
            return true;
        }
        for (int i = firstLayer(); i < firstLayer() + visibleLayers(); i++) {
            int y = rowTop(i);
            if (mouseY < y || mouseY >= y + ROW_HEIGHT) continue;
            CutsceneMakerEditorLayer layer = layers.get(i);
            if (mouseX >= LABEL_WIDTH - 46 && mouseX < LABEL_WIDTH - 34) {
                moveLayer(layer, -1);
            } else if (mouseX >= LABEL_WIDTH - 34 && mouseX < LABEL_WIDTH - 22) {
                moveLayer(layer, 1);
            } else if (mouseX >= LABEL_WIDTH - 22 && mouseX < LABEL_WIDTH - 10) {
                addKeyframe(layer);
            } else if (mouseX >= LABEL_WIDTH - 10 && mouseX < LABEL_WIDTH) {
                removeLayer(layer);
            } else if (mouseX >= timelineLeft()) {
                Keyframe hit = null;
                for (Keyframe keyframe : layer.getLayer().getKeyframes()) {
                    if (Math.abs(xOf(keyframe.getTick()) - mouseX) <= 3) hit = keyframe;
                }
                if (Screen.m_96638_()) {
                    if (hit != null) toggleSelected(hit);
                    else selectionBox = new double[]{mouseX, mouseY, mouseX, mouseY};
                    return true;
                }
                if (hit == null || !selection.contains(hit)) selectKeyframe(hit); else openMenu(hit);
                if (hit == null) selectionBox = new double[]{mouseX, mouseY, mouseX, mouseY};
                draggingKeyframe = hit != null;
                if (hit != null) remember();
            }
            return true;
        }
        return false;
    }

    public void mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingKeyframe && selectedKeyframe != null) {
            moveSelection(tickAt(mouseX) - selectedKeyframe.getTick());
        } else if (selectionBox != null) {
            selectionBox[2] = mouseX;
            selectionBox[3] = mouseY;
        } else if (draggedClip != null) {
            // A clip stays put where it would overlap another clip of one of its characters.
            int start = Math.max(0, tickAt(mouseX) - clipGrabOffset);
            if (!cutscene.wouldConflict(draggedClip, start)) draggedClip.setStartTick(start);
        } else if (scrubbing) {
            seekToFrame(tickAt(mouseX));
        } else if (keyframeMenu != null) {
            keyframeMenu.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
    }

    public void mouseReleased(double mouseX, double mouseY, int button) {
        draggingKeyframe = false;
        scrubbing = false;
        if (selectionBox != null) selectBoxed(selectionBox);
        selectionBox = null;
        if (draggedClip != null && draggedClip.getStartTick() != clipStartBeforeDrag) pushClips();
        draggedClip = null;
    }

    /**
     * Alt + wheel zooms the timeline between the whole cutscene and 16 times closer; the wheel alone goes to the open
     * menu under the mouse, else scrolls the list of layers.
     */
    public void mouseScrolled(double scrollY) {
        int[] mouse = UtilsClient.getScaledMousePos();
        if (Screen.m_96639_()) {
            zoom = Mth.m_14036_(zoom * (scrollY > 0 ? 1.25F : 0.8F), 1F, 16F);
        } else if (keyframeMenu != null && keyframeMenu.isMouseOver(mouse[0], mouse[1])) {
            keyframeMenu.mouseScrolled(scrollY);
        } else {
            layerScroll = firstLayer() - (int) Math.signum(scrollY);
        }
    }

    /**
     * Ctrl+S saves, Ctrl+Z undoes, Ctrl+Y redoes, Ctrl+C copies the selected keyframes, eye keyframe and marker and
     * Ctrl+V pastes them on the playhead; Delete removes them. Other keys go to the open menu.
     */
    public void keyPressed(int keyCode, int scanCode, int modifiers) {
        boolean control = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        if (control && keyCode == GLFW.GLFW_KEY_S) {
            save();
        } else if (control && keyCode == GLFW.GLFW_KEY_Z) {
            undo();
        } else if (control && keyCode == GLFW.GLFW_KEY_Y) {
            redo();
        } else if (control && keyCode == GLFW.GLFW_KEY_C) {
            copySelectedKeyframe();
            copiedEyeKeyframeTicks = selectedEyeKeyframeTicks;
            copiedMarker = selectedMarker;
        } else if (control && keyCode == GLFW.GLFW_KEY_V) {
            pasteKeyframe();
            pasteEyeKeyframes();
            pasteMarker();
        } else if (keyCode == GLFW.GLFW_KEY_DELETE && (!selection.isEmpty() || selectedEyeKeyframeTicks.length > 0 || selectedMarker != null)) {
            if (!selection.isEmpty()) removeSelectedKeyframes();
            if (selectedEyeKeyframeTicks.length > 0) removeSelectedEyeKeyframes();
            if (selectedMarker != null && cutscene.getTimelineMarkers().remove(selectedMarker)) saveTimelineMarkers();
            selectedMarker = null;
        } else if (keyframeMenu != null) {
            keyframeMenu.keyPressed(keyCode, scanCode, modifiers);
        }
    }

    public void charTyped(char codePoint, int modifiers) {
        if (keyframeMenu != null) keyframeMenu.charTyped(codePoint, modifiers);
    }

    /** Plays and pauses the cutscene on the server, which drives the actors and the playhead. */
    public class PlaybackControl {

        /** The clock starts before the server answers, so that a playhead at the end pauses it. */
        public void play() {
            if (keyframeMenu != null) keyframeMenu.apply();
            playback.play(playback.getCurrentTick());
            Services.PACKET.sendToServer(new C2SCutsceneControl(C2SCutsceneControl.Action.PLAY));
        }

        public void pause() {
            Services.PACKET.sendToServer(new C2SCutsceneControl(C2SCutsceneControl.Action.PAUSE));
            playback.pause();
        }
    }

    /**
     * The client's timeline clock. While playing it advances one tick per client tick, at most one
     * tick ahead of the server's playhead, and snaps back to the playhead when it drifts.
     */
    public class TimelinePlayback {

        private float currentTick;
        private int lastServerTick;
        private boolean playing;

        public float getCurrentTick() {
            return currentTick;
        }

        public int getLastServerTick() {
            return lastServerTick;
        }

        public boolean isPlaying() {
            return playing;
        }

        /** True until the server's playhead reaches the end, also while it waits on a dialog. */
        public boolean isCinematicActive() {
            return lastServerTick < getEndTick();
        }

        public void play(float fromTick) {
            currentTick = fromTick;
            playing = true;
        }

        public void pause() {
            playing = false;
        }

        void tick() {
            if (playing) currentTick = Math.min(currentTick + 1, lastServerTick + 1);
        }

        void onServerTick(int tick) {
            lastServerTick = tick;
            if (!playing || Math.abs(tick - currentTick) > 2) currentTick = tick;
        }
    }
}
