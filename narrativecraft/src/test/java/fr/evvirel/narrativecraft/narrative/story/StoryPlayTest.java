package fr.evvirel.narrativecraft.narrative.story;

import fr.evvirel.narrativecraft.NarrativeCraftForge;
import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.session.ClientPlayerSession;
import fr.evvirel.narrativecraft.client.settings.NarrativeClientSettings;
import fr.evvirel.narrativecraft.files.InkFileGenerator;
import fr.evvirel.narrativecraft.network.handlers.ClientPacketHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fr.evvirel.narrativecraft.StoryFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A story played in the stand-in host: its lines type at the client's text speed and auto skip moves them on;
 * {@code # gameplay} gives the player their own camera, in adventure mode, held by the scene's no-pass zones (sent
 * back with a zone's message, or its stitch played) until the story's stop, which gives back the player's game mode.
 * A dialog test shows as a cutscene dialog, in its mode.
 */
class StoryPlayTest {

    private static final String HALL = """
            === chapter_1_hall ===
            # on_enter
            # camera Throne
            King: Welcome.
            King: Walk around.
            # gameplay
            -> DONE
            = west
            King: Not that way.
            # gameplay
            -> DONE
            """;

    private static String zone(String name, int x, String stitch, String message) {
        return "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"" + name + "\", \"type\": \"NO_ENTER\", \"corner1\": ["
                + x + ", -1, -1], \"corner2\": [" + (x + 3) + ", 3, 1], \"stitch\": \"" + stitch + "\", \"message\": \"" + message + "\"}";
    }

    private static Main host(Path gameDir, ByteArrayOutputStream out) throws Exception {
        write(gameDir.resolve("config/narrativecraft-server.json"),
                "{\"inkCompilerCommand\": \"" + InkCompilerTest.COMPILER.replace("\\", "\\\\") + "\"}");
        return new Main(gameDir, NarrativeCraftForge.class.getName(), new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    @Test
    void linesTypeAndAutoSkipAndFreeRoamIsHeldByTheScenesZonesUntilTheStop(@TempDir Path gameDir) throws Exception {
        Path scene = gameDir.resolve("saves/world/narrativecraft/chapters/chapter_1/scenes/hall");
        StoryHandlerTest.writeEntry(scene.resolve("scene.json"), "Hall", 0);
        StoryHandlerTest.writeEntry(scene.resolve("../../chapter.json"), "One", 1);
        write(scene.resolve("camera_angles/throne.json"), "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"Throne\","
                + " \"description\": \"\", \"index\": 0, \"data\": {\"cameras\": [{\"id\": \"" + UUID.randomUUID() + "\","
                + " \"name\": \"Front\", \"position\": [0, 70, 0], \"rotation\": [10, 90, 0], \"effects\": []}],"
                + " \"placements\": [], \"templates\": []}}");
        write(scene.resolve("nopasszones/walls.json"), "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"Walls\","
                + " \"description\": \"\", \"index\": 0, \"zones\": [" + zone("east", 3, "", "The wall stops you.") + ", "
                + zone("west", -6, "west", "") + "]}");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Main host = host(gameDir, out);
        Files.writeString(InkFileGenerator.resolveInkFile("chapter_1/hall.ink").toPath(), HALL);
        host.handle("/nc story reload");
        host.player.m_143403_(GameType.CREATIVE);
        host.handle("/nc story play");
        ClientPlayerSession client = ClientNarrativeCraftMod.getInstance().getPlayerSession();
        assertNotNull(client.getCameraView(), "the story shows the scene through its camera");

        // A letter each 40 ms (the default text speed): 5 after 4 ticks. A click shows the line whole, the next one finishes it.
        host.handle("tick 4");
        assertEquals(List.of("King", "Welco"), StoryHandlerTest.shown(host));
        host.handle("click");
        assertEquals(List.of("King", "Welcome."), StoryHandlerTest.shown(host));
        NarrativeClientSettings.get().AUTO_SKIP = true;
        host.handle("click");
        // Auto skip moves on once the line is whole (12 letters, 10 ticks), and # gameplay hands over.
        host.handle("tick 9");
        assertEquals(List.of("King", "Walk around"), StoryHandlerTest.shown(host));
        host.handle("tick");
        NarrativeClientSettings.get().AUTO_SKIP = false;
        assertNull(host.client.f_91080_);
        assertNull(client.getCameraView(), "free roam sees through the player's own eyes");
        assertEquals(GameType.ADVENTURE, host.player.f_8941_.m_9290_());

        Vec3 start = host.player.m_20182_();
        host.player.m_6034_(4, 0, 0);
        host.handle("tick");
        assertEquals(start, host.player.m_20182_(), "the zone sent the player back");
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("[chat] The wall stops you."), out::toString);
        host.player.m_6034_(-4, 0, 0);
        host.handle("tick");
        assertEquals(start, host.player.m_20182_());
        host.handle("click");
        assertEquals(List.of("King", "Not that way."), StoryHandlerTest.shown(host));
        // Free roam that begins with the player inside a zone leaves them free to step out of it.
        host.player.m_6034_(4, 0, 0);
        host.handle("click");
        host.player.m_6034_(5, 0, 0);
        host.handle("tick");
        assertEquals(new Vec3(5, 0, 0), host.player.m_20182_(), "a place inside the zone is none to send the player back to");

        host.handle("/nc story stop");
        assertEquals(GameType.CREATIVE, host.player.f_8941_.m_9290_(), "the stop gives back the mode the player had");
        host.player.m_6034_(4, 0, 0);
        host.handle("tick");
        assertEquals(new Vec3(4, 0, 0), host.player.m_20182_(), "the zones stopped with the story");
    }

    /** The cutscene dialog the HUD draws, each line of text at its height. */
    private static Map<Integer, String> dialog() {
        Map<Integer, String> lines = new LinkedHashMap<>();
        ClientPacketHandler.renderCutsceneDialog(new GuiGraphics() {
            @Override
            public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
                lines.merge(y, text, String::concat);
                return x;
            }
        }, 0);
        return lines;
    }

    @Test
    void aDialogTestShowsInItsModeForItsTicksAndAnUnknownModeIsAnswered(@TempDir Path gameDir) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Main host = host(gameDir, out);
        // Its letters shown at once.
        NarrativeClientSettings.get().TEXT_SPEED = 0;
        host.handle("/nc test dialog 4d Hi");
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("[chat] Unknown dialog mode '4d': use 2d or 3d."), out::toString);

        host.handle("/nc test dialog 2d Hi");
        int boxY = host.client.m_91268_().m_85446_() - 70;
        assertEquals(Map.of(boxY, "Hi"), dialog());
        // In 3D it floats over its entity, the player, where the camera sees it, and is not drawn where it does not.
        host.handle("/tp 0 0 5");
        host.handle("/nc test dialog 3d Hi");
        int overY = dialog().keySet().iterator().next();
        assertTrue(overY < host.client.m_91268_().m_85446_() / 2, "drawn above the middle of the screen: " + overY);
        host.handle("/tp 0 0 -5");
        assertEquals(Map.of(), dialog());
        // A new cutscene dialog's 60 ticks.
        host.handle("/tp 0 0 5");
        host.handle("tick 59");
        assertEquals(List.of("Hi"), List.copyOf(dialog().values()));
        host.handle("tick");
        assertEquals(Map.of(), dialog());
        NarrativeClientSettings.get().TEXT_SPEED = 40;
    }
}
