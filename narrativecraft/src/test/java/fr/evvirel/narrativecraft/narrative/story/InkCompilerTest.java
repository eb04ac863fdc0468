/*
 * Compiles a two-file ink story through the command at COMPILER and plays its first line with the
 * ink runtime. It then breaks the included file and checks that the compiler's first error names
 * the broken line.
 */
package fr.evvirel.narrativecraft.narrative.story;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The story's ink compiles through the ink compiler command, and a broken story reports where it breaks. */
public class InkCompilerTest {

    /**
     * Resolved against the working directory; public so other tests can put it into their server
     * config.
     */
    public static final String COMPILER = new File("../stubs/inklecate").getAbsolutePath();

    @Test
    void includedFilesCompileAndErrorsAreReported(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("main.ink"), "INCLUDE chapter_1.ink\n-> chapter_1_start\n");
        Files.writeString(dir.resolve("chapter_1.ink"), "=== chapter_1_start ===\nSteve: Hello\n-> END\n");
        // main.ink includes chapter_1.ink from the same directory, so the compile must pull both
        // in.
        InkCompiler.Result result = InkCompiler.compile(COMPILER, dir.resolve("main.ink").toFile());
        assertTrue(result.success(), String.join("\n", result.errors()));
        com.bladecoder.ink.runtime.Story story = new com.bladecoder.ink.runtime.Story(result.json());
        assertEquals("Steve: Hello", story.Continue().trim());

        Files.writeString(dir.resolve("chapter_1.ink"), "=== chapter_1_start ===\n-> nowhere\n");
        result = InkCompiler.compile(COMPILER, dir.resolve("main.ink").toFile());
        assertFalse(result.success());
        assertTrue(result.errors().get(0).contains("line 2: Divert target not found"), result.errors().toString());
    }
}
