/*
 * Builds a story whose scene plays a one-dialog cutscene on entry and then says "Next.", and
 * checks the host's [sound] and [text] lines. The test without a click checks the letter sounds
 * and the bundled sound files. The other test checks that a dialog left on its default setting
 * holds the story until a click. Each test gets its own folder, output buffer and host.
 */
package fr.evvirel.narrativecraft.narrative.cutscene;

import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.NarrativeCraftForge;
import fr.evvirel.narrativecraft.files.InkFileGenerator;
import fr.evvirel.narrativecraft.narrative.story.InkCompilerTest;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fr.evvirel.narrativecraft.StoryFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A cutscene that a story plays shows its dialog a letter at a time, each second letter (the dialog's default interval)
 * with the default letter sound, which the mod's sounds.json names; one that waits for a click goes on after a click.
 */
class CutsceneDialogSoundTest {

    /**
     * The line the host prints for each letter sound.
     */
    private static final String SOUND = "[sound] narrativecraft:sfx.dialog_sound";

    /** A host whose story plays the cutscene Landing, with that dialog at tick 2, then says "Next." */
    private static Main story(Path gameDir, CutsceneDialog dialog, ByteArrayOutputStream out) throws Exception {
        Path scene = gameDir.resolve("saves/world/narrativecraft/chapters/chapter_1/scenes/hall");
        write(scene.resolve("scene.json"), "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"Hall\", \"description\": \"\", \"index\": 0}");
        // "../.." from the scene folder is the chapter_1 folder.
        write(scene.resolve("../../chapter.json"), "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"One\", \"description\": \"\", \"index\": 1}");
        Cutscene landing = new Cutscene(UUID.randomUUID(), "Landing", "", null, List.of(), List.of());
        // A fixed length of 40 ticks; the story only moves on once the cutscene ends.
        landing.setManualMaxTick(40);
        // Every dialog passed in gets box2d set, whichever test it comes from.
        dialog.setBox2d(true);
        landing.setDialogs(List.of(dialog));
        write(scene.resolve("cutscenes/landing.json"), CutsceneSerializer.serialize(landing).toString());
        write(gameDir.resolve("config/narrativecraft-server.json"), "{\"inkCompilerCommand\": \"" + InkCompilerTest.COMPILER.replace("\\", "\\\\") + "\"}");
        Main host = new Main(gameDir, NarrativeCraftForge.class.getName(), new PrintStream(out, true, StandardCharsets.UTF_8));
        // The knot plays Landing on entering the scene, then shows "Next." and ends.
        write(InkFileGenerator.resolveInkFile("chapter_1/hall.ink").toPath(), "=== chapter_1_hall ===\n# on_enter\n# cutscene Landing\nNext.\n-> END\n");
        return host;
    }

    @Test
    void aCutsceneDialogPlaysItsLetterSoundAsItsLettersAppear(@TempDir Path gameDir) throws Exception {
        // The dialog starts at tick 2.
        CutsceneDialog dialog = new CutsceneDialog(UUID.randomUUID(), 2, "Hello there");
        dialog.setPauseUntilClick(false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Main host = story(gameDir, dialog, out);
        host.handle("/nc story reload");
        host.handle("/nc story play");
        host.handle("tick 3");
        String output = out.toString(StandardCharsets.UTF_8);
        // After three ticks two letters show, and the sound line comes just before the text line.
        assertTrue(output.endsWith(SOUND + "\n[text] He\n"), output);

        host.handle("tick 20");
        output = out.toString(StandardCharsets.UTF_8);
        assertTrue(output.contains("[text] Hello there"), output);
        // Letters 1, 3, 5, 7, 9 and 11 sound.
        assertEquals(6, output.split(SOUND.replace("[", "\\["), -1).length - 1, output);
        // The sound id must be declared in sounds.json and its .ogg file must be on the classpath.
        var sounds = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/assets/narrativecraft/sounds.json")));
        assertTrue(sounds.getAsJsonObject().has("sfx.dialog_sound"));
        assertNotNull(getClass().getResource("/assets/narrativecraft/sounds/sfx/dialog_sound.ogg"));
    }

    @Test
    void aDialogThatWaitsForAClickGoesOnAfterAClickInTheWorld(@TempDir Path gameDir) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // setPauseUntilClick is not called here, and the test expects this dialog to wait.
        Main host = story(gameDir, new CutsceneDialog(UUID.randomUUID(), 2, "Wait for me"), out);
        host.handle("/nc story reload");
        host.handle("/nc story play");
        // Sixty ticks is past the cutscene's 40, yet "Next." has not appeared.
        host.handle("tick 60");
        assertFalse(out.toString(StandardCharsets.UTF_8).contains("[text] Next."));
        // One click releases the dialog, and the story reaches "Next.".
        host.handle("click");
        host.handle("tick 40");
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("[text] Next."), out.toString(StandardCharsets.UTF_8));
    }
}
