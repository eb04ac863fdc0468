/*
 * Points NarrativeClientSettings at a temporary folder and checks the defaults with no file, a
 * change made through update that is written to FILE_NAME and read again by the next init, and a
 * fall back to the defaults when that file is not valid JSON.
 */
package fr.evvirel.narrativecraft.client.settings;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NarrativeClientSettingsTest {

    @Test
    void missingFileGivesDefaultsAndAChangeIsSavedForTheNextStart(@TempDir Path configDir) throws Exception {
        NarrativeClientSettings.init(configDir);
        // With no file present the defaults are 40 and false.
        assertEquals(40, NarrativeClientSettings.get().TEXT_SPEED);
        assertFalse(NarrativeClientSettings.get().AUTO_SKIP);

        // update applies the change and writes the file in one call, as the next line checks.
        NarrativeClientSettings.update(options -> {
            options.TEXT_SPEED = 15;
            options.AUTO_SKIP = true;
        });
        assertTrue(Files.isRegularFile(configDir.resolve(NarrativeClientSettings.FILE_NAME)));

        // Calling init again reads the saved file, so 15 and true come back from disk.
        NarrativeClientSettings.init(configDir);
        assertEquals(15, NarrativeClientSettings.get().TEXT_SPEED);
        assertTrue(NarrativeClientSettings.get().AUTO_SKIP);

        // An unreadable file falls back to the defaults.
        Files.writeString(configDir.resolve(NarrativeClientSettings.FILE_NAME), "{ not json");
        NarrativeClientSettings.init(configDir);
        // The saved 15 is lost and TEXT_SPEED is back to its default.
        assertEquals(40, NarrativeClientSettings.get().TEXT_SPEED);
    }
}
