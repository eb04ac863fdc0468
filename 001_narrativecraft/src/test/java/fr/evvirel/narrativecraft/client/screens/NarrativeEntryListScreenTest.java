package fr.evvirel.narrativecraft.client.screens;

import fr.evvirel.narrativecraft.NarrativeCraftForge;
import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.screens.mainScreen.MainScreenLayoutEditorScreen;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The way into the editors as a new narrator takes it in the stand-in host: {@code /nc open}, then clicks and typed
 * names only. What the lists add is on disk, and their entries' buttons enter the editors.
 */
class NarrativeEntryListScreenTest {

    @TempDir
    static Path gameDir;
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Main host;
    private static Path story;

    @BeforeAll
    static void start() throws Exception {
        story = gameDir.resolve("saves/world/narrativecraft");
        Path scene = story.resolve("chapters/chapter_1/scenes/arrival/scene.json");
        Files.createDirectories(scene.getParent());
        Files.writeString(story.resolve("chapters/chapter_1/chapter.json"),
                "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"Prologue\", \"description\": \"\", \"index\": 1}");
        Files.writeString(scene, "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"Arrival\", \"description\": \"\", \"index\": 0}");
        host = new Main(gameDir, NarrativeCraftForge.class.getName(), new PrintStream(OUT, true, StandardCharsets.UTF_8));
    }

    private static void run(String... lines) {
        for (String line : lines) host.handle(line);
    }

    private static String output() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    @Test
    void aNewChapterSceneAndCutsceneAreWrittenAndTheCutsceneEditorOpens() {
        run("/nc open", "click Chapters", "click +", "type Epilogue", "click Done", "click 2. Epilogue",
                "click +", "type Farewell", "click Done", "click Farewell", "click Cutscenes",
                "click +", "type Last Look", "click Done");
        Path scene = story.resolve("chapters/chapter_2/scenes/farewell");
        assertTrue(Files.isRegularFile(scene.resolve("cutscenes/last_look.json")), output());
        assertTrue(Files.isRegularFile(scene.resolve("scene.json")));
        assertTrue(Files.isRegularFile(story.resolve("chapters/chapter_2/chapter.json")));
        // The open list showed the entry the server added.
        run("click Last Look");
        assertInstanceOf(ClientCutsceneMakerEditorMaker.class, ClientNarrativeCraftMod.getInstance().getPlayerSession().getEditor(), output());
        assertInstanceOf(ClearScreen.class, host.client.f_91080_);
    }

    @Test
    void aNewCameraAngleIsWrittenAndItsEditorOpens() {
        run("/nc open", "click Chapters", "click 1. Prologue", "click Arrival", "click Camera angles",
                "click +", "type Wide", "click Done", "click Wide");
        assertTrue(Files.isRegularFile(story.resolve("chapters/chapter_1/scenes/arrival/camera_angles/wide.json")), output());
        assertEquals("Wide", ClientNarrativeCraftMod.getInstance().getCameraAngleMakerEditor().getCameraAngle().getName());
    }

    @Test
    void anEmptyNameIsRefused() {
        run("/nc open", "click Chapters", "click 1. Prologue", "click Arrival", "click No pass zones", "click +", "click Done");
        assertTrue(output().contains("[chat] An entry needs a name."), output());
        assertEquals(0, NarrativeCraftMod.getInstance().getChapterManager().get(0).getSceneManager().get(0).getNoPassZoneManager().getList().size());
        assertInstanceOf(NarrativeEntryListScreen.class, host.client.f_91080_);
    }

    @Test
    void theMainScreenEditorOpensAndSaves() {
        run("/nc open", "click Main screen");
        assertInstanceOf(MainScreenLayoutEditorScreen.class, host.client.f_91080_, output());
        run("click Save");
        assertTrue(Files.isRegularFile(gameDir.resolve("config/narrativecraft/mainscreen/config.json")), output());
    }
}
