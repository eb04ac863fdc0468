package fr.evvirel.narrativecraft.client.screens.narrative.cameraangle;

import fr.evvirel.narrativecraft.client.editors.cameraangle.ClientCameraAngleMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.cutscene.animation.LimbGroupRotation;
import fr.evvirel.narrativecraft.client.editors.cutscene.animation.LimbPartRegistry;
import fr.evvirel.narrativecraft.client.editors.cutscene.animation.LimbPoseClipboard;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientBlockGizmo;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientBoneGizmo;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.GizmoDrag;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.GizmoMath;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.OrbitCamera;
import fr.evvirel.narrativecraft.client.editors.widgets.BoneChannelSlider;
import fr.evvirel.narrativecraft.client.editors.widgets.FlatButton;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.client.screens.PosePresetPickerScreen;
import fr.evvirel.narrativecraft.narrative.cameraangle.CharacterPlacement;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneType;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.ItemSocket;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.PosePreset;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

/**
 * Limb-editing screen for one {@link CharacterPlacement}: pick a part, pick a
 * transform mode, drag values with live viewport feedback, set the age and
 * apply presets. Closing returns to the previous screen.
 */
public class CameraAngleLimbPoseScreen extends Screen implements NarrativeCraftModalScreen {

    /** Transform modes. Gizmo channel maps: ROTATE→ROTATE, MOVE/PIVOT→MOVE, SCALE→SCALE. */
    private enum Mode {
        ROTATE("screen.limb_anim.mode.rotate"),
        MOVE("screen.limb_anim.mode.move"),
        SCALE("screen.limb_anim.mode.scale"),
        PIVOT("screen.limb_anim.mode.pivot");

        final String key;

        Mode(String key) {
            this.key = key;
        }
    }

    /** Rough body-space item-center fallback. */
    private static final float[] ITEM_CENTER = {0f, 10f, -2f};

    private static final int PANEL_X = 6;
    private static final int PANEL_W = 158;
    private static final int PAD = 8;

    /**
     * Rows budgeted when sizing {@code rowH}, so the panel fits the screen
     * height.
     */
    private static final int CONTROL_ROWS = 14;

    private final ClientCameraAngleMakerEditorMaker editor;
    private final CharacterPlacement placement;
    private final Screen lastScreen;

    private Mode mode = Mode.ROTATE;

    /** The bone the gizmo/sliders drive — always a member of {@link #selectedBones}. */
    private BoneType bone = BoneType.RIGHT_ARM;

    /**
     * Multi-select set. Plain click REPLACES the selection with one bone;
     * Shift-click adds/removes. The gizmo and all sliders edit {@link #bone};
     * a ROTATE drag on a group {@link LimbGroupRotation#applies accepts}
     * rotates every selected part as a rigid body, pivot edits touch the
     * primary bone only, and other edits propagate to the other selected
     * bones as a uniform delta.
     */
    private final List<BoneType> selectedBones = new ArrayList<>(List.of(BoneType.RIGHT_ARM));

    /**
     * Placement bone poses captured by {@link #captureBaselines}, keyed by
     * selected bone — the base for uniform deltas and the rigid-body solve.
     */
    private final Map<BoneType, BoneTransform> selectionBaselines = new HashMap<>();

    private float rotX, rotY, rotZ;
    private float posX, posY, posZ;
    private float scaleX = 1f, scaleY = 1f, scaleZ = 1f;

    /** Pivot point, in model px. */
    private float pivX, pivY, pivZ;

    /** Item-socket ordinal ({@link ItemSocket}); only meaningful for held-item bones. */
    private int socketValue;

    /** Draft age value while dragging. */
    private float ageValue = 50f;

    private boolean gizmoDragging;

    /** When true, clicking the 3D viewport orbits the camera; gizmo dragging is suspended. */
    private boolean orbitMode;

    /** Tracks an active orbit drag (button held + dragging in 3D view). */
    private boolean orbitDragging;
    private double lastDragX, lastDragY;

    public CameraAngleLimbPoseScreen(ClientCameraAngleMakerEditorMaker editor, CharacterPlacement placement, Screen lastScreen) {
        super(Translation.message("screen.camera_pose.title", placement.getCharacterStory().getName()));
        this.editor = editor;
        this.placement = placement;
        this.lastScreen = lastScreen;
        // The primary's pose is loaded before the first layout pass builds sliders from the
        // working fields.
        loadWorking();
    }

    /**
     * PIVOT reuses the MOVE channel. GizmoDrag and the gizmo tell the two apart by a separate
     * pivot flag.
     */
    private ClientBlockGizmo.Channel gizmoChannel() {
        return switch (mode) {
            case ROTATE -> ClientBlockGizmo.Channel.ROTATE;
            case SCALE -> ClientBlockGizmo.Channel.SCALE;
            case MOVE, PIVOT -> ClientBlockGizmo.Channel.MOVE;
        };
    }

    private void updateGizmo() {
        Entity entity = editor.getEntityForPlacement(placement.getId());
        // -1 is passed when the placement has no entity.
        ClientBoneGizmo.set(entity == null ? -1 : entity.m_19879_(), bone, gizmoChannel());
        // PIVOT shares the MOVE arrows (see gizmoChannel), so this flag is what tells the gizmo it
        // is moving the pivot.
        ClientBoneGizmo.setPivotEditing(mode == Mode.PIVOT);
    }

    private List<BoneType> currentParts() {
        Entity entity = editor.getEntityForPlacement(placement.getId());
        return entity != null ? LimbPartRegistry.partsFor(entity) : BoneType.builtins();
    }

    private void centerPivot() {
        float[] c;
        if (bone.isHeldItem()) {
            // Held-item bones always use the fixed ITEM_CENTER.
            c = ITEM_CENTER;
        } else {
            float[] center = LimbPartRegistry.cubeCenter(editor.getEntityForPlacement(placement.getId()), bone);
            // If the part has no cube center, the pivot goes to the origin.
            c = center != null ? center : new float[] {0f, 0f, 0f};
        }
        pivX = c[0];
        pivY = c[1];
        pivZ = c[2];
        commit();
        rebuild();
    }

    private Component boneLabel(BoneType b) {
        return b.getTranslationKey() != null ? Translation.message(b.getTranslationKey()) : Component.m_237113_(b.getKey());
    }

    @Override
    protected void m_7856_() {
        updateGizmo();

        final int x = PANEL_X + PAD;
        final int w = PANEL_W - PAD * 2;
        final int gap = 2;
        int y = PAD;

        // Fit every row into the viewport: shrink the row height instead of
        // letting the controls overflow the bottom of the panel.
        final int titleH = this.f_96547_.f_92710_ + 3;
        int avail = this.f_96544_ - y - 6 - titleH;
        // Row height is the space left after the title divided over CONTROL_ROWS rows, clamped to
        // 11..18. With avail 240 and gap 2: (240 - 26) / 14 = 15, so rowH 15 and step 17. Below 11
        // the clamp wins, and the rows may run past the panel.
        final int rowH = Mth.m_14045_((avail - gap * (CONTROL_ROWS - 1)) / CONTROL_ROWS, 11, 18);
        final int step = rowH + gap;

        StringWidget title = new StringWidget(m_96636_(), this.f_96547_);
        // The title is centered on the panel, with its width capped at the inner width w.
        title.m_264152_(PANEL_X + PANEL_W / 2 - Math.min(title.m_5711_(), w) / 2, y);
        m_142416_(title);
        y += titleH;

        // Re-read on every rebuild, so an uncommitted slider draft does not survive a layout
        // change.
        ageValue = placement.getAge();
        m_142416_(new BoneChannelSlider(x, y, w, rowH, Translation.message("screen.limb_anim.age").getString(), "%.0f", 0f, 100f, ageValue, v -> ageValue = v, this::commitAge));
        y += step;

        // The available parts can change with the entity, so drop selected bones
        // that no longer exist and repoint `bone` at a real part before any
        // bone-dependent control below is built.
        List<BoneType> bones = currentParts();
        selectedBones.removeIf(selected -> !bones.contains(selected));
        if (selectedBones.isEmpty()) {
            // This relies on currentParts returning at least one part. get(0) throws on an empty
            // list.
            selectedBones.add(bones.get(0));
        }
        if (!bones.contains(bone)) {
            bone = selectedBones.get(0);
            // The primary changed, so the sliders and baselines are reloaded for it before the
            // controls below read them.
            loadWorking();
        }
        // Bone grid, 3 columns. Plain click selects one; shift-click adds/removes.
        // Selected bones render green; the primary (`bone`) gets the highlight.
        final int cellW = (w - gap * 2) / 3;
        for (int i = 0; i < bones.size(); i++) {
            BoneType b = bones.get(i);
            int col = i % 3;
            int row = i / 3;
            Component boneText = boneLabel(b);
            if (selectedBones.contains(b) && b != bone) {
                boneText = boneText.m_6881_().m_130940_(ChatFormatting.GREEN);
            }
            m_142416_(new FlatButton(x + col * (cellW + gap), y + row * step, cellW, rowH,
                    boneText,
                    btn -> {
                        // The selection changes first, then loadWorking re-snapshots baselines for
                        // the new set, then the layout is rebuilt to show the new highlight.
                        selectBone(b, m_96638_());
                        loadWorking();
                        rebuild();
                    }
            ).highlighted(b == bone));
        }
        // Ceiling division by 3 columns, so 7 parts take 3 rows and 6 parts take 2.
        y += step * ((bones.size() + 2) / 3);

        // Mode row
        Mode[] modes = Mode.values();
        // With 4 modes: (142 - 6) / 4 = 34 px per cell.
        int modeCellW = (w - gap * (modes.length - 1)) / modes.length;
        for (int i = 0; i < modes.length; i++) {
            Mode m = modes[i];
            m_142416_(new FlatButton(x + i * (modeCellW + gap), y, modeCellW, rowH,
                    Translation.message(m.key),
                    btn -> {
                        mode = m;
                        // Switching mode reloads from the placement, so the sliders show the
                        // stored values for the new channel.
                        loadWorking();
                        rebuild();
                    }
            ).highlighted(m == mode));
        }
        y += step;

        // Space toggle
        m_142416_(new FlatButton(x, y, w, rowH,
                Translation.message(ClientBoneGizmo.isGlobalSpace() ? "screen.limb_anim.space_global" : "screen.limb_anim.space_local"),
                btn -> {
                    ClientBoneGizmo.toggleGlobalSpace();
                    rebuild();
                }
        ).highlighted(ClientBoneGizmo.isGlobalSpace()));
        y += step;

        // Axis sliders (3), each committing through commit().
        for (int i = 0; i < 3; i++) {
            m_142416_(makeSlider(i, x, w, y, rowH));
            y += step;
        }

        // PIVOT mode only: button to center the pivot on the item or part center.
        if (mode == Mode.PIVOT) {
            m_142416_(new FlatButton(x, y, w, rowH,
                    Translation.message("screen.limb_anim.center_pivot"),
                    btn -> centerPivot()));
            y += step;
        }

        // Item socket (held-item bones only). Cycle on click.
        if (bone.isHeldItem()) {
            ItemSocket socket = ItemSocket.fromOrdinal(socketValue);
            m_142416_(new FlatButton(x, y, w, rowH,
                    Translation.message("screen.limb_anim.socket", socket.name()),
                    btn -> cycleSocket()));
            y += step;
        }

        // Copy / Paste the placement's whole pose.
        m_142416_(new FlatButton(x, y, w / 2 - 2, rowH,
                Translation.message("screen.limb_anim.copy_pose"),
                btn -> copyPose()));
        FlatButton pasteButton = new FlatButton(x + w / 2 + 2, y, w / 2 - 2, rowH,
                Translation.message("screen.limb_anim.paste_pose"),
                btn -> pastePose());
        // Paste is enabled only when the clipboard holds a pose. This is evaluated only when the
        // layout is built, which is why copyPose rebuilds.
        pasteButton.f_93623_ = !LimbPoseClipboard.isEmpty();
        m_142416_(pasteButton);
        y += step;

        // Poses (open picker), Orbit toggle
        m_142416_(new FlatButton(x, y, w - 52, rowH,
                Translation.message("screen.limb_anim.poses"),
                btn -> f_96541_.m_91152_(new PosePresetPickerScreen(this, this::applyPreset))));
        m_142416_(new FlatButton(x + w - 48, y, 48, rowH,
                Component.m_237113_("Orbit"),
                btn -> toggleOrbit()
        ).highlighted(orbitMode));
        y += step;

        // Reset bone / Reset all
        m_142416_(new FlatButton(x, y, w - 60, rowH,
                Translation.message("screen.limb_anim.clear_bone"),
                btn -> resetBone()));
        m_142416_(new FlatButton(x + w - 56, y, 56, rowH,
                Translation.message("screen.camera_pose.reset_all"),
                btn -> resetAll()));
        y += step;

        // Close
        m_142416_(new FlatButton(x, y, w, rowH,
                Translation.message("close"),
                btn -> m_7379_()));
    }

    /**
     * A drag-slider over the given axis of the current mode's channel,
     * committing the edited value through {@link #commit}.
     */
    private BoneChannelSlider makeSlider(int axis, int x, int w, int y, int rowH) {
        String[] axes = {"X", "Y", "Z"};
        return switch (mode) {
            case ROTATE -> new BoneChannelSlider(x, y, w, rowH, axes[axis], "%.0f", -180f, 180f,
                    rotationAxis(axis), v -> setRotation(axis, v), this::commit);
            case MOVE -> new BoneChannelSlider(x, y, w, rowH, axes[axis], "%.1f", -24f, 24f,
                    positionAxis(axis), v -> setPosition(axis, v), this::commit);
            // Scale is edited in 0..3. Rotation uses ±180 degrees, and move and pivot use ±24
            // model px.
            case SCALE -> new BoneChannelSlider(x, y, w, rowH, axes[axis], "%.2f", 0f, 3f,
                    scaleAxis(axis), v -> setScale(axis, v), this::commit);
            case PIVOT -> new BoneChannelSlider(x, y, w, rowH, axes[axis], "%.1f", -24f, 24f,
                    pivotAxis(axis), v -> setPivot(axis, v), this::commit);
        };
    }

    private float rotationAxis(int axis) {
        return axis == 0 ? rotX : axis == 1 ? rotY : rotZ;
    }

    private float positionAxis(int axis) {
        return axis == 0 ? posX : axis == 1 ? posY : posZ;
    }

    private float scaleAxis(int axis) {
        return axis == 0 ? scaleX : axis == 1 ? scaleY : scaleZ;
    }

    private float pivotAxis(int axis) {
        return axis == 0 ? pivX : axis == 1 ? pivY : pivZ;
    }

    private void setPivot(int axis, float v) {
        if (axis == 0) pivX = v;
        else if (axis == 1) pivY = v;
        else pivZ = v;
    }

    private void setRotation(int axis, float v) {
        if (axis == 0) rotX = v;
        else if (axis == 1) rotY = v;
        else rotZ = v;
    }

    private void setPosition(int axis, float v) {
        if (axis == 0) posX = v;
        else if (axis == 1) posY = v;
        else posZ = v;
    }

    private void setScale(int axis, float v) {
        if (axis == 0) scaleX = v;
        else if (axis == 1) scaleY = v;
        else scaleZ = v;
    }

    private BoneTransform workingTransform() {
        return new BoneTransform(rotX, rotY, rotZ, posX, posY, posZ, scaleX, scaleY, scaleZ, pivX, pivY, pivZ, socketValue);
    }

    private void applyTransform(BoneTransform t) {
        rotX = t.getRotX();
        rotY = t.getRotY();
        rotZ = t.getRotZ();
        posX = t.getPosX();
        posY = t.getPosY();
        posZ = t.getPosZ();
        scaleX = t.getScaleX();
        scaleY = t.getScaleY();
        scaleZ = t.getScaleZ();
        pivX = t.getPivX();
        pivY = t.getPivY();
        pivZ = t.getPivZ();
        socketValue = t.getSocket();
    }

    private void loadWorking() {
        // A bone with no override loads IDENTITY.
        applyTransform(placement.getBonePoses().getOrDefault(bone, BoneTransform.IDENTITY));
        captureBaselines();
    }

    /**
     * Click: replace the selection with {@code b}. Shift-click: add it, or
     * remove it from the selection (never emptying it). The primary —
     * {@link #bone}, the one the gizmo and sliders edit — becomes {@code b}
     * when selected, else falls back to one of the selected bones.
     */
    private void selectBone(BoneType b, boolean additive) {
        if (!additive) {
            selectedBones.clear();
            selectedBones.add(b);
            bone = b;
            return;
        }
        if (selectedBones.contains(b)) {
            // The last selected bone is never removed, so selectedBones is never empty.
            if (selectedBones.size() > 1) {
                selectedBones.remove(b);
            }
        } else {
            selectedBones.add(b);
        }
        // If shift-click removed the primary, the primary falls back to the first remaining
        // selected bone.
        bone = selectedBones.contains(b) ? b : selectedBones.get(0);
    }

    /**
     * Snapshot each selected bone's current placement transform — the base for
     * a gesture's deltas and rigid-body solve. Must run at every point
     * {@link #loadWorking} pulls the placement into the sliders.
     */
    private void captureBaselines() {
        selectionBaselines.clear();
        for (BoneType b : selectedBones) {
            // A bone without a stored pose uses IDENTITY as its baseline, matching what
            // loadWorking shows for it.
            selectionBaselines.put(b, placement.getBonePoses().getOrDefault(b, BoneTransform.IDENTITY));
        }
    }

    private void commit() {
        BoneTransform working = workingTransform();

        // Only the primary is written in PIVOT mode. Its other channels are unchanged, because the
        // working transform was loaded from that bone's placement pose.
        if (mode == Mode.PIVOT) {
            // Pivot is a per-bone placement, not a uniform delta — it applies to
            // the primary bone only.
            placement.setBonePose(bone, working);
            editor.pushBonePoses(placement);
            return;
        }

        if (mode == Mode.ROTATE && LimbGroupRotation.applies(selectedBones)) {
            // Multi-select rotation: rotate the whole group as a rigid body
            // around the primary bone.
            Map<BoneType, BoneTransform> rigid =
                    LimbGroupRotation.apply(selectedBones, selectionBaselines, bone, working);
            for (BoneType b : selectedBones) {
                BoneTransform result = rigid.get(b);
                // Bones with no entry from the rigid-body solve keep their current placement pose.
                if (result != null) {
                    placement.setBonePose(b, result);
                }
            }
            editor.pushBonePoses(placement);
            return;
        }

        // The primary takes the working transform; every other selected bone
        // gets the primary's change added to its own baseline.
        BoneTransform primaryBase = selectionBaselines.getOrDefault(bone, BoneTransform.IDENTITY);
        for (BoneType b : selectedBones) {
            // Each other selected bone takes the primary's change on top of its own baseline. With
            // primary rotX baseline 10, working 30, and another bone's baseline 5, that bone gets
            // 25. Scale is added the same way, not multiplied: primary 1 to 1.5 moves another bone
            // from 2 to 2.5.
            BoneTransform result = (b == bone) ? working : addDelta(selectionBaselines.getOrDefault(b, BoneTransform.IDENTITY), primaryBase, working);
            placement.setBonePose(b, result);
        }
        editor.pushBonePoses(placement);
    }

    /**
     * Adds the primary's delta (working minus the primary's baseline) to every
     * field of {@code target} except the socket, which is kept from
     * {@code target}.
     */
    private static BoneTransform addDelta(
            BoneTransform target,
            BoneTransform primaryBase,
            BoneTransform working) {
        return new BoneTransform(
                target.getRotX() + (working.getRotX() - primaryBase.getRotX()),
                target.getRotY() + (working.getRotY() - primaryBase.getRotY()),
                target.getRotZ() + (working.getRotZ() - primaryBase.getRotZ()),
                target.getPosX() + (working.getPosX() - primaryBase.getPosX()),
                target.getPosY() + (working.getPosY() - primaryBase.getPosY()),
                target.getPosZ() + (working.getPosZ() - primaryBase.getPosZ()),
                target.getScaleX() + (working.getScaleX() - primaryBase.getScaleX()),
                target.getScaleY() + (working.getScaleY() - primaryBase.getScaleY()),
                target.getScaleZ() + (working.getScaleZ() - primaryBase.getScaleZ()),
                target.getPivX() + (working.getPivX() - primaryBase.getPivX()),
                target.getPivY() + (working.getPivY() - primaryBase.getPivY()),
                target.getPivZ() + (working.getPivZ() - primaryBase.getPivZ()),
                target.getSocket());
    }

    /** Commits the age slider to the placement and pushes the update to the editor. */
    private void commitAge() {
        // The slider holds a float in 0..100, but the placement stores the rounded value. For
        // example, 49.6 becomes 50.
        placement.setAge(Math.round(ageValue));
        editor.pushBonePoses(placement);
    }

    /** Applies every bone pose of the preset to the placement. */
    public void applyPreset(PosePreset preset) {
        for (Map.Entry<BoneType, BoneTransform> entry : preset.pose().entrySet()) {
            placement.setBonePose(entry.getKey(), entry.getValue());
        }
        editor.pushBonePoses(placement);
        // Sliders and baselines are reloaded so the next edit starts from the preset pose, not
        // from the values before it.
        loadWorking();
    }

    /** Applies a viewport drag to the working transform for the active channel/mode. */
    private void applyDrag(double dx, double dy) {
        // Only the horizontal movement is passed on. Vertical drag has no effect on the transform.
        BoneTransform result = GizmoDrag.apply(workingTransform(), gizmoChannel(),
                mode == Mode.PIVOT,
                ClientBoneGizmo.getArmedAxis(), dx,
                ClientBoneGizmo.isGlobalSpace(), m_96637_());
        applyTransform(result);
        commit();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the 3D viewport (right of the panel) drives the gizmo; the panel
        // itself is handled by the widgets. A left-press arms the nearest
        // ring/arrow axis, if any, and starts a drag.
        if (button == 0 && mouseX > PANEL_X + PANEL_W) {
            // In orbit mode, a left press in the viewport only starts orbiting. No gizmo axis is
            // picked.
            if (orbitMode) {
                orbitDragging = true;
                lastDragX = mouseX;
                lastDragY = mouseY;
                return true;
            }
            int axis = gizmoChannel() == ClientBlockGizmo.Channel.ROTATE
                    ? GizmoMath.pickRing(ClientBoneGizmo.boneOrigin(), ClientBoneGizmo.handleBasis(), 0.45, mouseX, mouseY)
                    : GizmoMath.pickAxis(ClientBoneGizmo.boneOrigin(), ClientBoneGizmo.handleBasis(), 0.5, mouseX, mouseY);
            // A press that misses every ring or arrow still starts a drag, using whichever axis
            // was armed before.
            if (axis >= 0) {
                ClientBoneGizmo.setArmedAxis(axis);
            }
            // Reload the sliders and baselines from the placement at the start of every gesture,
            // so the drag's deltas are measured from the pose as it stands now.
            loadWorking();
            gizmoDragging = true;
            lastDragX = mouseX;
            lastDragY = mouseY;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        int axis = switch (keyCode) {
            case GLFW.GLFW_KEY_X -> 0;
            case GLFW.GLFW_KEY_Y -> 1;
            case GLFW.GLFW_KEY_Z -> 2;
            default -> -2;
        };
        // -2 means "not an axis key". X, Y and Z arm axes 0..2 and consume the key; every other
        // key goes to the default handling.
        if (axis != -2) {
            ClientBoneGizmo.setArmedAxis(axis);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (orbitDragging) {
            // The bone origin can move while posing, so the orbit pivot is re-synced on every drag
            // step.
            OrbitCamera.updatePivot(currentBoneOriginVec());
            // Mouse movement is scaled by 0.4, so a 10 px drag passes 4 to rotate.
            OrbitCamera.rotate((mouseX - lastDragX) * 0.4, (mouseY - lastDragY) * 0.4);
            lastDragX = mouseX;
            lastDragY = mouseY;
            return true;
        }
        if (gizmoDragging) {
            // Deltas are taken from the previous drag event, not from the press point. Each call
            // therefore applies one small increment and commits it at once.
            applyDrag(mouseX - lastDragX, mouseY - lastDragY);
            lastDragX = mouseX;
            lastDragY = mouseY;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (orbitDragging) {
            orbitDragging = false;
            return true;
        }
        if (gizmoDragging) {
            gizmoDragging = false;
            // Rebuild so the slider values re-sync with the final gizmo state.
            rebuild();
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scroll in orbit mode over the viewport (or while orbiting) zooms.
        if (orbitMode && (orbitDragging || mouseX > PANEL_X + PANEL_W)) {
            OrbitCamera.zoom(delta);
            return true;
        }
        // While a gizmo drag is live, the wheel tunes sensitivity.
        if (gizmoDragging) {
            ClientBoneGizmo.addSensitivityNotches(delta);
            return true;
        }
        // Wheel events over the viewport are consumed even when nothing uses them, so they never
        // reach the panel widgets.
        if (mouseX > PANEL_X + PANEL_W) {
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_7861_() {
        // Orbit state is dropped, and the orbit camera is deactivated before delegating to super.
        orbitMode = false;
        orbitDragging = false;
        OrbitCamera.deactivate();
        super.m_7861_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        if (orbitMode) {
            // The pivot is re-synced every frame while orbiting, so the camera follows the bone
            // after slider edits too.
            OrbitCamera.updatePivot(currentBoneOriginVec());
        }
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partial);
        renderGizmoHint(graphics);
    }

    /** 2D overlay with the current gizmo settings: mode, space, bone and armed axis. */
    private void renderGizmoHint(GuiGraphics graphics) {
        if (placement == null || orbitMode) return;
        int armed = ClientBoneGizmo.getArmedAxis();
        // Colors follow the armed axis. Any value other than 0 or 1 is drawn as Z.
        int axisColor = armed == 0 ? 0xFFE0554E : armed == 1 ? 0xFF8CCB4E : 0xFF4E8FE0;
        String axisLetter = armed == 0 ? "X" : armed == 1 ? "Y" : "Z";
        String space = ClientBoneGizmo.isGlobalSpace() ? "Global" : "Local";
        int x = PANEL_X + PANEL_W + 12;
        int y = 10;
        String head = "Gizmo: " + mode.name() + "  ·  " + space + "  ·  " + boneLabel(bone).getString() + "  ·  Eje ";
        graphics.m_280056_(this.f_96547_, head, x, y, 0xFFE6E8EC, false);
        graphics.m_280056_(this.f_96547_, axisLetter, x + this.f_96547_.m_92895_(head), y, axisColor, false);
        graphics.m_280056_(this.f_96547_, "X / Y / Z: eje   ·   arrastra horizontal para editar", x, y + this.f_96547_.f_92710_ + 2, 0xFF9AA0A8, false);
    }

    /**
     * Advance the held-item {@link ItemSocket} anchor. If no offset is set yet,
     * the new socket's default offset is applied.
     */
    private void cycleSocket() {
        ItemSocket[] all = ItemSocket.values();
        // Wraps to the first socket after the last one.
        ItemSocket next = all[(socketValue + 1) % all.length];
        socketValue = next.ordinal();
        // The socket's default offset is applied only while the offset is exactly zero, so an
        // offset the user has set survives cycling.
        if (posX == 0 && posY == 0 && posZ == 0) {
            float[] preset = defaultSocketOffset(next);
            posX = preset[0];
            posY = preset[1];
            posZ = preset[2];
        }
        commit();
        // Rebuild so the socket button shows the new socket name and the sliders show any applied
        // offset.
        rebuild();
    }

    /** Default offset for an item held on {@code socket}, in model px. */
    private static float[] defaultSocketOffset(ItemSocket socket) {
        return switch (socket) {
            case HEAD -> new float[]{0f, -9f, 0f};
            case BODY -> new float[]{0f, 4f, 3f};
            case RIGHT_ARM, LEFT_ARM -> new float[]{0f, 6f, 0f};
            // Sockets not listed here start with no offset.
            default -> new float[]{0f, 0f, 0f};
        };
    }

    private void toggleOrbit() {
        if (!orbitMode) {
            Vec3 pivot = currentBoneOriginVec();
            // Orbit mode is not entered while the gizmo has no bone origin, and the layout is left
            // unchanged.
            if (pivot == null) return;
            orbitMode = true;
            OrbitCamera.activate(pivot);
        } else {
            orbitMode = false;
            orbitDragging = false;
            OrbitCamera.deactivate();
        }
        rebuild();
    }

    private Vec3 currentBoneOriginVec() {
        double[] o = ClientBoneGizmo.boneOrigin();
        return o == null ? null : new Vec3(o[0], o[1], o[2]);
    }

    /** Snapshots this placement's full pose into the clipboard (see {@link LimbPoseClipboard}). */
    private void copyPose() {
        LimbPoseClipboard.copy(placement.getBonePoses());
        // Rebuild so the paste button turns active right after the first copy.
        rebuild();
    }

    /** Pastes the clipboard pose onto THIS placement, replacing its overrides for those bones. */
    private void pastePose() {
        Map<BoneType, BoneTransform> pose = LimbPoseClipboard.get();
        // An empty clipboard changes nothing, and nothing is pushed to the editor.
        if (pose.isEmpty()) return;
        for (Map.Entry<BoneType, BoneTransform> entry : pose.entrySet()) {
            placement.setBonePose(entry.getKey(), entry.getValue());
        }
        editor.pushBonePoses(placement);
        loadWorking();
        rebuild();
    }

    /** Remove EVERY selected bone's override (back to each one's default), committing once. */
    private void resetBone() {
        // Every selected bone is cleared, but the selection itself is kept. loadWorking then shows
        // the primary's pose after removal.
        for (BoneType b : new ArrayList<>(selectedBones)) {
            placement.removeBonePose(b);
        }
        editor.pushBonePoses(placement);
        loadWorking();
        rebuild();
    }

    private void resetAll() {
        placement.clearBonePoses();
        editor.pushBonePoses(placement);
        // After clearing, the working values fall back to IDENTITY, unless the placement supplies
        // something else.
        loadWorking();
        rebuild();
    }

    /** Re-creates the widget layout against the current mode/bone/transform. */
    private void rebuild() {
        this.m_169413_();
        this.m_7856_();
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        // Translucent side panel so the character stays visible.
        int x0 = PANEL_X, x1 = PANEL_X + PANEL_W, y0 = 6, y1 = this.f_96544_ - 6;
        graphics.m_280509_(x0, y0, x1, y1, 0xF01A1C21);
        graphics.m_280509_(x0, y0, x1, y0 + 1, 0xFF000000);
        graphics.m_280509_(x0, y1 - 1, x1, y1, 0xFF000000);
        graphics.m_280509_(x0, y0, x0 + 1, y1, 0xFF000000);
        graphics.m_280509_(x1 - 1, y0, x1, y1, 0xFF000000);
        int headerBottom = PAD + this.f_96547_.f_92710_ + 2;
        graphics.m_280509_(x0 + 1, y0 + 1, x1 - 1, headerBottom, 0xF0222530);
        graphics.m_280509_(x0 + 1, headerBottom, x1 - 1, headerBottom + 1, 0xFF3C93C9);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // The bone gizmo is cleared before the previous screen is shown again.
        ClientBoneGizmo.clear();
        // Back to the previous screen.
        f_96541_.m_91152_(lastScreen);
    }
}
