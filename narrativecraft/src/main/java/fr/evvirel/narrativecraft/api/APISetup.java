/*
 * Hands the mod's registries, managers and event bus to NarrativeCraftAPI.initialize under the id
 * "narrativecraft". Each getter is evaluated once at this call, so the API keeps whatever
 * instances exist at that moment.
 */
package fr.evvirel.narrativecraft.api;

import fr.evvirel.narrativecraft.NarrativeCraftMod;

public class APISetup {
    public static void init(NarrativeCraftMod mod) {
        NarrativeCraftAPI.initialize(
                "narrativecraft",
                mod.getActionRegistry(),
                mod.getCutsceneLayerRegistry(),
                mod.getTextEffectRegistry(),
                mod.getStoryHandlerManager(),
                NarrativeCraftMod.EVENT_BUS,
                mod.getRecordingManager(),
                mod.getPlayerSessionManager(),
                mod.getChapterManager(),
                mod.getCharacterManager(),
                mod.getInkTagDispatcher()
        );
    }
}
