/*
 * Builds a world on disk with one chapter, one scene and a character with a 64-by-64 skin, then
 * starts one Main host on it for the whole class and feeds it lines through handle. Each test
 * walks the lists from /nc open by clicks and typed names, then checks the files that appear under
 * the story folder, the editor on the player session or the screen held in host.client.f_91080_.
 * All tests share the host, the output buffer and the world, so entries one test adds stay on disk
 * for the tests that run after it. Every assertion passes the captured output as its failure
 * message.
 */
package fr.evvirel.narrativecraft.client.screens;

import fr.evvirel.narrativecraft.NarrativeCraftForge;
import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.screens.mainScreen.MainScreenLayoutEditorScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.character.CharacterEquipmentScreen;

import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fr.evvirel.narrativecraft.StoryFiles.character;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The way into the editors as a new narrator takes it in the stand-in host: {@code /nc open}, then clicks and typed
 * names only. What the lists add is on disk, and their entries' buttons enter the editors.
 */
class NarrativeEntryListScreenTest {

    /**
     * A random id per run, used to write Bob's file, to look him up in the character manager and
     * to build his rig and skin cache paths.
     */
    private static final UUID BOB = UUID.randomUUID();

    @TempDir
    static Path gameDir;
    /**
     * Collects everything the host prints and is never cleared, so output() holds the text of
     * every earlier test as well, and a contains check may match a line another test printed.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Main host;
    private static Path story;

    @BeforeAll
    static void start() throws Exception {
        // Every test resolves the files it expects against this folder inside the world save.
        story = gameDir.resolve("saves/world/narrativecraft");
        Path scene = story.resolve("chapters/chapter_1/scenes/arrival/scene.json");
        Files.createDirectories(scene.getParent());
        // The chapter written with index 1 is the one later tests open through the label '1.
        // Prologue'.
        Files.writeString(story.resolve("chapters/chapter_1/chapter.json"),
                "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"Prologue\", \"description\": \"\", \"index\": 1}");
        // Arrival is the scene the camera angle and no pass zone tests open.
        Files.writeString(scene, "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"Arrival\", \"description\": \"\", \"index\": 0}");
        // A character with a skin, as a narrator keeps it beside the character's file.
        character(story, BOB, "Bob", "WIDE", false);
        // The skin goes into the characters/bob folder, so it is written after the character(...)
        // call above.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", story.resolve("characters/bob/skin.png").toFile());
        // Started last, after every story file is on disk; its PrintStream flushes each line into
        // OUT as UTF-8.
        host = new Main(gameDir, NarrativeCraftForge.class.getName(), new PrintStream(OUT, true, StandardCharsets.UTF_8));
    }

    /**
     * Hands each line to the host in order: a chat command such as /nc open, or a click or type
     * step on the open screen.
     */
    private static void run(String... lines) {
        for (String line : lines) host.handle(line);
    }

    /**
     * Decodes the whole buffer as UTF-8, for contains checks and for failure messages.
     */
    private static String output() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    @Test
    void aNewChapterSceneAndCutsceneAreWrittenAndTheCutsceneEditorOpens() {
        // Each '+' opens a name prompt that 'type' fills and 'Done' confirms; the written paths
        // show names turned lower-case with spaces as underscores, as 'Last Look' becomes
        // last_look.json.
        run("/nc open", "click Chapters", "click +", "type Epilogue", "click Done", "click 2. Epilogue",
                "click +", "type Farewell", "click Done", "click Farewell", "click Cutscenes",
                "click +", "type Last Look", "click Done");
        Path scene = story.resolve("chapters/chapter_2/scenes/farewell");
        assertTrue(Files.isRegularFile(scene.resolve("cutscenes/last_look.json")), output());
        assertTrue(Files.isRegularFile(scene.resolve("scene.json")));
        assertTrue(Files.isRegularFile(story.resolve("chapters/chapter_2/chapter.json")));
        // The open list showed the entry the server added.
        run("click Last Look");
        // Clicking the cutscene entry sets a cutscene maker editor on the client's player session.
        assertInstanceOf(ClientCutsceneMakerEditorMaker.class, ClientNarrativeCraftMod.getInstance().getPlayerSession().getEditor(), output());
        // While that editor is open the client shows a ClearScreen.
        assertInstanceOf(ClearScreen.class, host.client.f_91080_);
    }

    @Test
    void aNewCameraAngleIsWrittenAndItsEditorOpens() {
        run("/nc open", "click Chapters", "click 1. Prologue", "click Arrival", "click Camera angles",
                "click +", "type Wide", "click Done", "click Wide");
        // The typed name 'Wide' gives the file wide.json, while the editor keeps the name as
        // typed.
        assertTrue(Files.isRegularFile(story.resolve("chapters/chapter_1/scenes/arrival/camera_angles/wide.json")), output());
        assertEquals("Wide", ClientNarrativeCraftMod.getInstance().getCameraAngleMakerEditor().getCameraAngle().getName());
    }

    @Test
    void anEmptyNameIsRefused() {
        // No type step comes before Done, so the prompt is confirmed with empty text.
        run("/nc open", "click Chapters", "click 1. Prologue", "click Arrival", "click No pass zones", "click +", "click Done");
        assertTrue(output().contains("[chat] An entry needs a name."), output());
        // The refused entry leaves the zone list of the first scene of the first chapter empty.
        assertEquals(0, NarrativeCraftMod.getInstance().getChapterManager().get(0).getSceneManager().get(0).getNoPassZoneManager().getList().size());
        // After the refusal the list screen stays open instead of returning.
        assertInstanceOf(NarrativeEntryListScreen.class, host.client.f_91080_);
    }

    @Test
    void aNewCharacterIsWrittenAndItsEquipmentSaved() {
        // Alice is created through the list, not in the setup, so her folder is made by the screen
        // itself.
        run("/nc open", "click Characters", "click +", "type Alice", "click Done", "click Alice", "click Equipment");
        assertTrue(Files.isRegularFile(story.resolve("characters/alice/character.json")), output());
        assertInstanceOf(CharacterEquipmentScreen.class, host.client.f_91080_, output());
        // equipment.json is only checked after Save, apart from character.json.
        run("click Save");
        assertTrue(Files.isRegularFile(story.resolve("characters/alice/equipment.json")), output());
    }

    @Test
    void aCharactersEyesAreSavedFromItsEyesScreen() {
        // The button label shows the current state, OFF, and one click turns Bob's global eyes on,
        // read back through the character manager by BOB.
        run("/nc open", "click Characters", "click Bob", "click Eyes and skin", "click Eyes: OFF");
        assertTrue(NarrativeCraftMod.getInstance().getCharacterManager().getById(BOB).getGlobalEyes().isEnabled(), output());
    }

    @Test
    void aCharactersSkinIsImportedFromTheSkinEditor() throws Exception {
        // Bob's eye rig is painted already, so opening it writes and uploads nothing.
        BufferedImage rig = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        rig.setRGB(0, 0, 0xFF000000);
        // The rig file is named 'npc_' plus Bob's UUID with its dashes removed, under
        // config/narrativecraft/eyes/rig in the game directory.
        Path rigFile = gameDir.resolve("config/narrativecraft/eyes/rig/npc_" + BOB.toString().replace("-", "") + ".png");
        Files.createDirectories(rigFile.getParent());
        ImageIO.write(rig, "png", rigFile.toFile());
        run("/nc open", "click Characters", "click Bob", "click Eyes and skin", "click Skin", "click Paint", "click Edit skin", "click Save");
        // The server took the skin and sent it back to every client.
        assertTrue(Files.isRegularFile(gameDir.resolve("narrativecraft/skin_cache/" + BOB + ".png")), output());
    }

    @Test
    void aCharacterFlaggedMainOnItsMenuIsWrittenAndFoundByTheParty() throws Exception {
        // The label reads OFF before the click, and the click writes "main": true into Bob's
        // character.json.
        run("/nc open", "click Characters", "click Bob", "click Main character: OFF");
        assertTrue(Files.readString(story.resolve("characters/bob/character.json")).contains("\"main\": true"), output());
        // The party finds its main character, and goes on to the story, which this world hasn't compiled.
        run("/nc story party");
        // Passes only if no line in the whole shared output reports a missing main character.
        assertFalse(output().contains("No main characters exist."), output());
    }

    @Test
    void theMainScreenEditorOpensAndSaves() {
        run("/nc open", "click Main screen");
        assertInstanceOf(MainScreenLayoutEditorScreen.class, host.client.f_91080_, output());
        run("click Save");
        // The main screen layout is saved under config/narrativecraft/mainscreen in the game
        // directory, not in the world's story folder.
        assertTrue(Files.isRegularFile(gameDir.resolve("config/narrativecraft/mainscreen/config.json")), output());
    }
}
