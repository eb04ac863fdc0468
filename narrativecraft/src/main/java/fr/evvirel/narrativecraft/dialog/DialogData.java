/*
 * Holds a dialog bubble's style as plain mutable fields with defaults. The copy constructor or
 * copyFrom copies the whole style. Gson reads and writes the class as it stands, because every
 * field is a primitive, an enum or a String. The letter sound is kept as an id string and is
 * turned into a ResourceLocation, or back, only in its two accessors.
 */
package fr.evvirel.narrativecraft.dialog;

import net.minecraft.resources.ResourceLocation;

/**
 * How a dialog bubble looks (colours, size, spacing, where it floats over its speaker) and how its letters sound.
 * Colours are ARGB, sizes in pixels before {@code scale}, offsets in blocks.
 */
public class DialogData {

    /**
     * Stored as an enum value, so copies and Gson's default enum handling keep it by name.
     */
    public enum TextAlignment {
        LEFT,
        CENTER,
        RIGHT
    }

    private TextAlignment textAlignment = TextAlignment.LEFT;
    /**
     * Opaque white: the alpha byte is 0xFF.
     */
    private int textColor = 0xFFFFFFFF;
    /**
     * Black with alpha 0xCC, which is 204 of 255, so the backdrop is about 80% opaque by default.
     */
    private int backgroundColor = 0xCC000000;
    /**
     * With the default scale of 1 the bubble is 80 pixels wide; at scale 2 the same value would
     * span 160.
     */
    private float width = 80;
    private float paddingX = 4;
    private float paddingY = 4;
    private float lineGap = 1;
    private float letterSpacing = 0;
    private float scale = 1.0F;
    private float offsetX = 0;
    /**
     * By default the bubble sits 0.8 blocks above its anchor and is not shifted on X or Z.
     */
    private float offsetY = 0.8F;
    private float offsetZ = 0;
    private boolean textShadow = false;
    private boolean tailVisible = true;
    private float letterSoundPitch = 1.0F;
    private float letterSoundVolume = 1.0F;
    private float letterSoundPitchVariance = 0.1F;
    private int letterSoundInterval = 2;
    /**
     * Muting is a separate flag, so letterSound keeps its id while sound is off.
     */
    private boolean soundMuted = false;
    /** The sound played as letters appear, as its id; empty plays none. */
    private String letterSound = "narrativecraft:sfx.dialog_sound";

    public DialogData() {
    }

    /**
     * Field initializers run first and copyFrom then overwrites each of them; a null other throws
     * NullPointerException at the first field read.
     */
    public DialogData(DialogData other) {
        copyFrom(other);
    }

    /** Takes every value of {@code other}. */
    public void copyFrom(DialogData other) {
        // Each field is listed by hand, so a field added to the class must be added here too, or
        // copies keep its default instead of the source's value. The copy shares nothing mutable
        // with other, since every field is a primitive, an enum or an immutable String.
        this.textAlignment = other.textAlignment;
        this.textColor = other.textColor;
        this.backgroundColor = other.backgroundColor;
        this.width = other.width;
        this.paddingX = other.paddingX;
        this.paddingY = other.paddingY;
        this.lineGap = other.lineGap;
        this.letterSpacing = other.letterSpacing;
        this.scale = other.scale;
        this.offsetX = other.offsetX;
        this.offsetY = other.offsetY;
        this.offsetZ = other.offsetZ;
        this.textShadow = other.textShadow;
        this.tailVisible = other.tailVisible;
        this.letterSoundPitch = other.letterSoundPitch;
        this.letterSoundVolume = other.letterSoundVolume;
        this.letterSoundPitchVariance = other.letterSoundPitchVariance;
        this.letterSoundInterval = other.letterSoundInterval;
        this.soundMuted = other.soundMuted;
        this.letterSound = other.letterSound;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getPaddingX() {
        return paddingX;
    }

    public void setPaddingX(float paddingX) {
        this.paddingX = paddingX;
    }

    public float getPaddingY() {
        return paddingY;
    }

    public void setPaddingY(float paddingY) {
        this.paddingY = paddingY;
    }

    public float getLineGap() {
        return lineGap;
    }

    public void setLineGap(float lineGap) {
        this.lineGap = lineGap;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getOffsetZ() {
        return offsetZ;
    }

    public void setOffsetZ(float offsetZ) {
        this.offsetZ = offsetZ;
    }

    public boolean isTextShadow() {
        return textShadow;
    }

    public void setTextShadow(boolean textShadow) {
        this.textShadow = textShadow;
    }

    public boolean isTailVisible() {
        return tailVisible;
    }

    public void setTailVisible(boolean tailVisible) {
        this.tailVisible = tailVisible;
    }

    public float getLetterSoundPitch() {
        return letterSoundPitch;
    }

    public void setLetterSoundPitch(float letterSoundPitch) {
        this.letterSoundPitch = letterSoundPitch;
    }

    public float getLetterSoundVolume() {
        return letterSoundVolume;
    }

    public void setLetterSoundVolume(float letterSoundVolume) {
        this.letterSoundVolume = letterSoundVolume;
    }

    public float getLetterSoundPitchVariance() {
        return letterSoundPitchVariance;
    }

    public void setLetterSoundPitchVariance(float letterSoundPitchVariance) {
        this.letterSoundPitchVariance = letterSoundPitchVariance;
    }

    public int getLetterSoundInterval() {
        return letterSoundInterval;
    }

    public void setLetterSoundInterval(int letterSoundInterval) {
        this.letterSoundInterval = letterSoundInterval;
    }

    public boolean isSoundMuted() {
        return soundMuted;
    }

    public void setSoundMuted(boolean soundMuted) {
        this.soundMuted = soundMuted;
    }

    public ResourceLocation getLetterSound() {
        // Builds a new ResourceLocation on each call. Null and empty both read as null, so
        // setLetterSound(null) stores "" and then reads back as null. A stored string that
        // ResourceLocation rejects fails here, when it is read, not when it was set.
        return letterSound == null || letterSound.isEmpty() ? null : new ResourceLocation(letterSound);
    }

    public void setLetterSound(ResourceLocation letterSound) {
        // Stores the toString form, which is the same form the getter parses back.
        this.letterSound = letterSound == null ? "" : letterSound.toString();
    }
}
