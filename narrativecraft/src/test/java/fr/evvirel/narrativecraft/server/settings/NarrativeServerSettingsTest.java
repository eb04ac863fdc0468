/*
 * NarrativeServerSettings keeps its values in static fields that load fills from the config
 * folder. A first load on the empty temporary folder writes the file with defaults; the file text
 * and voteSeconds (30) confirm them. The file is then overwritten with three keys and loaded
 * again. Keys given take their values, and keys left out keep their defaults.
 */
package fr.evvirel.narrativecraft.server.settings;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The settings come from the config folder's file: written with the defaults when missing, read when present,
 * a missing key keeping its default.
 */
class NarrativeServerSettingsTest {

    @Test
    void missingFileIsWrittenWithDefaultsAndAPresentOneIsRead(@TempDir Path config) throws Exception {
        NarrativeServerSettings.load(config);
        // The match is on the exact text, a space after the colon included, so it depends on how
        // the file is formatted.
        assertTrue(Files.readString(config.resolve(NarrativeServerSettings.FILE_NAME)).contains("\"inkCompilerCommand\": \"inklecate\""));
        assertEquals(30, NarrativeServerSettings.voteSeconds);

        UUID narrator = UUID.randomUUID();
        Files.writeString(config.resolve(NarrativeServerSettings.FILE_NAME),
                "{\"voteSeconds\": 5, \"showMainScreenOnJoin\": false, \"narrators\": [\"" + narrator + "\"]}");
        NarrativeServerSettings.load(config);
        assertEquals(5, NarrativeServerSettings.voteSeconds);
        assertFalse(NarrativeServerSettings.showMainScreenOnJoin);
        assertTrue(NarrativeServerSettings.isNarratorUuid(narrator));
        // Another random UUID is not a narrator, so the check does not accept every UUID.
        assertFalse(NarrativeServerSettings.isNarratorUuid(UUID.randomUUID()));
        // Neither key appears in the rewritten file, so both keep their defaults.
        assertEquals("inklecate", NarrativeServerSettings.inkCompilerCommand);
        assertEquals(10, NarrativeServerSettings.chunkWaitTimeoutSeconds);
    }
}
