/*
 * Holds one set of letter-sound values (sound id, pitch, volume, pitch variance, mute flag and
 * interval) and copies them between a DialogData, through fromData and applyTo, and a JSON object,
 * through toJson and fromJson. Both factories go through the constructor, so the interval floor
 * applies whether the values come from a dialog, from code or from stored JSON.
 */
package fr.evvirel.narrativecraft.dialog;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

/**
 * Snapshot of the dialog letter-sound settings (the sound used while the text
 * types out), so it can be saved as a reusable preset (see
 * {@link DialogSoundPresets}).
 *
 * <p>Serialises to JSON for preset storage and to/from {@link DialogData} for
 * application.
 */
public class DialogSoundConfig {

    private ResourceLocation sound;
    private float pitch;
    private float volume;
    private float variance;
    private boolean muted;
    /**
     * After construction this is always at least 1, because the constructor clamps it.
     */
    private int interval;

    public DialogSoundConfig(ResourceLocation sound, float pitch, float volume, float variance, boolean muted, int interval) {
        this.sound = sound;
        this.pitch = pitch;
        this.volume = volume;
        this.variance = variance;
        this.muted = muted;
        // An interval of 0 or -3 is stored as 1, while 4 stays 4.
        this.interval = Math.max(1, interval);
    }

    /** Capture the sound settings currently configured on a dialog. */
    public static DialogSoundConfig fromData(DialogData data) {
        return new DialogSoundConfig(
                data.getLetterSound(),
                data.getLetterSoundPitch(),
                data.getLetterSoundVolume(),
                data.getLetterSoundPitchVariance(),
                data.isSoundMuted(),
                data.getLetterSoundInterval());
    }

    /** Apply these sound settings onto a dialog. */
    public void applyTo(DialogData data) {
        data.setLetterSound(sound);
        data.setLetterSoundPitch(pitch);
        data.setLetterSoundVolume(volume);
        data.setLetterSoundPitchVariance(variance);
        data.setSoundMuted(muted);
        data.setLetterSoundInterval(interval);
    }

    public ResourceLocation getSound() {
        return sound;
    }

    public float getPitch() {
        return pitch;
    }

    public float getVolume() {
        return volume;
    }

    public float getVariance() {
        return variance;
    }

    public boolean isMuted() {
        return muted;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        // A null sound leaves the key out, and fromJson reads a missing key back as null, so an
        // unset sound survives a round trip.
        if (sound != null) {
            json.addProperty("sound", sound.toString());
        }
        json.addProperty("pitch", pitch);
        json.addProperty("volume", volume);
        json.addProperty("variance", variance);
        json.addProperty("muted", muted);
        json.addProperty("interval", interval);
        return json;
    }

    public static DialogSoundConfig fromJson(JsonObject json) {
        // Each missing key falls back to a default: pitch and volume 1, variance 0.2, muted false
        // and interval 1. An empty object therefore yields an unmuted config with a null sound.
        ResourceLocation sound = json.has("sound") ? new ResourceLocation(json.get("sound").getAsString()) : null;
        float pitch = json.has("pitch") ? json.get("pitch").getAsFloat() : 1f;
        float volume = json.has("volume") ? json.get("volume").getAsFloat() : 1f;
        float variance = json.has("variance") ? json.get("variance").getAsFloat() : 0.2f;
        boolean muted = json.has("muted") && json.get("muted").getAsBoolean();
        // A stored interval of 0 or less is raised to 1 by the constructor.
        int interval = json.has("interval") ? json.get("interval").getAsInt() : 1;
        return new DialogSoundConfig(sound, pitch, volume, variance, muted, interval);
    }

    public int getInterval() {
        return interval;
    }
}
