/*
 * Gives addons static access to the mod's registries, managers and event bus through one set of
 * fields filled by initialize. Until initialize runs, every getter returns null. After it runs,
 * each getter returns exactly the reference that call received, and a second call overwrites all
 * eleven fields at once. The class cannot be instantiated and does nothing beyond storing these
 * references and handing them back.
 */
package fr.evvirel.narrativecraft.api;

import fr.evvirel.narrativecraft.api.events.EventBus;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.dialog.effects.TextEffectRegistry;
import fr.evvirel.narrativecraft.editors.cutscene.CutsceneLayerRegistry;
import fr.evvirel.narrativecraft.managers.ChapterManager;
import fr.evvirel.narrativecraft.managers.CharacterManager;
import fr.evvirel.narrativecraft.managers.PlayerSessionManager;
import fr.evvirel.narrativecraft.managers.RecordingManager;
import fr.evvirel.narrativecraft.narrative.inkTag.InkTagDispatcherImpl;

/**
 * What addons reach of the mod: the registries they add their actions, cutscene layers, text effects and ink tags
 * to, the managers, and the mod's event bus. The mod hands them over once, at load; until then each is null.
 */
public final class NarrativeCraftAPI {

    /**
     * Plain static fields with no null checks, so whatever initialize stored, null included, is
     * what the getters return.
     */
    private static String modId;
    private static Action.Registry actionRegistry;
    private static CutsceneLayerRegistry cutsceneLayerRegistry;
    private static TextEffectRegistry textEffectRegistry;
    private static PlayerSessionManager storyHandlerManager;
    private static EventBus eventBus;
    private static RecordingManager recordingManager;
    private static PlayerSessionManager playerSessionManager;
    private static ChapterManager chapterManager;
    private static CharacterManager characterManager;
    private static InkTagDispatcherImpl inkTagDispatcher;

    /**
     * Private, so the class is reached only through its static methods.
     */
    private NarrativeCraftAPI() {}

    /**
     * Takes the references by position. storyHandlerManager (fifth) and playerSessionManager
     * (eighth) share a type, so the compiler will not catch the two being swapped at the call
     * site. Each argument is stored as given, with no check for null.
     */
    public static void initialize(String modId,
                                  Action.Registry actionRegistry,
                                  CutsceneLayerRegistry cutsceneLayerRegistry,
                                  TextEffectRegistry textEffectRegistry,
                                  PlayerSessionManager storyHandlerManager,
                                  EventBus eventBus,
                                  RecordingManager recordingManager,
                                  PlayerSessionManager playerSessionManager,
                                  ChapterManager chapterManager,
                                  CharacterManager characterManager,
                                  InkTagDispatcherImpl inkTagDispatcher) {
        NarrativeCraftAPI.modId = modId;
        NarrativeCraftAPI.actionRegistry = actionRegistry;
        NarrativeCraftAPI.cutsceneLayerRegistry = cutsceneLayerRegistry;
        NarrativeCraftAPI.textEffectRegistry = textEffectRegistry;
        NarrativeCraftAPI.storyHandlerManager = storyHandlerManager;
        NarrativeCraftAPI.eventBus = eventBus;
        NarrativeCraftAPI.recordingManager = recordingManager;
        NarrativeCraftAPI.playerSessionManager = playerSessionManager;
        NarrativeCraftAPI.chapterManager = chapterManager;
        NarrativeCraftAPI.characterManager = characterManager;
        NarrativeCraftAPI.inkTagDispatcher = inkTagDispatcher;
    }

    public static String getModId() {
        return modId;
    }

    public static Action.Registry getActionRegistry() {
        return actionRegistry;
    }

    public static CutsceneLayerRegistry getCutsceneLayerRegistry() {
        return cutsceneLayerRegistry;
    }

    public static TextEffectRegistry getTextEffectRegistry() {
        return textEffectRegistry;
    }

    /**
     * Reads the storyHandlerManager field, which is kept apart from playerSessionManager even
     * though both have the same type.
     */
    public static PlayerSessionManager getStoryHandlerManager() {
        return storyHandlerManager;
    }

    public static EventBus getEventBus() {
        return eventBus;
    }

    public static RecordingManager getRecordingManager() {
        return recordingManager;
    }

    public static PlayerSessionManager getPlayerSessionManager() {
        return playerSessionManager;
    }

    public static ChapterManager getChapterManager() {
        return chapterManager;
    }

    public static CharacterManager getCharacterManager() {
        return characterManager;
    }

    public static InkTagDispatcherImpl getInkTagDispatcher() {
        return inkTagDispatcher;
    }
}
