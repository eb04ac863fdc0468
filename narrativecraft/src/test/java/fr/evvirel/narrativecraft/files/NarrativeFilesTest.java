/*
 * Writes a small story (chapter, scene, no-pass zone group, character) to a temporary folder
 * through the file registry, then reloads it and checks what comes back, what a corrupt file does,
 * and how ink paths are generated and resolved. MOD and REGISTRY are process-wide singletons
 * shared by all tests, so each test starts by calling createStory. createStory points the registry
 * at a fresh folder before anything is written. Each load rebuilds the managers from disk, so
 * every check reads the state that load produced.
 */
package fr.evvirel.narrativecraft.files;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.compat.PlayerSkin;
import fr.evvirel.narrativecraft.narrative.chapter.Chapter;
import fr.evvirel.narrativecraft.narrative.character.CharacterStory;
import fr.evvirel.narrativecraft.narrative.character.CharacterType;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZone;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneGroup;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneType;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The story's entries live as files under the story folder: what the registry writes loads back, a file that
 * can't be read is reported, and ink paths stay inside the ink folder.
 */
class NarrativeFilesTest {

    /**
     * Both are shared by every test; the per-test folder passed to load is what keeps them apart.
     */
    private static final NarrativeCraftMod MOD = NarrativeCraftMod.getInstance();
    private static final NarrativeCraftFileRegistry REGISTRY = NarrativeCraftFileRegistry.getInstance();

    /**
     * Each parent is written and added to its manager before its children, since the scene is
     * built with its chapter and the group with its scene. Every create and edit must return 0,
     * which is how the registry reports success.
     */
    private static Scene createStory(File main) {
        REGISTRY.load(main);
        Chapter chapter = new Chapter(UUID.randomUUID(), "Beginning", "first", 1);
        assertEquals(0, REGISTRY.create(chapter));
        MOD.getChapterManager().add(chapter);
        Scene scene = new Scene(UUID.randomUUID(), "Old Name", "the village", chapter);
        assertEquals(0, REGISTRY.create(scene));
        chapter.getSceneManager().add(scene);
        NoPassZoneGroup group = new NoPassZoneGroup(UUID.randomUUID(), "Gate", "keep out", scene);
        group.getZones().add(new NoPassZone("wall", NoPassZoneType.NO_EXIT, new Vec3(0, 0, 0), new Vec3(4, 2, 6)));
        assertEquals(0, REGISTRY.create(group));
        scene.getNoPassZoneManager().add(group);
        // Steve is the only character, and the reload test expects him back from getMainCharacter.
        CharacterStory steve = new CharacterStory(UUID.randomUUID(), "Steve", "hero", CharacterType.CHARACTER, PlayerSkin.Model.SLIM, true);
        assertEquals(0, REGISTRY.create(steve));
        MOD.getCharacterManager().add(steve);
        // A rename moves the scene's folder with the group inside it.
        scene.setName("My Scene");
        // The rename comes after the group is written, so a later reload shows whether the group
        // moved along with the scene.
        assertEquals(0, REGISTRY.edit(scene));
        return scene;
    }

    @Test
    void createdEntriesReloadEqualFromDisk(@TempDir Path dir) {
        Scene scene = createStory(dir.toFile());
        NoPassZoneGroup group = scene.getNoPassZoneManager().get(0);

        // Loading the same folder again rebuilds every manager from the files alone.
        REGISTRY.load(dir.toFile());

        assertTrue(MOD.getCorruptedDeserialization().isEmpty());
        Chapter chapter = MOD.getChapterManager().getById(scene.getChapter().getId());
        Scene loaded = chapter.getSceneManager().getById(scene.getId());
        assertEquals("My Scene", loaded.getName());
        assertEquals("the village", loaded.getDescription());
        // Index 1 is the value the chapter was created with.
        assertEquals(1, chapter.getIndex());
        NoPassZoneGroup loadedGroup = loaded.getNoPassZoneManager().getById(group.getId());
        assertEquals("Gate", loadedGroup.getName());
        NoPassZone zone = loadedGroup.getZones().get(0);
        assertEquals(NoPassZoneType.NO_EXIT, zone.getType());
        assertEquals(new Vec3(4, 2, 6), zone.getCorner2());
        CharacterStory steve = MOD.getCharacterManager().getMainCharacter();
        assertEquals("Steve", steve.getName());
        assertEquals(PlayerSkin.Model.SLIM, steve.getModelType());

        // Deleting removes the group's file, so after the next load the scene has no groups at
        // all.
        assertEquals(0, REGISTRY.delete(loadedGroup));
        loaded.getNoPassZoneManager().remove(loadedGroup);
        REGISTRY.load(dir.toFile());
        assertTrue(MOD.getChapterManager().get(0).getSceneManager().get(0).getNoPassZoneManager().getList().isEmpty());
    }

    @Test
    void renamingASceneLeavesTheSceneWhoseFolderNameBeginsWithItsOwnWhereItIs(@TempDir Path dir) {
        Scene scene = createStory(dir.toFile());
        // The sibling's name begins with the scene's current name "My Scene". The scene is then
        // renamed, and the sibling is edited and reloaded, to show that its entry was left where
        // it was.
        Scene sibling = new Scene(UUID.randomUUID(), "My Scene Two", "the castle", scene.getChapter());
        assertEquals(0, REGISTRY.create(sibling));
        scene.getChapter().getSceneManager().add(sibling);
        scene.setName("Village");
        assertEquals(0, REGISTRY.edit(scene));
        sibling.setDescription("the tower");
        assertEquals(0, REGISTRY.edit(sibling));

        REGISTRY.load(dir.toFile());
        assertEquals("the tower", MOD.getChapterManager().get(0).getSceneManager().getById(sibling.getId()).getDescription());
    }

    @Test
    void corruptEntryIsReportedWhileTheOthersLoad(@TempDir Path dir) throws Exception {
        Scene scene = createStory(dir.toFile());
        // entryFile gives the group's file on disk; it is overwritten with text that is not valid
        // JSON.
        Files.writeString(REGISTRY.entryFile(scene.getNoPassZoneManager().get(0)).toPath(), "{ not json");

        REGISTRY.load(dir.toFile());

        // Exactly one result is reported, carrying the entry's class and a folderName ending in
        // the group's file name "gate.json".
        assertEquals(1, MOD.getCorruptedDeserialization().size());
        DeserializationResult<?> result = MOD.getCorruptedDeserialization().get(0);
        assertEquals(NoPassZoneGroup.class, result.type());
        assertTrue(result.folderName().endsWith("gate.json"));
        // The scene and the character still load even though the group failed.
        assertNotNull(MOD.getChapterManager().get(0).getSceneManager().getById(scene.getId()));
        assertNotNull(MOD.getCharacterManager().getByName("steve"));
    }

    @Test
    void inkPathsStayInsideTheInkFolder(@TempDir Path dir) throws Exception {
        createStory(dir.toFile());
        // generateInkFiles takes no folder; it works from the story createStory last loaded.
        InkFileGenerator.generateInkFiles();

        // Paths are relative, use forward slashes, come in this order, and name the scene file
        // after its renamed name "My Scene".
        assertEquals(java.util.List.of("main.ink", "chapter_1/chapter_1.ink", "chapter_1/my_scene.ink", "variables.ink"),
                InkFileGenerator.listInkFiles());
        assertTrue(Files.readString(InkFileGenerator.resolveInkFile("chapter_1/my_scene.ink").toPath()).startsWith("=== chapter_1_my_scene ==="));
        // A path that climbs out with "..", directly or after entering a subfolder, resolves to
        // null.
        assertNull(InkFileGenerator.resolveInkFile("../x"));
        assertNull(InkFileGenerator.resolveInkFile("chapter_1/../../x"));
    }
}
