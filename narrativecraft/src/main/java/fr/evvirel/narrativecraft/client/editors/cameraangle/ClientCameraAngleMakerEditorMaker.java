package fr.evvirel.narrativecraft.client.editors.cameraangle;

import com.google.gson.JsonObject;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.screens.ClearScreen;
import fr.evvirel.narrativecraft.client.screens.PaginationsItemsScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cameraangle.CameraAngleLimbPoseScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cameraangle.CameraLookAssignScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cameraangle.CameraViewFxScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.character.CharacterEquipmentScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneCharacterPickerScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.eyes.CameraAngleEyesTarget;
import fr.evvirel.narrativecraft.client.screens.narrative.eyes.EyesEditScreen;
import fr.evvirel.narrativecraft.compat.DeltaTracker;
import fr.evvirel.narrativecraft.editors.EditorMaker;
import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.animation.Animation;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngleSerializer;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraView;
import fr.evvirel.narrativecraft.narrative.cameraangle.CharacterPlacement;
import fr.evvirel.narrativecraft.narrative.cameraangle.TemplateReference;
import fr.evvirel.narrativecraft.narrative.character.CharacterEquipment;
import fr.evvirel.narrativecraft.narrative.character.ICharacterStory;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneManager;
import fr.evvirel.narrativecraft.network.BiStopEditorMaker;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleAddTemplateReference;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleCaptureCharacter;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleRemovePlacement;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleRemoveTemplateReference;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleSave;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleSetEntityPose;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleSetPlacementItems;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleSetBonePoses;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleTeleportToTemplate;
import fr.evvirel.narrativecraft.network.eyes.C2SCameraAngleSetEyes;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.utils.Translation;
import fr.evvirel.narrativecraft.utils.UtilsClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;

/**
 * Client half of the camera angle editor. A toolbar quits, saves, adds a camera view where the
 * game camera stands and places a character where the player stands. A row per camera view
 * previews it, moves it to the game camera, opens its effects and its look assignments, or
 * deletes it; a row per character placement opens its limb pose, changes its body pose, sets its
 * items, opens its eyes, or deletes it; a row per template reference teleports to it or deletes
 * it. The placements' entities live on the server: their poses, items and eyes are pushed at
 * once, the rest on save.
 */
public class ClientCameraAngleMakerEditorMaker implements EditorMaker {

    private static final int BUTTON_HEIGHT = 20;
    private static final int SMALL = 20;
    private static final int NAME_WIDTH = 90;
    private static final int GAP = 4;
    private static final Pose[] POSES = {Pose.STANDING, Pose.CROUCHING, Pose.SITTING, Pose.SLEEPING, Pose.SWIMMING};

    private final Minecraft minecraft;
    private final CameraAngle cameraAngle;
    private final Map<UUID, Integer> placementEntities = new HashMap<>();
    private final Map<UUID, CharacterEquipment> placementItems = new HashMap<>();
    private final List<Button> buttons = new ArrayList<>();
    private CameraView editingView;
    private Screen pendingScreen;

    public ClientCameraAngleMakerEditorMaker(CameraAngle cameraAngle) {
        this.minecraft = Minecraft.m_91087_();
        this.cameraAngle = cameraAngle;
    }

    @Override
    public void init() {
        rebuild();
    }

    /** Lays the buttons out again; each change of the views, placements or references calls it. */
    private void rebuild() {
        buttons.clear();
        int y = GAP;
        int x = GAP;
        x = add(x, y, SMALL, "\u2716", () -> pendingScreen = new ConfirmScreen(save -> {
            if (save) save();
            quit();
        }, Translation.message("screen.confirm.title"), Translation.message("screen.confirm.save")));
        x = add(x, y, SMALL, "\ue200", this::save);
        x = add(x, y, SMALL, "+", this::addCameraView);
        x = add(x, y, SMALL, "\u263A", () -> pendingScreen = new CutsceneCharacterPickerScreen(null,
                new ArrayList<>(NarrativeCraftMod.getInstance().getCharacterManager().getList()), this::captureCharacter));
        add(x, y, SMALL, "T", () -> pendingScreen = templatePicker());
        if (editingView != null) {
            // Moving a view: the game camera is free until the spot is set or the move cancelled.
            x = add(x + SMALL + GAP, y, NAME_WIDTH, "Set " + editingView.getName(), this::setEditedViewHere);
            add(x, y, SMALL, "\u2716", () -> { editingView = null; rebuild(); });
            return;
        }
        for (CameraView view : cameraAngle.getCameras()) {
            y += BUTTON_HEIGHT + GAP;
            x = add(GAP, y, NAME_WIDTH, view.getName(), () -> togglePreview(view));
            x = add(x, y, SMALL, "\u2316", () -> { exitPreview(); editingView = view; rebuild(); });
            x = add(x, y, SMALL, "FX", () -> pendingScreen = new CameraViewFxScreen(this, view, null));
            x = add(x, y, SMALL, "L", () -> pendingScreen = new CameraLookAssignScreen(this, view, null));
            add(x, y, SMALL, "\u00D7", () -> { exitPreview(); cameraAngle.getCameras().remove(view); rebuild(); });
        }
        for (CharacterPlacement placement : cameraAngle.getCharacterPlacements()) {
            y += BUTTON_HEIGHT + GAP;
            x = add(GAP, y, NAME_WIDTH, placement.getCharacterStory().getName(),
                    () -> pendingScreen = new CameraAngleLimbPoseScreen(this, placement, null));
            x = add(x, y, SMALL, "\u21E9", () -> cyclePose(placement));
            x = add(x, y, SMALL, "\u270B", () -> pendingScreen = new CharacterEquipmentScreen(
                    Component.m_237113_(placement.getCharacterStory().getName()),
                    placementItems.getOrDefault(placement.getId(), new CharacterEquipment()),
                    equipment -> setPlacementItems(placement, equipment), null));
            x = add(x, y, SMALL, "O",
                    () -> pendingScreen = new EyesEditScreen(new CameraAngleEyesTarget(this, placement), null));
            add(x, y, SMALL, "\u00D7", () -> removePlacement(placement));
        }
        for (TemplateReference reference : cameraAngle.getTemplateReferences()) {
            y += BUTTON_HEIGHT + GAP;
            x = add(GAP, y, NAME_WIDTH, reference.sourceType().name(),
                    () -> Services.PACKET.sendToServer(new C2SCameraAngleTeleportToTemplate(reference.refId())));
            add(x, y, SMALL, "\u00D7", () -> {
                cameraAngle.getTemplateReferences().remove(reference);
                Services.PACKET.sendToServer(new C2SCameraAngleRemoveTemplateReference(cameraAngle, reference.id()));
                rebuild();
            });
        }
    }

    private int add(int x, int y, int width, String label, Runnable action) {
        buttons.add(Button.m_253074_(Component.m_237113_(label), b -> action.run())
                .m_252987_(x, y, width, BUTTON_HEIGHT).m_253136_());
        return x + width + GAP;
    }

    @Override
    public void stop() {
        exitPreview();
    }

    @Override
    public void tick() {
        if (pendingScreen != null) {
            Screen s = pendingScreen;
            pendingScreen = null;
            minecraft.m_91152_(s);
        }
    }

    @Override
    public void teleportToEditorOrigin() {
    }

    @Override
    public NarrativeEnvironment getEnvironment() {
        return NarrativeEnvironment.DEVELOPMENT;
    }

    public CameraAngle getCameraAngle() {
        return cameraAngle;
    }

    public List<CharacterPlacement> getCharacterPlacements() {
        return cameraAngle.getCharacterPlacements();
    }

    /** Replaces the angle's views, placements and references with the server's. */
    public void loadData(String dataJson) {
        CameraAngleSerializer.deserializeData(dataJson, cameraAngle);
        rebuild();
    }

    /** The server spawned the entity that stands for a placement. */
    public void onPlacementEntitySpawned(UUID placementId, int entityId) {
        placementEntities.put(placementId, entityId);
    }

    /** The placement's entity in the client level, or null while it is not there. */
    public Entity getEntityForPlacement(UUID placementId) {
        Integer entityId = placementEntities.get(placementId);
        if (entityId == null || minecraft.f_91073_ == null) return null;
        return minecraft.f_91073_.m_6815_(entityId);
    }

    public boolean isEditingCameraViewPosition() {
        return editingView != null;
    }

    /** Shows the game through the view, with its animation and effects. */
    public void enterPreview(CameraView view) {
        ClientNarrativeCraftMod.getInstance().getPlayerSession().setCameraView(view);
    }

    private void exitPreview() {
        ClientNarrativeCraftMod.getInstance().getPlayerSession().setCameraView(null);
    }

    private void togglePreview(CameraView view) {
        if (ClientNarrativeCraftMod.getInstance().getPlayerSession().getCameraView() == view) exitPreview();
        else enterPreview(view);
    }

    /** A new view where the game camera stands, named after its place in the list. */
    private void addCameraView() {
        Camera camera = minecraft.f_91063_.m_109153_();
        cameraAngle.getCameras().add(new CameraView(UUID.randomUUID(), "Camera " + (cameraAngle.getCameras().size() + 1),
                camera.m_90583_(), new Vec3(camera.m_90589_(), camera.m_90590_(), 0)));
        rebuild();
    }

    /** The moved view takes the game camera's spot and rotation; its roll stays. */
    private void setEditedViewHere() {
        Camera camera = minecraft.f_91063_.m_109153_();
        editingView.setPosition(camera.m_90583_());
        editingView.setRotation(new Vec3(camera.m_90589_(), camera.m_90590_(), editingView.getRotation().f_82481_));
        editingView = null;
        rebuild();
    }

    /** The server places the character where the player stands and answers with the placement; the picker closes. */
    private void captureCharacter(ICharacterStory character) {
        Services.PACKET.sendToServer(new C2SCameraAngleCaptureCharacter(cameraAngle.getScene().getChapter().getId(),
                cameraAngle.getScene().getId(), cameraAngle.getId(), character.getId()));
        minecraft.m_91152_(new ClearScreen());
    }

    /** The scene's cutscenes and animations; the picked one becomes a template reference of the angle. */
    private Screen templatePicker() {
        List<NarrativeEntry<?>> templates = new ArrayList<>(cameraAngle.getScene().getManager(Cutscene.class, CutsceneManager::new).getList());
        templates.addAll(cameraAngle.getScene().getManager(Animation.class, NarrativeManager::new).getList());
        return new PaginationsItemsScreen<>(Component.m_237113_("Template of " + cameraAngle.getName()), templates) {
            @Override
            protected String getItemName(NarrativeEntry<?> item) {
                return item.getName();
            }

            @Override
            protected void onItemClicked(NarrativeEntry<?> item) {
                TemplateReference reference = new TemplateReference(UUID.randomUUID(), item instanceof Cutscene
                        ? TemplateReference.SourceType.CUTSCENE : TemplateReference.SourceType.ANIMATION, item.getId());
                cameraAngle.getTemplateReferences().add(reference);
                Services.PACKET.sendToServer(new C2SCameraAngleAddTemplateReference(cameraAngle, reference));
                rebuild();
                minecraft.m_91152_(new ClearScreen());
            }

            @Override
            protected boolean isItemClickable(NarrativeEntry<?> item) {
                return true;
            }
        };
    }

    /** The server sets the next of the usual poses on the placement's entity. */
    private void cyclePose(CharacterPlacement placement) {
        Entity entity = getEntityForPlacement(placement.getId());
        int current = entity == null ? -1 : Arrays.asList(POSES).indexOf(entity.m_20089_());
        Services.PACKET.sendToServer(new C2SCameraAngleSetEntityPose(placement.getId(), POSES[(current + 1) % POSES.length]));
    }

    /** The server puts the items on the placement's entity; the editor keeps them for the next edit. */
    private void setPlacementItems(CharacterPlacement placement, CharacterEquipment equipment) {
        placementItems.put(placement.getId(), equipment);
        Services.PACKET.sendToServer(new C2SCameraAngleSetPlacementItems(placement.getId(), equipment.toJson()));
    }

    private void removePlacement(CharacterPlacement placement) {
        cameraAngle.getCharacterPlacements().remove(placement);
        placementEntities.remove(placement.getId());
        Services.PACKET.sendToServer(new C2SCameraAngleRemovePlacement(cameraAngle, placement.getId()));
        rebuild();
    }

    /** The placement's bone poses, keyed by bone, and its age, posed on the server's entity. */
    public void pushBonePoses(CharacterPlacement placement) {
        JsonObject poses = new JsonObject();
        placement.getBonePoses().forEach((bone, transform) -> poses.add(bone.getKey(), transform.toJson()));
        Services.PACKET.sendToServer(new C2SCameraAngleSetBonePoses(placement.getId(), poses.toString(), placement.getAge()));
    }

    public void pushEyes(CharacterPlacement placement) {
        Services.PACKET.sendToServer(new C2SCameraAngleSetEyes(placement.getId(), placement.getEyes().toJson().toString()));
    }

    public void save() {
        Services.PACKET.sendToServer(new C2SCameraAngleSave(cameraAngle.getScene().getChapter().getId(),
                cameraAngle.getScene().getId(), cameraAngle.getId(), CameraAngleSerializer.serializeData(cameraAngle)));
    }

    /** Asks the server to stop the editor; its answer closes this side. */
    public void quit() {
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        int[] mouse = UtilsClient.getScaledMousePos();
        for (Button b : buttons) {
            b.m_88315_(guiGraphics, mouse[0], mouse[1], deltaTracker.getGameTimeDeltaTicks());
        }
    }

    public void mouseClicked(double mouseX, double mouseY, int button, boolean doubleClick) {
        // Clicks count only while a ClearScreen frees the mouse over the game.
        if (!(minecraft.f_91080_ instanceof ClearScreen)) return;
        for (Button b : new ArrayList<>(buttons)) {
            if (b.m_6375_(mouseX, mouseY, button)) return;
        }
    }
}
