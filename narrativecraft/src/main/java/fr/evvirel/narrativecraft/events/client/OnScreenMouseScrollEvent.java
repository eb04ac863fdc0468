package fr.evvirel.narrativecraft.events.client;

import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;

/** The mouse wheel over a screen, handed to the cutscene editor's layer list and menus. */
public class OnScreenMouseScrollEvent {

    public static void onCutsceneLayerMouseScroll(double scrollX, double scrollY) {
        if (ClientNarrativeCraftMod.getInstance().getPlayerSession().getEditor() instanceof ClientCutsceneMakerEditorMaker editor) {
            editor.mouseScrolled(scrollY);
        }
    }
}
