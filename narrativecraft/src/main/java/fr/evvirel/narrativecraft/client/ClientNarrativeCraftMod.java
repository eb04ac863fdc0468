package fr.evvirel.narrativecraft.client;

import fr.evvirel.narrativecraft.client.compat.epicfight.ClientEpicFightStore;
import fr.evvirel.narrativecraft.client.compat.epicfight.EpicFightBridge;
import fr.evvirel.narrativecraft.client.compat.playeranim.ClientPlayerAnimStore;
import fr.evvirel.narrativecraft.client.compat.playeranim.PlayerAnimBridge;
import fr.evvirel.narrativecraft.client.editors.cameraangle.ClientCameraAngleMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.cutscene.CutsceneVideoExport;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.GizmoRenderer;
import fr.evvirel.narrativecraft.client.editors.interaction.ClientInteractionMakerEditorMaker;
import fr.evvirel.narrativecraft.client.screens.ClearScreen;
import fr.evvirel.narrativecraft.client.session.ClientPlayerSession;
import fr.evvirel.narrativecraft.compat.DeltaTracker;
import fr.evvirel.narrativecraft.compat.epicfight.EpicFightAnimState;
import fr.evvirel.narrativecraft.compat.playeranim.PlayerAnimPose;
import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;
import fr.evvirel.narrativecraft.events.client.OnHudRender;
import fr.evvirel.narrativecraft.events.server.OnPlayerLeaveEvent;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;
import fr.evvirel.narrativecraft.network.epicfight.C2SEpicFightCapture;
import fr.evvirel.narrativecraft.network.handlers.ClientPacketHandler;
import fr.evvirel.narrativecraft.network.playeranim.C2SPlayerAnimCapture;
import fr.evvirel.narrativecraft.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The mod's client side: the local player's session, the client half of the camera-angle editor
 * and the main screen data the server sent. Its Forge hooks tick the session, draw the HUD
 * overlays and clear the session when the player leaves the world.
 */
@Mod.EventBusSubscriber(modid = "narrativecraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientNarrativeCraftMod {

    private static final ClientNarrativeCraftMod INSTANCE = new ClientNarrativeCraftMod();

    private final ClientPlayerSession playerSession = new ClientPlayerSession();
    private ClientCameraAngleMakerEditorMaker cameraAngleMakerEditor;
    private CameraAngle mainScreenData;

    public static ClientNarrativeCraftMod getInstance() {
        return INSTANCE;
    }

    public ClientPlayerSession getPlayerSession() {
        return playerSession;
    }

    public ClientCameraAngleMakerEditorMaker getCameraAngleMakerEditor() {
        return cameraAngleMakerEditor;
    }

    public void setCameraAngleMakerEditor(ClientCameraAngleMakerEditorMaker cameraAngleMakerEditor) {
        this.cameraAngleMakerEditor = cameraAngleMakerEditor;
    }

    public CameraAngle getMainScreenData() {
        return mainScreenData;
    }

    public void setMainScreenData(CameraAngle mainScreenData) {
        this.mainScreenData = mainScreenData;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            INSTANCE.playerSession.tick();
            // The camera angle editor is held here; it is ticked once, also when it is the session's editor.
            if (INSTANCE.cameraAngleMakerEditor != null && INSTANCE.cameraAngleMakerEditor != INSTANCE.playerSession.getEditor()) {
                INSTANCE.cameraAngleMakerEditor.tick();
            }
            ClearScreen.handBack();
            sendCaptures(Minecraft.m_91087_().f_91074_);
        }
    }

    /** While the server records this player, its animated-model poses go to the recording each tick. */
    private static void sendCaptures(LocalPlayer player) {
        PlayerAnimPose pose = ClientPlayerAnimStore.isCapturing() ? PlayerAnimBridge.capture(player) : null;
        if (pose != null) Services.PACKET.sendToServer(new C2SPlayerAnimCapture(pose.toBytes()));
        EpicFightAnimState state = ClientEpicFightStore.isCapturing() ? EpicFightBridge.capture(player) : null;
        if (state != null) Services.PACKET.sendToServer(new C2SEpicFightCapture(state.toBytes()));
    }

    @SubscribeEvent
    public static void onRenderGuiPre(RenderGuiEvent.Pre event) {
        // While a video is exported, the export's own hook draws the overlays into each frame.
        if (!CutsceneVideoExport.isActive()) {
            OnHudRender.renderCutsceneOverlays(event.getGuiGraphics(), deltaTracker(event.getPartialTick()));
        }
    }

    @SubscribeEvent
    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        OnHudRender.renderEditorHud(event.getGuiGraphics(), deltaTracker(event.getPartialTick()));
    }

    /** The cutscene editor's block gizmo, drawn in the world over the blocks. */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            GizmoRenderer.render(event.getPoseStack(), deltaTracker(event.getPartialTick()));
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        OnPlayerLeaveEvent.onClientLeave();
        VehicleBridge.clearRemoteTransforms();
    }

    /**
     * The use key plays the interaction point in reach, or opens the interaction editor's screen; the attack key
     * clicks through a cutscene dialog.
     */
    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (event.isAttack() && ClientPacketHandler.clickThroughCutsceneDialog()) event.setCanceled(true);
        if (event.isUseItem() && INSTANCE.playerSession.getEditor() instanceof ClientInteractionMakerEditorMaker interaction
                && interaction.use()) {
            event.setCanceled(true);
        }
    }

    private static DeltaTracker deltaTracker(float partialTick) {
        return new DeltaTracker(partialTick, Minecraft.m_91087_().m_91297_());
    }
}
