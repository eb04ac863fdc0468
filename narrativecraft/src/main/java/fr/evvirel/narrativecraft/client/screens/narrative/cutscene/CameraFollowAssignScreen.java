/*
 * Lets the user choose how a camera keyframe follows one target entity: either a preset direction
 * at a typed distance, or a free offset taken from the keyframe's current camera spot. The user
 * also chooses whether the shot turns with the entity and whether it tracks the head or the body.
 * State lives in the preset and two boolean fields, plus the distance EditBox. Each toggle changes
 * a field and calls rebuild(), and m_7856_ recreates the widgets while carrying over the typed
 * distance text. confirm() builds a CameraFollow, stores it on the keyframe and calls m_7379_;
 * Cancel returns to CameraFollowTargetScreen.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientCutsceneTargets;
import fr.evvirel.narrativecraft.client.editors.cutscene.layers.camera.CameraFollowResolver;
import fr.evvirel.narrativecraft.client.editors.widgets.FlatButton;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.CameraFollow;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.CameraKeyframe;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Configures a {@link CameraFollow} preset and offsets, then confirms assignment. */
public class CameraFollowAssignScreen extends Screen implements NarrativeCraftModalScreen {

    private static final int PANEL_W = 200;
    private static final int ROW_H = 16;
    private static final int GAP = 3;

    private final CameraKeyframe keyframe;
    private final ClientCutsceneTargets.Target target;
    /**
     * Defaults, replaced in the constructor when the keyframe already follows this same target.
     */
    private CameraFollow.Preset preset = CameraFollow.Preset.RIGHT;
    private boolean rotateWithEntity = true;
    private boolean useHeadRotation = true;
    private EditBox distanceBox;
    /**
     * Set at the end of m_7856_ and read by m_88315_ for the background, so layout must run before
     * the first draw.
     */
    private int panelBottom;

    public CameraFollowAssignScreen(CameraKeyframe keyframe, ClientCutsceneTargets.Target target) {
        super(Component.m_237113_("Camera assignation"));
        this.keyframe = keyframe;
        this.target = target;
        // Restore previous choices when reopening over an existing follow.
        CameraFollow existing = keyframe.getFollow();
        // Restores the choices only when the existing follow has the same target key; the distance
        // is not restored and starts at "3.00".
        if (existing != null && existing.getTargetKey().equals(target.key())) {
            this.preset = existing.getPreset();
            this.rotateWithEntity = existing.isRotateWithEntity();
            this.useHeadRotation = existing.isUseHeadRotation();
        }
    }

    @Override
    protected void m_7856_() {
        int x = (f_96543_ - PANEL_W) / 2;
        int w = PANEL_W;
        // The first row starts below the title line drawn at top + 5.
        int y = panelTop() + ROW_H + 6;

        // Reads the text from the old box before replacing it, so typed text survives rebuilds;
        // the first build uses "3.00".
        String previous = distanceBox == null ? "3.00" : distanceBox.m_94155_();
        this.distanceBox = new EditBox(this.f_96547_, x + w / 2, y, w / 2, ROW_H, Component.m_237119_());
        this.distanceBox.m_94144_(previous);

        // Four preset buttons share the width minus three gaps: (200 - 9) / 4 = 47 each.
        int cell = (w - GAP * 3) / 4;
        m_142416_(new FlatButton(x, y, cell, ROW_H, Component.m_237113_("Above"), b -> pick(CameraFollow.Preset.ABOVE)).highlighted(preset == CameraFollow.Preset.ABOVE));
        m_142416_(new FlatButton(x + cell + GAP, y, cell, ROW_H, Component.m_237113_("Below"), b -> pick(CameraFollow.Preset.BELOW)).highlighted(preset == CameraFollow.Preset.BELOW));
        m_142416_(new FlatButton(x + (cell + GAP) * 2, y, cell, ROW_H, Component.m_237113_("Left"), b -> pick(CameraFollow.Preset.LEFT)).highlighted(preset == CameraFollow.Preset.LEFT));
        m_142416_(new FlatButton(x + (cell + GAP) * 3, y, cell, ROW_H, Component.m_237113_("Right"), b -> pick(CameraFollow.Preset.RIGHT)).highlighted(preset == CameraFollow.Preset.RIGHT));

        y += ROW_H + GAP;
        m_142416_(new FlatButton(x, y, w / 2 - 2, ROW_H, Component.m_237113_("In front"), b -> pick(CameraFollow.Preset.FRONT)).highlighted(preset == CameraFollow.Preset.FRONT));
        m_142416_(new FlatButton(x + w / 2 + 2, y, w / 2 - 2, ROW_H, Component.m_237113_("Free (keyframe spot)"), b -> pick(CameraFollow.Preset.CUSTOM)).highlighted(preset == CameraFollow.Preset.CUSTOM));

        y += ROW_H + GAP + 3;
        distanceBox.m_264152_(x + w / 2, y);
        m_142416_(distanceBox);
        // The distance box's f_93623_ is false under CUSTOM, because confirm() reads distance()
        // only in the preset branch.
        distanceBox.f_93623_ = preset != CameraFollow.Preset.CUSTOM;

        y += ROW_H + GAP;
        m_142416_(new FlatButton(x, y, w, ROW_H, Component.m_237113_(rotateWithEntity ? "Turns with the entity: ON" : "Turns with the entity: OFF"), b -> {
            rotateWithEntity = !rotateWithEntity;
            rebuild();
        }).highlighted(rotateWithEntity));

        y += ROW_H + GAP;
        m_142416_(new FlatButton(x, y, w, ROW_H, Component.m_237113_(useHeadRotation ? "Follows: head" : "Follows: body"), b -> {
            useHeadRotation = !useHeadRotation;
            rebuild();
        }).highlighted(true));

        y += ROW_H + GAP + 3;
        m_142416_(new FlatButton(x, y, w / 2 - 2, ROW_H, Component.m_237113_("Confirm"), b -> confirm()));
        m_142416_(new FlatButton(x + w / 2 + 2, y, w / 2 - 2, ROW_H, Component.m_237113_("Cancel"), b -> back()));
        // Bottom edge of the panel, one row plus margin below the Confirm/Cancel row.
        this.panelBottom = y + ROW_H + 6;
    }

    private int panelTop() {
        // The panel top sits at a fixed 76 above the vertical centre and does not depend on the
        // content.
        return f_96544_ / 2 - 76;
    }

    private void pick(CameraFollow.Preset value) {
        this.preset = value;
        rebuild();
    }

    private void rebuild() {
        m_169413_();
        m_7856_();
    }

    /**
     * Parses the box text and floors it at 0.1, falling back to 3.0 when the text is not a number.
     * So "abc" gives 3.0 and "-5" gives 0.1.
     */
    private double distance() {
        try {
            return Math.max(0.1, Double.parseDouble(distanceBox.m_94155_()));
        } catch (NumberFormatException ignored) {
            return 3.0;
        }
    }

    private void confirm() {
        // Looks up the target by entity id in f_91073_. If no entity is found, anchor stays null
        // and the yaw stays 0.
        Entity entity = Minecraft.m_91087_().f_91073_ == null ? null : Minecraft.m_91087_().f_91073_.m_6815_(target.entityId());
        double entityYaw = 0.0;
        double[] anchor = null;
        if (entity != null) {
            // Index 0..2 of the anchor is used as a position and index 3 as the yaw.
            anchor = CameraFollowResolver.anchorOf(entity, useHeadRotation, 1f);
            entityYaw = anchor[3];
        }

        CameraFollow follow;
        if (preset == CameraFollow.Preset.CUSTOM) {
            // Store the camera-minus-anchor delta rotated into the entity's yaw frame,
            // so the shot keeps its spot around the entity when it turns.
            Vec3 cameraPos = keyframe.getPosition().getPosition();
            Vec3 cameraRot = keyframe.getPosition().getRotation();
            // Without an entity the deltas are 0, so a custom follow starts on the anchor.
            double dx = anchor == null ? 0 : cameraPos.f_82479_ - anchor[0];
            double dy = anchor == null ? 0 : cameraPos.f_82480_ - anchor[1];
            double dz = anchor == null ? 0 : cameraPos.f_82481_ - anchor[2];
            double yawRad = Math.toRadians(entityYaw);
            double s = Math.sin(yawRad);
            double c = Math.cos(yawRad);
            // At yaw 0 (s 0, c 1), a camera 2 blocks along +x gives right -2 and forward 0. At yaw
            // 90 (s 1, c 0), the same offset gives right 0 and forward -2.
            double right = -c * dx - s * dz; // inverse of the apply rotation
            double forward = -s * dx + c * dz;
            // Camera yaw is stored relative to the entity yaw.
            follow = CameraFollow.fromCustom(target.key(), target.name(), right, dy, forward,
                    cameraRot.f_82479_, Mth.m_14175_(cameraRot.f_82480_ - entityYaw), cameraRot.f_82481_);
        } else {
            // The typed distance only matters for preset follows.
            follow = CameraFollow.fromPreset(target.key(), target.name(), preset, distance());
        }
        // Baseline yaw the offsets were measured against.
        follow.setBaseYaw(entityYaw);
        follow.setRotateWithEntity(rotateWithEntity);
        follow.setUseHeadRotation(useHeadRotation);
        // Replaces any previous follow on the keyframe.
        keyframe.setFollow(follow);
        m_7379_();
    }

    private void back() {
        // Opens a fresh target screen, so its tab and page reset; the keyframe is left unchanged.
        f_96541_.m_91152_(new CameraFollowTargetScreen(keyframe));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = (f_96543_ - PANEL_W) / 2;
        int top = panelTop();
        graphics.m_280509_(x - 3, top, x + PANEL_W + 3, panelBottom, 0xF01A1C21);
        graphics.m_280509_(x - 3, top, x + PANEL_W + 3, top + 1, 0xFF3C93C9);
        // Draws the title with the target's name before super, so the widgets render over the
        // panel.
        graphics.m_280137_(this.f_96547_, this.m_96636_().getString() + " - " + target.name(), f_96543_ / 2, top + 5, 0xFFE6E8EC);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        String hint = preset == CameraFollow.Preset.CUSTOM ? "Keyframe spot" : "Distance";
        // The hint label is drawn after super, next to the distance box at its current y, and its
        // text switches with the preset.
        graphics.m_280056_(this.f_96547_, hint, x, distanceBox.m_252907_() + 4, 0xFF9AA0A8, false);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
