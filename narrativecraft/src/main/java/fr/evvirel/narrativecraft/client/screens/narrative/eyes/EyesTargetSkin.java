/*
 * Finds the skin image for an eyes target, preferring the character's own file when it exists as a
 * regular file and otherwise using the client skin cache entry for the character id.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.eyes;

import fr.evvirel.narrativecraft.client.skin.ClientSkinCache;
import fr.evvirel.narrativecraft.narrative.character.ICharacterStory;

import java.io.File;

final class EyesTargetSkin {

    private EyesTargetSkin() {}

    static File resolve(ICharacterStory character) {
        if (character == null) return null;
        // Any Throwable while reading or checking the character's file falls through to the cache
        // lookup.
        try {
            File onDisk = character.getSkinFile();
            if (onDisk != null && onDisk.isFile()) return onDisk;
        } catch (Throwable ignored) {
        }
        return ClientSkinCache.file(character.getId());
    }
}
