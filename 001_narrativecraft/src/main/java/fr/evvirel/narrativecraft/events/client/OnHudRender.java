package fr.evvirel.narrativecraft.events.client;

import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.nopasszone.ClientNoPassZoneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.narrative.cameraangle.CameraEffectOverlayRenderer;
import fr.evvirel.narrativecraft.client.narrative.cameraangle.CameraEffectPostManager;
import fr.evvirel.narrativecraft.client.session.ClientPlayerSession;
import fr.evvirel.narrativecraft.compat.DeltaTracker;

import net.minecraft.client.gui.GuiGraphics;

/** What the mod draws over the game, before and after the HUD. */
public class OnHudRender {

    /** Shader effects first, then the camera-view, impact and fade overlays. */
    public static void renderCutsceneOverlays(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        ClientPlayerSession playerSession = ClientNarrativeCraftMod.getInstance().getPlayerSession();
        CameraEffectPostManager.getInstance().process(deltaTracker.getGameTimeDeltaPartialTick(false));
        CameraEffectOverlayRenderer.render(guiGraphics, playerSession, deltaTracker);
    }

    /** The toolbar of the no-pass-zone editor, drawn over the HUD. */
    public static void renderEditorHud(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        if (ClientNarrativeCraftMod.getInstance().getPlayerSession().getEditor() instanceof ClientNoPassZoneMakerEditorMaker editor) {
            editor.render(guiGraphics, deltaTracker);
        }
    }
}
