package fr.evvirel.narrativecraft.narrative.story;

import fr.evvirel.narrativecraft.NarrativeCraftForge;
import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.screens.story.StoryScreen;
import fr.evvirel.narrativecraft.client.settings.NarrativeClientSettings;
import fr.evvirel.narrativecraft.dialog.effects.WaveTextEffect;
import fr.evvirel.narrativecraft.files.InkFileGenerator;
import fr.evvirel.narrativecraft.session.PlayerSession;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec2;

import org.joml.Matrix4f;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A two-scene story, compiled by {@code /nc story reload} and played by {@code /nc story play} in the stand-in
 * host: its lines (one a VAR of variables.ink) reach the client's story screen in order, with their text effects, the
 * screen's clicks answer them and its choice, the chosen branch goes on into the next scene, the weather tag runs,
 * an unknown tag is reported and the story ends.
 */
public class StoryHandlerTest {

    private static final String VILLAGE = """
            === chapter_1_village ===
            # on_enter
            Steve: [wave]Hel[/wave]lo.
            # weather thunder
            Steve: {question}
            + [Right] -> END
            + [Left] -> chapter_1_forest
            """;
    private static final String FOREST = """
            === chapter_1_forest ===
            # on_enter
            # dance wildly
            Steve: The forest.
            -> END
            """;

    /** A string the story screen draws, at its place, moved by its pose. */
    private record Drawn(String text, int x, int y, float offsetX, float offsetY) {}

    private static List<Drawn> draw(Main host) {
        List<Drawn> drawn = new ArrayList<>();
        assertInstanceOf(StoryScreen.class, host.client.f_91080_).m_88315_(new GuiGraphics() {
            @Override
            public int m_280488_(Font font, String text, int x, int y, int color) {
                return m_280056_(font, text, x, y, color, true);
            }

            @Override
            public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
                Matrix4f pose = m_280168_().m_85850_().m_252922_();
                drawn.add(new Drawn(text, x, y, pose.m30(), pose.m31()));
                return x;
            }
        }, 0, 0, 0);
        return drawn;
    }

    /** The story screen's text, as it draws it: a line's pieces joined. */
    public static List<String> shown(Main host) {
        Map<Integer, String> lines = new LinkedHashMap<>();
        for (Drawn drawn : draw(host)) lines.merge(drawn.y(), drawn.text(), String::concat);
        return List.copyOf(lines.values());
    }

    /** A click on the line, as the player finishes reading it. */
    private static void finishLine(Main host) {
        host.handle("click");
    }

    public static void writeEntry(Path file, String name, int index) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"" + name
                + "\", \"description\": \"\", \"index\": " + index + "}");
    }

    @Test
    void aCompiledStoryPlaysOnTheStoryScreenThroughItsChoiceIntoTheNextScene(@TempDir Path gameDir) throws Exception {
        Path chapter = gameDir.resolve("saves/world/narrativecraft/chapters/chapter_1");
        writeEntry(chapter.resolve("chapter.json"), "One", 1);
        writeEntry(chapter.resolve("scenes/village/scene.json"), "Village", 0);
        writeEntry(chapter.resolve("scenes/forest/scene.json"), "Forest", 1);
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/narrativecraft-server.json"),
                "{\"inkCompilerCommand\": \"" + InkCompilerTest.COMPILER.replace("\\", "\\\\") + "\"}");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Supplier<String> output = () -> out.toString(StandardCharsets.UTF_8);
        Main host = new Main(gameDir, NarrativeCraftForge.class.getName(), new PrintStream(out, true, StandardCharsets.UTF_8));
        // Each line is drawn whole at once.
        NarrativeClientSettings.get().TEXT_SPEED = 0;
        Files.writeString(InkFileGenerator.resolveInkFile("chapter_1/village.ink").toPath(), VILLAGE);
        Files.writeString(InkFileGenerator.resolveInkFile("chapter_1/forest.ink").toPath(), FOREST);
        Files.writeString(InkFileGenerator.resolveInkFile("variables.ink").toPath(), "VAR question = \"Which way?\"\n");
        host.handle("/nc story reload");
        host.handle("/nc session set 1 Village");
        assertTrue(output.get().contains("[chat] Story compiled."), output.get());

        host.handle("/nc story play");
        assertEquals(List.of("Steve", "Hello."), shown(host));
        // The wave's tags are not drawn: each letter they enclose stands at its wave offset, the others at rest.
        List<Drawn> letters = draw(host).subList(1, 7);
        for (int i = 0; i < 6; i++) {
            Vec2 offset = i < 3 ? new WaveTextEffect().apply(i, 0, 0, Map.of()) : new Vec2(0, 0);
            assertEquals(new Drawn("Hello.".substring(i, i + 1), 28 + 6 * i, letters.get(0).y(), offset.f_82470_,
                    offset.f_82471_), letters.get(i));
        }
        finishLine(host);
        assertTrue(host.server.m_129783_().m_46470_(), "the weather tag made it thunder");
        assertEquals(List.of("Steve", "Which way?"), shown(host));
        finishLine(host);
        assertTrue(output.get().contains("[screen] StoryScreen \"\" [Right, Left]"), output.get());
        host.handle("click Left");
        assertEquals(List.of("Steve", "The forest."), shown(host));
        PlayerSession session = NarrativeCraftMod.getInstance().getPlayerSessionManager().getByPlayer(host.player);
        assertEquals("Forest", session.getScene().getName());
        assertTrue(output.get().contains("[chat] Unknown ink tag '#dance wildly'"), output.get());

        StoryHandler storyHandler = session.getStoryHandler();
        finishLine(host);
        assertTrue(storyHandler.hasFinishedStory());
        assertNull(host.client.f_91080_);
        assertNull(session.getStoryHandler());
    }
}
