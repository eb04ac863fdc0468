/*
 * Two zone kinds, with their localisation keys and cycling between them.
 */
package fr.evvirel.narrativecraft.narrative.nopasszone;

public enum NoPassZoneType {
    /** Player cannot enter the volume. */
    NO_ENTER,
    /** Player cannot leave the volume. */
    NO_EXIT;

    public String translationKey() {
        return this == NO_ENTER
                ? "screen.nopasszone.type.no_enter"
                : "screen.nopasszone.type.no_exit";
    }

    /**
     * Toggles, so calling it twice gives back the original type.
     */
    public NoPassZoneType next() {
        return this == NO_ENTER ? NO_EXIT : NO_ENTER;
    }

    /**
     * Matches names case-insensitively, and any unknown or null name falls back to NO_ENTER.
     */
    public static NoPassZoneType fromName(String name) {
        for (NoPassZoneType t : values()) {
            if (t.name().equalsIgnoreCase(name)) return t;
        }
        return NO_ENTER;
    }
}
