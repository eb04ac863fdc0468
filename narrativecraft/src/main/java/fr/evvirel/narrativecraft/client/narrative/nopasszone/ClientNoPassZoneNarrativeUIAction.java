package fr.evvirel.narrativecraft.client.narrative.nopasszone;

import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneGroup;

import java.util.UUID;

/**
 * The client's clipboard of no-pass-zone groups: copying keeps where the group lives and its
 * name, so a paste can ask the server to copy it into another scene.
 */
public final class ClientNoPassZoneNarrativeUIAction {

    public record Clipboard(UUID chapterId, UUID sceneId, UUID groupId, String name) {}

    private static Clipboard clipboard;

    private ClientNoPassZoneNarrativeUIAction() {}

    public static void copy(NoPassZoneGroup group) {
        clipboard = new Clipboard(group.getScene().getChapter().getId(), group.getScene().getId(), group.getId(), group.getName());
    }

    public static boolean hasClipboard() {
        return clipboard != null;
    }

    public static Clipboard getClipboard() {
        return clipboard;
    }
}
