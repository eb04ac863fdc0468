/*
 * Edits one cutscene audio track. A waveform panel draws the decoded clip's peaks, and a tab
 * decides which sliders and buttons are built below it. Panel gestures turn screen x into source
 * milliseconds through a zoomable window (viewStartMs..viewEndMs) using msToX/xToMs, and from that
 * they move trim handles, fade lengths, envelope points or a cut selection, pan the view, or
 * scrub. Each edit ends in commitEdit, which compares the track's JSON with the last committed
 * snapshot, pushes the old snapshot for undo and saves through the editor. Preview position lives
 * in previewTick: m_86600_ advances it, scrubTo sets it, and m_88315_ hands it to
 * CutsceneAudioPlayer on each draw.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.cutscene.audio.CutsceneAudioAssets;
import fr.evvirel.narrativecraft.client.editors.cutscene.audio.CutsceneAudioClip;
import fr.evvirel.narrativecraft.client.editors.cutscene.audio.CutsceneAudioPlayer;
import fr.evvirel.narrativecraft.client.editors.widgets.BoneChannelSlider;
import fr.evvirel.narrativecraft.client.screens.InputScreen;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.narrative.cutscene.audio.CutsceneAudioTrack;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

/**
 * Waveform-style audio lane editor.
 * <ul>
 *   <li><b>Trim</b> — drag the start / end handles; audio outside the trim is drawn dimmed.</li>
 *   <li><b>Volume envelope</b> — shift+click adds an automation point, drag to edit, right-click
 *       removes.</li>
 *   <li><b>Start offset</b> — the start slider or the arrow keys move the clip inside the cutscene.</li>
 * </ul>
 */
public class CutsceneAudioEditorScreen extends Screen implements NarrativeCraftModalScreen {

    /**
     * Side margin for the panel and every control row; panelW is f_96543_ minus this on both
     * sides.
     */
    private static final int PADDING = 20;
    /**
     * Waveform panel height in pixels; bars are scaled to panelH / 2 - 5, so a full-scale peak
     * reaches 37 px above and below the midline.
     */
    private static final int PANEL_HEIGHT = 84;
    /**
     * Pixel tolerance for grabbing trim handles and envelope points; the fade handles use their
     * own 6 px tolerance in m_6375_.
     */
    private static final int HANDLE_HIT_PX = 4;
    /**
     * Smallest allowed trim span: while dragging, the start is clamped to end - 50 and the end to
     * start + 50.
     */
    private static final int MIN_TRIM_MS = 50;
    /**
     * Narrowest zoom window; setView clamps the span to [150, max(150, durationMs)].
     */
    private static final int MIN_VIEW_MS = 150;

    /**
     * Gesture started by the current mouse press. m_6375_ sets it, m_7979_ acts on it, and m_6348_
     * resets it to NONE, committing only for trim, envelope and fade drags.
     */
    private enum Drag { NONE, TRIM_START, TRIM_END, ENVELOPE, FADE_IN, FADE_OUT, PAN, SCRUB, CUT }

    /** Sound categories the lane can play through, in cycle order. */
    private static final String[] CATEGORIES = {
            "MASTER", "MUSIC", "AMBIENT", "BLOCKS", "HOSTILE", "NEUTRAL", "PLAYERS", "RECORDS", "VOICE", "WEATHER"
    };

    /**
     * Tab indices; tab picks which controls are built, and TAB_HELP also sets panelH to 0 so no
     * panel is drawn or hit-tested.
     */
    private static final int TAB_BASIC = 0;
    private static final int TAB_ADVANCED = 1;
    private static final int TAB_HELP = 2;

    /**
     * Supplies playback control, the cutscene's track list, the play-head tick, and saving of all
     * audio tracks.
     */
    private final ClientCutsceneMakerEditorMaker editor;
    private final CutsceneAudioTrack track;
    /**
     * Decoded audio looked up by file name; null when CutsceneAudioClip.get finds nothing, in
     * which case a placeholder text replaces the waveform.
     */
    private CutsceneAudioClip clip;
    /**
     * Source length in ms. It is the upper bound for scrub, cut and trim positions and for the
     * view window.
     */
    private int durationMs;
    private int tab = TAB_BASIC;

    /**
     * Panel rectangle computed in m_7856_; drawing, inPanel and the coordinate helpers all read
     * it.
     */
    private int panelX, panelY, panelW, panelH;
    /**
     * While true, each m_86600_ call advances previewTick and each m_88315_ call sends it to the
     * player.
     */
    private boolean previewing = false;
    /**
     * Position within the clip in ticks, counted from the trim start; scrubTo converts a source ms
     * position into it.
     */
    private float previewTick = 0f;
    /**
     * When on, trim drags round to the nearest 100 ms through snapMs.
     */
    private boolean snap = false;

    // Zoomed/panned time window (source ms) shown across the waveform panel.
    private double viewStartMs = 0, viewEndMs = 0;
    /**
     * False until the view is set to the whole clip; chooseSound clears it so a new file opens
     * fully zoomed out.
     */
    private boolean viewReady = false;
    private Drag drag = Drag.NONE;
    private Button previewButton;
    private int envShapeIndex = 0;
    /**
     * Envelope point being dragged; looked up again after every move because a move removes the
     * point and inserts a new one.
     */
    private CutsceneAudioTrack.VolumePoint draggingPoint;
    /**
     * View start and mouse x at the moment an Alt-drag begins; the pan offset is measured from
     * these, so it doesn't accumulate rounding per drag event.
     */
    private double panAnchorMs;
    private double panAnchorX;
    /**
     * -1 means unset; hasCutSelection also requires the two ends to be more than 20 ms apart.
     */
    private int cutSelA = -1, cutSelB = -1; // Ctrl+drag "prospective cut" range (source ms)

    // Snapshot-based undo/redo of the whole track (its JSON), committed after each edit.
    private final Deque<String> undoStack = new ArrayDeque<>();
    /**
     * Filled by undo and emptied whenever commitEdit records a new change.
     */
    private final Deque<String> redoStack = new ArrayDeque<>();
    /**
     * JSON of the track as of the last commit or undo/redo step; this is what gets pushed when the
     * next change is recorded.
     */
    private String baseline;

    /**
     * Only stores the editor and track; the clip, duration and layout are resolved in m_7856_.
     */
    public CutsceneAudioEditorScreen(ClientCutsceneMakerEditorMaker editor, CutsceneAudioTrack track) {
        super(Component.m_237113_("Audio: " + track.getName()));
        this.editor = editor;
        this.track = track;
    }

    /**
     * Pauses the editor's playback and control, resolves the clip and duration, then lays out the
     * panel and the controls of the current tab.
     */
    @Override
    protected void m_7856_() {
        // Freeze the timeline while editing.
        editor.getPlayback().pause();

        editor.getControl().pause();
        this.clip = CutsceneAudioClip.get(track.getFileName());
        this.durationMs = clip != null ? clip.getDurationMs() : Math.max(1, track.getSourceDurationMs());
        // Writes the decoded length back into the track when it has none yet, for example after
        // chooseSound set it to 0.
        if (clip != null && track.getSourceDurationMs() <= 0) {
            track.setSourceDurationMs(clip.getDurationMs());
        }
        // Taken only once, so later calls keep the last committed snapshot instead of discarding
        // the undo baseline.
        if (baseline == null) baseline = snapshot();
        // The window resets only while viewReady is false, so zoom and pan survive repeated calls.
        if (!viewReady) { viewStartMs = 0; viewEndMs = durationMs; viewReady = true; }

        this.panelX = PADDING;
        this.panelY = 40;
        // The help tab keeps panelW but gets a zero-height panel below.
        this.panelW = this.f_96543_ - PADDING * 2;
        // The help tab has no waveform panel.
        this.panelH = tab == TAB_HELP ? 0 : PANEL_HEIGHT;

        buildTabBar();
        if (tab == TAB_BASIC) {
            buildBasicTab();
        } else if (tab == TAB_ADVANCED) {
            buildAdvancedTab();
        }
    }

    /**
     * Three 78x14 tab buttons, 4 px apart, on a row at y 22.
     */
    private void buildTabBar() {
        int tw = 78;
        int th = 14;
        int y = 22;
        this.m_142416_(tabButton("Basic", TAB_BASIC, PADDING, y, tw, th));
        this.m_142416_(tabButton("Advanced", TAB_ADVANCED, PADDING + tw + 4, y, tw, th));
        this.m_142416_(tabButton("Help", TAB_HELP, PADDING + (tw + 4) * 2, y, tw, th));
    }

    /**
     * Clicking sets tab and calls m_232761_; the active tab is marked with a triangle and its
     * button is disabled.
     */
    private Button tabButton(String label, int target, int x, int y, int w, int h) {
        Button b = Button.m_253074_(Component.m_237113_((tab == target ? "\u25b8 " : "") + label),
                        btn -> { tab = target; m_232761_(); })
                .m_252987_(x, y, w, h).m_253136_();
        // The current tab's button is disabled.
        b.f_93623_ = tab != target;
        return b;
    }

    /**
     * Three equal columns: colW = (f_96543_ - 40 - 12) / 3, so a width of 400 gives colW 116 with
     * columns at x 20, 142 and 264.
     */
    private void buildBasicTab() {
        int gap = 6;
        int rowH = 18;
        int colW = (f_96543_ - PADDING * 2 - gap * 2) / 3;
        int c1 = PADDING;
        int c2 = c1 + colW + gap;
        int c3 = c2 + colW + gap;
        int row1 = panelY + panelH + 12;
        // The Start slider's maximum is the largest of 40 ticks, the cutscene's total tick, and
        // the clip's current end tick. Example: total 100, start 90, length 30 gives 120, so the
        // current start stays inside the range.
        int startMax = Math.max(Math.max(40, editor.getTotalTick()), track.getStartTick() + track.clipLengthTicks());
        // Each slider writes straight into the track through its setter; commitEdit is passed as
        // the slider's second callback to record undo and save.
        this.m_142416_(new BoneChannelSlider(c1, row1, colW, rowH, "Volume", "%.2f", 0f, 2f, track.getVolume(),
                track::setVolume, this::commitEdit));
        this.m_142416_(new BoneChannelSlider(c2, row1, colW, rowH, "Pitch", "%.2f", 0.25f, 4f, track.getPitch(),
                track::setPitch, this::commitEdit));
        // Slider values are floats, so the start tick is rounded to an int before it is stored.
        this.m_142416_(new BoneChannelSlider(c3, row1, colW, rowH, "Start (t)", "%.0f", 0f, startMax,
                track.getStartTick(), v -> track.setStartTick(Math.round(v.floatValue())), this::commitEdit));

        int row2 = row1 + rowH + gap;
        // Second row: four quarter-width buttons for preview, undo, redo and snap.
        int qW = (f_96543_ - PADDING * 2 - gap * 3) / 4;
        int q1 = PADDING;
        int q2 = q1 + qW + gap;
        int q3 = q2 + qW + gap;
        int q4 = q3 + qW + gap;
        // Kept in a field so togglePreview, stopPreview and scrubTo can relabel it between Preview
        // and Stop.
        this.previewButton = smallButton(previewLabel(), q1, row2, qW, rowH, this::togglePreview);
        this.m_142416_(previewButton);
        this.m_142416_(smallButton(Component.m_237113_("\u21ba Undo"), q2, row2, qW, rowH, this::undo));
        this.m_142416_(smallButton(Component.m_237113_("\u21bb Redo"), q3, row2, qW, rowH, this::redo));
        // Flips snap and calls m_232761_; the ON/OFF text is read from snap when the button is
        // built.
        this.m_142416_(smallButton(Component.m_237113_("Snap: " + (snap ? "ON" : "OFF")), q4, row2, qW, rowH,
                () -> { snap = !snap; m_232761_(); }));

        int row3 = row2 + rowH + gap;
        int half = (f_96543_ - PADDING * 2 - gap) / 2;
        // Shows the current file name, or "Choose sound" when the name is blank.
        this.m_142416_(smallButton(Component.m_237113_("\u266A " + (track.getFileName().isBlank() ? "Choose sound" : track.getFileName())),
                PADDING, row3, half, rowH, this::chooseSound));
        // Saves every audio track, then m_7379_ stops the preview before leaving.
        this.m_142416_(smallButton(Component.m_237113_("\u2714 Save & Close"), PADDING + half + gap, row3, half, rowH,
                () -> { editor.saveAudioTracks(); m_7379_(); }));
    }

    /** The file picker's sound, imported into the audio folder, becomes the track's; its length and view are read again. */
    private void chooseSound() {
        // A null result means nothing was imported, and the track is left untouched.
        String file = CutsceneAudioAssets.importAudio();
        if (file == null) return;
        track.setFileName(file);
        // Zeroing the stored length lets the next m_7856_ call copy in the new clip's decoded
        // length.
        track.setSourceDurationMs(0);
        viewReady = false;
        commitEdit();
        m_232761_();
    }

    /**
     * Four sliders in a three-column grid, then a five-column grid of buttons taken from rows,
     * then a full-width Save & Close.
     */
    private void buildAdvancedTab() {
        int gap = 5;
        int rowH = 16;
        int colW = (f_96543_ - PADDING * 2 - gap * 2) / 3;
        int c1 = PADDING;
        int c2 = c1 + colW + gap;
        int c3 = c2 + colW + gap;
        int y = panelY + panelH + 10;
        // Fade sliders span at least 40 ticks, or the whole clip length if that is longer.
        int fadeMax = Math.max(40, track.clipLengthTicks());
        this.m_142416_(new BoneChannelSlider(c1, y, colW, rowH, "Fade in (t)", "%.0f", 0f, fadeMax,
                track.getFadeInTicks(), v -> track.setFadeInTicks(Math.round(v.floatValue())), this::commitEdit));
        this.m_142416_(new BoneChannelSlider(c2, y, colW, rowH, "Fade out (t)", "%.0f", 0f, fadeMax,
                track.getFadeOutTicks(), v -> track.setFadeOutTicks(Math.round(v.floatValue())), this::commitEdit));
        this.m_142416_(new BoneChannelSlider(c3, y, colW, rowH, "Pan (L-R)", "%.2f", -1f, 1f, track.getPan(),
                track::setPan, this::commitEdit));
        y += rowH + gap;
        // Loop count slider from 0 to 32 in whole numbers.
        this.m_142416_(new BoneChannelSlider(c1, y, colW, rowH, "Loops (0=inf)", "%.0f", 0f, 32f, track.getLoopCount(),
                v -> track.setLoopCount(Math.round(v.floatValue())), this::commitEdit));

        int cols = 5;
        int bW = (f_96543_ - PADDING * 2 - gap * (cols - 1)) / cols;
        y += rowH + gap + 2;
        // Each key becomes one grid cell through advancedButton; the position in this table is the
        // button's row and column.
        String[][] rows = {
                {"loop", "smooth", "mute", "extend", "category"},
                {"cutSel", "clearCut", "clearEnv", "resetTrim", "envShape"},
                {"normalize", "duplicate", "startHere", "numStart", "numTrim"},
                {"resetAll", "delete", "preview", "undo", "redo"}
        };
        for (String[] rowKeys : rows) {
            int x = PADDING;
            for (String key : rowKeys) {
                this.m_142416_(advancedButton(key, x, y, bW, rowH));
                x += bW + gap;
            }
            y += rowH + gap;
        }
        this.m_142416_(smallButton(Component.m_237113_("\u2714 Save & Close"), PADDING, y + 2, f_96543_ - PADDING * 2, rowH,
                () -> { editor.saveAudioTracks(); m_7379_(); }));
    }

    /**
     * Maps a grid key to its labelled button and action; a key with no case gets a button that
     * does nothing.
     */
    private Button advancedButton(String key, int x, int y, int w, int h) {
        return switch (key) {
            // toggleBtn commits the flip and calls m_232761_, so the ON/OFF label reflects the new
            // value.
            case "loop" -> toggleBtn("Loop", track.isLoop(), x, y, w, h, () -> track.setLoop(!track.isLoop()));
            case "smooth" -> toggleBtn("Smooth", track.isSmoothFades(), x, y, w, h,
                    () -> track.setSmoothFades(!track.isSmoothFades()));
            case "mute" -> toggleBtn("Mute", track.isMuted(), x, y, w, h, () -> track.setMuted(!track.isMuted()));
            case "extend" -> toggleBtn("Extend", track.isExtendCutscene(), x, y, w, h,
                    () -> track.setExtendCutscene(!track.isExtendCutscene()));
            case "category" -> smallButton(Component.m_237113_(shortCat()), x, y, w, h,
                    () -> { cycleCategory(); commitEdit(); m_232761_(); });
            // Does nothing without a valid selection; the ends are ordered because a Ctrl-drag can
            // run right to left.
            case "cutSel" -> smallButton(Component.m_237113_("Cut sel"), x, y, w, h, () -> {
                if (hasCutSelection()) { track.setCut(Math.min(cutSelA, cutSelB), Math.max(cutSelA, cutSelB)); commitEdit(); }
            });
            // Clearing the cut also drops the pending selection so it stops being drawn.
            case "clearCut" -> smallButton(Component.m_237113_("Clr cut"), x, y, w, h,
                    () -> { track.clearCut(); cutSelA = cutSelB = -1; commitEdit(); });
            case "clearEnv" -> smallButton(Component.m_237113_("Clr env"), x, y, w, h,
                    () -> { track.clearEnvelope(); commitEdit(); });
            // Sets the trim end to -1, the same value numericTrim stores when no end is given.
            case "resetTrim" -> smallButton(Component.m_237113_("Rst trim"), x, y, w, h,
                    () -> { track.setTrimStartMs(0); track.setTrimEndMs(-1); commitEdit(); });
            // The label names the shape that the next click will apply.
            case "envShape" -> smallButton(Component.m_237113_("Env: " + ENV_SHAPES[envShapeIndex]), x, y, w, h,
                    this::applyEnvShape);
            case "normalize" -> smallButton(Component.m_237113_("Normalize"), x, y, w, h, this::normalize);
            case "duplicate" -> smallButton(Component.m_237113_("Duplicate"), x, y, w, h, this::duplicateLane);
            // Moves the clip so it begins at the editor's current play-head tick.
            case "startHere" -> smallButton(Component.m_237113_("Start=head"), x, y, w, h,
                    () -> { track.setStartTick(editor.getPlayHeadTick()); commitEdit(); });
            case "numStart" -> smallButton(Component.m_237113_("Set start"), x, y, w, h, this::numericStart);
            case "numTrim" -> smallButton(Component.m_237113_("Set trim"), x, y, w, h, this::numericTrim);
            case "resetAll" -> smallButton(Component.m_237113_("Reset all"), x, y, w, h, this::resetEdits);
            case "delete" -> smallButton(Component.m_237113_("Delete"), x, y, w, h, this::deleteLane);
            // Reassigns previewButton so later relabels go to this tab's preview button.
            case "preview" -> previewButton = smallButton(previewLabel(), x, y, w, h, this::togglePreview);
            case "undo" -> smallButton(Component.m_237113_("Undo"), x, y, w, h, this::undo);
            case "redo" -> smallButton(Component.m_237113_("Redo"), x, y, w, h, this::redo);
            default -> smallButton(Component.m_237113_(key), x, y, w, h, () -> { });
        };
    }

    // ============== Advanced edits ==============

    private void normalize() {
        // Without decoded peaks there is nothing to measure, so volume is left alone.
        if (clip == null || clip.getPeaks().length == 0) return;
        float peak = 0f;
        for (float p : clip.getPeaks()) peak = Math.max(peak, p);
        // Sets volume to 1 / peak, capped at 2. A peak of 0.5 gives 2.0 and a peak of 0.8 gives
        // 1.25; peaks at or below 0.001 are skipped.
        if (peak > 0.001f) {
            track.setVolume(Math.min(2f, 1f / peak)); // base fader = peak amplitude → 1.0 = full scale
            commitEdit();
            m_232761_();
        }
    }

    /**
     * Adds a copy under a fresh random UUID, named with " copy", and saves right away; this is not
     * recorded in this screen's undo history.
     */
    private void duplicateLane() {
        CutsceneAudioTrack copy = new CutsceneAudioTrack(UUID.randomUUID(),
                track.getName() + " copy", track.getFileName(), track.getStartTick());
        copy.copyFrom(track);
        editor.getCutscene().getAudioTracks().add(copy);
        editor.saveAudioTracks();
    }

    /**
     * Cycle order for applyEnvShape; envShapeIndex wraps through these five names.
     */
    private static final String[] ENV_SHAPES = {"Clear", "Fade in", "Fade out", "Swell", "Tremolo"};

    /** Applies the current envelope shape across the lane duration, then advances to the next shape. */
    private void applyEnvShape() {
        // Envelope ticks are relative to the clip length, floored at 1 tick.
        int len = Math.max(1, track.clipLengthTicks());
        // "Clear, fade-in, fade-out, swell, tremolo" cycler so every preset is reachable.
        track.clearEnvelope();
        switch (ENV_SHAPES[envShapeIndex]) {
            case "Clear" -> { }
            // With len 90, fade in places gain 0 at tick 0 and gain 1 at tick 30 (len / 3), using
            // integer division.
            case "Fade in" -> { track.putEnvelopePoint(0, 0f); track.putEnvelopePoint(len / 3, 1f); }
            case "Fade out" -> { track.putEnvelopePoint(len * 2 / 3, 1f); track.putEnvelopePoint(len, 0f); }
            case "Swell" -> { track.putEnvelopePoint(0, 0f); track.putEnvelopePoint(len / 2, 1f); track.putEnvelopePoint(len, 0f); }
            case "Tremolo" -> {
                // Nine points at len * i / 8 that alternate between 1 and 0.35; with len 80 they
                // fall at 0, 10, ..., 80.
                for (int i = 0; i <= 8; i++) track.putEnvelopePoint(len * i / 8, (i % 2 == 0) ? 1f : 0.35f);
            }
            default -> { }
        }
        // Advances after applying, so repeated clicks step through every shape and then return to
        // Clear.
        envShapeIndex = (envShapeIndex + 1) % ENV_SHAPES.length;
        commitEdit();
        m_232761_();
    }

    /**
     * Asks for a tick in an InputScreen. Text that isn't an integer is ignored without a commit,
     * and the screen returns here either way. No lower bound is applied, unlike the arrow-key
     * nudge.
     */
    private void numericStart() {
        f_96541_.m_91152_(new InputScreen(
                Component.m_237113_("Start tick"), raw -> {
            try { track.setStartTick(Integer.parseInt(raw.trim())); commitEdit(); } catch (NumberFormatException ignored) {}
            f_96541_.m_91152_(this);
        }, this));
    }

    private void numericTrim() {
        f_96541_.m_91152_(new InputScreen(
                Component.m_237113_("Trim start,end (ms)"), raw -> {
            try {
                // Splits on commas, semicolons or whitespace: "200, 1500" gives 200 and 1500, and
                // "200" alone gives an end of -1. Any parse failure discards the whole input.
                String[] parts = raw.split("[,;\\s]+");
                int s = Integer.parseInt(parts[0].trim());
                int e = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : -1;
                track.setTrimStartMs(s); track.setTrimEndMs(e); commitEdit();
            } catch (Exception ignored) {}
            f_96541_.m_91152_(this);
        }, this));
    }

    /**
     * Copies a newly built default track over this one, keeping id, name, file and start tick,
     * then puts back the saved source length.
     */
    private void resetEdits() {
        // Reset every edit to defaults but keep the source file, name and start tick.
        int srcMs = track.getSourceDurationMs();
        String file = track.getFileName();
        String name = track.getName();
        track.copyFrom(new CutsceneAudioTrack(track.getId(), name, file, track.getStartTick()));
        track.setSourceDurationMs(srcMs);
        commitEdit();
        m_232761_();
    }

    /**
     * Removes every track with this id from the cutscene and saves; nothing is pushed to undo, and
     * the screen closes through m_91152_(null) rather than m_7379_.
     */
    private void deleteLane() {
        stopPreview();
        editor.getCutscene().getAudioTracks().removeIf(t -> t.getId().equals(track.getId()));
        editor.saveAudioTracks();
        f_96541_.m_91152_(null);
    }

    /**
     * One preview tick per call. At the clip length (at least 1 tick) a looping track wraps to 0
     * and any other track stops; for example, a 60-tick clip wraps after 60 calls.
     */
    @Override
    public void m_86600_() {
        if (previewing) {
            previewTick += 1f;
            // Loop wraps; otherwise stop at the end of the (trimmed, cut-spliced) span.
            if (previewTick >= Math.max(1, track.clipLengthTicks())) {
                if (track.isLoop()) previewTick = 0f;
                else stopPreview();
            }
        }
    }

    // ============== Rendering ==============

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background and title are drawn first, then the panel, then super draws the widgets
        // on top, then the gesture hint last.
        this.m_280273_(g);
        g.m_280653_(this.f_96547_, this.m_96636_(), this.f_96543_ / 2, 10, 0xFFFFFFFF);
        if (tab == TAB_HELP) {
            renderHelp(g);
        } else {
            renderInfoLine(g);
            renderWaveformPanel(g, mouseX, mouseY);
            // Keep the preview sound at the current preview tick.
            if (previewing) CutsceneAudioPlayer.preview(track, previewTick, true);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
        if (tab != TAB_HELP) {
            g.m_280653_(this.f_96547_,
                    Component.m_237113_("click=scrub · Shift+click=point · Ctrl+drag=cut · Alt+drag=pan · scroll=zoom · Space=play"),
                    f_96543_ / 2, f_96544_ - 10, 0xFF888888);
        }
    }

    /**
     * Help text is drawn from y 46 at x 28 with 11 px line spacing; section codes in the strings
     * colour the headings.
     */
    private void renderHelp(GuiGraphics g) {
        String[] lines = {
                "\u00a7eWaveform gestures\u00a7r",
                " \u2022 Click / drag       \u2014 scrub: move the play line to hear a spot",
                " \u2022 Shift + click       \u2014 add a volume-envelope point (drag to move)",
                " \u2022 Right-click point  \u2014 remove that envelope point",
                " \u2022 Ctrl + drag         \u2014 select a section, then 'Cut sel' removes it",
                " \u2022 Drag green/red edge \u2014 trim the played region",
                " \u2022 Drag top handles   \u2014 fade in (left) / fade out (right)",
                " \u2022 Alt + drag / scroll \u2014 pan the view / zoom in-out",
                "",
                "\u00a7eKeyboard\u00a7r",
                " \u2022 Space  \u2014 play / pause preview      \u2022 \u2190/\u2192 \u2014 move clip start (Shift \u00d75)",
                " \u2022 Ctrl+Z / Ctrl+Y \u2014 undo / redo",
                "",
                "\u00a7eAdvanced tab\u00a7r",
                " Fades, pan, loop count, category (which volume slider it obeys),",
                " cut a section, normalize, duplicate, envelope shapes, extend cutscene,",
                " numeric start/trim, reset \u2014 everything about this lane."
        };
        int y = 46;
        for (String line : lines) {
            g.m_280614_(f_96547_, Component.m_237113_(line), 28, y, 0xFFCFCFCF, false);
            y += 11;
        }
    }

    private void renderInfoLine(GuiGraphics g) {
        String info = String.format("len %.2fs  trim %.2f-%.2fs  clip %dt  @%dt  cat %s",
                durationMs / 1000.0, track.getTrimStartMs() / 1000.0,
                track.effectiveTrimEndMs() / 1000.0, track.clipLengthTicks(),
                track.getStartTick(), shortCat());
        g.m_280614_(f_96547_, Component.m_237113_(info), panelX, panelY - 10, 0xFFB0B0B0, false);
    }

    private void renderWaveformPanel(GuiGraphics g, int mouseX, int mouseY) {
        // Panel frame.
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xCC0A0A14);
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + 1, 0xFF3A3A52);
        g.m_280509_(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, 0xFF3A3A52);

        int midY = panelY + panelH / 2;
        // Handle x positions come from the view window and may fall outside the panel when the
        // trim edges are scrolled out of view.
        int trimStartX = msToX(track.getTrimStartMs());
        int trimEndX = msToX(track.effectiveTrimEndMs());

        // Waveform bars (peak amplitude per bucket), colored by whether they fall inside the trim.
        if (clip != null && clip.getPeaks().length > 0) {
            float[] peaks = clip.getPeaks();
            // One bar per pixel column inside the 1 px frame; each column is mapped back to a
            // source time.
            for (int x = panelX + 1; x < panelX + panelW - 1; x++) {
                double srcMs = xToMs(x);
                // Columns past the clip's ends are skipped; these occur when the window is wider
                // than the clip (durationMs below MIN_VIEW_MS).
                if (srcMs < 0 || srcMs > durationMs) continue;
                // Proportional peak index: with durationMs 2000 and 500 peaks, 1000 ms maps to
                // (int)(0.5 * 499) = 249; the min keeps the index in range.
                int pi = Math.min(peaks.length - 1, (int) ((srcMs / durationMs) * (peaks.length - 1)));
                // Bars are at least 1 px tall so silent stretches still show a line.
                int h = Math.max(1, (int) (peaks[pi] * (panelH / 2 - 5)));
                // Columns between the trim handles are bright and the rest dimmed.
                boolean inside = x >= trimStartX && x <= trimEndX;
                int color = inside ? 0xFF4CC2FF : 0x40456070;
                g.m_280509_(x, midY - h, x + 1, midY + h, color);
            }
        } else {
            // Clip hasn't decoded (or is missing) — show a placeholder message.
            g.m_280653_(this.f_96547_, Component.m_237113_("(decoding / missing audio)"),
                    panelX + panelW / 2, midY - 4, 0xFFAAAAAA);
        }

        // Trim handles (vertical bars).
        g.m_280509_(trimStartX, panelY, trimStartX + 1, panelY + panelH, 0xFF35F07A);
        g.m_280509_(trimEndX - 1, panelY, trimEndX, panelY + panelH, 0xFFF0356A);

        // Cut region (splices out of playback) — translucent red over what's removed.
        if (track.hasCut()) {
            // The committed cut is shaded red; the pending Ctrl-drag selection below is shaded
            // yellow on top.
            int cx0 = msToX(track.getCutStartMs());
            int cx1 = msToX(track.getCutEndMs());
            g.m_280509_(cx0, panelY, cx1, panelY + panelH, 0x66E03030);
        }
        // Prospective cut being dragged (Ctrl+drag) — yellowish until cut is applied.
        if (hasCutSelection()) {
            int cx0 = msToX(Math.min(cutSelA, cutSelB));
            int cx1 = msToX(Math.max(cutSelA, cutSelB));
            g.m_280509_(cx0, panelY, cx1, panelY + panelH, 0x55F0F040);
        }
        renderFades(g, trimStartX, trimEndX);

        // Volume envelope polyline + points.
        renderEnvelope(g, trimStartX, trimEndX);

        // Play-head when previewing.
        if (previewing) {
            // The clip-relative preview tick plus the start tick gives an absolute tick, and
            // sourceSecondsAt turns it into a source position for the play line.
            double srcMs = track.sourceSecondsAt(previewTick + track.getStartTick()) * 1000.0;
            int px = msToX((int) srcMs);
            g.m_280509_(px, panelY, px + 1, panelY + panelH, 0xAAFFFFFF);
        }
    }

    /** Fade ramps drawn as diagonal lines, with grab dots at the top corners of the trim. */
    private void renderFades(GuiGraphics g, int trimStartX, int trimEndX) {
        // Fade length in ticks as a fraction of the clip length, scaled to the trim span in
        // pixels: 10 of 40 ticks over 200 px gives 50 px.
        int totalLen = Math.max(1, track.clipLengthTicks());
        int spanW = trimEndX - trimStartX;
        int top = panelY + 2;
        if (track.getFadeInTicks() > 0) {
            int fx = trimStartX + (int) (track.getFadeInTicks() / (float) totalLen * spanW);
            // Fade in rises from bottom-left to the top, stopping at the trim end if the fade is
            // longer than the span.
            drawLine(g, trimStartX, panelY + panelH - 3, Math.min(fx, trimEndX), top, 0x99FFD070);
        }
        // The grab dot is drawn even with no fade, which is where m_6375_ looks for a fade-in
        // handle.
        g.m_280509_(trimStartX, top, trimStartX + 4, top + 4, 0xCCFFD070); // fade-in grab dot
        if (track.getFadeOutTicks() > 0) {
            int fx = trimEndX - (int) (track.getFadeOutTicks() / (float) totalLen * spanW);
            drawLine(g, Math.max(fx, trimStartX), top, trimEndX, panelY + panelH - 3, 0x99FFD070);
        }
        g.m_280509_(trimEndX - 4, top, trimEndX, top + 4, 0xCCFFD070); // fade-out grab dot
    }

    /**
     * Points are joined in the order getEnvelope returns them. Tick maps across the trim span and
     * gain maps from the bottom (0) to the top (1) of the panel.
     */
    private void renderEnvelope(GuiGraphics g, int trimStartX, int trimEndX) {
        int len = Math.max(1, track.clipLengthTicks());
        int prevX = -1, prevY = -1;
        for (CutsceneAudioTrack.VolumePoint pt : track.getEnvelope()) {
            // Ticks past the clip length are clamped to the trim end rather than drawn beyond it.
            int px = trimStartX + (int) (Mth.m_14036_(pt.getTick() / (float) len, 0f, 1f) * (trimEndX - trimStartX));
            int py = (int) (panelY + panelH - pt.getGain() * panelH);
            if (prevX >= 0) drawLine(g, prevX, prevY, px, py, 0xFFFFC24C); // gold envelope
            g.m_280509_(px - 2, py - 2, px + 2, py + 2, 0xFFFFE49A);
            prevX = px;
            prevY = py;
        }
    }

    /** Draws a line one pixel at a time (GuiGraphics has no line primitive). */
    private void drawLine(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        // Steps over the longer axis so each step moves at most one pixel on each axis. From (0,0)
        // to (4,2), y runs 0, 0, 1, 1, 2 through integer division.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        // Identical endpoints would divide by zero below, so a single pixel is drawn instead.
        if (steps == 0) { g.m_280509_(x1, y1, x1 + 1, y1 + 1, color); return; }
        for (int i = 0; i <= steps; i++) {
            int px = x1 + (x2 - x1) * i / steps;
            int py = y1 + (y2 - y1) * i / steps;
            g.m_280509_(px, py, px + 1, py + 1, color);
        }
    }

    // ============== Input ==============

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Widgets get the click first; a handled click never reaches the panel.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (tab == TAB_HELP || !inPanel(mouseX, mouseY)) return false;

        int trimStartX = msToX(track.getTrimStartMs());
        int trimEndX = msToX(track.effectiveTrimEndMs());
        // Fade hit positions use the same tick-to-pixel mapping as renderFades.
        int totalLen = Math.max(1, track.clipLengthTicks());

        // Top strip: drag to set fade-in (left) / fade-out (right).
        int fadeTop = panelY + 2;
        // Right-click is checked before any other hit test and always consumes the click, even
        // when no point is hit.
        if (button == 1) { // right-click removes an envelope point
            CutsceneAudioTrack.VolumePoint hit = envelopePointAt(mouseX, mouseY, trimStartX, trimEndX);
            if (hit != null) { track.removeEnvelopePointAt(hit.getTick()); commitEdit(); }
            return true;
        }
        // Within the top 8 px, the fade handles (6 px tolerance) are checked before the trim
        // handles. With a zero fade the fade handle sits on the trim edge, so a click there near
        // the top grabs the fade.
        if (mouseY <= fadeTop + 6) {
            int fadeInX = trimStartX + (int) ((track.getFadeInTicks() / (float) totalLen) * (trimEndX - trimStartX));
            int fadeOutX = trimEndX - (int) ((track.getFadeOutTicks() / (float) totalLen) * (trimEndX - trimStartX));
            if (Math.abs(mouseX - fadeInX) <= 6) { drag = Drag.FADE_IN; return true; }
            if (Math.abs(mouseX - fadeOutX) <= 6) { drag = Drag.FADE_OUT; return true; }
        }

        // Trim handles
        if (Math.abs(mouseX - trimStartX) <= HANDLE_HIT_PX) { drag = Drag.TRIM_START; return true; }
        if (Math.abs(mouseX - trimEndX) <= HANDLE_HIT_PX) { drag = Drag.TRIM_END; return true; }

        // The modifier checks run m_96637_, then m_96639_, then m_96638_, and the first true one
        // decides the gesture.
        if (m_96637_()) { // Ctrl+drag = prospective cut range
            // The selection start is clamped to the source, so it never lands before 0 or past
            // durationMs.
            cutSelA = (int) Mth.m_14008_(xToMs(mouseX), 0, durationMs);
            cutSelB = cutSelA;
            drag = Drag.CUT; return true;
        }
        if (m_96639_()) { // Alt+drag = pan the zoomed view
            drag = Drag.PAN; panAnchorMs = viewStartMs; panAnchorX = mouseX; return true;
        }
        if (m_96638_()) { // Shift+click point edit (hit existing point first, else add one)
            CutsceneAudioTrack.VolumePoint hit = envelopePointAt(mouseX, mouseY, trimStartX, trimEndX);
            // If no existing point is near the cursor, one is added there and dragged; when
            // neither yields a point, drag stays NONE.
            if (hit == null) hit = addEnvelopePointAt(mouseX, mouseY, trimStartX, trimEndX);
            if (hit != null) { draggingPoint = hit; drag = Drag.ENVELOPE; }
            return true;
        }
        // Plain click/drag = scrub the play-line (move & preview sound from that point).
        scrubTo(mouseX);
        drag = Drag.SCRUB;
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
        switch (drag) {
            // Snapped first and then clamped to [0, end - 50]. With snap on, a cursor at 1234 ms
            // becomes 1200.
            case TRIM_START -> track.setTrimStartMs(Mth.m_14045_(snapMs((int) xToMs(mouseX)), 0, track.effectiveTrimEndMs() - MIN_TRIM_MS));
            // Clamped to [start + 50, durationMs]; if durationMs isn't positive, the cursor
            // position itself is the upper bound.
            case TRIM_END -> track.setTrimEndMs(Mth.m_14045_(snapMs((int) xToMs(mouseX)), track.getTrimStartMs() + MIN_TRIM_MS, durationMs > 0 ? durationMs : (int) xToMs(mouseX)));
            case FADE_IN -> {
                int len = Math.max(1, track.clipLengthTicks());
                int a = msToX(track.getTrimStartMs()), b = msToX(track.effectiveTrimEndMs());
                // Cursor fraction across the trim span times the clip length: 25% across an
                // 80-tick clip gives a 20-tick fade.
                track.setFadeInTicks(Math.round(Mth.m_14036_((float) (mouseX - a) / Math.max(1, b - a), 0f, 1f) * len));
            }
            case FADE_OUT -> {
                int len = Math.max(1, track.clipLengthTicks());
                int a = msToX(track.getTrimStartMs()), b = msToX(track.effectiveTrimEndMs());
                // Mirror of fade in, measured leftward from the trim end.
                track.setFadeOutTicks(Math.round(Mth.m_14036_((float) (b - mouseX) / Math.max(1, b - a), 0f, 1f) * len));
            }
            case ENVELOPE -> {
                if (draggingPoint != null) {
                    int a = msToX(track.getTrimStartMs()), b = msToX(track.effectiveTrimEndMs());
                    int len = Math.max(1, track.clipLengthTicks());
                    // Same inverse mapping as addEnvelopePointAt, so a dragged point follows the
                    // cursor in tick and gain.
                    int tick = Math.round(Mth.m_14036_((float) (mouseX - a) / Math.max(1, b - a), 0f, 1f) * len);
                    float gain = Mth.m_14036_((float) (panelY + panelH - mouseY) / panelH, 0f, 1f);
                    // The old point is removed by tick and a new one put at the cursor; findPoint
                    // then keeps the handle on the new point for the next move.
                    track.removeEnvelopePointAt(draggingPoint.getTick());
                    track.putEnvelopePoint(tick, gain);
                    draggingPoint = findPoint(tick);
                }
            }
            case PAN -> { // move the view with the cursor
                double span = viewEndMs - viewStartMs;
                // The view moves opposite to the drag: dragging right by half the panel moves the
                // window half a span earlier.
                double dms = -((mouseX - panAnchorX) / panelW) * span;
                setView(panAnchorMs + dms, panAnchorMs + dms + span);
            }
            case CUT -> cutSelB = (int) Mth.m_14008_(xToMs(mouseX), 0, durationMs);
            case SCRUB -> scrubTo(mouseX);
            // Without an active drag the event goes to super, so widget drags such as the sliders
            // still work.
            default -> { return super.m_7979_(mouseX, mouseY, button, dx, dy); }
        }
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (drag != Drag.NONE) {
            Drag done = drag;
            drag = Drag.NONE;
            draggingPoint = null;
            // Commit to the edit timeline only for discrete edits; scrub/pan/cut-select are
            // view/clip-internal and shouldn't be diffed + pushed to undo history.
            if (done == Drag.TRIM_START || done == Drag.TRIM_END || done == Drag.ENVELOPE
                    || done == Drag.FADE_IN || done == Drag.FADE_OUT) commitEdit();
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling outside the panel, or on the help tab, goes to super.
        if (tab == TAB_HELP || !inPanel(mouseX, mouseY)) return super.m_6050_(mouseX, mouseY, delta);
        double span = viewEndMs - viewStartMs;
        if (m_96638_()) { // Shift+scroll = pan horizontally
            // Pans by 15% of the span per scroll unit, in the opposite direction to delta.
            double d = -delta * span * 0.15;
            setView(viewStartMs + d, viewEndMs + d);
        } else { // scroll = zoom about the cursor
            double center = xToMs(mouseX);
            double factor = delta > 0 ? 0.8 : 1.25;
            double newSpan = Mth.m_14008_(span * factor, MIN_VIEW_MS, Math.max(MIN_VIEW_MS, durationMs));
            double frac = (center - viewStartMs) / Math.max(1, span);
            // Zooms around the cursor. View 0–1000 with the cursor at 250 and a scroll up gives
            // span 800 and frac 0.25, so the new view is 50–850 and 250 ms stays 25% across.
            setView(center - frac * newSpan, center - frac * newSpan + newSpan);
        }
        return true;
    }

    /**
     * Clamps the span first and then the start, so the window stays inside [0, durationMs]
     * whenever the clip is at least MIN_VIEW_MS long.
     */
    private void setView(double start, double end) {
        double span = Mth.m_14008_(end - start, MIN_VIEW_MS, Math.max(MIN_VIEW_MS, durationMs));
        double s = Mth.m_14008_(start, 0, Math.max(0, durationMs - span));
        viewStartMs = s; viewEndMs = s + span;
    }

    /**
     * Both ends must be set and more than 20 ms apart, so a Ctrl-click without a drag is not a
     * selection.
     */
    private boolean hasCutSelection() { return cutSelA >= 0 && cutSelB >= 0 && Math.abs(cutSelB - cutSelA) > 20; }

    /** Places the lane's play-line at the given screen x and jumps the preview there. */
    private void scrubTo(double mouseX) {
        // Source ms minus the trim start; if the cursor is at or past the cut end, the part of the
        // cut after the trim start is also removed. Source 3000, trim 500 and cut 1000–1500 give
        // 2000 ms, which is 40 ticks at pitch 1 or 20 at pitch 2. A cursor inside the cut keeps
        // the cut span.
        double srcMs = Mth.m_14008_(xToMs(mouseX), 0, durationMs);
        // Audible position (skip the cut): subtract trim and any cut span before this point.
        double audible = srcMs - track.getTrimStartMs();
        if (track.hasCut() && srcMs >= track.getCutEndMs()) {
            audible -= Math.max(0, track.getCutEndMs() - Math.max(track.getCutStartMs(), track.getTrimStartMs()));
        }
        audible = Math.max(0, audible);
        // Ms become ticks at 20 per second, divided by pitch (floored at 0.01), so higher pitch
        // reaches the same audio sooner.
        previewTick = (float) ((audible / 1000.0) * 20.0 / Math.max(0.01f, track.getPitch()));
        previewing = true;
        if (previewButton != null) previewButton.m_93666_(previewLabel());
    }

    // ----- undo / redo (whole-track JSON snapshots) -----

    private String snapshot() { return track.toJson().toString(); }

    /**
     * Records a step only when the JSON changed: the old baseline is pushed, the stack is capped
     * at 60 by dropping the oldest entry, and redo is cleared. With no baseline, the current state
     * simply becomes the baseline. Saving happens even when nothing changed.
     */
    private void commitEdit() {
        String now = snapshot();
        if (baseline == null || !now.equals(baseline)) {
            if (baseline != null) {
                undoStack.push(baseline);
                if (undoStack.size() > 60) undoStack.removeLast();
                redoStack.clear();
            }
            baseline = now;
        }
        editor.saveAudioTracks();
    }

    /**
     * The current state goes to redo and the previous snapshot is restored and becomes the new
     * baseline; m_232761_ is called afterwards.
     */
    private void undo() {
        if (undoStack.isEmpty()) return;
        redoStack.push(snapshot());
        String prev = undoStack.pop();
        restore(prev);
        baseline = prev;
        editor.saveAudioTracks();
        m_232761_();
    }

    /**
     * Mirror of undo: the current state goes back on the undo stack before the next snapshot is
     * applied.
     */
    private void redo() {
        if (redoStack.isEmpty()) return;
        undoStack.push(snapshot());
        String next = redoStack.pop();
        restore(next);
        baseline = next;
        editor.saveAudioTracks();
        m_232761_();
    }

    /**
     * Parses a snapshot and copies it into the existing track object; on any exception the track
     * is left as it was.
     */
    private void restore(String json) {
        try {
            var obj = JsonParser.parseString(json).getAsJsonObject();
            track.copyFrom(CutsceneAudioTrack.fromJson(obj));
        } catch (Exception ignored) {}
    }

    // ----- keyboard nudge -----

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_SPACE) { togglePreview(); return true; }
        // Ctrl+Z undoes and Ctrl+Shift+Z redoes, matching Ctrl+Y.
        if (m_96637_() && keyCode == GLFW.GLFW_KEY_Z) { if (m_96638_()) redo(); else undo(); return true; }
        if (m_96637_() && keyCode == GLFW.GLFW_KEY_Y) { redo(); return true; }
        // Nudges the start by 1 tick, or 5 with Shift, never below 0; each press is committed as
        // its own undo step.
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) {
            int step = m_96638_() ? 5 : 1; // ticks
            int dir = keyCode == GLFW.GLFW_KEY_LEFT ? -1 : 1;
            track.setStartTick(Math.max(0, track.getStartTick() + dir * step));
            commitEdit();
            m_232761_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * First envelope point whose tick matches exactly, or null.
     */
    private CutsceneAudioTrack.VolumePoint findPoint(int tick) {
        for (CutsceneAudioTrack.VolumePoint pt : track.getEnvelope()) {
            if (pt.getTick() == tick) return pt;
        }
        return null;
    }

    /**
     * Uses the same mapping as renderEnvelope and returns the first point within HANDLE_HIT_PX on
     * both axes, so overlapping points resolve to the earlier one in list order.
     */
    private CutsceneAudioTrack.VolumePoint envelopePointAt(double mouseX, double mouseY, int trimStartX, int trimEndX) {
        int len = Math.max(1, track.clipLengthTicks());
        for (CutsceneAudioTrack.VolumePoint pt : track.getEnvelope()) {
            int px = trimStartX + (int) (Mth.m_14036_(pt.getTick() / (float) len, 0f, 1f) * (trimEndX - trimStartX));
            int py = (int) (panelY + panelH - pt.getGain() * panelH);
            if (Math.abs(mouseX - px) <= HANDLE_HIT_PX && Math.abs(mouseY - py) <= HANDLE_HIT_PX) {
                return pt;
            }
        }
        return null;
    }

    private CutsceneAudioTrack.VolumePoint addEnvelopePointAt(double mouseX, double mouseY, int trimStartX, int trimEndX) {
        int len = Math.max(1, track.clipLengthTicks());
        // Inverse of the draw mapping: 50 px into a 200 px trim span on a 40-tick clip gives tick
        // 10, and a cursor at mid-panel gives gain 0.5.
        int tick = Math.round(Mth.m_14036_((float) (mouseX - trimStartX) / Math.max(1, trimEndX - trimStartX), 0f, 1f) * len);
        float gain = Mth.m_14036_((float) (panelY + panelH - mouseY) / panelH, 0f, 1f);
        track.putEnvelopePoint(tick, gain);
        return findPoint(tick);
    }

    private boolean inPanel(double mouseX, double mouseY) {
        // Edges count as inside; with panelH 0 on the help tab only a zero-height line would
        // match.
        return mouseX >= panelX && mouseX <= panelX + panelW && mouseY >= panelY && mouseY <= panelY + panelH;
    }

    // ----- coordinate helpers -----

    private int msToX(int ms) {
        // Linear map from the view window to panel pixels, not clamped, so out-of-view times give
        // x beyond the panel; the span floor of 1 avoids dividing by zero.
        double span = Math.max(1, viewEndMs - viewStartMs);
        return panelX + (int) (((ms - viewStartMs) / span) * panelW);
    }

    private double xToMs(double x) {
        double span = Math.max(1, viewEndMs - viewStartMs);
        // Exact inverse of msToX before the int cast.
        return viewStartMs + ((x - panelX) / panelW) * span;
    }

    /**
     * Rounds to the nearest 100 ms: 1249 becomes 1200 and 1250 becomes 1300.
     */
    private int snapMs(int ms) { return snap ? Math.round(ms / 100f) * 100 : ms; }

    /** Steps the lane's SoundSource category through {@link #CATEGORIES}. */
    private void cycleCategory() {
        // An unrecognised category counts as index 0, so the next one is MUSIC.
        int i = 0;
        for (int j = 0; j < CATEGORIES.length; j++) {
            if (CATEGORIES[j].equalsIgnoreCase(track.getSoundCategory())) { i = j; break; }
        }
        track.setSoundCategory(CATEGORIES[(i + 1) % CATEGORIES.length]);
    }

    private String shortCat() {
        String c = track.getSoundCategory();
        // MASTER is shown as "General"; anything else keeps its first character and lowercases the
        // rest, so AMBIENT reads "Ambient".
        return "MASTER".equalsIgnoreCase(c) ? "General" : c.charAt(0) + c.substring(1).toLowerCase(Locale.ROOT);
    }

    /**
     * Starting the preview always restarts at tick 0; scrubTo is the way to start elsewhere.
     */
    private void togglePreview() {
        if (previewing) {
            stopPreview();
        } else {
            previewing = true;
            previewTick = 0f;
            if (previewButton != null) previewButton.m_93666_(previewLabel());
        }
    }

    private void stopPreview() {
        previewing = false;
        // Tells the player to stop the preview sound for this track.
        CutsceneAudioPlayer.preview(track, 0f, false);
        if (previewButton != null) previewButton.m_93666_(previewLabel());
    }

    private Component previewLabel() {
        return Component.m_237113_(previewing ? "\u25a0 Stop" : "\u25b6 Preview");
    }

    /**
     * The ON/OFF text is read when the button is built; after the flip, commitEdit records it and
     * m_232761_ is called.
     */
    private Button toggleBtn(String label, boolean on, int x, int y, int w, int h, Runnable flip) {
        return Button.m_253074_(Component.m_237113_(label + ": " + (on ? "ON" : "OFF")),
                        b -> { flip.run(); commitEdit(); m_232761_(); })
                .m_252987_(x, y, w, h).m_253136_();
    }

    private Button smallButton(Component label, int x, int y, int w, int h, Runnable action) {
        return Button.m_253074_(label, b -> action.run()).m_252987_(x, y, w, h).m_253136_();
    }

    @Override
    public void m_7379_() {
        stopPreview();
        f_96541_.m_91152_(null);
    }

    @Override
    public boolean m_7043_() { return false; }
}
