/*
 * Keeps one eyes config per character UUID in a ConcurrentHashMap shared across threads. resolve
 * falls back to the character's own global eyes when nothing is stored, and gives DISABLED for a
 * null character.
 */
package fr.evvirel.narrativecraft.client.editors.eyes;

import fr.evvirel.narrativecraft.narrative.character.ICharacterStory;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Client-side cache of each character's global default eyes. */
public final class ClientCharacterEyesStore {

    private static final Map<UUID, EyesConfig> EYES = new ConcurrentHashMap<>();

    private ClientCharacterEyesStore() {}

    public static void put(UUID characterId, EyesConfig config) {
        // ConcurrentHashMap rejects null keys and values, so a null id is ignored and a null
        // config removes the entry instead.
        if (characterId == null) return;
        if (config == null) {
            EYES.remove(characterId);
        } else {
            EYES.put(characterId, config);
        }
    }

    public static EyesConfig get(UUID characterId) {
        return characterId == null ? null : EYES.get(characterId);
    }

    /** Synced global default when available, else the character's own global eyes. */
    public static EyesConfig resolve(ICharacterStory character) {
        if (character == null) return EyesConfig.DISABLED;
        EyesConfig synced = EYES.get(character.getId());
        return synced != null ? synced : character.getGlobalEyes();
    }

    public static void clear() {
        EYES.clear();
    }
}
