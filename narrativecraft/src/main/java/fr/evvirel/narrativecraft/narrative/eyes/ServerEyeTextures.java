/*
 * Stores uploaded eye PNGs on disk in one folder per kind and reads them all back as in-memory
 * entries. write checks the kind against KINDS and sanitizes the name, so each file it saves is a
 * sanitized base name plus .png. readAll walks each kind's folder and strips the extension to
 * recover that base name.
 */
package fr.evvirel.narrativecraft.narrative.eyes;

import fr.evvirel.narrativecraft.NarrativeCraftMod;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Server-side storage for eye textures. Each kind maps to a
 * {@code config/narrativecraft/eyes/<kind>/} folder of PNG files.
 */
public final class ServerEyeTextures {

    /**
     * Only these names pass isValidKind and are scanned by readAll, and readAll returns them kind
     * by kind in this order.
     */
    public static final String[] KINDS = {"iris", "sclera", "rig"};

    public record Entry(String kind, String name, byte[] png) {}

    private ServerEyeTextures() {}

    private static File folder(String kind) {
        // The path is relative, so it resolves against the process working directory.
        return new File("config/narrativecraft/eyes/" + kind);
    }

    public static boolean isValidKind(String kind) {
        for (String k : KINDS) if (k.equals(kind)) return true;
        return false;
    }

    /** Replaces every character outside {@code [a-zA-Z0-9_.-]} with an underscore. */
    public static String sanitize(String name) {
        return name == null ? "" : name.replaceAll("[^a-zA-Z0-9_.-]", "_");
    }

    /** Store an uploaded texture. Returns false on a bad name/kind or an I/O error. */
    public static boolean write(String kind, String name, byte[] png) {
        // Rejects an unknown kind or null or empty data before touching the disk.
        if (!isValidKind(kind) || png == null || png.length == 0) return false;
        String base = sanitize(name);
        // Because sanitize replaces characters rather than dropping them, this only catches a null
        // or empty name; for example "my eye!" is stored as my_eye_.png.
        if (base.isBlank()) return false;
        try {
            File dir = folder(kind);
            dir.mkdirs();
            // Overwrites any existing file with the same sanitized name, so "a b" and "a/b" both
            // end up in a_b.png.
            Files.write(new File(dir, base + ".png").toPath(), png);
            return true;
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.warn("Could not write uploaded eye texture {}/{}", kind, base, e);
            return false;
        }
    }

    /** Read every stored texture across all kinds. */
    public static List<Entry> readAll() {
        List<Entry> out = new ArrayList<>();
        for (String kind : KINDS) {
            File dir = folder(kind);
            // The suffix match is case-insensitive, so .PNG files are included too.
            File[] files = dir.listFiles((d, name) -> name.toLowerCase(Locale.ROOT).endsWith(".png"));
            // listFiles returns null when the folder is missing or cannot be listed, and that kind
            // is then skipped.
            if (files == null) continue;
            for (File file : files) {
                try {
                    byte[] png = Files.readAllBytes(file.toPath());
                    // Drops the last four characters, the .png suffix in any case, so
                    // iris_blue.PNG gives iris_blue.
                    String base = file.getName().substring(0, file.getName().length() - 4);
                    out.add(new Entry(kind, base, png));
                } catch (Exception e) {
                    NarrativeCraftMod.LOGGER.warn("Could not read eye texture {}/{}", kind, file.getName(), e);
                }
            }
        }
        return out;
    }
}
