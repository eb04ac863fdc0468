package fr.evvirel.narrativecraft.narrative.cameraangle;

/**
 * What a camera effect does: a flat overlay drawn over the screen, or a post shader
 * ({@code assets/narrativecraft/shaders/post/<shader>.json}) run on the world.
 */
public enum CameraEffectType {
    FADE_BLACK(null, false),
    FADE_WHITE(null, false),
    DARKEN(null, false),
    LETTERBOX(null, false),
    VIGNETTE_SOFT(null, false),
    COLOR_TINT(null, true),
    COLOR_FLASH(null, true),
    GRAYSCALE("grayscale", false),
    BLUR("blur", false);

    private final String shaderName;
    private final boolean usesColor;

    CameraEffectType(String shaderName, boolean usesColor) {
        this.shaderName = shaderName;
        this.usesColor = usesColor;
    }

    public String getShaderName() {
        return shaderName;
    }

    public boolean isShader() {
        return shaderName != null;
    }

    public boolean isOverlay() {
        return shaderName == null;
    }

    /** Whether the effect's colour is used, and can be picked. */
    public boolean usesColor() {
        return usesColor;
    }
}
