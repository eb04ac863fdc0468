package fr.evvirel.narrativecraft.client.narrative.dialog;

import fr.evvirel.narrativecraft.dialog.DialogSoundConfig;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvent;

/**
 * A dialog's letter sound as its letters appear, as its {@link DialogSoundConfig} says: each letter that starts an
 * interval plays the sound, its pitch moved at random by up to the variance, unless it is muted or has no sound. A
 * dialog's reveal tells it how many letters it shows.
 */
public class DialogLetterSound {

    private static final Random RANDOM = new Random();

    private final DialogSoundConfig config;
    private int shown;

    public DialogLetterSound(DialogSoundConfig config) {
        this.config = config;
    }

    /** The reveal shows {@code letters} letters now: the sound plays once if a letter that appeared starts an interval. */
    public void reveal(int letters) {
        boolean due = false;
        for (; shown < letters; shown++) {
            due |= shown % config.getInterval() == 0;
        }
        if (due) play(config);
    }

    /** One letter's sound, as the player hears it. */
    public static void play(DialogSoundConfig config) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (config.isMuted() || config.getSound() == null || player == null) return;
        float variance = config.getVariance();
        float pitch = config.getPitch() + (variance > 0f ? (RANDOM.nextFloat() * 2f - 1f) * variance : 0f);
        player.m_5496_(SoundEvent.m_262824_(config.getSound()), Math.max(0f, config.getVolume()), Math.max(0.1f, Math.min(3.0f, pitch)));
    }
}
