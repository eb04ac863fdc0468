package fr.evvirel.narrativecraft.client.editors.cutscene;

/**
 * Whether a cutscene runs on this client, in its editor or in play. Set when the cutscene is
 * entered and cleared when its editor stops; the renderer mixins hide name tags while it is set.
 */
public final class ClientCutsceneState {

    private static volatile boolean inCutscene;

    private ClientCutsceneState() {}

    public static boolean inCutscene() {
        return inCutscene;
    }

    public static void setInCutscene(boolean value) {
        inCutscene = value;
    }
}
