package fr.evvirel.narrativecraft.client.skin;

import fr.evvirel.narrativecraft.NarrativeCraftMod;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * Client-side skin cache for story characters. Files are named after the character's UUID, so a
 * character always resolves to the same skin file.
 */
public final class ClientSkinCache {

    private ClientSkinCache() {}

    private static File folder() {
        File dir = new File(Minecraft.m_91087_().f_91069_, "narrativecraft/skin_cache");
        // The result of mkdirs is not checked; a folder that cannot be created shows up as a
        // failed write in store().
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static void store(UUID characterId, byte[] skinBytes) {
        // Empty data is ignored, so a zero-byte file never takes a character's slot.
        if (characterId == null || skinBytes == null || skinBytes.length == 0) return;
        try {
            // Overwrites any earlier skin for the same UUID. Failures are logged, not thrown.
            Files.write(new File(folder(), characterId + ".png").toPath(), skinBytes);
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.warn("Could not cache skin for {}", characterId, e);
        }
    }

    public static File file(UUID characterId) {
        if (characterId == null) return null;
        File file = new File(folder(), characterId + ".png");
        // Null when the file is absent or is not a regular file.
        return file.isFile() ? file : null;
    }

    /** Forgets every cached skin. */
    public static void clear() {
        File[] files = folder().listFiles();
        if (files != null) for (File file : files) file.delete();
    }
}
