package fr.evvirel.narrativecraft.narrative.story;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the ink compiler command in inklecate's form ({@code <command> -c -o out.json in.ink}) on the story's main
 * ink file; the compiler follows its INCLUDE lines from the file's folder. With {@code -c} the story counts every
 * visit to a knot, which tells the story handler which scene it entered.
 */
public final class InkCompiler {

    /** The compiled story JSON, or null with the compiler's messages when it failed. */
    public record Result(String json, List<String> errors) {
        public boolean success() {
            return json != null;
        }
    }

    private InkCompiler() {}

    public static Result compile(String command, File mainInk) throws IOException, InterruptedException {
        Path out = Files.createTempFile("narrativecraft-story", ".json");
        try {
            List<String> args = new ArrayList<>(List.of(command.trim().split("\\s+")));
            args.addAll(List.of("-c", "-o", out.toString(), mainInk.getAbsolutePath()));
            Process process = new ProcessBuilder(args)
                    .directory(mainInk.getAbsoluteFile().getParentFile())
                    .redirectErrorStream(true)
                    .start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            int exitCode = process.waitFor();
            String json = Files.readString(out, StandardCharsets.UTF_8);
            if (exitCode == 0 && !json.isBlank()) {
                // Both compilers start their output with a UTF-8 byte order mark.
                return new Result(json.startsWith("\uFEFF") ? json.substring(1) : json, List.of());
            }
            List<String> errors = output.lines().filter(line -> !line.isBlank()).toList();
            return new Result(null, errors.isEmpty() ? List.of("The ink compiler exited with code " + exitCode) : errors);
        } finally {
            Files.deleteIfExists(out);
        }
    }
}
