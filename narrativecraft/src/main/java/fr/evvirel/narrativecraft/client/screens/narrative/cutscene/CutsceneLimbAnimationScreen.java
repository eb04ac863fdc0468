package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.EasingType;
import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.cutscene.animation.LimbGroupRotation;
import fr.evvirel.narrativecraft.client.editors.cutscene.animation.LimbPartRegistry;
import fr.evvirel.narrativecraft.client.editors.cutscene.animation.LimbPoseClipboard;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientBlockGizmo;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientBoneGizmo;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientNpcEntities;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.GizmoDrag;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.GizmoMath;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.OrbitCamera;
import fr.evvirel.narrativecraft.client.editors.widgets.BoneChannelSlider;
import fr.evvirel.narrativecraft.client.editors.widgets.FlatButton;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.client.screens.PosePresetPickerScreen;
import fr.evvirel.narrativecraft.narrative.character.ICharacterStory;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneClip;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneEntity;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneKeyframe;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneType;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.CutsceneLimbTrack;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.FreshAnimMode;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.ItemSocket;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.PosePreset;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Animate the limbs of any cutscene actor (character or entity):
 *
 *  - pick an actor, pick a limb;
 *  - {@code ROTATE/MOVE/SCALE/PIVOT} + per-axis sliders, and click-and-drag on
 *    the 3D {@link fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientBoneGizmo} ring/arrows;
 *  - {@code <<}/{@code >>} step the timeline; the live value lives in a working
 *    {@link BoneTransform} and {@code Set Key} writes it at the current frame;
 *  - a keyframe lane along the bottom shows and drags this actor/limb's
 *    {@link BoneKeyframe}s along the master timeline;
 *  - copy/paste the pose, apply presets, or browse reusable animation clips
 *    ({@link AnimationBrowserScreen}).
 * Several limbs can be selected (shift-click) and edited together.
 */
public class CutsceneLimbAnimationScreen extends Screen implements NarrativeCraftModalScreen {

    private static final int PANEL_X = 6;
    private static final int PANEL_W = 158;
    private static final int PAD = 8;
    /** Number of control rows the row height is sized for. */
    private static final int CONTROL_ROWS = 19;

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

    /**
     * This is the fixed pivot used for the held-item part instead of a model cube centre.
     */
    private static final float[] ITEM_CENTER = {0, 10, -2};

    private final ClientCutsceneMakerEditorMaker editor;
    private final List<PoseTarget> targets;

    private record PoseTarget(UUID id, String name, ICharacterStory character) {
    }

    private int characterIndex = 0;
    private BoneType bone = BoneType.RIGHT_ARM;
    /** Limbs acted on together: click replaces, shift-click toggles. */
    private final java.util.List<BoneType> selectedBones = new java.util.ArrayList<>(java.util.List.of(BoneType.RIGHT_ARM));
    /** Each selected limb's transform when the working copy was last loaded ({@link #captureBaselines}). */
    private final java.util.Map<BoneType, BoneTransform> selectionBaselines = new java.util.HashMap<>();
    private Mode mode = Mode.ROTATE;
    private EasingType easing = EasingType.LINEAR;

    /** Working copy of the selection's transform — written into a {@link BoneKeyframe} on commit. */
    private float rotX, rotY, rotZ;
    private float posX, posY, posZ;
    private float scaleX = 1f, scaleY = 1f, scaleZ = 1f;
    private float pivX, pivY, pivZ;
    private int socketValue;

    /** Mid-drag bone-handle state — see {@link #m_7979_}. */
    private boolean gizmoDragging;
    private double lastDragX;
    /** Previous cursor y of the active drag. */
    private double lastDragY;

    private BoneKeyframe draggingKeyframe;
    /** Free-orbit placement mode — see {@link OrbitCamera}. */
    private boolean orbitMode;

    /** Left-drag in progress while {@link #orbitMode} is on. */
    private boolean orbitDragging;

    /** Panel body scroll (rows), for when the stack outgrows the view. */
    private int scrollRows;

    private int maxScrollRows;
    /**
     * This default holds only until the first layout sets the real step; the scroll bar reads it.
     */
    private int rowStep = 13;
    private int visibleTop;
    private int visibleBottom;
    private boolean clipRows;

    /** Height of the keyframe lane (px). */
    private static final int TRACK_H = 14;

    public CutsceneLimbAnimationScreen(ClientCutsceneMakerEditorMaker editor) {
        super(Translation.message("screen.limb_anim.title"));
        this.editor = editor;
        // Targets are built once when the screen opens, characters first, then entities; that
        // order is what the arrows step through.
        this.targets = buildTargets();
        loadWorking();
    }

    private List<PoseTarget> buildTargets() {
        List<PoseTarget> list = new ArrayList<>();
        for (ICharacterStory character : editor.getCutsceneCharacters()) {
            list.add(new PoseTarget(character.getId(), character.getName(), character));
        }
        for (CutsceneEntity entity : editor.getCutscene().getEntities()) {
            // Entities carry no character, so age, clip windows and character-only rows are
            // skipped for them.
            list.add(new PoseTarget(entity.getId(), shortName(entity.getEntityType()), null));
        }
        return list;
    }

    /** "minecraft:zombie" → "zombie" for display. */
    private static String shortName(String entityTypeId) {
        if (entityTypeId == null) {
            return "entity";
        }
        int colon = entityTypeId.indexOf(':');
        return colon >= 0 ? entityTypeId.substring(colon + 1) : entityTypeId;
    }

    private int frame() {
        return editor.getCurrentFrameTick();
    }

    private PoseTarget currentTarget() {
        if (targets.isEmpty()) {
            return null;
        }
        // The index is never wrapped when the arrows change it, so floorMod maps any value,
        // negative included, onto the list. For example, -1 with three targets picks index 2.
        return targets.get(Math.floorMod(characterIndex, targets.size()));
    }

    private UUID currentId() {
        PoseTarget t = currentTarget();
        return t == null ? null : t.id();
    }

    /** The selected character, or null when the current target is an entity. */
    private ICharacterStory currentCharacter() {
        PoseTarget t = currentTarget();
        return t == null ? null : t.character();
    }

    /** Push the current actor's limb tracks through the editor (all tracks when there is no actor). */
    private void pushCurrentTarget() {
        UUID id = currentId();
        if (id != null) {
            editor.pushLimbTracks(id);
        } else {
            editor.pushLimbTracks();
        }
    }

    /** The client entity of the selected actor, or null while it isn't loaded. */
    private Entity currentEntity() {
        UUID id = currentId();
        if (id == null || this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            return null;
        }
        int entityId = ClientNpcEntities.entityId(id);
        return entityId >= 0 ? this.f_96541_.f_91073_.m_6815_(entityId) : null;
    }

    /** Limb list for the selected actor (built-in bones while its entity isn't loaded). */
    private java.util.List<BoneType> currentParts() {
        Entity entity = currentEntity();
        return entity != null ? LimbPartRegistry.partsFor(entity) : BoneType.builtins();
    }

    /** Snap the pivot to the current part's cube centre (a fixed point for the held item). */
    private void centerPivot() {
        float[] c;
        if (bone.isHeldItem()) {
            c = ITEM_CENTER;
        } else {
            float[] center = LimbPartRegistry.cubeCenter(currentEntity(), bone);
            // Parts without a known cube centre snap to the origin.
            c = center != null ? center : new float[]{0, 0, 0};
        }
        this.pivX = c[0];
        this.pivY = c[1];
        this.pivZ = c[2];
        commit();
    }

    private Component boneLabel(BoneType b) {
        return b.getTranslationKey() != null
                ? Translation.message(b.getTranslationKey())
                : Component.m_237113_(b.getKey());
    }

    /** The gizmo channel a limb transform mode animates. */
    private ClientBlockGizmo.Channel gizmoChannel() {
        return switch (mode) {
            case ROTATE -> ClientBlockGizmo.Channel.ROTATE;
            // PIVOT shares the MOVE handles; setPivotEditing tells the gizmo which one is being
            // edited.
            case MOVE, PIVOT -> ClientBlockGizmo.Channel.MOVE;
            case SCALE -> ClientBlockGizmo.Channel.SCALE;
        };
    }

    /** Re-aim the bone gizmo at the selected actor/limb and mode. */
    private void updateGizmo() {
        UUID id = currentId();
        // -1 is passed when there is no actor, which aims the gizmo at no entity.
        int entityId = id == null ? -1 : ClientNpcEntities.entityId(id);
        ClientBoneGizmo.set(entityId, bone, gizmoChannel());
        ClientBoneGizmo.setPivotEditing(this.mode == Mode.PIVOT);
    }

    @Override
    protected void m_7856_() {
        updateGizmo();

        int x = PANEL_X + PAD;
        int w = PANEL_W - PAD * 2;
        int top = 8;
        int gap = 2;
        int titleH = this.f_96547_.f_92710_ + 3;
        // row height fits CONTROL_ROWS rows into the panel, clamped to 11..18 px
        int avail = this.f_96544_ - top - 6 - titleH;
        // Example: with a 300 px screen and a 12 px title, avail = 300 - 8 - 6 - 12 = 274. Then
        // (274 - 2 * 18) / 19 = 12, so rows are 12 px and step is 14.
        int rowH = Mth.m_14045_((avail - gap * (CONTROL_ROWS - 1)) / CONTROL_ROWS, 11, 18);
        int step = rowH + gap;
        // scrolling exists for the case where even 11 px rows don't fit
        int y = top;

        StringWidget title = new StringWidget(this.m_96636_(), this.f_96547_);
        title.m_264152_(PANEL_X + PANEL_W / 2 - Math.min(title.m_5711_(), w) / 2, y);
        m_142416_(title);
        y += titleH;

        // Rows outside the visible band are laid out but not added (see
        // m_142416_); scrolling shifts the whole stack by whole rows.
        this.rowStep = step;
        this.visibleTop = y;
        this.visibleBottom = this.f_96544_ - 6;
        this.scrollRows = Mth.m_14045_(this.scrollRows, 0, this.maxScrollRows);
        // Scrolling moves every row up by whole steps; rows pushed above visibleTop are dropped by
        // the m_142416_ override while clipRows is set.
        y -= this.scrollRows * step;
        // From here until clipRows is cleared, every added widget is tested against the visible
        // band. Widgets added after that are never clipped.
        this.clipRows = true;

        // ---- Character selector with arrows ----
        ICharacterStory character = currentCharacter();
        PoseTarget selected = currentTarget();
        String charName = selected == null ? Translation.message("screen.limb_anim.no_character").getString() : selected.name();
        m_142416_(new FlatButton(x, y, 16, rowH, Component.m_237113_("<"), b -> {
            characterIndex--;
            loadWorking();
            rebuild();
        }));
        m_142416_(label(Component.m_237113_(charName), x + 16, w - 32, y, rowH));
        m_142416_(new FlatButton(x + w - 16, y, 16, rowH, Component.m_237113_(">"), b -> {
            characterIndex++;
            loadWorking();
            rebuild();
        }));
        y += step;

        // ---- Age (characters only) ----
        if (character != null) {
            // The slider value is re-read from the cutscene on every layout, so edits made
            // elsewhere show up. The 50 default on the field only stands until then.
            this.ageValue = editor.getCutscene().getAge(character.getId());
            m_142416_(new BoneChannelSlider(x, y, w, rowH, Translation.message("screen.limb_anim.age").getString(),
                    "%.0f", 0f, 100f, this.ageValue, v -> this.ageValue = v, this::commitAge));
            y += step;
        }

        // ---- Fresh-NPC animation mode ----
        if (currentId() != null) {
            FreshAnimMode mode = editor.getCutscene().getFreshAnimMode(currentId());
            m_142416_(new FlatButton(x, y, w, rowH,
                    Translation.message("screen.limb_anim.fresh_anim",
                            Translation.message(mode.translationKey())),
                    b -> cycleFreshAnimMode()));
            y += step;
        }

        // ---- Body part choice (the parts depend on the actor's model) ----
        List<BoneType> bones = currentParts();
        // prune selected parts the current actor lacks
        this.selectedBones.removeIf(b -> !bones.contains(b));
        if (this.selectedBones.isEmpty()) {
            // currentParts must return at least one part; get(0) is taken when pruning empties the
            // selection.
            this.selectedBones.add(bones.get(0));
        }
        // If the primary limb is not on this model, the first surviving selected limb becomes
        // primary. The working copy is reloaded so the sliders show that limb.
        if (!bones.contains(this.bone)) {
            this.bone = this.selectedBones.get(0);
            loadWorking();
        }
        // Parts are laid out in three columns with two gaps between them.
        int cellW = (w - gap * 2) / 3;
        for (int i = 0; i < bones.size(); i++) {
            BoneType b = bones.get(i);
            Component boneText = boneLabel(b);
            if (this.selectedBones.contains(b) && b != this.bone) {
                boneText = boneText.m_6881_().m_130940_(net.minecraft.ChatFormatting.GREEN);
            }
            m_142416_(new FlatButton(x + (i % 3) * (cellW + gap), y + (i / 3) * step, cellW, rowH,
                    boneText, btn -> {
                selectBone(b, this.m_96638_());
                loadWorking();
                rebuild();
            }).highlighted(b == this.bone));
        }
        // (n + 2) / 3 is the row count rounded up: seven parts take three rows.
        y += step * ((bones.size() + 2) / 3);

        // ---- Mode selector ----
        Mode[] modes = Mode.values();
        int modeCellW = (w - gap * (modes.length - 1)) / modes.length;
        for (int i = 0; i < modes.length; i++) {
            Mode m = modes[i];
            m_142416_(new FlatButton(x + i * (modeCellW + gap), y, modeCellW, rowH, Translation.message(m.key),
                    b -> {
                        this.mode = m;
                        loadWorking();
                        rebuild();
                    }).highlighted(m == this.mode));
        }
        y += step;
        // space toggle: gizmo drags work in global or local axes
        m_142416_(new FlatButton(x, y, w, rowH,
                Translation.message(ClientBoneGizmo.isGlobalSpace()
                        ? "screen.limb_anim.space_global" : "screen.limb_anim.space_local"),
                b -> {
                    ClientBoneGizmo.toggleGlobalSpace();
                    rebuild();
                }).highlighted(ClientBoneGizmo.isGlobalSpace()));
        y += step;

        // ---- Time scrub ----
        m_142416_(new FlatButton(x, y, 24, rowH, Component.m_237113_("<<"), b -> stepFrame(-5)));
        m_142416_(new FlatButton(x + 26, y, 18, rowH, Component.m_237113_("<"), b -> stepFrame(-1)));
        m_142416_(label(Translation.message("screen.limb_anim.frame", frame()), x + 46, w - 92, y, rowH));
        m_142416_(new FlatButton(x + w - 44, y, 18, rowH, Component.m_237113_(">"), b -> stepFrame(1)));
        m_142416_(new FlatButton(x + w - 24, y, 24, rowH, Component.m_237113_(">>"), b -> stepFrame(5)));
        y += step;

        // ---- Per-axis sliders ----
        for (int i = 0; i < 3; i++) {
            m_142416_(makeSlider(i, x, w, y, rowH));
            y += step;
        }

        // ---- Pivot helpers (only relevant in PIVOT mode) ----
        if (this.mode == Mode.PIVOT) {
            m_142416_(new FlatButton(x, y, w, rowH, Translation.message("screen.limb_anim.center_pivot"), b -> centerPivot()));
            y += step;
        }

        // ---- Item bone only ----
        if (this.bone.isHeldItem()) {
            ItemSocket socket = ItemSocket.fromOrdinal(this.socketValue);
            m_142416_(new FlatButton(x, y, w, rowH, Translation.message("screen.limb_anim.socket", socket.name()), b -> cycleSocket()));
            y += step;
        }

        // ---- Copy / paste whole pose (every animated limb at once) ----
        m_142416_(new FlatButton(x, y, w / 2 - 2, rowH, Translation.message("screen.limb_anim.copy_pose"), b -> copyPose()));
        FlatButton pasteButton = new FlatButton(x + w / 2 + 2, y, w / 2 - 2, rowH,
                Translation.message("screen.limb_anim.paste_pose"), b -> pastePose());
        // Paste stays disabled while the clipboard is empty; copyPose rebuilds so this flag is
        // re-evaluated.
        pasteButton.f_93623_ = !LimbPoseClipboard.isEmpty();
        m_142416_(pasteButton);
        y += step;

        // ---- Pose preset gallery (presets apply onto the current actor) ----
        m_142416_(new FlatButton(x, y, w, rowH, Translation.message("screen.limb_anim.poses"), b ->
                this.f_96541_.m_91152_(new PosePresetPickerScreen(this, this::applyPreset))));
        y += step;

        // ---- Animation clip library ----
        m_142416_(new FlatButton(x, y, w, rowH, Component.m_237113_(">> ANIMATIONS <<"), b -> {
            PoseTarget animTarget = currentTarget();
            if (animTarget != null) {
                this.f_96541_.m_91152_(new AnimationBrowserScreen(editor, animTarget.id(), animTarget.name(), this));
            }
        }).highlighted(true));
        y += step;

        // ---- Easing + key actions ----
        m_142416_(new FlatButton(x, y, w - 52, rowH, Translation.message("screen.limb_anim.easing", easing.name()), b -> {
            EasingType[] all = EasingType.values();
            // Easing cycles through the enum and wraps. Because commit follows, changing easing
            // also writes a keyframe at the current frame.
            easing = all[(easing.ordinal() + 1) % all.length];
            commit();
        }));
        m_142416_(new FlatButton(x + w - 48, y, 48, rowH, Translation.message("screen.limb_anim.smooth_all"), b -> smoothAllKeyframes()));
        y += step;

        m_142416_(new FlatButton(x, y, w - 52, rowH, Translation.message("screen.limb_anim.set_key", frame()), b -> commit()));
        m_142416_(new FlatButton(x + w - 48, y, 48, rowH, Component.m_237113_("Orbit"), b -> toggleOrbit())
                .highlighted(this.orbitMode));
        y += step;

        m_142416_(new FlatButton(x, y, w - 52, rowH, Translation.message("screen.limb_anim.delete_key", frame()), b -> deleteKeyframe()));
        m_142416_(new FlatButton(x + w - 48, y, 48, rowH, Translation.message("screen.limb_anim.clear_bone"), b -> clearBone()));
        y += step;

        m_142416_(new FlatButton(x, y, w, rowH, Translation.message("close"), b -> m_7379_()));

        this.clipRows = false;
        // y is the last row's top after the scroll shift. Adding scrollRows * step undoes the
        // shift, so the overflow does not depend on the current scroll. Example: an unshifted
        // bottom of 320 against visibleBottom 294 with step 14 gives overflow 26, so maxScrollRows
        // = ceil(26 / 14) = 2.
        int overflow = y + rowH + this.scrollRows * step - this.visibleBottom;
        this.maxScrollRows = overflow <= 0 ? 0 : (int) Math.ceil(overflow / (double) step);
        // The layout above used the old clamp. Re-laying out once with the clamped offset settles
        // it: on the next pass scrollRows equals maxScrollRows, so this branch does not repeat.
        if (this.scrollRows > this.maxScrollRows) {
            this.scrollRows = this.maxScrollRows;
            rebuild(); // settle the layout with the clamped offset
        }
    }

    @Override
    protected <T extends net.minecraft.client.gui.components.events.GuiEventListener
            & net.minecraft.client.gui.components.Renderable
            & net.minecraft.client.gui.narration.NarratableEntry> T m_142416_(T widget) {
        // rows hanging off the visible area must neither render nor capture
        // clicks, while still taking their logical slot in the stack
        if (this.clipRows && widget instanceof net.minecraft.client.gui.components.AbstractWidget w
                && (w.m_252907_() < this.visibleTop || w.m_252907_() + w.m_93694_() > this.visibleBottom)) {
            return widget;
        }
        return super.m_142416_(widget);
    }

    /** Live value readout doubles as a drag slider — type by eye, retune live. */
    private BoneChannelSlider makeSlider(int axis, int x, int w, int y, int rowH) {
        String[] axes = {"X", "Y", "Z"};
        return switch (mode) {
            // Slider ranges are: rotation -180..180, move and pivot -24..24, scale 0..3. Each
            // slider writes the working copy live while dragging and commits on release.
            case ROTATE -> new BoneChannelSlider(x, y, w, rowH, axes[axis], "%.0f", -180f, 180f,
                    rotationAxis(axis), v -> setRotation(axis, v), this::commit);
            case MOVE -> new BoneChannelSlider(x, y, w, rowH, axes[axis], "%.1f", -24f, 24f,
                    positionAxis(axis), v -> setPosition(axis, v), this::commit);
            case SCALE -> new BoneChannelSlider(x, y, w, rowH, axes[axis], "%.2f", 0f, 3f,
                    scaleAxis(axis), v -> setScale(axis, v), this::commit);
            case PIVOT -> new BoneChannelSlider(x, y, w, rowH, axes[axis], "%.1f", -24f, 24f,
                    pivotAxis(axis), v -> setPivot(axis, v), this::commit);
        };
    }

    private float rotationAxis(int axis) {
        return axis == 0 ? rotX : (axis == 1 ? rotY : rotZ);
    }

    private float positionAxis(int axis) {
        return axis == 0 ? posX : (axis == 1 ? posY : posZ);
    }

    private float scaleAxis(int axis) {
        return axis == 0 ? scaleX : (axis == 1 ? scaleY : scaleZ);
    }

    private float pivotAxis(int axis) {
        return axis == 0 ? pivX : (axis == 1 ? pivY : pivZ);
    }

    private void setPivot(int axis, float value) {
        if (axis == 0) {
            pivX = value;
        } else if (axis == 1) {
            pivY = value;
        } else {
            pivZ = value;
        }
    }

    private void setRotation(int axis, float value) {
        if (axis == 0) {
            rotX = value;
        } else if (axis == 1) {
            rotY = value;
        } else {
            rotZ = value;
        }
    }

    private void setPosition(int axis, float value) {
        if (axis == 0) {
            posX = value;
        } else if (axis == 1) {
            posY = value;
        } else {
            posZ = value;
        }
    }

    private void setScale(int axis, float value) {
        if (axis == 0) {
            scaleX = value;
        } else if (axis == 1) {
            scaleY = value;
        } else {
            scaleZ = value;
        }
    }

    private BoneTransform workingTransform() {
        return new BoneTransform(rotX, rotY, rotZ, posX, posY, posZ, scaleX, scaleY, scaleZ,
                pivX, pivY, pivZ, socketValue);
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

    /** The current actor's track for the current limb, or null (created on demand if {@code create}). */
    private CutsceneLimbTrack findTrack(boolean create) {
        return findTrack(this.bone, create);
    }

    private CutsceneLimbTrack findTrack(BoneType targetBone, boolean create) {
        UUID id = currentId();
        if (id == null) {
            return null;
        }
        for (CutsceneLimbTrack track : editor.getCutscene().getLimbTracks()) {
            // Tracks are matched by both limb and actor id; the cutscene's list holds the tracks
            // of every actor.
            if (track.getBone() == targetBone && track.getCharacterId().equals(id)) {
                return track;
            }
        }
        if (!create) {
            return null;
        }
        // A new track is appended to the cutscene itself, so it persists even if no keyframe is
        // ever put on it.
        CutsceneLimbTrack track = new CutsceneLimbTrack(id, targetBone);
        editor.getCutscene().getLimbTracks().add(track);
        return track;
    }

    /** Clipboard pose of the current actor: one sample per animated limb. */
    private java.util.Map<BoneType, BoneTransform> gatherCurrentPose() {
        java.util.Map<BoneType, BoneTransform> pose = new java.util.HashMap<>();
        UUID id = currentId();
        if (id == null) {
            return pose;
        }
        for (CutsceneLimbTrack track : editor.getCutscene().getLimbTracks()) {
            if (!track.getCharacterId().equals(id)) {
                continue;
            }
            // Limbs whose scoped sample is null are left out of the pose, so pasting does not
            // touch them.
            BoneTransform sampled = sampleScoped(track);
            if (sampled != null) {
                pose.put(track.getBone(), sampled);
            }
        }
        return pose;
    }

    private void copyPose() {
        LimbPoseClipboard.copy(gatherCurrentPose());
        rebuild(); // refreshes the paste button's enabled state
    }

    /** Stamp the clipboard pose as keyframes on the CURRENT actor, whatever the selected limb. */
    private void pastePose() {
        java.util.Map<BoneType, BoneTransform> pose = LimbPoseClipboard.get();
        if (pose.isEmpty()) {
            return;
        }
        for (var entry : pose.entrySet()) {
            CutsceneLimbTrack track = findTrack(entry.getKey(), true);
            if (track == null) {
                continue;
            }
            // Pasted keys land at the current frame with the screen's current easing, not the
            // easing of the copied source.
            track.putKeyframe(new BoneKeyframe(frame(), entry.getValue(), easing));
        }
        pushCurrentTarget();

        loadWorking();
        rebuild();
    }

    /** Refresh the working transform for the current actor + limb at the current frame. */
    private void loadWorking() {
        CutsceneLimbTrack track = findTrack(false);
        if (track != null) {
            // An exact key wins, and its easing becomes the screen's easing. Between keys, the
            // sample is shown and the last easing is kept.
            BoneKeyframe keyframe = track.getKeyframeAt(frame());
            if (keyframe != null) {
                applyTransform(keyframe.getTransform());
                easing = keyframe.getEasing();
            } else {
                BoneTransform sampled = sampleScoped(track);
                applyTransform(sampled != null ? sampled : BoneTransform.IDENTITY);
            }
        } else {
            applyTransform(BoneTransform.IDENTITY);
        }
        // Baselines are always refreshed after a load, so later selection deltas are measured from
        // what was just displayed.
        captureBaselines();
    }

    /** Click replaces the selection; shift-click toggles (the last limb always stays selected). */
    private void selectBone(BoneType b, boolean additive) {
        if (!additive) {
            this.selectedBones.clear();
            this.selectedBones.add(b);
            this.bone = b;
            return;
        }
        if (this.selectedBones.contains(b)) {
            // Shift-clicking the only selected limb does nothing; the selection is never empty.
            if (this.selectedBones.size() > 1) {
                this.selectedBones.remove(b);
            }
        } else {
            this.selectedBones.add(b);
        }
        // If the clicked limb was just deselected, the first remaining limb becomes primary.
        this.bone = this.selectedBones.contains(b) ? b : this.selectedBones.get(0);
    }

    /** Freeze every selected limb's pose at the current frame — the reference for {@link #writeSelection} deltas. */
    private void captureBaselines() {
        this.selectionBaselines.clear();
        for (BoneType b : this.selectedBones) {
            this.selectionBaselines.put(b, sampleBone(b));
        }
    }

    /** A limb's transform at the current frame: its own key, else its scoped sample. */
    private BoneTransform sampleBone(BoneType b) {
        CutsceneLimbTrack track = findTrack(b, false);
        if (track == null) {
            return BoneTransform.IDENTITY;
        }
        BoneKeyframe keyframe = track.getKeyframeAt(frame());
        if (keyframe != null) {
            return keyframe.getTransform();
        }
        BoneTransform sampled = sampleScoped(track);
        return sampled != null ? sampled : BoneTransform.IDENTITY;
    }

    /**
     * The {start, end} ticks of the clip the current character is part of at
     * the current frame, or null when there is none (or the target is an entity).
     */
    private int[] activeClipWindow() {
        ICharacterStory character = currentCharacter();
        if (character == null) {
            return null;
        }
        Cutscene cutscene = editor.getCutscene();
        int tick = frame();
        for (CutsceneClip clip : cutscene.getClips()) {
            int natural = cutscene.naturalLengthOf(clip);
            // The window is half-open [start, end), and the first clip in list order that contains
            // the tick and the character is used.
            if (tick >= clip.getStartTick() && tick < clip.endTick(natural)
                    && cutscene.charactersOf(clip).contains(character.getId())) {
                return new int[]{clip.getStartTick(), clip.endTick(natural)};
            }
        }
        return null;
    }

    /** Sample a track at the current frame, within the active clip window when there is one. */
    private BoneTransform sampleScoped(CutsceneLimbTrack track) {
        int[] window = activeClipWindow();
        if (window != null) {
            // Inside a clip, sampling is restricted to that clip's window; outside any clip, the
            // whole track is sampled.
            return track.sampleAtInWindow(frame(), window[0], window[1]);
        }
        return track.sampleAt(frame());
    }

    /**
     * Write the working transform onto the selection. Pivot mode edits the
     * primary limb only; ROTATE with a group selection rotates the limbs as
     * one rigid body (see {@link LimbGroupRotation}); otherwise every other
     * selected limb gets the working-vs-baseline delta.
     */
    private void writeSelection() {
        BoneTransform working = workingTransform();
        // Pivot edits never spread: only the primary limb is keyed, even with several limbs
        // selected.
        if (this.mode == Mode.PIVOT) {
            CutsceneLimbTrack track = findTrack(this.bone, true);
            if (track != null) {
                track.putKeyframe(new BoneKeyframe(frame(), working, easing));
            }
            pushCurrentTarget();
            return;
        }
        // Only ROTATE with a selection that LimbGroupRotation accepts takes the rigid path; other
        // modes and selections fall through to per-limb deltas.
        if (this.mode == Mode.ROTATE && LimbGroupRotation.applies(this.selectedBones)) {
            java.util.Map<BoneType, BoneTransform> rigid = LimbGroupRotation.apply(
                    this.selectedBones, this.selectionBaselines, this.bone, working);
            for (BoneType b : this.selectedBones) {
                CutsceneLimbTrack track = findTrack(b, true);
                if (track == null) continue;
                // Limbs missing from the rigid result are re-keyed with their current pose, so
                // every selected limb still gets a key at this frame.
                BoneTransform result = rigid.getOrDefault(b, sampleBone(b));
                track.putKeyframe(new BoneKeyframe(frame(), result, easing));
            }
            pushCurrentTarget();
            return;
        }
        // Deltas are taken against the primary's baseline, not its current key, so repeated
        // commits during a drag do not accumulate.
        BoneTransform primaryBase = this.selectionBaselines.getOrDefault(this.bone, BoneTransform.IDENTITY);
        for (BoneType b : this.selectedBones) {
            CutsceneLimbTrack track = findTrack(b, true);
            if (track == null) {
                continue;
            }
            // Example: the primary's rotX goes from a baseline of 10 to a working value of 30, a
            // delta of 20. A second limb with a baseline rotX of -5 is keyed at 15.
            BoneTransform result = b == this.bone ? working
                    : addDelta(this.selectionBaselines.getOrDefault(b, BoneTransform.IDENTITY), primaryBase, working);
            track.putKeyframe(new BoneKeyframe(frame(), result, easing));
        }
        pushCurrentTarget();
    }

    /** {@code target} plus this edit's {@code working - primaryBase} delta, per shared channel. */
    private static BoneTransform addDelta(BoneTransform target, BoneTransform primaryBase, BoneTransform working) {
        // Every channel is offset additively, scale included. A primary scale change from 1 to 1.5
        // turns another limb's 2 into 2.5, not 3. The socket is not part of the delta.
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

    /** {@code Set Key}: place the working transform at the current frame and push it live. */
    private void commit() {
        writeSelection();
        rebuild();
    }

    /** Write the age slider to the cutscene and push it. */
    private void commitAge() {
        ICharacterStory character = currentCharacter();
        if (character == null) {
            return;
        }
        // Age is stored as a whole number; the slider's float is rounded.
        editor.getCutscene().setAge(character.getId(), Math.round(this.ageValue));
        editor.pushAges();
    }

    private float ageValue = 50f;

    private void cycleFreshAnimMode() {
        UUID id = currentId();
        if (id == null) {
            return;
        }
        FreshAnimMode[] modes = FreshAnimMode.values();
        // The fresh-animation mode cycles through the enum and wraps.
        FreshAnimMode next = modes[(editor.getCutscene().getFreshAnimMode(id).ordinal() + 1) % modes.length];
        editor.getCutscene().setFreshAnimMode(id, next);
        editor.pushFreshAnimModes();
        rebuild();
    }

    /** Stamp a preset as keyframes at the current frame — one per bone the preset touches. */
    public void applyPreset(PosePreset preset) {
        if (currentId() == null) {
            return;
        }
        for (var entry : preset.pose().entrySet()) {
            CutsceneLimbTrack track = findTrack(entry.getKey(), true);
            if (track == null) {
                continue;
            }
            track.putKeyframe(new BoneKeyframe(frame(), entry.getValue(), easing));
        }
        pushCurrentTarget();

        loadWorking();
    }

    /** Remove the keyframe on every selected limb under the playhead. */
    private void deleteKeyframe() {
        for (BoneType b : new java.util.ArrayList<>(this.selectedBones)) {
            CutsceneLimbTrack track = findTrack(b, false);
            if (track == null) continue;
            track.removeKeyframeAt(frame());
            if (track.isEmpty()) {
                // A track emptied by this delete is dropped from the cutscene rather than kept as
                // an empty track.
                editor.getCutscene().getLimbTracks().remove(track);
            }
        }
        pushCurrentTarget();

        loadWorking();
        rebuild();
    }

    /** Remove EVERY keyframe of the selected limbs for this actor. */
    private void clearBone() {
        for (BoneType b : new java.util.ArrayList<>(this.selectedBones)) {
            CutsceneLimbTrack track = findTrack(b, false);
            if (track != null) {
                // Clearing removes the whole track for each selected limb on this actor; other
                // actors' tracks for the same limb are untouched.
                editor.getCutscene().getLimbTracks().remove(track);
            }
        }
        pushCurrentTarget();

        loadWorking();
        rebuild();
    }

    private void stepFrame(int delta) {
        // Seeking changes the frame, so the working copy and baselines must be reloaded before any
        // commit; otherwise the old frame's values would be keyed here.
        editor.seekToFrame(frame() + delta);
        loadWorking();
        rebuild();
    }

    private void cycleSocket() {
        ItemSocket[] all = ItemSocket.values();
        // socketValue is treated as an ItemSocket ordinal; the next socket wraps past the last
        // one.
        ItemSocket next = all[(this.socketValue + 1) % all.length];
        this.socketValue = next.ordinal();
        // No offset yet? apply the socket's default offset.
        if (this.posX == 0 && this.posY == 0 && this.posZ == 0) {
            float[] preset = defaultSocketOffset(next);
            this.posX = preset[0];
            this.posY = preset[1];
            this.posZ = preset[2];
        }
        commit();
        rebuild();
    }

    /** Default item offset applied when the player picks a new socket. */
    private static float[] defaultSocketOffset(ItemSocket socket) {
        return switch (socket) {
            case HEAD -> new float[]{0, -9, 0};
            case BODY -> new float[]{0, 4, 3};
            case RIGHT_ARM, LEFT_ARM -> new float[]{0, 6, 0};
            default -> new float[]{0, 0, 0};
        };
    }

    /** Free-orbit toggle — switches the camera rig; guarded against targets without a bone origin. */
    private void toggleOrbit() {
        if (!this.orbitMode) {
            Vec3 pivot = currentBoneOriginVec();
            // Orbit needs a bone origin from the gizmo; without one, the toggle is ignored and
            // orbit mode stays off.
            if (pivot == null) return; // no bone origin available
            this.orbitMode = true;
            OrbitCamera.activate(pivot);
        } else {
            this.orbitMode = false;
            this.orbitDragging = false;
            OrbitCamera.deactivate();
        }
        rebuild();
    }

    /** The selected limb's world origin as a vector, or null when unknown. */
    private Vec3 currentBoneOriginVec() {
        double[] o = ClientBoneGizmo.boneOrigin();
        return o == null ? null : new Vec3(o[0], o[1], o[2]);
    }

    /** Set every keyframe of every selected limb to HERMITE easing. */
    private void smoothAllKeyframes() {
        for (BoneType b : new java.util.ArrayList<>(this.selectedBones)) {
            CutsceneLimbTrack track = findTrack(b, false);
            if (track == null) continue;
            for (BoneKeyframe keyframe : track.getKeyframes()) {
                // Only tracks that already exist are changed; easing on limbs with no track is
                // unaffected.
                keyframe.setEasing(EasingType.HERMITE);
            }
        }
        pushCurrentTarget();

        loadWorking();
        rebuild();
    }

    // ---- 3D bone gizmo (click a ring/arrow, drag to rotate/move/scale) ----

    private void commitWorking() {
        writeSelection();
    }

    private void applyDrag(double dx, double dy) {
        // Only the horizontal delta reaches GizmoDrag; vertical cursor movement does not edit the
        // bone.
        BoneTransform result = GizmoDrag.apply(workingTransform(), gizmoChannel(),
                this.mode == Mode.PIVOT, ClientBoneGizmo.getArmedAxis(), dx,
                ClientBoneGizmo.isGlobalSpace(), this.m_96637_());
        applyTransform(result);
        // Each drag event keys the selection at the current frame without a rebuild; the panel is
        // rebuilt on release.
        commitWorking();
    }

    // ---- Keyframe lane: this actor+limb's keys, draggable along the timeline ----

    private int trackX0() {
        return PANEL_X + PANEL_W + 10;
    }

    private int trackX1() {
        return this.f_96543_ - 10;
    }

    /** Y of the keyframe bar, near the bottom of the screen. */
    private int trackY() {
        return this.f_96544_ - 22;
    }

    private boolean inTrack(double mx, double my) {
        return mx >= trackX0() && mx <= trackX1()
                && my >= trackY() - 2 && my <= trackY() + TRACK_H + 2;
    }

    private int tickToX(int tick, int total) {
        int w = trackX1() - trackX0();
        // A zero total would divide by zero, so every tick is placed at the lane start.
        if (total <= 0) {
            return trackX0();
        }
        // Example: with total 200 and a 400 px lane, tick 50 lands 100 px after trackX0.
        return trackX0() + Math.round((tick / (float) total) * w);
    }

    private void renderTimeTrack(GuiGraphics graphics) {
        // The total is at least 1 so that mapping clicks back to ticks never divides by zero.
        int total = Math.max(1, editor.getTotalTick());
        int x0 = trackX0();
        int x1 = trackX1();
        int y = trackY();
        // Lanes narrower than 30 px are not drawn.
        if (x1 - x0 < 30) {
            return;
        }
        graphics.m_280509_(x0 - 3, y - 13, x1 + 3, y + TRACK_H + 3, 0xF01A1C21);
        graphics.m_280509_(x0 - 3, y - 13, x1 + 3, y - 12, 0xFF000000);
        graphics.m_280509_(x0, y + 7 - 1, x1, y + 7 + 1, 0xFF33373F);

        graphics.m_280614_(this.f_96547_, boneLabel(this.bone), x0, y - 11, 0xFF9AA0A8, false);

        // Keyframes — the key at the current frame is highlighted.
        CutsceneLimbTrack track = findTrack(false);
        if (track != null) {
            for (BoneKeyframe keyframe : track.getKeyframes()) {
                int kx = tickToX(keyframe.getTick(), total);
                boolean here = keyframe.getTick() == frame();

                int color = here ? 0xFFFFFFFF : 0xFF3C93C9;
                graphics.m_280509_(kx - 2, y + 1, kx + 3, y + TRACK_H - 1, color);
            }
        }

        int px = tickToX(frame(), total);
        graphics.m_280509_(px - 1, y - 2, px + 1, y + TRACK_H + 2, 0xFF7FD0FF);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (this.orbitMode) {
            OrbitCamera.updatePivot(currentBoneOriginVec());
        }
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderTimeTrack(graphics);
        renderGizmoHint(graphics);
    }

    /** Gizmo readout strip at the top of the viewport. */
    private void renderGizmoHint(GuiGraphics graphics) {
        if (currentTarget() == null || this.orbitMode) return;
        int armed = ClientBoneGizmo.getArmedAxis();
        int axisColor = armed == 0 ? 0xFFE0554E : armed == 1 ? 0xFF8CCB4E : 0xFF4E8FE0;
        String axisLetter = armed == 0 ? "X" : armed == 1 ? "Y" : "Z";
        String space = ClientBoneGizmo.isGlobalSpace() ? "Global" : "Local";
        int x = PANEL_X + PANEL_W + 12;
        int y = 10;
        String head = "Gizmo: " + this.mode.name() + "  ·  " + space + "  ·  "
                + boneLabel(this.bone).getString() + "  ·  Eje ";
        graphics.m_280056_(this.f_96547_, head, x, y, 0xFFE6E8EC, false);
        graphics.m_280056_(this.f_96547_, axisLetter, x + this.f_96547_.m_92895_(head), y,
                axisColor, false);
        graphics.m_280056_(this.f_96547_,
                "X / Y / Z: eje   ·   arrastra horizontal para editar",
                x, y + this.f_96547_.f_92710_ + 2, 0xFF9AA0A8, false);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && inTrack(mouseX, mouseY)) {
            BoneKeyframe near = keyframeNearTrackX(mouseX);
            if (near != null) {
                // Alt-click duplicates the nearest key onto the closest free
                // tick (after it, else before) and grabs the copy.
                if (this.m_96639_()) {
                    CutsceneLimbTrack track = findTrack(false);
                    // firstFreeTick returns -1 only when every tick from 0 to total already holds
                    // a key.
                    int freeTick = track == null ? -1 : firstFreeTick(track, near.getTick());
                    if (track != null && freeTick >= 0) {
                        BoneKeyframe dup = new BoneKeyframe(freeTick, near.getTransform(), near.getEasing());
                        track.putKeyframe(dup);
                        this.draggingKeyframe = dup;
                    }
                } else {
                    this.draggingKeyframe = near; // drag along the lane to retime
                }
                if (this.draggingKeyframe != null) {
                    return true;
                }
            }
            // Otherwise scrub the master timeline.
            int total = Math.max(1, editor.getTotalTick());
            int w = trackX1() - trackX0();
            // This is the inverse of tickToX, clamped to [0, total]. Example: with a 400 px lane
            // and total 200, a click 100 px in seeks to tick 50.
            int tick = (int) Mth.m_14036_(Math.round((mouseX - trackX0()) / (float) w * total), 0, total);
            editor.seekToFrame(tick);
            loadWorking();
            rebuild();
            return true;
        }

        // 3D viewport click arms/drags the bone gizmo for the current limb.
        if (button == 0 && mouseX > PANEL_X + PANEL_W && currentTarget() != null) {
            if (this.orbitMode) {
                this.orbitDragging = true;
                this.lastDragX = mouseX;
                this.lastDragY = mouseY;
                return true;
            }
            // Rings are picked for rotation; arrows are picked for move, scale and pivot. A miss
            // keeps the previously armed axis, and the drag still starts.
            int axis = gizmoChannel() == ClientBlockGizmo.Channel.ROTATE
                    ? GizmoMath.pickRing(ClientBoneGizmo.boneOrigin(), ClientBoneGizmo.handleBasis(), 0.45, mouseX, mouseY)
                    : GizmoMath.pickAxis(ClientBoneGizmo.boneOrigin(), ClientBoneGizmo.handleBasis(), 0.5, mouseX, mouseY);
            if (axis >= 0) {
                ClientBoneGizmo.setArmedAxis(axis);
            }
            // Snapshot the bone pose as the drag base (what the player sees).
            loadWorking();
            this.gizmoDragging = true;
            this.lastDragX = mouseX;
            this.lastDragY = mouseY;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // -2 marks a key that is not an axis; any such key goes to the default handling.
        int axis = switch (keyCode) {
            case org.lwjgl.glfw.GLFW.GLFW_KEY_X -> 0;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_Y -> 1;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_Z -> 2;
            default -> -2;
        };
        if (axis != -2) {
            ClientBoneGizmo.setArmedAxis(axis);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.orbitDragging) {
            OrbitCamera.updatePivot(currentBoneOriginVec());
            // Each pixel of cursor travel turns the orbit by 0.4 units on each axis.
            OrbitCamera.rotate((mouseX - this.lastDragX) * 0.4, (mouseY - this.lastDragY) * 0.4);
            this.lastDragX = mouseX;
            this.lastDragY = mouseY;
            return true;
        }
        if (this.draggingKeyframe != null) {
            int total = Math.max(1, editor.getTotalTick());
            int w = trackX1() - trackX0();
            int newTick = (int) Mth.m_14036_(Math.round((mouseX - trackX0()) / (float) w * total), 0, total);
            CutsceneLimbTrack track = findTrack(false);
            // The key moves only to a tick no other key holds. The list is re-sorted so it stays
            // ordered by tick, and the change is pushed on release.
            if (track != null && newTick != this.draggingKeyframe.getTick()
                    && !occupiedByOther(track, newTick)) {
                this.draggingKeyframe.setTick(newTick);
                track.getKeyframes().sort(java.util.Comparator.comparingInt(BoneKeyframe::getTick));
            }
            return true;
        }
        if (this.gizmoDragging) {
            applyDrag(mouseX - this.lastDragX, mouseY - this.lastDragY);
            this.lastDragX = mouseX;
            this.lastDragY = mouseY;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Wheel handling goes in this order: orbit zoom, then drag sensitivity, then the viewport
        // swallowing the wheel, then panel scrolling.
        if (this.orbitMode && (this.orbitDragging || mouseX > PANEL_X + PANEL_W)) {
            OrbitCamera.zoom(delta);
            return true;
        }
        // Scroll while dragging adjusts the gizmo's drag sensitivity.
        if (this.gizmoDragging) {
            ClientBoneGizmo.addSensitivityNotches(delta);
            return true;
        }
        // Swallow the wheel over the viewport.
        if (mouseX > PANEL_X + PANEL_W) {
            return true;
        }
        // The controls stack taller than the frame: wheel-scroll it per row.
        if (this.maxScrollRows > 0 && mouseX >= PANEL_X
                && mouseY >= this.visibleTop && mouseY <= this.visibleBottom) {
            // Each wheel event moves the panel by one row, whatever the delta's size, within [0,
            // maxScrollRows].
            int next = Mth.m_14045_(this.scrollRows - (int) Math.signum(delta), 0, this.maxScrollRows);
            if (next != this.scrollRows) {
                this.scrollRows = next;
                rebuild();
            }
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_7861_() {
        this.orbitMode = false;
        this.orbitDragging = false;
        OrbitCamera.deactivate(); // never strand the player's camera mid-rig
        super.m_7861_();
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (this.orbitDragging) {
            this.orbitDragging = false;
            return true;
        }
        if (this.draggingKeyframe != null) {
            this.draggingKeyframe = null;
            // Retimed keys are pushed once, on release, rather than on every drag step.
            pushCurrentTarget();
            loadWorking();
            rebuild();
            return true;
        }
        if (this.gizmoDragging) {
            this.gizmoDragging = false;
            rebuild();
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /** Keyframe of the current track whose lane tick sits under {@code mouseX}, within a few px. */
    private BoneKeyframe keyframeNearTrackX(double mouseX) {
        CutsceneLimbTrack track = findTrack(false);
        if (track == null) {
            return null;
        }
        int total = Math.max(1, editor.getTotalTick());
        BoneKeyframe best = null;
        // Only keys within 6 px qualify. The nearest one wins, and on equal distance the later key
        // in the list wins because of <=.
        double bestDist = 6.0; // px
        for (BoneKeyframe keyframe : track.getKeyframes()) {
            double d = Math.abs(mouseX - tickToX(keyframe.getTick(), total));
            if (d <= bestDist) {
                bestDist = d;
                best = keyframe;
            }
        }
        return best;
    }

    /** First tick without a key on this track after {@code startTick}, else before it — where an alt-duplicate lands. */
    private int firstFreeTick(CutsceneLimbTrack track, int startTick) {
        int total = Math.max(1, editor.getTotalTick());
        for (int t = startTick + 1; t <= total; t++) {
            if (track.getKeyframeAt(t) == null) return t;
        }
        for (int t = startTick - 1; t >= 0; t--) {
            if (track.getKeyframeAt(t) == null) return t;
        }
        return -1;
    }

    private boolean occupiedByOther(CutsceneLimbTrack track, int tick) {
        BoneKeyframe at = track.getKeyframeAt(tick);
        // The comparison is by identity, so the dragged key never blocks its own tick.
        return at != null && at != this.draggingKeyframe;
    }

    private StringWidget label(Component text, int x, int w, int y, int rowH) {
        int i = y + Math.max(0, (rowH - this.f_96547_.f_92710_) / 2);
        return new StringWidget(x, i, w, this.f_96547_.f_92710_, text, this.f_96547_);
    }

    private void rebuild() {
        // The layout reads the current fields, so state changes must be made before calling this.
        this.m_169413_();
        this.m_7856_();
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        int x0 = PANEL_X;
        int x1 = PANEL_X + PANEL_W;
        int top = 6;
        int bottom = this.f_96544_ - 6;
        graphics.m_280509_(x0, top, x1, bottom, 0xF01A1C21);
        graphics.m_280509_(x0, top, x1, top + 1, 0xFF000000);
        graphics.m_280509_(x0, bottom - 1, x1, bottom, 0xFF000000);
        graphics.m_280509_(x0, top, x0 + 1, bottom, 0xFF000000);
        graphics.m_280509_(x1 - 1, top, x1, bottom, 0xFF000000);
        int headerBottom = PAD + this.f_96547_.f_92710_ + 2;
        graphics.m_280509_(x0 + 1, top + 1, x1 - 1, headerBottom, 0xF0222530);
        graphics.m_280509_(x0 + 1, headerBottom, x1 - 1, headerBottom + 1, 0xFF3C93C9);
        renderScrollBar(graphics, x1, headerBottom + 1, bottom - 1);
    }

    /** Thin 2-px thumb at the panel's right edge — present only while the stack overflows the frame. */
    private void renderScrollBar(GuiGraphics graphics, int panelRight, int trackTop, int trackBottom) {
        if (this.maxScrollRows <= 0) return;
        int trackHeight = trackBottom - trackTop;
        if (trackHeight <= 0) return;
        int barX = panelRight - 3;
        graphics.m_280509_(barX, trackTop, barX + 2, trackBottom, 0xF0222530);
        // totalRows is the hidden rows plus the rows that fit in the track. Example: a 280 px
        // track with a 14 px step fits 20 rows; with 5 hidden rows, the thumb is 280 * 20 / 25 =
        // 224 px.
        int totalRows = this.maxScrollRows + Math.max(1, trackHeight / Math.max(1, this.rowStep));
        int thumbHeight = Math.max(8, trackHeight * (totalRows - this.maxScrollRows) / totalRows);
        // The divisor is never zero here, because of the early return when maxScrollRows <= 0. At
        // the maximum scroll, the thumb sits at the bottom.
        int thumbY = trackTop + (trackHeight - thumbHeight) * this.scrollRows / this.maxScrollRows;
        graphics.m_280509_(barX, thumbY, barX + 2, thumbY + thumbHeight, 0xFF3C93C9);
    }

    @Override
    public boolean m_7043_() {
        return false; // the game keeps running
    }

    @Override
    public void m_7379_() {
        // The bone gizmo is cleared before the screen closes so it does not keep drawing in the
        // world.
        ClientBoneGizmo.clear();
        this.f_96541_.m_91152_(null);
    }
}
