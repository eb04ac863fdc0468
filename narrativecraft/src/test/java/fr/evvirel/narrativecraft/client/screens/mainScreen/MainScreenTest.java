package fr.evvirel.narrativecraft.client.screens.mainScreen;

import fr.evvirel.narrativecraft.NarrativeCraftForge;
import fr.evvirel.narrativecraft.client.settings.NarrativeClientSettings;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;
import fr.evvirel.narrativecraft.narrative.story.InkCompilerTest;
import fr.evvirel.narrativecraft.narrative.story.StoryHandlerTest;
import fr.evvirel.narrativecraft.utils.FakePlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fr.evvirel.narrativecraft.StoryFiles.character;
import static fr.evvirel.narrativecraft.StoryFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A world with a main screen camera and character: the join shows the main menu, the character in place; New game
 * plays the story from its first scene, Escape leaves it for the menu, which then offers to continue it on the line
 * left; the finished story comes back to the menu, which then lists its scenes and has nothing to continue.
 */
class MainScreenTest {

    private static List<Vec3> bodies(Main host, UUID character) {
        return host.player.m_284548_().m_6907_().stream().filter(p -> p instanceof FakePlayer && p.m_20148_().equals(character))
                .map(p -> p.m_20182_()).toList();
    }

    @Test
    void theMainMenuStartsContinuesAndSelectsTheStoryAndComesBackWhenItIsLeft(@TempDir Path gameDir) throws Exception {
        Path story = gameDir.resolve("saves/world/narrativecraft");
        StoryHandlerTest.writeEntry(story.resolve("chapters/chapter_1/chapter.json"), "One", 1);
        StoryHandlerTest.writeEntry(story.resolve("chapters/chapter_1/scenes/village/scene.json"), "Village", 0);
        StoryHandlerTest.writeEntry(story.resolve("chapters/chapter_1/scenes/forest/scene.json"), "Forest", 1);
        write(story.resolve("ink/chapter_1/village.ink"), "=== chapter_1_village ===\nSteve: Hello.\nSteve: Bye.\n-> chapter_1_forest\n");
        write(story.resolve("ink/chapter_1/forest.ink"), "=== chapter_1_forest ===\n# on_enter\nSteve: The forest.\n-> END\n");
        UUID alex = UUID.randomUUID();
        character(story, alex, "Alex", "WIDE", false);
        write(story.resolve("main_screen.json"), "{\"cameras\": [{\"id\": \"" + UUID.randomUUID()
                + "\", \"name\": \"Title\", \"position\": [0, 70, 0], \"rotation\": [10, 90, 0], \"effects\": []}],"
                + " \"placements\": [{\"id\": \"" + UUID.randomUUID() + "\", \"character\": \"" + alex + "\", \"position\": [3, 64, 5],"
                + " \"yaw\": 90, \"pitch\": 0, \"poses\": {}, \"age\": 50, \"eyes\": " + EyesConfig.DISABLED.toJson()
                + ", \"follow\": false}], \"templates\": []}");
        write(gameDir.resolve("config/narrativecraft-server.json"),
                "{\"inkCompilerCommand\": \"" + InkCompilerTest.COMPILER.replace("\\", "\\\\") + "\"}");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Main host = new Main(gameDir, NarrativeCraftForge.class.getName(), new PrintStream(out, true, StandardCharsets.UTF_8));
        // Each line is drawn whole at once.
        NarrativeClientSettings.get().TEXT_SPEED = 0;
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("[screen] MainScreen \"\" [New game, Options, Quit]"), out::toString);
        // The captured character stands where it was captured while the menu is open, and goes when the story starts.
        assertEquals(List.of(new Vec3(3, 64, 5)), bodies(host, alex));

        host.handle("click New game");
        assertEquals(List.of("Steve", "Hello."), StoryHandlerTest.shown(host));
        assertEquals(List.of(), bodies(host, alex));
        // Escape leaves the story, saved, for the menu.
        host.handle("key escape");
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("[screen] MainScreen \"\" [Continue, New game, Options, Quit]"), out::toString);

        // Continue shows again the line that was on screen.
        host.handle("click Continue");
        assertEquals(List.of("Steve", "Hello."), StoryHandlerTest.shown(host));
        // The last lines read, the finished story comes back to the menu, which now offers its scenes and no Continue.
        host.handle("click");
        host.handle("click");
        host.handle("click");
        assertTrue(out.toString(StandardCharsets.UTF_8).contains(
                "[screen] MainScreen \"\" [New game, Select scene, Options, Quit]"), out::toString);

        host.handle("click Select scene");
        host.handle("click One - Forest");
        assertEquals(List.of("Steve", "The forest."), StoryHandlerTest.shown(host));
        // New game starts at the story's first scene, wherever the last game left the session.
        host.handle("key escape");
        host.handle("click New game");
        assertEquals(List.of("Steve", "Hello."), StoryHandlerTest.shown(host));
    }
}
