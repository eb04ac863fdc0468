/*
 * Starts the mod once for the whole class in a temporary game folder, then lets every test use the
 * same host and its printed output. The world holds one valid chapter and one character file that
 * cannot be parsed. A server settings file points the ink compiler at the tests' compiler. The
 * tests check command replies, loaded state, the join messages, and a request from the client that
 * comes back as an open editor screen. The output is never cleared, so each check looks for its
 * text anywhere in it, and the tests do not depend on their order.
 */
package fr.evvirel.narrativecraft;

import fr.evvirel.narrativecraft.client.screens.ink.InkEditorScreen;
import fr.evvirel.narrativecraft.files.InkFileGenerator;
import fr.evvirel.narrativecraft.narrative.story.InkCompilerTest;
import fr.evvirel.narrativecraft.network.ink.C2SRequestInkFile;
import fr.evvirel.narrativecraft.platform.Services;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod as the stand-in host starts it: constructed, its world's story loaded, a player joined. */
class NarrativeCraftStartTest {

    @TempDir
    static Path gameDir;
    /**
     * Holds everything the host prints during the class, shared by all three tests.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Main host;

    @BeforeAll
    static void start() throws Exception {
        Path story = Files.createDirectories(gameDir.resolve("saves/world/narrativecraft"));
        Files.createDirectories(story.resolve("chapters/chapter_1"));
        // This is the only chapter, so the chapter list checked later has it at index 0.
        Files.writeString(story.resolve("chapters/chapter_1/chapter.json"), "{\"id\": \"" + UUID.randomUUID()
                + "\", \"name\": \"Prologue\", \"description\": \"\", \"index\": 1}");
        Files.createDirectories(story.resolve("characters/broken"));
        // An unreadable character, which makes the start report "Could not load characters" in
        // chat instead of failing.
        Files.writeString(story.resolve("characters/broken/character.json"), "{not json");
        Files.createDirectories(gameDir.resolve("config"));
        // Backslashes are doubled so that a Windows path stays a valid JSON string; every other
        // key keeps its default.
        Files.writeString(gameDir.resolve("config/narrativecraft-server.json"),
                "{\"inkCompilerCommand\": \"" + InkCompilerTest.COMPILER.replace("\\", "\\\\") + "\"}");
        // Built last, because starting reads the story and settings files written above.
        host = new Main(gameDir, NarrativeCraftForge.class.getName(), new PrintStream(OUT, true, StandardCharsets.UTF_8));
    }

    private static String output() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    @Test
    void modLoadsAndItsCommandsAnswer() {
        assertTrue(output().contains("[host] loaded narrativecraft"), output());
        host.handle("/nc help");
        assertTrue(output().contains("NarrativeCraft — Ink tags (7) ==="), output());
        host.handle("/nc help nope");
        assertTrue(output().contains("[chat] Unknown Ink tag 'nope'. Run /nc help for the list."), output());
        host.handle("/nc addons");
        // The count in brackets must match the names listed after it: seven tags and four layers.
        assertTrue(output().contains("[chat] Ink tags (7): camera, cutscene, gameplay, interaction, on_enter, subscene, weather"), output());
        assertTrue(output().contains("[chat] Cutscene layers (4): camera, fade, fov, impact"), output());
    }

    @Test
    void startLoadsTheStoryAndAJoinMakesASessionAndTellsTheClient() {
        NarrativeCraftMod mod = NarrativeCraftMod.getInstance();
        assertEquals("Prologue", mod.getChapterManager().getList().get(0).getName());
        // Non-null only if the story compiled, using the compiler command from the settings file.
        assertNotNull(mod.getCompiledStoryJson());
        assertNotNull(mod.getPlayerSessionManager().getByPlayer(host.player));
        assertTrue(output().contains("[chat] Could not load characters"), output());
        assertTrue(output().contains("[chat] You are a narrator of this story."), output());
    }

    @Test
    void aPacketFromTheClientReachesItsServerHandlerAndBack() throws Exception {
        // The screen is checked right after this call, so the request and its reply must already
        // have been handled when it returns.
        Services.PACKET.sendToServer(new C2SRequestInkFile("main.ink"));
        InkEditorScreen screen = assertInstanceOf(InkEditorScreen.class, host.client.f_91080_);
        String content = Files.readString(InkFileGenerator.resolveInkFile("main.ink").toPath());
        // The editor's text box must hold the file's content exactly as it is on disk.
        assertTrue(screen.m_6702_().stream().anyMatch(w -> w instanceof MultiLineEditBox box && box.m_239249_().equals(content)));
    }
}
