package fr.evvirel.narrativecraft.narrative.story;

import com.google.gson.JsonObject;

import fr.evvirel.narrativecraft.NarrativeCraftForge;
import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.settings.NarrativeClientSettings;
import fr.evvirel.narrativecraft.files.InkFileGenerator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A story's {@code # interaction start "Door"} in the stand-in host: the player's use plays the stitch of the point
 * in reach; a one-time point goes once, so the next use reaches the point behind it, whose unknown stitch is answered
 * while the story goes on, as a blank stitch is.
 */
class InteractionPlayTest {

    private static final String HALL = """
            === chapter_1_hall ===
            # on_enter
            # interaction start "Door"
            # gameplay
            -> DONE
            = door
            Steve: The door creaks open.
            # gameplay
            -> DONE
            """;

    private static void writeEntry(Path file, String name, String data) throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("id", UUID.randomUUID().toString());
        json.addProperty("name", name);
        json.addProperty("description", "");
        json.addProperty("index", 1);
        if (data != null) json.addProperty("data", data);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json.toString());
    }

    /** The text the open screen draws. */
    private static String drawn(Main host) {
        StringBuilder text = new StringBuilder();
        host.client.f_91080_.m_88315_(new GuiGraphics() {
            @Override
            public int m_280056_(Font font, String s, int x, int y, int color, boolean shadow) {
                text.append(s);
                return x;
            }
        }, 0, 0, 0);
        return text.toString();
    }

    @Test
    void usingAPointPlaysItsStitchOnceAndAnUnknownStitchIsAnswered(@TempDir Path gameDir) throws Exception {
        Path scene = gameDir.resolve("saves/world/narrativecraft/chapters/chapter_1/scenes/hall");
        writeEntry(scene.resolve("scene.json"), "Hall", null);
        writeEntry(scene.resolve("../../chapter.json"), "One", null);
        writeEntry(scene.resolve("interactions/door.json"), "Door",
                "[{\"stitch\": \"door\", \"oneTime\": true}, {\"stitch\": \"bell\", \"x\": 2}, {\"stitch\": \"\", \"x\": -3}]");
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/narrativecraft-server.json"),
                "{\"inkCompilerCommand\": \"" + InkCompilerTest.COMPILER.replace("\\", "\\\\") + "\"}");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Main host = new Main(gameDir, NarrativeCraftForge.class.getName(), new PrintStream(out, true, StandardCharsets.UTF_8));
        // Each line is drawn whole at once.
        NarrativeClientSettings.get().TEXT_SPEED = 0;
        Files.writeString(InkFileGenerator.resolveInkFile("chapter_1/hall.ink").toPath(), HALL);
        host.handle("/nc story reload");
        host.handle("/nc story play");
        assertNull(host.client.f_91080_, out.toString(StandardCharsets.UTF_8));

        host.handle("use");
        assertEquals("The door creaks open.", drawn(host), out.toString(StandardCharsets.UTF_8));
        host.handle("click");
        host.handle("use");
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("[chat] No stitch 'bell' in this scene."), out.toString(StandardCharsets.UTF_8));
        // A point with no stitch is answered so too, and does not play the scene again.
        host.client.f_91074_.m_6034_(-3, 0, 0);
        host.handle("use");
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("[chat] No stitch '' in this scene."), out.toString(StandardCharsets.UTF_8));
        assertNull(host.client.f_91080_);
        assertNotNull(NarrativeCraftMod.getInstance().getPlayerSessionManager().getByPlayer(host.player).getStoryHandler());
        // The story's end takes its points with it: a use afterwards reaches none.
        host.handle("/nc story stop");
        out.reset();
        host.handle("use");
        assertFalse(out.toString(StandardCharsets.UTF_8).contains("[chat]"), out.toString(StandardCharsets.UTF_8));
    }
}
