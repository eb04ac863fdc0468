/*
 * Holds the single common-side instance of the mod, built when the class loads, together with a
 * static logger and the mod's event bus. Every manager and registry is a final field created with
 * that instance, so each getter returns the same object every time. Only the server, the compiled
 * story JSON and the main-screen camera angle are set later, and each stays null until its setter
 * runs. commonInit fills the action, cutscene-layer and text-effect registries and only then hands
 * the instance to APISetup.init. The file registry is not held here: getFile reaches its own
 * singleton on each call.
 */
package fr.evvirel.narrativecraft;

import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.managers.PlaybackManager;
import fr.evvirel.narrativecraft.managers.RecordingManager;

import fr.evvirel.narrativecraft.api.events.EventBus;
import fr.evvirel.narrativecraft.files.DeserializationResult;
import fr.evvirel.narrativecraft.files.NarrativeCraftFileRegistry;
import fr.evvirel.narrativecraft.managers.ChapterManager;
import fr.evvirel.narrativecraft.managers.CharacterManager;
import fr.evvirel.narrativecraft.dialog.effects.TextEffectRegistry;

import fr.evvirel.narrativecraft.editors.cutscene.CutsceneLayerRegistry;
import fr.evvirel.narrativecraft.api.APISetup;
import fr.evvirel.narrativecraft.dialog.effects.TextEffectRegister;
import fr.evvirel.narrativecraft.editors.cutscene.CutsceneLayerRegister;
import fr.evvirel.narrativecraft.managers.PartyManager;
import fr.evvirel.narrativecraft.managers.PlayerSessionManager;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;
import fr.evvirel.narrativecraft.narrative.inkTag.InkTagDispatcherImpl;
import fr.evvirel.narrativecraft.recording.actions.ActionRegister;
import net.minecraft.server.MinecraftServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The mod's common side: its logger, the running server and the managers the rest of the code reaches through
 * {@link #getInstance()}.
 */
public class NarrativeCraftMod {

    public static final Logger LOGGER = LoggerFactory.getLogger("narrativecraft");
    /** The mod's own bus for {@link fr.evvirel.narrativecraft.api.events.Event}s, that addons listen to. */
    public static final EventBus EVENT_BUS = new EventBus();
    /**
     * Declared after LOGGER and EVENT_BUS. Java runs static initializers in textual order, so both
     * are already set while this instance's field initializers build the managers.
     */
    private static final NarrativeCraftMod INSTANCE = new NarrativeCraftMod();

    /**
     * Null until setServer is called, so callers that read it earlier get null.
     */
    private MinecraftServer server;
    private final Action.Registry actionRegistry = new Action.Registry();
    private final RecordingManager recordingManager = new RecordingManager();
    private final ChapterManager chapterManager = new ChapterManager();
    private final CharacterManager characterManager = new CharacterManager();
    /**
     * Filled elsewhere and kept for the life of the instance; nothing in this class clears it.
     */
    private final List<DeserializationResult<?>> corruptedDeserialization = new ArrayList<>();
    private final TextEffectRegistry textEffectRegistry = new TextEffectRegistry();
    private String compiledStoryJson;
    private final PlaybackManager playbackManager = new PlaybackManager();
    private final CutsceneLayerRegistry cutsceneLayerRegistry = new CutsceneLayerRegistry();
    /**
     * Served by both getPlayerSessionManager and getStoryHandlerManager, which return this one
     * object.
     */
    private final PlayerSessionManager playerSessionManager = new PlayerSessionManager();
    private final PartyManager partyManager = new PartyManager();
    private final InkTagDispatcherImpl inkTagDispatcher = new InkTagDispatcherImpl();
    private CameraAngle mainScreenData;

    /** Fills the registries with the mod's own actions, cutscene layers and text effects, and hands them to the API. */
    public static void commonInit() {
        ActionRegister.register(INSTANCE.getActionRegistry());
        CutsceneLayerRegister.register(INSTANCE.getCutsceneLayerRegistry());
        TextEffectRegister.register(INSTANCE.getTextEffectRegistry());
        // Runs after the three register calls, so the instance it receives already holds the mod's
        // own actions, cutscene layers and text effects.
        APISetup.init(INSTANCE);
    }

    public static NarrativeCraftMod getInstance() {
        return INSTANCE;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void setServer(MinecraftServer server) {
        this.server = server;
    }

    public Action.Registry getActionRegistry() {
        return actionRegistry;
    }

    public RecordingManager getRecordingManager() {
        return recordingManager;
    }

    /** The story's files and folders. */
    public NarrativeCraftFileRegistry getFile() {
        // Not a field of this class: each call asks NarrativeCraftFileRegistry for its own single
        // instance.
        return NarrativeCraftFileRegistry.getInstance();
    }

    public ChapterManager getChapterManager() {
        return chapterManager;
    }

    public CharacterManager getCharacterManager() {
        return characterManager;
    }

    /** The entry files that failed to load. */
    public List<DeserializationResult<?>> getCorruptedDeserialization() {
        // Returns the held mutable list, not a copy, so what one caller adds every later caller
        // sees.
        return corruptedDeserialization;
    }

    public TextEffectRegistry getTextEffectRegistry() {
        return textEffectRegistry;
    }

    public String getCompiledStoryJson() {
        // Null until setCompiledStoryJson runs.
        return compiledStoryJson;
    }

    public void setCompiledStoryJson(String compiledStoryJson) {
        this.compiledStoryJson = compiledStoryJson;
    }

    public PlaybackManager getPlaybackManager() {
        return playbackManager;
    }

    public CutsceneLayerRegistry getCutsceneLayerRegistry() {
        return cutsceneLayerRegistry;
    }

    public PlayerSessionManager getPlayerSessionManager() {
        return playerSessionManager;
    }

    /** The story handlers run in the players' sessions: the session manager is their manager. */
    public PlayerSessionManager getStoryHandlerManager() {
        // Same object as getPlayerSessionManager returns, so a change made through either getter
        // shows through the other.
        return playerSessionManager;
    }

    public PartyManager getPartyManager() {
        return partyManager;
    }

    public InkTagDispatcherImpl getInkTagDispatcher() {
        return inkTagDispatcher;
    }

    /** The main screen's camera angle, read at server start. */
    public CameraAngle getMainScreenData() {
        // Null until setMainScreenData is called.
        return mainScreenData;
    }

    public void setMainScreenData(CameraAngle mainScreenData) {
        this.mainScreenData = mainScreenData;
    }
}
