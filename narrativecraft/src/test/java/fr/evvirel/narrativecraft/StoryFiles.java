package fr.evvirel.narrativecraft;

import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/** The tests' story folder files, written as the server's start reads them. */
public final class StoryFiles {

    private StoryFiles() {
    }

    public static void write(Path file, String content) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    public static String header(UUID id, String name) {
        return "{\"id\": \"" + id + "\", \"name\": \"" + name + "\", \"description\": \"\"";
    }

    /** A character with its eyes off, in {@code characters/<name in lower case>/character.json}. */
    public static void character(Path story, UUID id, String name, String model, boolean main) throws Exception {
        write(story.resolve("characters/" + name.toLowerCase() + "/character.json"), header(id, name)
                + ", \"type\": \"CHARACTER\", \"model\": \"" + model + "\", \"main\": " + main + ", \"eyes\": " + EyesConfig.DISABLED.toJson() + "}");
    }
}
