/*
 * Lists the no-pass zone groups of one scene on the shared entry list screen, adding a copy button
 * to each row and a paste button. Copy stores the group in the client clipboard and reloads, so
 * the paste button, which exists only while the clipboard holds something, appears. Paste sends
 * the server the clipboard's source chapter, scene and group ids, plus this screen's scene as the
 * destination, asking for a "_copy" suffixed name.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.nopasszone;

import fr.evvirel.narrativecraft.client.narrative.nopasszone.ClientNoPassZoneNarrativeUIAction;
import fr.evvirel.narrativecraft.client.screens.NarrativeEntryListScreen;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneGroup;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.network.nopasszone.C2SNoPassZonePaste;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.utils.Translation;
import fr.evvirel.narrativecraft.utils.UtilsClient;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class NoPassZoneGroupListScreen extends NarrativeEntryListScreen<NoPassZoneGroup> {

    /** Scene courante, pour router la requête de paste vers le bon chapitre/scène serveur. */
    private final Scene scene;

    public NoPassZoneGroupListScreen(
            Component title,
            List<NoPassZoneGroup> entries,
            Screen lastScreen,
            Scene scene,
            String breadCrumb) {
        super(title, entries, lastScreen, NoPassZoneGroup.class, scene, breadCrumb);
        // Kept here to supply the destination chapter and scene ids when pasting.
        this.scene = scene;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The clipboard is checked on every build, which is why copy has to reload the screen.
        if (ClientNoPassZoneNarrativeUIAction.hasClipboard()) {
            Button paste = Button.m_253074_(
                            Translation.message("screen.nopasszone.paste"), b -> paste())
                    .m_252987_(this.f_96543_ / 2 + buttonWidth / 2 + 10, 45, 20, 20)
                    .m_253136_();
            paste.m_257544_(Tooltip.m_257550_(Translation.message("screen.nopasszone.paste.tooltip")));
            this.m_142416_(paste);
        }
    }

    @Override
    public void addWidgetsForItem(int x, int y, NoPassZoneGroup group) {
        super.addWidgetsForItem(x, y, group);

        Button copy = Button.m_253074_(Translation.message("screen.nopasszone.copy"), b -> {
                    ClientNoPassZoneNarrativeUIAction.copy(group);
                    UtilsClient.sendToast(
                            Translation.message("nopasszone"),
                            Translation.message("screen.nopasszone.copied", group.getName()));
                    // Rebuilding right after copying makes the paste button show up without
                    // reopening the screen.
                    reload();
                })
                .m_252987_(x + buttonWidth + 40, y, 20, 20)
                .m_253136_();
        copy.m_257544_(Tooltip.m_257550_(Translation.message("screen.nopasszone.copy.tooltip")));
        this.m_142416_(copy);
    }

    private void paste() {
        ClientNoPassZoneNarrativeUIAction.Clipboard clipboard =
                ClientNoPassZoneNarrativeUIAction.getClipboard();
        // Guards against the clipboard being emptied between building the button and clicking it.
        if (clipboard == null) return;

        // The destination name appends "_copy" to the clipboard name, e.g. "Wall" becomes
        // "Wall_copy". This method does not refresh the list itself.
        Services.PACKET.sendToServer(new C2SNoPassZonePaste(
                clipboard.chapterId(),
                clipboard.sceneId(),
                clipboard.groupId(),
                scene.getChapter().getId(),
                scene.getId(),
                clipboard.name() + "_copy"));
    }
}
