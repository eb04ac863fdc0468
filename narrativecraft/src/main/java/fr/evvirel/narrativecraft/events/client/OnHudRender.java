package fr.evvirel.narrativecraft.events.client;

import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.cameraangle.ClientCameraAngleMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.interaction.ClientInteractionMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.nopasszone.ClientNoPassZoneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.narrative.cameraangle.CameraEffectOverlayRenderer;
import fr.evvirel.narrativecraft.client.narrative.cameraangle.CameraEffectPostManager;
import fr.evvirel.narrativecraft.client.session.ClientPlayerSession;
import fr.evvirel.narrativecraft.compat.DeltaTracker;
import fr.evvirel.narrativecraft.editors.EditorMaker;
import fr.evvirel.narrativecraft.network.handlers.ClientPacketHandler;

import net.minecraft.client.gui.GuiGraphics;

/** What the mod draws over the game, before and after the HUD. */
public class OnHudRender {

    /** Shader effects first, then the camera-view, impact and fade overlays, then the cutscene's dialog. */
    public static void renderCutsceneOverlays(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        ClientPlayerSession playerSession = ClientNarrativeCraftMod.getInstance().getPlayerSession();
        CameraEffectPostManager.getInstance().process(deltaTracker.getGameTimeDeltaPartialTick(false));
        CameraEffectOverlayRenderer.render(guiGraphics, playerSession, deltaTracker);
        ClientPacketHandler.renderCutsceneDialog(guiGraphics, deltaTracker.getGameTimeDeltaPartialTick(false));
    }

    /**
     * The open editor, drawn over the HUD each frame: its buttons and, for a cutscene, the timeline
     * and the layers applied at the playhead.
     */
    public static void renderEditorHud(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        EditorMaker editor = ClientNarrativeCraftMod.getInstance().getPlayerSession().getEditor();
        if (editor instanceof ClientCutsceneMakerEditorMaker cutscene) {
            cutscene.render(guiGraphics, deltaTracker);
        } else if (editor instanceof ClientNoPassZoneMakerEditorMaker noPassZone) {
            noPassZone.render(guiGraphics, deltaTracker);
        } else if (editor instanceof ClientInteractionMakerEditorMaker interaction) {
            interaction.render(guiGraphics, deltaTracker);
        }
        ClientCameraAngleMakerEditorMaker cameraAngle = ClientNarrativeCraftMod.getInstance().getCameraAngleMakerEditor();
        if (cameraAngle != null) {
            cameraAngle.render(guiGraphics, deltaTracker);
        }
    }
}
