package fr.evvirel.narrativecraft.narrative.cameraangle;

/**
 * A movement a camera view makes around its place: a sway or a handheld shake that loop, or a one-way dolly or pan.
 */
public enum CameraAnimationType {
    SWAY(true),
    HANDHELD(true),
    DOLLY_IN(false),
    DOLLY_OUT(false),
    PAN(false);

    private final boolean looping;

    CameraAnimationType(boolean looping) {
        this.looping = looping;
    }

    /** Whether the movement loops by default. */
    public boolean isLooping() {
        return looping;
    }
}
