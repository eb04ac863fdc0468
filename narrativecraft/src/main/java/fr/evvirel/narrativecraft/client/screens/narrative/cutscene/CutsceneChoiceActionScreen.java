/*
 * Edits a cutscene choice's command, jump target and gameplay flag. The constructor builds
 * parallel lists of jump targets, with a "none" entry first. The buttons cycle the jump index and
 * toggle gameplay, and refreshLabels updates their text in place. Nothing is written to the choice
 * until the screen closes and apply runs.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneChoice;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneClip;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CutsceneChoiceActionScreen extends Screen implements NarrativeCraftModalScreen {

    private final ClientCutsceneMakerEditorMaker editor;
    private final Screen parent;
    private final CutsceneChoice choice;

    /**
     * jumpRefs and jumpLabels stay index-aligned; index 0 holds null, meaning no jump.
     */
    private final List<UUID> jumpRefs = new ArrayList<>();
    private final List<String> jumpLabels = new ArrayList<>();
    private int jumpIndex;

    private EditBox commandBox;
    private boolean gameplay;
    private Button jumpButton;
    private Button gameplayButton;

    public CutsceneChoiceActionScreen(ClientCutsceneMakerEditorMaker editor, Screen parent, CutsceneChoice choice) {
        super(Translation.message("screen.cutscene_choice.title"));
        this.editor = editor;
        this.parent = parent;
        this.choice = choice;
        this.gameplay = choice.isGameplay();

        jumpRefs.add(null);
        jumpLabels.add(Translation.message("screen.cutscene_choice.jump_none").getString());
        // Keeps each ref id once, in first-seen clip order, and skips clips without a ref. For
        // clips with refs A, A, B, the entries are none, A, B.
        Set<UUID> seen = new LinkedHashSet<>();
        for (CutsceneClip clip : editor.getCutscene().getEffectiveClips()) {
            if (clip.getRefId() != null && seen.add(clip.getRefId())) {
                jumpRefs.add(clip.getRefId());
                jumpLabels.add(editor.getCutscene().clipLabel(clip));
            }
        }
        // indexOf gives -1 when the stored target is not among the clips, which max turns into 0
        // ("none"). A null target matches the null at index 0.
        jumpIndex = Math.max(0, jumpRefs.indexOf(choice.getJumpTargetId()));
    }

    @Override
    protected void m_7856_() {
        // Each of the three rows is 44 pixels tall starting at y = 60, with its widget 12 below
        // the row label drawn in the render method. The Done button sits 40 pixels above the
        // bottom.
        int cx = this.f_96543_ / 2;
        int w = 260;
        int x = cx - w / 2;
        int y = 60;
        commandBox = new EditBox(this.f_96547_, x, y + 12, w, 18, Component.m_237119_());
        commandBox.m_94199_(512);
        commandBox.m_94144_(choice.getCommand());
        this.m_142416_(commandBox);
        y += 44;
        jumpButton = Button.m_253074_(jumpLabel(), b -> {
            // Jump cycling does nothing while gameplay is on; otherwise it wraps back to "none"
            // after the last target.
            if (gameplay) return;
            jumpIndex = (jumpIndex + 1) % jumpRefs.size();
            refreshLabels();
        }).m_252987_(x, y + 12, w, 18).m_253136_();
        this.m_142416_(jumpButton);
        y += 44;
        gameplayButton = Button.m_253074_(gameplayLabel(), b -> {
            gameplay = !gameplay;
            // Turning gameplay on resets the jump to "none", matching apply, which clears the
            // target in that case.
            if (gameplay) jumpIndex = 0;
            refreshLabels();
        }).m_252987_(x, y + 12, w, 18).m_253136_();
        this.m_142416_(gameplayButton);
        y += 44;
        this.m_142416_(Button.m_253074_(Translation.message("screen.cutscene_choice.done"), b -> this.m_7379_())
                .m_252987_(x, this.f_96544_ - 40, w, 18).m_253136_());
    }

    /**
     * Updates the existing buttons instead of rebuilding, since a rebuild would reset the command
     * box to the choice's stored command and lose unsaved typing.
     */
    private void refreshLabels() {
        jumpButton.m_93666_(jumpLabel());
        jumpButton.f_93623_ = !gameplay;
        gameplayButton.m_93666_(gameplayLabel());
    }

    private Component jumpLabel() {
        return Translation.message("screen.cutscene_choice.jump", jumpLabels.get(jumpIndex));
    }

    private Component gameplayLabel() {
        return Translation.message(gameplay ? "screen.cutscene_choice.gameplay_on" : "screen.cutscene_choice.gameplay_off");
    }

    @Override
    public void m_86600_() {
        // The box is null until the first build, hence the check.
        if (commandBox != null) commandBox.m_94120_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        int cx = this.f_96543_ / 2;
        // x = cx - 130 lines the labels up with the 260-wide widgets.
        int x = cx - 130;
        g.m_280653_(this.f_96547_, this.m_96636_(), cx, 24, 0xFFFFFFFF);
        g.m_280614_(this.f_96547_, Translation.message("screen.cutscene_choice.command"), x, 60, 0xFFBBBBBB, false);
        g.m_280614_(this.f_96547_, Translation.message("screen.cutscene_choice.jump_label"), x, 104, 0xFFBBBBBB, false);
        g.m_280614_(this.f_96547_, Translation.message("screen.cutscene_choice.gameplay_label"), x, 148, 0xFFBBBBBB, false);
    }

    private void apply() {
        choice.setCommand(commandBox.m_94155_());
        choice.setGameplay(gameplay);
        // With gameplay on, the jump target is always cleared, whatever index was selected.
        choice.setJumpTargetId(gameplay ? null : jumpRefs.get(jumpIndex));
        choice.normalized();
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_7379_() {
        // The Done button also goes through this method, so leaving the screen always writes the
        // edits to the choice.
        apply();
        this.f_96541_.m_91152_(parent);
    }
}
