/*
 * Edits a target's eyes configuration in a side panel. The constructor copies the target's
 * EyesConfig into mutable fields, the widgets change those fields, and commit builds a fresh
 * EyesConfig and hands it to EyesTarget.apply at once. Any change that alters labels or layout
 * calls rebuild, which reruns m_7856_ to lay out the whole panel again from the fields and the
 * current section. Rendering draws the panel card, the widgets, a live preview model fed build()
 * on every frame, and, for keyframe-capable targets, a clickable timeline track that shares its
 * tick-to-pixel mapping with mouse scrubbing.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.eyes;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.eyes.ClientEyePresetStore;
import fr.evvirel.narrativecraft.client.editors.eyes.ClientEyesStore;
import fr.evvirel.narrativecraft.client.editors.eyes.CustomEyeTextures;
import fr.evvirel.narrativecraft.client.editors.eyes.EyesRenderLayer;
import fr.evvirel.narrativecraft.client.editors.eyes.rig.EyeRigs;
import fr.evvirel.narrativecraft.client.editors.texture.TextureCanvas;
import fr.evvirel.narrativecraft.client.editors.widgets.BoneChannelSlider;
import fr.evvirel.narrativecraft.client.editors.widgets.FlatButton;
import fr.evvirel.narrativecraft.client.screens.InputScreen;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.texture.SkinPreviewModel;
import fr.evvirel.narrativecraft.client.screens.narrative.texture.TextureEditorScreen;
import fr.evvirel.narrativecraft.narrative.eyes.EyePresetStore;
import fr.evvirel.narrativecraft.narrative.eyes.EyePresets;
import fr.evvirel.narrativecraft.narrative.eyes.EyeRigVariant;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;
import fr.evvirel.narrativecraft.narrative.eyes.EyesFollowMode;
import fr.evvirel.narrativecraft.network.eyes.C2SSaveEyePreset;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.utils.Translation;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Eyes property editor for an {@link EyesTarget}, with a live preview and,
 * when the target supports it, a keyframe track.
 * <p>
 * Every change is applied to the target immediately.
 */
public class EyesEditScreen extends Screen implements NarrativeCraftModalScreen {

    /** Minimal interface the screen needs from the edited element. */
    public interface EyesTarget {
        /**
         * Only these four methods are required; every member below has a default, so a plain
         * target gets no skin, no keyframe controls and no timeline track.
         */
        String displayName();
        String textureKey();
        EyesConfig getConfig();
        /**
         * Called by commit after every edit, so the target receives a complete, newly built config
         * each time rather than a delta.
         */
        void apply(EyesConfig config);

        // ---- Texture paint editor (optional) --
        /** The skin file to paint over (null = no skin available). */
        default File skinFile() { return null; }

        // ---- Timeline keyframes (optional) --
        default boolean supportsKeyframes() { return false; }
        /**
         * The easing is one of the strings cycled in the KEYS section ("smooth", "linear",
         * "hold"), passed through unchanged.
         */
        default void recordKeyframe(String easing) {}
        default void removeKeyframe() {}
        default void clearKeyframes() {}
        /**
         * The default of -1 makes stepFrame return without seeking, so the transport buttons do
         * nothing on a target that has no playhead.
         */
        default int currentTick() { return -1; }
        /**
         * Callers clamp this: the frame label and stepFrame treat negatives as 0, while the track
         * and scrubbing use at least 1 to avoid dividing by zero.
         */
        default int totalTicks() { return 0; }
        default void seek(int tick) {}
        /**
         * Scanned linearly by hasKeyframeAt and drawn as markers on the track; order is not relied
         * on.
         */
        default int[] keyframeTicks() { return new int[0]; }

        /** Persist the raw bytes of an edited skin. */
        default void saveSkin(byte[] png) {}
    }

    /**
     * Panel sections; the selected one decides which rows buildSection adds and how many rows
     * rowCount reserves, so the two switches must be kept in step when a section changes.
     */
    private enum Section {
        /**
         * key is a translation key for the header above the section rows; tab is a literal short
         * label used as-is on the tab button, not translated.
         */
        GENERAL("screen.eyes.section.general", "Gen"),
        RIG("screen.eyes.section.rig", "Rig"),
        PUPIL("screen.eyes.section.pupil", "Pupil"),
        PARTS("screen.eyes.section.parts", "Lids"),
        TEXTURE("screen.eyes.section.texture", "Skin"),
        PLACE("screen.eyes.section.position", "Move"),
        ROT("screen.eyes.section.rotation", "Rot"),
        PRESET("screen.eyes.section.preset", "Save"),
        /**
         * Hidden from the tab rows when the target does not support keyframes.
         */
        KEYS("screen.eyes.section.keys", "Keys");

        /**
         * Translation key shown as the section header.
         */
        final String key;
        /**
         * Literal tab caption, kept short to fit tabs that can be only about 35 pixels wide.
         */
        final String tab;

        /**
         * Stores the header key and tab caption; no validation is done on either.
         */
        Section(String key, String tab) {
            this.key = key;
            this.tab = tab;
        }
    }

    /** Width of the live skin-preview panel docked on the right of the screen. */
    private static final int PREVIEW_W = 110;
    /** Live 3D preview of the skin with the eyes overlaid. */
    private SkinPreviewModel previewModel;
    /** Reload the preview skin texture on the next render. */
    private boolean previewSkinDirty = true;

    /**
     * Element being edited; it receives each change through apply and is asked for skin, texture
     * key and timeline state.
     */
    private final EyesTarget target;
    /**
     * Screen restored by m_7379_, which both the Close button and the inherited close path reach.
     */
    private final Screen lastScreen;

    /**
     * Starts on GENERAL each time the screen is created; it survives rebuild because only the
     * widgets are recreated.
     */
    private Section section = Section.GENERAL;

    // Working copy of the config being edited (turned into an EyesConfig
    // by build()).
    private boolean enabled;
    /**
     * The fields from here to browRot are the only editable state; build reads all of them, so a
     * new property needs a field, a line in load and a line in build.
     */
    private EyeRigVariant variant;
    private EyesFollowMode follow;
    private float followStrength;
    private boolean keepAfter;
    private boolean fullbright;
    private boolean mirror;
    private boolean blink;
    private String texture;
    private String pose;
    private float offsetX, offsetY, offsetZ;
    private float scale;
    private float yaw, pitch, roll;
    private float pupilW, pupilH, pupilX, pupilY;
    private float browY, lidUpper, lidLower, browRot;

    /**
     * Easing passed to recordKeyframe; shown on the add/update button and cycled in the KEYS
     * section.
     */
    private String easing = "smooth";
    /**
     * Name chosen in the preset picker; empty until buildSection falls back to the first stored
     * preset.
     */
    private String presetSel = "";

    /**
     * The title embeds the target's display name, and the working fields are filled once here from
     * the target's current config.
     */
    public EyesEditScreen(EyesTarget target, Screen lastScreen) {
        super(Translation.message("screen.eyes.title", target.displayName()));
        this.target = target;
        this.lastScreen = lastScreen;
        // Runs before any widget exists; m_7856_ later reads these fields to label the controls.
        load(target.getConfig());
    }

    /**
     * Copies every property of c into the working fields. Used for the initial state, Reset and
     * loading presets; callers follow it with commit so the target matches what the panel shows.
     */
    private void load(EyesConfig c) {
        enabled = c.isEnabled();
        variant = c.getVariant();
        follow = c.getFollow();
        followStrength = c.getFollowStrength();
        keepAfter = c.isKeepAfter();
        fullbright = c.isFullbright();
        mirror = c.isMirror();
        blink = c.isBlink();
        texture = c.getTexture();
        pose = c.getPose();
        offsetX = c.getOffsetX(); offsetY = c.getOffsetY(); offsetZ = c.getOffsetZ();
        scale = c.getScale();
        yaw = c.getYaw(); pitch = c.getPitch(); roll = c.getRoll();
        pupilW = c.getPupilW(); pupilH = c.getPupilH();
        pupilX = c.getPupilX(); pupilY = c.getPupilY();
        browY = c.getBrowY(); lidUpper = c.getLidUpper(); lidLower = c.getLidLower();
        browRot = c.getBrowRot();
    }

    /**
     * Assembles an immutable config from the working fields. It is cheap enough to run on every
     * frame, since renderPreview calls it each render, and it is also handed to the paint editor
     * as a supplier.
     */
    private EyesConfig build() {
        return EyesConfig.builder()
                .enabled(enabled).variant(variant).follow(follow).followStrength(followStrength)
                .keepAfter(keepAfter).fullbright(fullbright).mirror(mirror).blink(blink)
                .texture(texture).pose(pose)
                .offset(offsetX, offsetY, offsetZ).scale(scale)
                .rotation(yaw, pitch, roll)
                .pupil(pupilW, pupilH).pupilOffset(pupilX, pupilY)
                .parts(browY, lidUpper, lidLower).browRotation(browRot)
                .build();
    }

    /** Open the paint editor on this character's custom rig texture,
     *  seeding it from the bundled template first if it does not exist. */
    private void openPaint() {
        // Strips everything but ASCII letters and digits, so a key such as "Old Man-2" becomes
        // "npc_OldMan2", giving a stable per-character file name.
        String texName = "npc_" + target.textureKey().replaceAll("[^a-zA-Z0-9]", "");
        // Points the config at the custom texture and commits before opening the editor, so the
        // target already renders the texture being painted.
        this.texture = "custom:" + texName;
        commit();
        File rigFile = CustomEyeTextures.customFile("rig", texName);
        // Only seeds when no file exists, so an existing painting is never overwritten by the
        // template.
        if (!rigFile.isFile()) seedRig(rigFile);
        // Refreshes the custom texture list so the newly seeded file is picked up before the
        // editor opens.
        CustomEyeTextures.refresh();
        // The editor gets this screen as its parent, the rig file to paint, the target's skin as
        // backdrop and the variant's default texture, plus build as a live config supplier and the
        // target's saveSkin as the save sink.
        f_96541_.m_91152_(new TextureEditorScreen(this, rigFile, target.skinFile(), variant.getDefaultTexture())
                .eyesConfig(this::build)
                .onSkinSaved(target::saveSkin));
    }

    /** Copy the bundled rig template as the starting point for a new custom eye. */
    private void seedRig(File dest) {
        // Template path is built from the current variant's default texture name, so the seed
        // matches the variant selected at the time of painting.
        String path = "/assets/narrativecraft/textures/eyes/rig/" + variant.getDefaultTexture() + ".png";
        try (InputStream in = EyesEditScreen.class.getResourceAsStream(path)) {
            // A missing bundled template is skipped without a log entry, leaving rigFile absent.
            if (in == null) return;
            File parent = dest.getParentFile();
            // Creates the custom texture folder on first use; Files.copy would fail if the parent
            // directory did not exist.
            if (parent != null) parent.mkdirs();
            Files.copy(in, dest.toPath());
        } catch (Exception e) {
            // Seeding failures are logged and swallowed, so the paint editor still opens.
            NarrativeCraftMod.LOGGER.warn("Could not seed rig texture", e);
        }
    }

    /**
     * Pushes the whole working copy to the target; nothing is batched or deferred, so Close has
     * nothing left to save.
     */
    private void commit() {
        target.apply(build());
    }

    /**
     * Calls m_169413_ and then reruns m_7856_, so labels, highlights and section rows reflect the
     * fields as they stand now; widgets hold no state of their own across a rebuild.
     */
    private void rebuild() {
        m_169413_();
        m_7856_();
    }

    // ======================================================================
    // Widget panel layout
    // ======================================================================

    // Fixed x keeps the layout stable when switching sections (no jitter).
    private static final int PANEL_X = 6;
    /**
     * Panel width; the tab width, slider width and background card all derive from it.
     */
    private static final int PANEL_W = 200;
    /**
     * Inner padding: controls start at x 14 and are 184 pixels wide.
     */
    private static final int PAD = 8;

    @Override
    protected void m_7856_() {
        // Layout runs strictly top to bottom, advancing y by one step per row, while Reset and
        // Close are placed from the bottom edge regardless of y.
        int x = PANEL_X + PAD, w = PANEL_W - 2 * PAD;
        int cx = PANEL_X + PANEL_W / 2;
        int top = 8, gap = 2;
        // Title height is the font line height f_92710_ plus 3 pixels.
        int titleH = f_96547_.f_92710_ + 3;
        // Row count feeds the height division below, so it must equal the rows actually added for
        // the current section.
        int rows = rowCount();
        // Adaptive row height: fills the panel, never overflows.
        int avail = f_96544_ - top - 6 - titleH;
        // Example: with f_96544_ at 240 and a line height of 9, avail is 214; GENERAL without
        // keyframes has 12 rows, so (214 - 22) / 12 = 16, inside the clamp range 11 to 18.
        int rowH = Mth.m_14045_((avail - gap * (rows - 1)) / rows, 11, 18);
        int step = rowH + gap;
        int y = top;

        StringWidget title = new StringWidget(m_96636_(), f_96547_);
        // The title is centred on the panel, using at most the inner width w so a long name starts
        // no further left than the panel's left padding.
        title.m_264152_(cx - Math.min(title.m_5711_(), w) / 2, y);
        m_142416_(title);
        y += titleH;

        // Master switch — applies immediately.
        m_142416_(new FlatButton(x, y, w, rowH,
                Translation.message(enabled ? "screen.eyes.on" : "screen.eyes.off"),
                b -> {
                    // Toggling also rebuilds, because the button's caption and highlight depend on
                    // enabled.
                    enabled = !enabled;
                    commit();
                    rebuild();
                }).highlighted(enabled));
        y += step;

        // Timeline transport: step the playhead by -5 / -1 / +1 / +5 ticks
        // around the current frame label, then add or update the keyframe
        // at the playhead with a single button.
        if (target.supportsKeyframes()) {
            // Read once per layout; the frame label and the add/update button reflect this tick
            // until the next rebuild.
            int cur = target.currentTick();
            m_142416_(new FlatButton(x, y, 22, rowH, Component.m_237113_("<<"),
                    b -> stepFrame(-5)));
            m_142416_(new FlatButton(x + 24, y, 18, rowH, Component.m_237113_("<"),
                    b -> stepFrame(-1)));
            // The label fills the gap between the two button pairs: 44 pixels on the left and 44
            // on the right are taken by the arrows.
            m_142416_(label(x + 44, y, w - 88, rowH,
                    Translation.message("screen.eyes.frame_at", cur, Math.max(0, target.totalTicks()))));
            m_142416_(new FlatButton(x + w - 42, y, 18, rowH, Component.m_237113_(">"),
                    b -> stepFrame(1)));
            m_142416_(new FlatButton(x + w - 22, y, 22, rowH, Component.m_237113_(">>"),
                    b -> stepFrame(5)));
            y += step;

            // Decides whether the button reads "update" or "add"; in both cases it records at the
            // playhead.
            boolean here = hasKeyframeAt(cur);
            m_142416_(new FlatButton(x, y, w, rowH,
                    Translation.message(here ? "screen.eyes.update_frame" : "screen.eyes.add_frame",
                            Translation.message("screen.eyes.ease." + easing)),
                    b -> {
                        // Without this commit the keyframe would capture whatever config the
                        // target last received, not the panel's working copy.
                        commit(); // push the current edits first
                        target.recordKeyframe(easing);
                        rebuild();
                    }).highlighted(true));
            y += step;
        }

        // Section tabs — two balanced rows.
        List<Section> tabs = new ArrayList<>();
        // Tabs are built from all sections in enum order, so reordering the enum reorders the
        // tabs.
        for (Section s : Section.values()) {
            if (s == Section.KEYS && !target.supportsKeyframes()) continue;
            tabs.add(s);
        }
        // Splits tabs into two rows with the first row getting the extra one: 8 tabs give 4 per
        // row, 9 tabs (with KEYS) give 5 then 4.
        int perRow = (tabs.size() + 1) / 2; // tabs per row
        // Width shares w minus 2-pixel gaps: with w 184 and 4 per row, (184 - 6) / 4 = 44; with 5
        // per row, (184 - 8) / 5 = 35.
        int tabW = (w - 2 * (perRow - 1)) / perRow;
        for (int i = 0; i < tabs.size(); i++) {
            Section s = tabs.get(i);
            // Index i maps to column i % perRow and row i / perRow, so tab 5 of 9 starts the
            // second row.
            int tx = x + (i % perRow) * (tabW + 2);
            int ty = y + (i / perRow) * (rowH + 2);
            m_142416_(new FlatButton(tx, ty, tabW, rowH,
                    Component.m_237113_(s.tab),
                    b -> {
                        // The lambda captures s per iteration, so each tab selects its own
                        // section; rebuild then also changes rowCount and row height.
                        section = s;
                        rebuild();
                    }).highlighted(s == section));
        }
        // Two rows are always reserved, matching the "tabs(2 rows)" in rowCount's base.
        y += 2 * (rowH + 2); // always two tab rows

        // Section header (centered to the panel)
        StringWidget header = new StringWidget(Translation.message(section.key), f_96547_);
        // Centred without clamping, unlike the title; a very long header extends past the left
        // padding.
        header.m_264152_(cx - header.m_5711_() / 2, y + 1);
        m_142416_(header);
        y += f_96547_.f_92710_ + 3;

        // The section rows continue from the header; the returned y is not used further because
        // Reset and Close are pinned to the bottom.
        y = buildSection(x, w, y, rowH, step);

        // Bottom rows: Reset + Close pinned to the panel bottom.
        int ay = f_96544_ - 6 - rowH;
        m_142416_(new FlatButton(x, ay - step, w, rowH,
                Translation.message("screen.eyes.reset"), b -> {
                    // Restores the stock enabled defaults but keeps the current on/off switch, so
                    // Reset never turns the eyes on or off.
                    load(EyesConfig.ENABLED_DEFAULT.withEnabled(enabled));
                    commit();
                    rebuild();
                }));
        m_142416_(new FlatButton(x, ay, w, rowH,
                Translation.message("close"), b -> m_7379_()));
    }

    /** Step the timeline playhead and jump so the preview tracks the frame. */
    private void stepFrame(int delta) {
        // The default currentTick of -1 signals no playhead, making the transport inert.
        int cur = target.currentTick();
        if (cur < 0) return;
        int total = Math.max(0, target.totalTicks());
        // Clamps into 0..total: from tick 3, a step of -5 lands on 0 instead of -2, and from total
        // a step of +5 stays at total.
        int next = Mth.m_14045_(cur + delta, 0, total);
        target.seek(next);
        // The rebuild refreshes the frame label and the add/update caption for the new tick.
        rebuild();
    }

    /** True if a keyframe already sits at this exact playhead frame. */
    private boolean hasKeyframeAt(int tick) {
        // Linear scan; duplicates in the array make no difference to the result.
        for (int t : target.keyframeTicks()) if (t == tick) return true;
        return false;
    }

    private StringWidget label(int x, int y, int w, int rowH, Component text) {
        // Centres the text vertically within the row; if the row is shorter than a text line, the
        // offset is 0 rather than negative.
        int textY = y + Math.max(0, (rowH - f_96547_.f_92710_) / 2);
        return new StringWidget(x, textY, w, f_96547_.f_92710_, text, f_96547_);
    }

    /**
     * Adds the rows of the selected section starting at y and returns the y below the last row;
     * each branch must add exactly as many rows as rowCount lists.
     */
    private int buildSection(int x, int w, int y, int rowH, int step) {
        switch (section) {
            case GENERAL -> {
                m_142416_(new FlatButton(x, y, w, rowH,
                        Translation.message("screen.eyes.follow", Translation.message(follow.getTranslationKey())),
                        b -> {
                            // next() advances the follow mode; commit and rebuild keep the target
                            // and the caption in step.
                            follow = follow.next();
                            commit();
                            rebuild();
                        }));
                y += step;
                // Toggle setters only write the field; toggle itself commits and rebuilds
                // afterwards.
                m_142416_(toggle(x, y, w, rowH, "screen.eyes.keep_after", keepAfter, v -> keepAfter = v));
                y += step;
                m_142416_(toggle(x, y, w, rowH, "screen.eyes.fullbright", fullbright, v -> fullbright = v));
                y += step;
                m_142416_(toggle(x, y, w, rowH, "screen.eyes.mirror", mirror, v -> mirror = v));
                y += step;
                m_142416_(toggle(x, y, w, rowH, "screen.eyes.blink", blink, v -> blink = v));
                y += step;
            }
            case RIG -> {
                m_142416_(new FlatButton(x, y, w, rowH,
                        Translation.message("screen.eyes.variant", Translation.message(variant.getTranslationKey())),
                        b -> {
                            // Cycles the rig variant; the pose list offered below depends on it.
                            variant = variant.next();
                            // Drop a pose the new variant doesn't have.
                            if (!EyeRigs.poseNames(variant).contains(pose)) pose = "none";
                            commit();
                            rebuild();
                        }));
                y += step;
                // picker returns the y below its row, so the slider is placed beneath it.
                y = picker(x, w, y, rowH, step, "screen.eyes.pose", EyeRigs.poseNames(variant), pose, id -> {
                    pose = id;
                    commit();
                    rebuild();
                });
                // Sliders do not rebuild; they update the field and pass commit to
                // BoneChannelSlider as a separate callback.
                m_142416_(slider(x, y, w, rowH, "screen.eyes.follow_strength", "%.2f", 0f, 2f, followStrength, v -> followStrength = v));
                y += step;
            }
            case TEXTURE -> {
                // Options are the stock texture ids followed by custom rig ids, so a newly painted
                // texture appears after Refresh.
                y = picker(x, w, y, rowH, step, "screen.eyes.texture", textureOptions(), texture, id -> {
                    texture = id;
                    commit();
                    rebuild();
                });
                m_142416_(new FlatButton(x, y, w, rowH,
                        Translation.message("screen.eyes.refresh"), b -> { CustomEyeTextures.refresh(); rebuild(); }));
                y += step;
                // Per-character custom eye rig texture.
                m_142416_(new FlatButton(x, y, w, rowH,
                        Translation.message("screen.eyes.paint"), b -> openPaint()));
                y += step;
                // Whole-skin texture editor.
                m_142416_(new FlatButton(x, y, w, rowH,
                        Translation.message("screen.eyes.editor"),
                        b -> f_96541_.m_91152_(new TextureEditorScreen(this, null, target.skinFile())
                                .onSkinSaved(target::saveSkin))));
                y += step;
            }
            case PLACE -> {
                // Ranges differ per axis: X and Y span -4 to 4, while Z spans -3 to 2.
                m_142416_(slider(x, y, w, rowH, "screen.eyes.off_x", "%.2f", -4f, 4f, offsetX, v -> offsetX = v));
                y += step;
                m_142416_(slider(x, y, w, rowH, "screen.eyes.off_y", "%.2f", -4f, 4f, offsetY, v -> offsetY = v));
                y += step;
                m_142416_(slider(x, y, w, rowH, "screen.eyes.off_z", "%.2f", -3f, 2f, offsetZ, v -> offsetZ = v));
                y += step;
                m_142416_(slider(x, y, w, rowH, "screen.eyes.scale", "%.2f", 0.3f, 2.5f, scale, v -> scale = v));
                y += step;
            }
            case ROT -> {
                // Rotations use "%.0f" so they display as whole degrees, each limited to ±45.
                m_142416_(slider(x, y, w, rowH, "screen.eyes.rot_yaw", "%.0f", -45f, 45f, yaw, v -> yaw = v));
                y += step;
                m_142416_(slider(x, y, w, rowH, "screen.eyes.rot_pitch", "%.0f", -45f, 45f, pitch, v -> pitch = v));
                y += step;
                m_142416_(slider(x, y, w, rowH, "screen.eyes.rot_roll", "%.0f", -45f, 45f, roll, v -> roll = v));
                y += step;
            }
            case PUPIL -> {
                // Width and height share the 0.3 to 3 range; the offsets below are narrower, with
                // Y limited to ±1.
                m_142416_(slider(x, y, w, rowH, "screen.eyes.pupil_w", "%.2f", 0.3f, 3f, pupilW, v -> pupilW = v));
                y += step;
                m_142416_(slider(x, y, w, rowH, "screen.eyes.pupil_h", "%.2f", 0.3f, 3f, pupilH, v -> pupilH = v));
                y += step;
                m_142416_(slider(x, y, w, rowH, "screen.eyes.pupil_x", "%.2f", -1.5f, 1.5f, pupilX, v -> pupilX = v));
                y += step;
                m_142416_(slider(x, y, w, rowH, "screen.eyes.pupil_y", "%.2f", -1f, 1f, pupilY, v -> pupilY = v));
                y += step;
            }
            case PARTS -> {
                // Brow and lid positions share ±2, while brow rotation is shown in whole degrees
                // like the rotation section.
                m_142416_(slider(x, y, w, rowH, "screen.eyes.brow_y", "%.2f", -2f, 2f, browY, v -> browY = v));
                y += step;
                m_142416_(slider(x, y, w, rowH, "screen.eyes.lid_upper", "%.2f", -2f, 2f, lidUpper, v -> lidUpper = v));
                y += step;
                m_142416_(slider(x, y, w, rowH, "screen.eyes.lid_lower", "%.2f", -2f, 2f, lidLower, v -> lidLower = v));
                y += step;
                m_142416_(slider(x, y, w, rowH, "screen.eyes.brow_rot", "%.0f", -45f, 45f, browRot, v -> browRot = v));
                y += step;
            }
            case PRESET -> {
                // Save the current look as a named preset (locally and on the
                // server), or pick and load a saved one.
                m_142416_(new FlatButton(x, y, w, rowH,
                        Translation.message("screen.eyes.preset_save"), b -> {
                    // The config is committed and captured before the name prompt opens, so the
                    // saved preset is exactly what was on screen at that click.
                    commit();
                    EyesConfig current = build();
                    f_96541_.m_91152_(new InputScreen(Translation.message("screen.eyes.preset_name"), name -> {
                        // A null or blank name saves nothing, but the prompt still returns to this
                        // screen.
                        if (name != null && !name.isBlank()) {
                            EyePresetStore.save(name, current);
                            // The same config is stored locally and sent to the server as its JSON
                            // text under the chosen name.
                            Services.PACKET.sendToServer(
                                    new C2SSaveEyePreset(name, current.toJson().toString()));
                        }
                        // Returning here triggers m_7856_ again, so the preset list reflects the
                        // new save.
                        f_96541_.m_91152_(this);
                    }, this));
                }));
                y += step;
                List<String> presets = ClientEyePresetStore.list();
                // Keeps the selection valid: if the stored name has disappeared or was never set,
                // the first preset becomes selected; an empty list leaves presetSel as it was.
                if (!presets.isEmpty() && !presets.contains(presetSel)) presetSel = presets.get(0);
                y = picker(x, w, y, rowH, step, "screen.eyes.preset_pick", presets, presetSel, id -> {
                    presetSel = id;
                    // Selecting only moves the picker; nothing is applied until Load is pressed.
                    rebuild();
                });
                m_142416_(new FlatButton(x, y, w, rowH,
                        Translation.message("screen.eyes.preset_load"), b -> {
                    // A name the store cannot load yields null, and the click is then ignored.
                    EyesConfig preset = ClientEyePresetStore.load(presetSel);
                    if (preset != null) {
                        // Loading replaces every working field, including enabled, then pushes the
                        // result to the target.
                        load(preset);
                        commit();
                        rebuild();
                    }
                }));
                y += step;
            }
            case KEYS -> {
                m_142416_(new FlatButton(x, y, w, rowH,
                        Translation.message("screen.eyes.easing", Translation.message("screen.eyes.ease." + easing)),
                        b -> {
                            // Cycles smooth → linear → hold → smooth; any unexpected value falls
                            // back to "smooth".
                            easing = switch (easing) {
                                case "smooth" -> "linear";
                                case "linear" -> "hold";
                                default -> "smooth";
                            };
                            // Only the captions change, so no commit is needed for the easing.
                            rebuild();
                        }));
                y += step;
                m_142416_(new FlatButton(x, y, w, rowH,
                        Translation.message("screen.eyes.kf_record"), b -> {
                            commit(); // make sure the current edits are in the target first
                            // Same order as the add/update button near the top: commit first, then
                            // record at the playhead.
                            target.recordKeyframe(easing);
                            rebuild(); // refresh the track markers
                        }).highlighted(true));
                y += step;
                // Remove and Clear split one row into two halves with a 2-pixel gap, so the KEYS
                // section counts as three rows.
                m_142416_(new FlatButton(x, y, w / 2 - 1, rowH,
                        Translation.message("screen.eyes.kf_remove"), b -> {
                            // Removal is left to the target; this screen does not pass a tick.
                            target.removeKeyframe();
                            rebuild();
                        }));
                m_142416_(new FlatButton(x + w / 2 + 1, y, w / 2 - 1, rowH,
                        Translation.message("screen.eyes.kf_clear"), b -> {
                            target.clearKeyframes();
                            rebuild();
                        }));
                y += step;
            }
        }
        return y;
    }

    /** Total rows in the panel for the current section (sizes rows to fill it). */
    private int rowCount() {
        // Seven fixed rows: title, on/off switch, two tab rows, header, Reset and Close; keyframe
        // targets add the transport row and the add/update row.
        int base = 7 + (target.supportsKeyframes() ? 2 : 0); // title, enabled, tabs(2 rows), header, reset, close, +keyframe transport
        // Each count must equal the rows buildSection adds, e.g. TEXTURE has picker, refresh,
        // paint and skin editor, so 4.
        int sectionRows = switch (section) {
            case GENERAL -> 5;
            case RIG -> 3;
            case PUPIL -> 4;
            case PARTS -> 4;
            case TEXTURE -> 4;
            case PLACE -> 4;
            case ROT -> 3;
            case PRESET -> 3;
            case KEYS -> 3;
        };
        // Example: RIG on a keyframe target gives 9 + 3 = 12 rows for the height division in
        // m_7856_.
        return base + sectionRows;
    }

    /**
     * Builds a row captioned with the translated key, a ": " and a yes/no word, highlighted when
     * on.
     */
    private FlatButton toggle(int x, int y, int w, int rowH, String key, boolean value, Consumer<Boolean> set) {
        return new FlatButton(x, y, w, rowH,
                Translation.message(key).m_6881_().m_130946_(": ")
                        .m_7220_(Translation.message(value ? "screen.eyes.yes" : "screen.eyes.no")),
                b -> {
                    // value is captured when the button is built, so passing its negation is right
                    // only because each click rebuilds the button with the new value.
                    set.accept(!value);
                    commit();
                    rebuild();
                }).highlighted(value);
    }

    /**
     * Wraps BoneChannelSlider with the translated label text, a format string for the displayed
     * value and the min..max range.
     */
    private BoneChannelSlider slider(int x, int y, int w, int rowH, String key, String fmt,
                                     float min, float max, float value, Consumer<Float> set) {
        // The first callback writes the field through set; commit is handed over as a second
        // callback, and the slider is never rebuilt from here.
        return new BoneChannelSlider(x, y, w, rowH, Translation.message(key).getString(), fmt,
                min, max, value, v -> set.accept(v), this::commit);
    }

    /** Choice row: [<] <label: value> [>]. Returns the next free y. */
    private int picker(int x, int w, int y, int rowH, int step, String labelKey, List<String> options,
                       String current, Consumer<String> select) {
        // A current value missing from the options (indexOf -1) is shown as the first option.
        int index = Math.max(0, options.indexOf(current));
        int arrow = rowH;
        m_142416_(new FlatButton(x, y, arrow, rowH, Component.m_237113_("<"), b -> {
            if (options.isEmpty()) return;
            // Wraps backwards: with 3 options and the current one at index 0, (0 - 1 + 3) % 3 = 2
            // selects the last option.
            int i = (Math.max(0, options.indexOf(current)) - 1 + options.size()) % options.size();
            select.accept(options.get(i));
        }));
        // An empty list shows "-" and both arrows return early, so index is never used to read an
        // empty list.
        String shown = options.isEmpty() ? "-" : displayId(options.get(index));
        StringWidget name = new StringWidget(
                Translation.message(labelKey).m_6881_().m_130946_(": " + shown), f_96547_);
        // The label starts just right of the left arrow and is vertically centred in the row.
        name.m_264152_(x + arrow + 2, y + (rowH - f_96547_.f_92710_) / 2);
        m_142416_(name);
        m_142416_(new FlatButton(x + w - arrow, y, arrow, rowH, Component.m_237113_(">"), b -> {
            if (options.isEmpty()) return;
            // Wraps forwards: from the last index of 3 options, (2 + 1) % 3 = 0.
            int i = (Math.max(0, options.indexOf(current)) + 1) % options.size();
            select.accept(options.get(i));
        }));
        return y + step;
    }

    /**
     * Returns a new list, so adding the custom ids never alters the list returned by
     * EyePresets.textureIds.
     */
    private List<String> textureOptions() {
        List<String> list = new ArrayList<>(EyePresets.textureIds());
        // Each drawn rig texture shows up as its own selectable look.
        list.addAll(CustomEyeTextures.rigIds());
        return list;
    }

    private static String displayId(String id) {
        // Ids that EyePresets.isCustom accepts lose the "custom:" prefix and gain an asterisk,
        // e.g. "custom:npc_Bob" becomes "npc_Bob*".
        return EyePresets.isCustom(id) ? id.substring("custom:".length()) + "*" : id;
    }

    // ======================================================================
    // Panel background
    // ======================================================================

    /** Panel background: a framed card with a header strip and divider. */
    @Override
    public void m_280273_(GuiGraphics graphics) {
        // The card spans the panel width and runs from 6 pixels below the top to 6 above the
        // bottom, matching the bottom margin used for Close.
        int x0 = PANEL_X, x1 = PANEL_X + PANEL_W,
            y0 = 6, y1 = f_96544_ - 6;
        // A translucent fill first, then four 1-pixel edges drawn over it as a frame.
        graphics.m_280509_(x0, y0, x1, y1, 0xF01A1C21);
        graphics.m_280509_(x0, y0, x1, y0 + 1, 0xFF000000);
        graphics.m_280509_(x0, y1 - 1, x1, y1, 0xFF000000);
        graphics.m_280509_(x0, y0, x0 + 1, y1, 0xFF000000);
        graphics.m_280509_(x1 - 1, y0, x1, y1, 0xFF000000);
        // Header strip ends below the title line, which m_7856_ places at y 8.
        int headerBottom = 8 + f_96547_.f_92710_ + 2;
        // Starts one pixel inside the frame so the border stays visible.
        graphics.m_280509_(x0 + 1, y0 + 1, x1 - 1, headerBottom, 0xF0222530); // header strip
        graphics.m_280509_(x0 + 1, headerBottom, x1 - 1, headerBottom + 1, 0xFF3C93C9); // divider
    }

    // Keyframe timeline track along the bottom right of the screen.

    private int trackX0() {
        // Fixed left edge, just right of the panel (PANEL_X + PANEL_W is 206), so the track never
        // sits under the widgets.
        return 216;
    }

    private int trackX1() {
        // Right edge leaves a 10-pixel margin from the screen edge.
        return f_96543_ - 10;
    }

    /**
     * The track sits 20 pixels above the bottom edge; the marker, playhead and hit-test bands are
     * all offsets from this y.
     */
    private int trackY() {
        return f_96544_ - 20;
    }

    /**
     * Maps a tick linearly onto the track: with trackX1 at 416, w is 200, so tick 30 of 120 gives
     * 216 + round(0.25 × 200) = 266.
     */
    private int tickToX(int tick, int total) {
        int w = trackX1() - trackX0();
        // A non-positive total pins every tick to the left end instead of dividing by zero.
        if (total <= 0) return trackX0();
        return trackX0() + Math.round((float) tick / (float) total * w);
    }

    /** Resolve the current skin file and (re)load it into the live preview model. */
    private void loadPreviewSkin() {
        // Asked for each time, so a skin saved by the editors is read fresh when the preview is
        // marked dirty.
        File skin = target.skinFile();
        try {
            if (skin != null && skin.isFile()) {
                // A file that cannot be decoded gives a null canvas and falls through to the
                // release below.
                TextureCanvas canvas = TextureCanvas.loadFrom(skin);
                if (canvas != null) {
                    f_96541_.m_91097_().m_118495_(SkinPreviewModel.PREVIEW_TEXTURE,
                            new DynamicTexture(canvas.toImage()));
                    if (previewModel != null) {
                        // The model may not exist yet; when it does, its arm shape follows what
                        // detectSlim finds in the skin.
                        previewModel.setSlim(SkinPreviewModel.detectSlim(canvas));
                    }
                    return;
                }
            }
            // Without a usable skin file, m_118513_ is called on the preview location instead of
            // registering a texture.
            f_96541_.m_91097_().m_118513_(SkinPreviewModel.PREVIEW_TEXTURE);
        } catch (Throwable t) {
            // Any failure, including errors rather than only exceptions, is logged so the screen
            // keeps rendering.
            NarrativeCraftMod.LOGGER.warn("Could not load the eyes preview skin", t);
        }
    }

    /** Live 3D preview docked on the right: the skin model follows the mouse,
     *  with the current eyes config overlaid. */
    private void renderPreview(GuiGraphics graphics, int mouseX, int mouseY) {
        // The preview is 110 pixels wide with an 8-pixel right margin, starting 20 pixels from the
        // top and ending 32 above the bottom.
        int px = f_96543_ - PREVIEW_W - 8, py = 20;
        int ph = f_96544_ - 52;
        // Skipped when it would overlap the track's left part (px below 226, i.e. f_96543_ under
        // 344) or be shorter than 60 pixels.
        if (px < trackX0() + 10 || ph < 60) return;
        if (previewModel == null) {
            // Created lazily on the first render; a fresh model always reloads the skin.
            previewModel = SkinPreviewModel.create();
            if (previewModel == null) return; // preview model unavailable
            previewSkinDirty = true;
        }
        // The flag is cleared before loading, so a failed load is not retried every frame.
        if (previewSkinDirty) {
            previewSkinDirty = false;
            loadPreviewSkin();
        }
        // Show the config being edited on the preview model.
        EyesRenderLayer.clearPreviewOverride();
        // Registers the working config for the preview model's id, forced on so the eyes show even
        // while the master switch is off.
        ClientEyesStore.putPersistent(previewModel.m_19879_(), build().withEnabled(true));
        graphics.m_280509_(px, py, px + PREVIEW_W, py + ph, 0xFF232323);
        int centerX = px + PREVIEW_W / 2;
        int bottom = py + ph - 8;
        // Example: with f_96544_ at 240, ph is 188 and (188 - 30) / 2 = 79, inside the 10 to 90
        // clamp.
        int scale = Math.max(10, Math.min(90, (ph - 30) / 2));
        try {
            // The look target is the offset from the panel centre, horizontally, and from a point
            // 35% down the panel, vertically, so the model turns towards the mouse.
            InventoryScreen.m_274545_(graphics, centerX, bottom, scale,
                    (float) (centerX - mouseX), py + ph * 0.35f - mouseY, previewModel);
        } catch (Throwable t) {
            // A failed render just leaves the preview panel empty.
        }
    }

    @Override
    public void m_7861_() {
        // Releases the preview texture location; errors are ignored since the screen is leaving
        // anyway.
        try {
            f_96541_.m_91097_().m_118513_(SkinPreviewModel.PREVIEW_TEXTURE);
        } catch (Throwable ignored) {
        }
        // Dropping the model forces renderPreview to create a new one and reload the skin next
        // time this screen renders.
        previewModel = null;
        previewSkinDirty = true; // a changed skin is picked up when the screen reopens
        super.m_7861_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The card is drawn before the widgets so they appear on top of it, and the preview and
        // track are drawn after them.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderPreview(graphics, mouseX, mouseY);
        if (!target.supportsKeyframes()) return;
        // At least 1 so scrubbing and markers share a valid divisor even on an empty timeline.
        int total = Math.max(1, target.totalTicks());
        int x0 = trackX0(), x1 = trackX1(), y = trackY();
        // Track width is f_96543_ - 226 pixels, so it is skipped below a screen width of 266.
        if (x1 - x0 < 40) return; // too cramped at tiny GUI scales

        // panel + rail
        graphics.m_280509_(x0 - 3, y - 12, x1 + 3, y + 12 + 3, 0xF01A1C21);
        graphics.m_280509_(x0 - 3, y - 12, x1 + 3, y - 11, 0xFF000000);
        // The rail is a 2-pixel line centred 6 pixels below trackY, through the middle of the
        // marker band.
        graphics.m_280509_(x0, y + 6 - 1, x1, y + 6 + 1, 0xFF33373F);
        graphics.m_280614_(f_96547_, Translation.message("screen.eyes.section.keys"),
                x0, y - 10, 0xFF9AA0A8, false);

        int cur = target.currentTick();
        for (int tick : target.keyframeTicks()) {
            int kx = tickToX(tick, total);
            // Comparing with cur shows which keyframe the add/update button would overwrite.
            int color = (tick == cur) ? 0xFFFFFFFF : 0xFF9B4DE0; // the keyframe at the playhead is white
            // Markers are 5 pixels wide, centred on kx, and fill the band from trackY + 1 to
            // trackY + 11.
            graphics.m_280509_(kx - 2, y + 1, kx + 3, y + 12 - 1, color);
        }
        int px = tickToX(cur, total);
        // Drawn last so the playhead stays visible over a marker at the same tick; with cur at -1
        // it lands just left of the track start.
        graphics.m_280509_(px - 1, y - 2, px + 1, y + 12 + 2, 0xFF7FD0FF); // playhead
    }

    /** True when the point lies on the keyframe track. */
    private boolean inTrack(double mx, double my) {
        // Hit band runs from 2 above to 2 below the marker band, matching the playhead bar, and
        // only exists for keyframe targets.
        return target.supportsKeyframes()
                && mx >= trackX0() && mx <= trackX1()
                && my >= trackY() - 2 && my <= trackY() + 12 + 2;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button scrubs; other clicks and clicks outside the track go to the
        // widgets.
        if (button == 0 && inTrack(mouseX, mouseY)) {
            // Scrub: the playhead jumps to the clicked tick.
            int total = Math.max(1, target.totalTicks());
            int w = trackX1() - trackX0();
            // Inverse of tickToX: with a 200-pixel track and 120 ticks, a click 50 pixels in gives
            // round(0.25 × 120) = 30, clamped into 0..total.
            int tick = (int) Mth.m_14036_(Math.round((mouseX - trackX0()) / (double) w * total), 0.0F, total);
            target.seek(tick);
            rebuild(); // refresh the frame label + add-button state
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7043_() {
        // Returns false for every call.
        return false;
    }

    @Override
    public void m_7379_() {
        // No flush is needed first, because every edit reached the target through commit when it
        // was made.
        f_96541_.m_91152_(lastScreen);
    }
}
