package fr.evvirel.narrativecraft.files;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.narrative.chapter.Chapter;
import fr.evvirel.narrativecraft.narrative.scene.Scene;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The story's ink files: {@code main.ink}, which includes {@code variables.ink} (the story's VAR lines), a file per
 * chapter ({@code chapter_<n>/chapter_<n>.ink}, the knot {@code chapter_<n>}) and per scene ({@code chapter_<n>/<scene>.ink}, the knot {@code chapter_<n>_<scene>}).
 */
public class InkFileGenerator {

    private static File inkDirectory() {
        return NarrativeCraftMod.getInstance().getFile().getInit().getInkDirectory();
    }

    public static String knotName(Chapter chapter) {
        return chapter.toFileName();
    }

    public static String knotName(Scene scene) {
        return knotName(scene.getChapter()) + "_" + scene.toFileName();
    }

    /** The file a name typed by a player points at in the ink folder, or null when the path leaves it. */
    public static File resolveInkFile(String name) {
        Path root = inkDirectory().toPath().toAbsolutePath().normalize();
        Path file = root.resolve(name).normalize();
        return !file.equals(root) && file.startsWith(root) ? file.toFile() : null;
    }

    /** Every ink file, as its path from the ink folder with '/' separators, main.ink first. */
    public static List<String> listInkFiles() {
        Path root = inkDirectory().toPath();
        List<String> names = new ArrayList<>();
        try (Stream<Path> paths = Files.walk(root)) {
            paths.filter(p -> p.toString().endsWith(".ink"))
                    .map(p -> root.relativize(p).toString().replace(File.separatorChar, '/'))
                    .sorted((a, b) -> a.equals("main.ink") ? -1 : b.equals("main.ink") ? 1 : a.compareTo(b))
                    .forEach(names::add);
        } catch (IOException e) {
            NarrativeCraftMod.LOGGER.error("Could not list the ink files", e);
        }
        return names;
    }

    /**
     * Rewrites main.ink and writes variables.ink and each chapter's and scene's file that is missing; written ink is kept.
     * The story starts at the first chapter, which goes on to its first scene.
     */
    public static void generateInkFiles() throws IOException {
        File ink = inkDirectory();
        writeIfMissing(new File(ink, "variables.ink"), "");
        StringBuilder includes = new StringBuilder("INCLUDE variables.ink\n");
        List<Chapter> chapters = NarrativeCraftMod.getInstance().getChapterManager().getList();
        for (Chapter chapter : chapters) {
            List<Scene> scenes = chapter.getSceneManager().getList();
            String chapterFile = chapter.toFileName() + "/" + chapter.toFileName() + ".ink";
            writeIfMissing(new File(ink, chapterFile), "=== " + knotName(chapter) + " ===\n-> "
                    + (scenes.isEmpty() ? "DONE" : knotName(scenes.get(0))) + "\n");
            includes.append("INCLUDE ").append(chapterFile).append('\n');
            for (Scene scene : scenes) {
                String sceneFile = chapter.toFileName() + "/" + scene.toFileName() + ".ink";
                writeIfMissing(new File(ink, sceneFile), "=== " + knotName(scene) + " ===\n-> DONE\n");
                includes.append("INCLUDE ").append(sceneFile).append('\n');
            }
        }
        includes.append("\n-> ").append(chapters.isEmpty() ? "DONE" : knotName(chapters.get(0))).append('\n');
        Files.writeString(new File(ink, "main.ink").toPath(), includes, StandardCharsets.UTF_8);
    }

    private static void writeIfMissing(File file, String content) throws IOException {
        if (file.exists()) return;
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
    }
}
