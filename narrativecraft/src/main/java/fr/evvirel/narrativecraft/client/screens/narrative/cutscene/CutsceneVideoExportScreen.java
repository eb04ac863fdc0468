/*
 * Controls a video export of the cutscene through static state held by CutsceneVideoExport: fps,
 * MP4 or AVI output, and the locked-timeline mode. The screen only reads and toggles those
 * settings, rebuilding after each change so that labels and enabled states are refreshed. Starting
 * an export seeks the editor to frame 0, starts the export, and on success plays both the control
 * and the playback and closes the screen. While an export runs, the two setting toggles are
 * switched off and a Stop button replaces Start. Rendering draws the panel first, then the
 * widgets, and then the text lines below.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.cutscene.CutsceneVideoExport;
import fr.evvirel.narrativecraft.client.editors.cutscene.FfmpegLocator;
import fr.evvirel.narrativecraft.client.editors.widgets.FlatButton;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Starts and stops a video export of the cutscene. The settings: fps, format and locked timeline.
 */
public class CutsceneVideoExportScreen extends Screen implements NarrativeCraftModalScreen {

    private static final int PANEL_W = 250;
    private static final int ROW_H = 16;
    private static final int GAP = 3;

    private final ClientCutsceneMakerEditorMaker editor;
    private EditBox fpsBox;
    /**
     * Both are set by m_7856_ and read by m_88315_ to size the backdrop and place the text lines,
     * so a layout must run before the first draw.
     */
    private int panelTop;
    private int panelBottom;

    public CutsceneVideoExportScreen(ClientCutsceneMakerEditorMaker editor) {
        super(Component.m_237113_("Export video"));
        this.editor = editor;
    }

    @Override
    protected void m_7856_() {
        int x = (this.f_96543_ - PANEL_W) / 2;
        // The panel top is placed 95 pixels above the vertical centre of the screen.
        this.panelTop = this.f_96544_ / 2 - 95;
        // The first row starts under the title, which is drawn at panelTop + 5.
        int y = panelTop + ROW_H + 6;

        // keeps what was already typed when a button relayouts the screen
        String previous = fpsBox == null ? String.valueOf(CutsceneVideoExport.getFps()) : fpsBox.m_94155_();
        fpsBox = new EditBox(this.f_96547_, x + PANEL_W / 2, y, PANEL_W / 2, ROW_H, Component.m_237119_());
        fpsBox.m_94144_(previous);
        m_142416_(fpsBox);
        y += ROW_H + GAP + 3;

        // Checked again on every layout, so the format label reflects whether ffmpeg is available
        // now.
        boolean hasFfmpeg = FfmpegLocator.isAvailable();
        String formatLabel = "Format: " + (CutsceneVideoExport.isPreferMp4()
                ? (hasFfmpeg ? "MP4 (h264)" : "MP4 (needs ffmpeg, falls back to AVI)")
                : "AVI (mjpeg)");
        FlatButton formatButton = new FlatButton(x, y, PANEL_W, ROW_H, Component.m_237113_(formatLabel),
                b -> {
                    CutsceneVideoExport.setPreferMp4(!CutsceneVideoExport.isPreferMp4());
                    rebuild();
                });
        // f_93623_ is set to the inverse of isActive, so the format cannot be switched in the
        // middle of an export.
        formatButton.f_93623_ = !CutsceneVideoExport.isActive();
        m_142416_(formatButton);
        y += ROW_H + GAP + 3;

        // locking the timeline only works in single player
        boolean canLockTimeline = Minecraft.m_91087_().m_91091_();
        // The label only notes when single player is missing. The setting itself can still be
        // toggled.
        String smoothLabel = "Locked timeline: " + (CutsceneVideoExport.isSmoothRender()
                ? (canLockTimeline ? "on" : "on (needs single player)")
                : "off");
        FlatButton smoothButton = new FlatButton(x, y, PANEL_W, ROW_H, Component.m_237113_(smoothLabel),
                b -> {
                    CutsceneVideoExport.setSmoothRender(!CutsceneVideoExport.isSmoothRender());
                    rebuild();
                });
        smoothButton.f_93623_ = !CutsceneVideoExport.isActive();
        m_142416_(smoothButton);
        y += ROW_H + GAP + 3;

        // Start and Stop share one slot, chosen by whether an export is running.
        if (CutsceneVideoExport.isActive()) {
            m_142416_(new FlatButton(x, y, PANEL_W, ROW_H, Component.m_237113_("Stop export"), b -> {
                // Stopping also pauses the editor's control and playback, which start() set
                // playing.
                CutsceneVideoExport.stop();
                editor.getControl().pause();
                editor.getPlayback().pause();
                rebuild();
            }));
        } else {
            m_142416_(new FlatButton(x, y, PANEL_W, ROW_H, Component.m_237113_("Start export from the beginning"), b -> start()));
        }
        y += ROW_H + GAP;

        m_142416_(new FlatButton(x, y, PANEL_W, ROW_H, Component.m_237113_("Close"), b -> m_7379_()));
        // Leaves room for two text lines below Close: the status line at panelBottom - 19 and the
        // hint line at panelBottom - 10.
        this.panelBottom = y + ROW_H + 9 + ROW_H;
    }

    private void start() {
        int fps;
        try {
            // Surrounding spaces are trimmed, so " 60 " gives 60. Text that is not a number, such
            // as "abc" or an empty box, falls back to 30.
            fps = Integer.parseInt(fpsBox.m_94155_().trim());
        } catch (NumberFormatException e) {
            fps = 30;
        }
        // the export always starts from the first frame
        editor.seekToFrame(0);
        // Only a true result from start plays the cutscene and closes the screen. Otherwise the
        // screen stays open with the editor already at frame 0.
        if (CutsceneVideoExport.start(editor.getCutscene().getName(), fps, editor.getCutscene())) {
            editor.getControl().play();
            // Playback restarts at 0 to match the seek made above.
            editor.getPlayback().play(0f);
            m_7379_();
        }
    }

    private void rebuild() {
        m_169413_();
        m_7856_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Recomputed here the same way m_7856_ computes it, because x is not kept in a field.
        int x = (this.f_96543_ - PANEL_W) / 2;
        graphics.m_280509_(x - 3, panelTop, x + PANEL_W + 3, panelBottom, 0xF01A1C21);
        graphics.m_280509_(x - 3, panelTop, x + PANEL_W + 3, panelTop + 1, 0xFF3C93C9);
        graphics.m_280653_(this.f_96547_, this.m_96636_(), this.f_96543_ / 2, panelTop + 5, 0xFFE6E8EC);

        // Widgets are drawn over the panel fill, and the plain text lines are drawn after them.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Aligned to the fps box's vertical position so that the caption sits level with it, to
        // its left.
        graphics.m_280056_(this.f_96547_, "Frames per second", x, fpsBox.m_252907_() + 4, 0xFF9AA0A8, false);
        graphics.m_280056_(this.f_96547_, statusLine(), x, panelBottom - ROW_H - 3, 0xFF9AA0A8, false);
        graphics.m_280056_(this.f_96547_, hintLine(), x, panelBottom - ROW_H + 6, 0xFF9AA0A8, false);
    }

    /**
     * When idle, explains the audio limit. During export, shows the frame index, the game speed as
     * a percentage in deterministic mode (a time scale of 0.5 reads "50%"), and the repeated-frame
     * count once it is above zero.
     */
    private String statusLine() {
        if (!CutsceneVideoExport.isActive()) {
            return "No game sound: only the tracks added with the note button.";
        }
        StringBuilder status = new StringBuilder("Exporting - frame " + CutsceneVideoExport.getFrameIndex());
        if (CutsceneVideoExport.isDeterministic()) {
            status.append(" - game speed ")
                    .append(Math.round(CutsceneVideoExport.getTimeScale() * 100f)).append("%");
        }
        if (CutsceneVideoExport.getDuplicatedFrames() > 0) {
            status.append(" - repeated ").append(CutsceneVideoExport.getDuplicatedFrames());
        }
        return status.toString();
    }

    /**
     * Checks run in this order and the first match wins: the active format, then missing ffmpeg
     * for MP4, then real-time capture, then no single player, then the normal locked-timeline
     * message.
     */
    private String hintLine() {
        if (CutsceneVideoExport.isActive()) return CutsceneVideoExport.getFormatName();
        if (CutsceneVideoExport.isPreferMp4() && !FfmpegLocator.isAvailable()) {
            return "ffmpeg not on PATH; set NC_FFMPEG or drop ffmpeg in narrativecraft_render.";
        }
        if (!CutsceneVideoExport.isSmoothRender()) {
            return "Real-time capture: a slow PC repeats frames.";
        }
        if (!Minecraft.m_91087_().m_91091_()) {
            return "On a server the timeline cannot be locked.";
        }
        return "The game slows down as needed; the video stays at full speed.";
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
