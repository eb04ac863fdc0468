/*
 * The sound box, sliders, suggestion and mute buttons write straight into the DialogData as they
 * change, so there is no separate save step, and Done only switches back to returnScreen. m_7856_
 * lays out a single 220-wide column of rows and also reloads the preset names, so the first layout
 * and each rebuild after a preset is applied both start the preset selector on the first name. The
 * Preview button only sets counters; m_86600_ drains them, playing letters through the same call a
 * dialog uses.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.dialog;

import fr.evvirel.narrativecraft.client.editors.widgets.BoneChannelSlider;
import fr.evvirel.narrativecraft.client.narrative.dialog.DialogLetterSound;
import fr.evvirel.narrativecraft.client.screens.InputScreen;
import fr.evvirel.narrativecraft.dialog.DialogData;
import fr.evvirel.narrativecraft.dialog.DialogSoundConfig;
import fr.evvirel.narrativecraft.dialog.DialogSoundPresets;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Edits the per-line dialog chatter: which sound plays per revealed letter, its pitch (plus random wobble) and
 * volume, how often it fires, and optional mute. Includes a preview button, a one-click suggested-sound button,
 * and named presets that can be saved once and reused on other lines.
 */
public class DialogSoundScreen extends Screen {

    /**
     * Shown in the footer tip as well as being the first suggestion.
     */
    private static final String DEFAULT_SOUND_ID = "narrativecraft:sfx.dialog_sound";

    private static final String[] SOUND_SUGGESTIONS = {
            DEFAULT_SOUND_ID,
            "minecraft:ui.button.click",
            "minecraft:block.note_block.hat",
            "minecraft:block.note_block.bass",
            "minecraft:block.note_block.bell",
            "minecraft:block.note_block.pling",
            "minecraft:block.wood.hit",
            "minecraft:block.stone.hit",
            "minecraft:entity.villager.ambient",
            "minecraft:entity.experience_orb.pickup",
            "minecraft:block.bamboo.hit",
            "minecraft:block.dispenser.click"
    };
    /**
     * Starts on the first entry, but the click handler advances before reading, so the first click
     * fills "minecraft:ui.button.click" and the default id comes back only after twelve clicks.
     */
    private int suggestionIndex = 0;

    private final DialogData data;
    private final Screen returnScreen;

    private EditBox soundBox;
    private Button muteButton;
    private Button presetButton;
    /**
     * Empty until m_7856_ loads the names from DialogSoundPresets; every handler keeps presetIndex
     * inside this list while it is non-empty.
     */
    private List<String> presetNames = Collections.emptyList();
    private int presetIndex = 0;
    /**
     * Letters still to play in the current preview, and the number of m_86600_ calls to wait
     * before the next one.
     */
    private int previewBurst = 0;
    private int previewCooldown = 0;

    public DialogSoundScreen(DialogData data, Screen returnScreen) {
        super(Component.m_237113_("Dialog Sound"));
        this.data = data;
        this.returnScreen = returnScreen;
    }

    @Override
    protected void m_7856_() {
        presetNames = DialogSoundPresets.names();
        presetIndex = 0;

        // The column is centred on half of f_96543_. With w = 220 its left edge sits 110 left of
        // centre, and each row moves y down by its height plus a 6-pixel gap (18 + 6 for the sound
        // box, 20 + 6 for the others).
        int cx = f_96543_ / 2;
        int w = 220;
        int x = cx - w / 2;
        int y = 40;
        int rowH = 20;
        int gap = 6;

        soundBox = new EditBox(f_96547_, x, y, w, 18, Component.m_237113_("Sound id"));
        soundBox.m_94199_(256);
        // Shows the current sound id, or an empty box when the line has none.
        soundBox.m_94144_(data.getLetterSound() != null ? data.getLetterSound().toString() : "");
        soundBox.m_94151_(text -> {
            // A blank box clears the sound instead of storing an empty id.
            if (text == null || text.isBlank()) {
                data.setLetterSound(null);
            } else {
                // The trimmed text is parsed; when parsing throws, data keeps the last id that did
                // parse.
                try { data.setLetterSound(new ResourceLocation(text.trim())); }
                catch (Exception ignored) { /* typing a partial id; try again on next keystroke */ }
            }
        });
        m_142416_(soundBox);
        y += 18 + gap;

        // Each slider writes through its setter on every change. The ranges are pitch 0.25–3.0,
        // volume 0–2.0 and wobble 0–1.0.
        m_142416_(new BoneChannelSlider(x, y, w, rowH, "Pitch", "%.2f",
                0.25f, 3.0f, data.getLetterSoundPitch(), data::setLetterSoundPitch, () -> {}));
        y += rowH + gap;

        m_142416_(new BoneChannelSlider(x, y, w, rowH, "Volume", "%.2f",
                0f, 2.0f, data.getLetterSoundVolume(), data::setLetterSoundVolume, () -> {}));
        y += rowH + gap;

        m_142416_(new BoneChannelSlider(x, y, w, rowH, "Pitch wobble", "%.2f",
                0f, 1.0f, data.getLetterSoundPitchVariance(), data::setLetterSoundPitchVariance, () -> {}));
        y += rowH + gap;

        // The slider yields a float, so the interval is rounded, for example 2.6 becomes 3
        // letters, within its 1–16 range.
        m_142416_(new BoneChannelSlider(x, y, w, rowH, "Every N letters", "%.0f",
                1f, 16f, data.getLetterSoundInterval(), v -> data.setLetterSoundInterval(Math.round(v.floatValue())), () -> {}));
        y += rowH + gap;

        // Suggested sound: cycles through a short list of good defaults. One click fills the box and sets the
        // sound.
        m_142416_(Button.m_253074_(Component.m_237113_("↻ Suggested sound"), b -> {
            // The index wraps, so after the twelfth entry the next click returns to
            // DEFAULT_SOUND_ID.
            suggestionIndex = (suggestionIndex + 1) % SOUND_SUGGESTIONS.length;
            String id = SOUND_SUGGESTIONS[suggestionIndex];
            soundBox.m_94144_(id);
            try { data.setLetterSound(new ResourceLocation(id)); } catch (Exception ignored) {}
        }).m_252987_(x, y, w, rowH).m_253136_());
        y += rowH + gap;

        // Paired buttons split the column: (220 - 6) / 2 = 107 pixels each, with the right one
        // starting at x + 113.
        int halfW = (w - gap) / 2;
        muteButton = Button.m_253074_(muteLabel(), b -> {
            // Flips the flag in data, then relabels this same button so its text matches the new
            // state.
            data.setSoundMuted(!data.isSoundMuted());
            b.m_93666_(muteLabel());
        }).m_252987_(x, y, halfW, rowH).m_253136_();
        m_142416_(muteButton);
        // Preview: fire a short burst of the current settings so you can hear them without closing the screen.
        m_142416_(Button.m_253074_(Component.m_237113_("▶ Preview"), b -> {
            // Seven letters, starting on the next m_86600_ call; pressing again mid-burst restarts
            // the count at seven.
            previewBurst = 7;
            previewCooldown = 0;
        }).m_252987_(x + halfW + gap, y, halfW, rowH).m_253136_());
        y += rowH + gap;

        presetButton = Button.m_253074_(presetLabel(), b -> {
            // With no presets the click does nothing and the label stays "(no presets)".
            if (presetNames.isEmpty()) return;
            presetIndex = (presetIndex + 1) % presetNames.size();
            b.m_93666_(presetLabel());
        }).m_252987_(x, y, halfW, rowH).m_253136_();
        m_142416_(presetButton);
        m_142416_(Button.m_253074_(Component.m_237113_("Apply preset"), b -> applySelectedPreset())
                .m_252987_(x + halfW + gap, y, halfW, rowH).m_253136_());
        y += rowH + gap;

        m_142416_(Button.m_253074_(Component.m_237113_("Save as preset…"),
                b -> f_96541_.m_91152_(new InputScreen(Component.m_237113_("Preset name"), name -> {
                    if (name != null && !name.isBlank()) {
                        // Only a non-blank name is saved, trimmed, holding a snapshot of data
                        // taken at that moment.
                        DialogSoundPresets.save(name.trim(), DialogSoundConfig.fromData(data));
                    }
                    f_96541_.m_91152_(this);
                }, this))).m_252987_(x, y, halfW, rowH).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Delete preset"), b -> {
            if (presetNames.isEmpty()) return;
            // Deletes the selected name, then re-reads the list and returns to its first entry so
            // the index cannot point past the shorter list.
            DialogSoundPresets.delete(presetNames.get(presetIndex));
            presetNames = DialogSoundPresets.names();
            presetIndex = 0;
            presetButton.m_93666_(presetLabel());
        }).m_252987_(x + halfW + gap, y, halfW, rowH).m_253136_());
        y += rowH + gap;

        m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> m_7379_())
                .m_252987_(x, y, w, rowH).m_253136_());
    }

    private void applySelectedPreset() {
        // Does nothing when there are no presets or when the selected name no longer resolves to a
        // preset.
        if (presetNames.isEmpty()) return;
        DialogSoundConfig preset = DialogSoundPresets.get(presetNames.get(presetIndex));
        if (preset == null) return;
        preset.applyTo(data);
        // Re-sync the visible widgets to the freshly-applied values by rebuilding the screen.
        this.m_169413_();
        // Besides the sliders, this pass reloads the preset names and resets presetIndex to 0, so
        // the selector moves back to the first preset after applying.
        m_7856_();
    }

    @Override
    public void m_86600_() {
        // Drive the preview burst at a steady trickle, one letter every few ticks.
        if (previewBurst > 0) {
            // Worked case: a burst of 7 plays on calls 1, 4, 7, 10, 13, 16 and 19, because each
            // letter sets a two-call wait.
            if (previewCooldown > 0) {
                previewCooldown--;
            } else {
                playPreviewLetter();
                previewBurst--;
                previewCooldown = 2;
            }
        }
    }

    private void playPreviewLetter() {
        // Mute, an empty sound or a null f_91074_ makes a letter silent, but the burst still
        // counts it. A dialog's letters play through the same call.
        DialogLetterSound.play(DialogSoundConfig.fromData(data));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // The title is drawn centred at y 18, above the sound box at y 40; the tip is drawn after
        // super, 24 pixels above f_96544_.
        graphics.m_280653_(f_96547_, this.m_96636_(), f_96543_ / 2, 18, 0xFFFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280653_(f_96547_,
                Component.m_237113_("Tip: use \"" + DEFAULT_SOUND_ID + "\" or leave blank to mute"),
                f_96543_ / 2, f_96544_ - 24, 0xFF888888);
    }

    /**
     * Reads the flag from data each time, so the label follows the value after a toggle.
     */
    private Component muteLabel() {
        return Component.m_237113_("Mute: " + (data.isSoundMuted() ? "ON" : "OFF"));
    }

    private Component presetLabel() {
        // The label reads the name at presetIndex, so any change to presetNames must also reset or
        // wrap the index.
        if (presetNames.isEmpty()) return Component.m_237113_("(no presets)");
        return Component.m_237113_("Preset: " + presetNames.get(presetIndex));
    }

    @Override
    public void m_7379_() {
        // Settings already live in data, so leaving writes nothing.
        f_96541_.m_91152_(returnScreen);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
