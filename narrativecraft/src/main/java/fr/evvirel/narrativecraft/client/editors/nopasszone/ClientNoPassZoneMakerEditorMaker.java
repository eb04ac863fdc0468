/*
 * Runs an in-world editor for a no-pass-zone group as a set of overlay buttons. In normal mode it
 * shows quit, save and zones buttons. Corner placement mode swaps in four buttons that copy the
 * player's position into temporary corners, then either write them to the zone or discard them.
 * Screen changes are queued in pendingScreen and applied on the next tick. Saving serializes the
 * shared group and sends it to the server, and loadData fills that same group. init must run
 * before render, because render reads the button lists by index.
 */
package fr.evvirel.narrativecraft.client.editors.nopasszone;

import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.screens.ClearScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.nopasszone.NoPassZoneListScreen;
import fr.evvirel.narrativecraft.client.session.ClientPlayerSession;
import fr.evvirel.narrativecraft.compat.DeltaTracker;
import fr.evvirel.narrativecraft.editors.EditorMaker;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZone;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneDeserializer;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneGroup;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneSerializer;
import fr.evvirel.narrativecraft.network.nopasszone.C2SNoPassZoneSave;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.utils.Translation;
import fr.evvirel.narrativecraft.utils.UtilsClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class ClientNoPassZoneMakerEditorMaker implements EditorMaker {

    /**
     * Width shared by the icon-sized buttons. The zones button instead uses MENU_BUTTON_WIDTH.
     */
    private final static int BUTTON_WIDTH = 20;
    private final static int BUTTON_HEIGHT = 20;
    /**
     * Gap between buttons, used only by the four-button corner placement row.
     */
    private final static int BUTTON_GAP = 10;
    private final static int MENU_BUTTON_WIDTH = 80;

    private final Minecraft minecraft;
    private final ClientPlayerSession playerSession;

    /**
     * The group this editor edits. loadData fills it in place, and save sends it to the server.
     */
    private final NoPassZoneGroup group;
    private final List<Button> buttons;
    private final List<Button> cornerPlacementButtons = new ArrayList<>();
    private boolean inCornerPlacementMode = false;
    /**
     * Zone whose corners are being placed. It stays null outside corner placement mode.
     */
    private NoPassZone zoneBeingEdited = null;
    private Screen cornerPlacementReturnScreen = null;
    /**
     * Pending corners. They are written to the zone only by saveCornersAndExit, so cancelling
     * leaves the zone unchanged.
     */
    private Vec3 tempCorner1 = null;
    private Vec3 tempCorner2 = null;

    private final NarrativeEnvironment environment;

    /**
     * Screen to switch to on the next tick rather than from inside a button callback. Null means
     * no switch is queued.
     */
    private Screen pendingScreen = null;

    public ClientNoPassZoneMakerEditorMaker(NoPassZoneGroup group) {
        // Editors built without an environment default to DEVELOPMENT, the only environment in
        // which render and mouseClicked do anything.
        this(group, NarrativeEnvironment.DEVELOPMENT);
    }

    public ClientNoPassZoneMakerEditorMaker(NoPassZoneGroup group, NarrativeEnvironment environment) {
        this.minecraft = Minecraft.m_91087_();
        this.playerSession = ClientNarrativeCraftMod.getInstance().getPlayerSession();
        this.buttons = new ArrayList<>();
        this.group = group;
        this.environment = environment;
    }

    @Override
    public void init() {
        // Clearing first keeps repeated init calls from piling up buttons. The order quit, save,
        // zones must match the get(0..2) calls in render.
        buttons.clear();
        buttons.add(Button.m_253074_(Component.m_237113_("✖"), button -> openQuitConfirm()).m_252987_(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
        buttons.add(Button.m_253074_(Component.m_237113_("\ue200"), button -> save()).m_252987_(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
        buttons.add(Button.m_253074_(Translation.message("screen.nopasszone.zones"), button -> openZones()).m_252987_(0, 0, MENU_BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());

        // Corner placement mode buttons
        cornerPlacementButtons.clear();
        // Order is corner 1, corner 2, cancel, save. render reads them back as indexes 0 to 3.
        cornerPlacementButtons.add(Button.m_253074_(Component.m_237113_("1"), button -> placeCorner(1)).m_252987_(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
        cornerPlacementButtons.add(Button.m_253074_(Component.m_237113_("2"), button -> placeCorner(2)).m_252987_(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
        cornerPlacementButtons.add(Button.m_253074_(Component.m_237113_("✖"), button -> cancelCornersAndExit()).m_252987_(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
        cornerPlacementButtons.add(Button.m_253074_(Component.m_237113_("\ue200"), button -> saveCornersAndExit()).m_252987_(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
    }

    @Override
    public void stop() {
    }

    @Override
    public void tick() {
        // The field is nulled before the switch, so each queued screen is applied exactly once.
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
        return environment;
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        // Outside the development environment no buttons are drawn.
        if (environment != NarrativeEnvironment.DEVELOPMENT) return;
        int[] mousePos = UtilsClient.getScaledMousePos();
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();

        float partialTick = deltaTracker.getGameTimeDeltaTicks();

        if (inCornerPlacementMode) {
            // Corner placement mode buttons
            int totalWidth = BUTTON_WIDTH * 4 + BUTTON_GAP * 3;
            int startX = screenWidth / 2 - totalWidth / 2;
            // Puts the row's top 30 pixels plus one button height above the bottom edge. On a
            // 240-high screen, that is y 190.
            int bottomY = screenHeight - BUTTON_HEIGHT - 30;

            Button btnCorner1 = cornerPlacementButtons.get(0);
            Button btnCorner2 = cornerPlacementButtons.get(1);
            Button btnCancel = cornerPlacementButtons.get(2);
            Button btnSave = cornerPlacementButtons.get(3);

            btnCorner1.m_264152_(startX, bottomY);
            btnCorner2.m_264152_(startX + BUTTON_WIDTH + BUTTON_GAP, bottomY);
            btnCancel.m_264152_(startX + BUTTON_WIDTH * 2 + BUTTON_GAP * 2, bottomY);
            btnSave.m_264152_(startX + BUTTON_WIDTH * 3 + BUTTON_GAP * 3, bottomY);

            btnCorner1.m_88315_(guiGraphics, mousePos[0], mousePos[1], partialTick);
            btnCorner2.m_88315_(guiGraphics, mousePos[0], mousePos[1], partialTick);
            btnCancel.m_88315_(guiGraphics, mousePos[0], mousePos[1], partialTick);
            btnSave.m_88315_(guiGraphics, mousePos[0], mousePos[1], partialTick);
        } else {
            // Normal mode buttons
            Button quitButton = buttons.get(0);
            Button saveButton = buttons.get(1);
            Button zonesButton = buttons.get(2);

            quitButton.m_264152_(5, 5);
            // Places save 5 pixels right of quit: 5 + 20 + 5 = x 30.
            saveButton.m_264152_(quitButton.m_252754_() + quitButton.m_5711_() + 5, 5);

            int bottomY = screenHeight - BUTTON_HEIGHT - 30;
            // Centers the 80-wide zones button. On a 320-wide screen, it sits at x 120.
            int zonesX = (screenWidth / 2) - (MENU_BUTTON_WIDTH / 2);
            zonesButton.m_264152_(zonesX, bottomY);

            quitButton.m_88315_(guiGraphics, mousePos[0], mousePos[1], partialTick);
            saveButton.m_88315_(guiGraphics, mousePos[0], mousePos[1], partialTick);
            zonesButton.m_88315_(guiGraphics, mousePos[0], mousePos[1], partialTick);
        }
    }

    public void mouseClicked(double mouseX, double mouseY, int button, boolean doubleClick) {
        // Clicks are handled only while a ClearScreen is the current screen and the environment is
        // development.
        if (!clearScreenOpened()) return;
        if (environment != NarrativeEnvironment.DEVELOPMENT) return;

        List<Button> activeButtons = inCornerPlacementMode ? cornerPlacementButtons : buttons;
        for (Button b : activeButtons) {
            // Stops at the first button that accepts the click, so at most one button acts per
            // click.
            if (b.m_6375_(mouseX, mouseY, button)) return;
        }
    }

    private boolean clearScreenOpened() {
        return minecraft.f_91080_ instanceof ClearScreen;
    }

    private void save() {
        // Sends both the group and its JSON to the server. Nothing is written locally here.
        String dataJson = NoPassZoneSerializer.serializeData(group);
        Services.PACKET.sendToServer(new C2SNoPassZoneSave(group, dataJson));
    }

    private void openZones() {
        // The list screen gets the current screen as its parent. The switch waits for the next
        // tick.
        pendingScreen = new NoPassZoneListScreen(this, minecraft.f_91080_);
    }

    private void openQuitConfirm() {
        // Quits whether the answer is yes or no, and saves first only on yes.
        pendingScreen = new ConfirmScreen(v -> {
            if (v) save();
            quit();
        }, Translation.message("screen.confirm.title"), Translation.message("screen.confirm.save"));
    }

    // Corner placement mode methods
    public void enterCornerPlacementMode(NoPassZone zone, Screen returnScreen) {
        this.zoneBeingEdited = zone;
        this.cornerPlacementReturnScreen = returnScreen;
        // Starts from the zone's current corners, so pressing save without placing anything keeps
        // them unchanged.
        this.tempCorner1 = zone.getCorner1();
        this.tempCorner2 = zone.getCorner2();
        this.inCornerPlacementMode = true;
        // Closes the current screen so the world and the placement buttons are visible.
        minecraft.m_91152_(null);
    }

    private void placeCorner(int cornerIndex) {
        LocalPlayer player = minecraft.f_91074_;
        // With no local player there is no position to take, so the corner stays as it was.
        if (player == null) return;

        Vec3 playerPos = player.m_20182_();
        if (cornerIndex == 1) {
            tempCorner1 = playerPos;
        } else {
            tempCorner2 = playerPos;
        }
    }

    private void saveCornersAndExit() {
        // Writes both corners together, including one the user never re-placed.
        if (zoneBeingEdited != null) {
            zoneBeingEdited.setCorner1(tempCorner1);
            zoneBeingEdited.setCorner2(tempCorner2);
        }
        exitCornerPlacementMode();
    }

    private void cancelCornersAndExit() {
        exitCornerPlacementMode();
    }

    private void exitCornerPlacementMode() {
        inCornerPlacementMode = false;
        // The return screen is read before the fields are reset. It is queued only when one was
        // given; otherwise no screen opens.
        Screen returnTo = cornerPlacementReturnScreen;
        zoneBeingEdited = null;
        cornerPlacementReturnScreen = null;
        tempCorner1 = null;
        tempCorner2 = null;

        if (returnTo != null) {
            pendingScreen = returnTo;
        }
    }

    /**
     * Returns true when it ended an active placement, so the caller can treat the cancel as
     * handled.
     */
    public boolean cancelActivePlacement() {
        if (inCornerPlacementMode) {
            cancelCornersAndExit();
            return true;
        }
        return false;
    }

    public void loadData(String dataJson) {
        // Deserializes into the existing group rather than replacing it, so holders of getGroup
        // see the loaded data.
        NoPassZoneDeserializer.deserializeInto(dataJson, group);
    }

    public void quit() {
        // Detaches this editor from the session before closing the screen.
        playerSession.setEditor(null);
        minecraft.m_91152_(null);
    }

    // Getters
    public NoPassZoneGroup getGroup() {
        return group;
    }

    public boolean isInCornerPlacementMode() {
        return inCornerPlacementMode;
    }

    public NoPassZone getZoneBeingEdited() {
        return zoneBeingEdited;
    }

    /**
     * Null outside corner placement mode, because exitCornerPlacementMode resets both corners.
     */
    public Vec3 getTempCorner1() {
        return tempCorner1;
    }

    public Vec3 getTempCorner2() {
        return tempCorner2;
    }
}
