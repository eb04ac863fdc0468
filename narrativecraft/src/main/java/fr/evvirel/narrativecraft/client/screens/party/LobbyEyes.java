/*
 * Keeps one EyesConfig per character UUID in a static HashMap. put fills it from JSON, and applyTo
 * reads it when a LobbyCharacterModel is built, copying the config into ClientEyesStore under the
 * model's m_19879_ value. clear empties the map, after which applyTo does nothing until new
 * entries are put.
 */
package fr.evvirel.narrativecraft.client.screens.party;

import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.client.editors.eyes.ClientEyesStore;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** {@link EyesConfig}s of lobby party characters, keyed by character id. */
public final class LobbyEyes {

    private static final Map<UUID, EyesConfig> BY_CHARACTER = new HashMap<>();

    private LobbyEyes() {
    }

    /** A null/blank or unreadable payload stores disabled eyes for the character. */
    public static void put(UUID characterId, String eyesJson) {
        if (characterId == null) {
            return;
        }

        EyesConfig config;
        try {
            config = eyesJson == null || eyesJson.isBlank()
                    ? EyesConfig.DISABLED
                    : EyesConfig.fromJson(JsonParser.parseString(eyesJson).getAsJsonObject());
        } catch (Exception e) {
            config = EyesConfig.DISABLED;
        }
        BY_CHARACTER.put(characterId, config);
    }

    public static void clear() {
        BY_CHARACTER.clear();
    }

    /**
     * When no config was stored for the character, this returns early and leaves ClientEyesStore
     * untouched.
     */
    public static void applyTo(LobbyCharacterModel model) {
        EyesConfig config = BY_CHARACTER.get(model.getCharacterId());
        if (config == null) {
            return;
        }
        ClientEyesStore.putPersistent(model.m_19879_(), config);
    }
}
