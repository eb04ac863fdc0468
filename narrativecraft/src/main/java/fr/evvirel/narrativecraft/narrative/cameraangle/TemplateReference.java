package fr.evvirel.narrativecraft.narrative.cameraangle;

import java.util.UUID;

/**
 * A camera angle's link to the cutscene or animation it was set up from; the author can go back to it.
 */
public record TemplateReference(UUID id, SourceType sourceType, UUID refId) {

    /** What the reference points at. */
    public enum SourceType {
        CUTSCENE,
        ANIMATION
    }
}
