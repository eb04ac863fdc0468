/*
 * Drives one host through text lines: slash commands, "tick n", "click label", "type text" and
 * "key" presses, with everything the host prints collected in OUT. The tests record two walks,
 * turn them into scene animations and a subscene, give a cutscene an animation and a camera
 * keyframe, then play a story. They run in @Order order and share the host, its open menus and the
 * files under gameDir. Each test picks up where the previous one left off, so none can run alone
 * or be reordered.
 */
package fr.evvirel.narrativecraft.narrative.animation;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.NarrativeCraftForge;
import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.files.InkFileGenerator;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.narrative.story.InkCompilerTest;
import fr.evvirel.narrativecraft.narrative.story.StoryHandlerTest;
import fr.evvirel.narrativecraft.narrative.subscene.Subscene;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.client.main.Main;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A narrator records two walks in the stand-in host, makes them animations of a scene for two characters and a
 * subscene of both from the scene menu, gives a cutscene one of them, and plays the cutscene and the subscene, in the
 * editor (where a camera keyframe follows the actor) and in the story. Each test goes on from the one before.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SceneAnimationsTest {

    /**
     * Written into the character files so that saved animations and keyframes can be compared
     * against them.
     */
    private static final UUID ALICE = UUID.randomUUID();
    private static final UUID BOB = UUID.randomUUID();

    @TempDir
    static Path gameDir;
    /**
     * OUT keeps every line from every test; checks use contains or the whole text, so earlier
     * messages stay visible.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Main host;
    /**
     * The Arrival scene's folder, where the animation, subscene and cutscene files are saved.
     */
    private static Path sceneDir;

    @BeforeAll
    static void start() throws Exception {
        Path story = gameDir.resolve("saves/world/narrativecraft");
        sceneDir = story.resolve("chapters/chapter_1/scenes/arrival");
        // The chapter is written with index 1 and the scene with index 0.
        StoryHandlerTest.writeEntry(story.resolve("chapters/chapter_1/chapter.json"), "Prologue", 1);
        StoryHandlerTest.writeEntry(sceneDir.resolve("scene.json"), "Arrival", 0);
        for (String name : List.of("Alice", "Bob")) {
            Path file = story.resolve("characters/" + name.toLowerCase() + "/character.json");
            Files.createDirectories(file.getParent());
            // Each character file holds the fixed id, type CHARACTER, model WIDE, main false and
            // disabled eyes.
            Files.writeString(file, "{\"id\": \"" + (name.equals("Alice") ? ALICE : BOB) + "\", \"name\": \"" + name
                    + "\", \"description\": \"\", \"type\": \"CHARACTER\", \"model\": \"WIDE\", \"main\": false, \"eyes\": "
                    + EyesConfig.DISABLED.toJson() + "}");
        }
        Files.createDirectories(gameDir.resolve("config"));
        // Backslashes are doubled so a Windows compiler path stays a valid JSON string.
        Files.writeString(gameDir.resolve("config/narrativecraft-server.json"),
                "{\"inkCompilerCommand\": \"" + InkCompilerTest.COMPILER.replace("\\", "\\\\") + "\"}");
        // The host is built only after the story and config files exist under gameDir.
        host = new Main(gameDir, NarrativeCraftForge.class.getName(), new PrintStream(OUT, true, StandardCharsets.UTF_8));
        // "walk" records x = 10, 12, 14 at three-tick steps and "run" goes from (20, 64, 0) to
        // (20, 64, 8); those end points are what the later tests look for.
        run("/tp 10 64 5", "/nc record start", "tick 3", "/tp 12 64 5", "tick 3", "/tp 14 64 5", "tick 3", "/nc record save walk",
                "/tp 20 64 0", "/nc record start", "tick 3", "/tp 20 64 8", "tick 3", "/nc record save run");
    }

    private static void run(String... lines) {
        // Lines are handed over one at a time, in order.
        for (String line : lines) host.handle(line);
    }

    private static String output() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    private static Scene scene() {
        // The first chapter and its first scene are the only ones written.
        return NarrativeCraftMod.getInstance().getChapterManager().get(0).getSceneManager().get(0);
    }

    private static Animation animation(String name) {
        // NarrativeManager::new is passed as the factory for the scene's Animation manager.
        return scene().getManager(Animation.class, NarrativeManager::new).getByName(name);
    }

    private static JsonObject file(String path) throws Exception {
        // Reads a saved file under the scene folder, so tests check what reached disk as well as
        // memory.
        return JsonParser.parseString(Files.readString(sceneDir.resolve(path))).getAsJsonObject();
    }

    /** The level's entities other than the player that stand there. */
    private static long standing(Vec3 position) {
        Iterable<Entity> entities = host.player.m_284548_().m_8583_();
        // Counts entities other than the player whose m_20182_ value equals the given point
        // exactly, so an actor must stand at the recording's final spot.
        return StreamSupport.stream(entities.spliterator(), false)
                .filter(e -> e != host.player && e.m_20182_().equals(position)).count();
    }

    @Test
    @Order(1)
    void recordingsBecomeTheScenesAnimationsForThePickedCharacters() throws Exception {
        // Creates walk and run for Bob, then tries "nothing" for Alice, which has no recording.
        run("/nc open", "click Chapters", "click 1. Prologue", "click Arrival", "click Animations",
                "click +", "type walk", "click Done", "click Bob", "click +", "type run", "click Done", "click Bob",
                "click +", "type nothing", "click Done", "click Alice");
        // The missing recording is reported in chat.
        assertTrue(output().contains("[chat] There is no recording named 'nothing'."), output());
        assertEquals(BOB.toString(), file("animations/walk.json").get("character").getAsString(), output());
        assertEquals(1, animation("walk").getRecordingDataList().size());
        // The row picks its character again.
        run("click walk (Bob)", "click Alice");
        // Re-picking the character updates both the saved file and the animation in memory.
        assertEquals(ALICE.toString(), file("animations/walk.json").get("character").getAsString(), output());
        assertEquals(ALICE, animation("walk").getCharacterStory().getId());
    }

    @Test
    @Order(2)
    void aSubsceneIsMadeOfTheAnimationsPicked() throws Exception {
        // Crowd is made by clicking walk and then run.
        run("click Back", "click Subscenes", "click +", "type Crowd", "click Done", "click walk", "click run", "click Back");
        List<Animation> both = List.of(animation("walk"), animation("run"));
        // The subscene keeps the animations in the order they were picked.
        assertEquals(both, scene().getManager(Subscene.class, NarrativeManager::new).getByName("Crowd").getAnimations(), output());
        // The file stores animation ids as strings in that order, so index 1 is run.
        assertEquals(both.get(1).getId().toString(), file("subscenes/crowd.json").getAsJsonArray("animations").get(1).getAsString());
    }

    @Test
    @Order(3)
    void theCutsceneEditorShowsTheAssignedAnimationsClipAndPlaysItsActor() {
        // The shift+⚙ click is followed by picking walk, which gives that animation to Intro, as
        // the later checks show.
        run("click Back", "click Cutscenes", "click +", "type Intro", "click Done", "click shift+⚙", "click walk", "click Back",
                "click Intro", "tick 2");
        assertTrue(host.frame().contains("walk"), output());
        // Before playback nobody stands at walk's last point.
        assertEquals(0, standing(new Vec3(14, 64, 5)));
        run("click ▶", "tick 10");
        // Ten ticks is longer than walk's recorded length, so the actor has reached (14, 64, 5).
        assertEquals(1, standing(new Vec3(14, 64, 5)), "the actor walked to the recording's end");
    }

    @Test
    @Order(4)
    void aCameraKeyframeFollowsAnActorPickedOnThePresetScreenAndIsSaved() throws Exception {
        // A camera layer, and a keyframe from its row's add button (x 94; the one row is at y 218 to 232).
        run("click +", "click Camera", "tick", "click 94,224", "click None");
        // The preset screen offers Alice as a target.
        assertTrue(host.frame().contains("Alice"), output());
        run("click Alice", "click Above", "tick", "click Confirm", "tick", "key ctrl+s");
        // layers is saved as a string of JSON, so the target "c:" plus Alice's id is searched for
        // as text.
        assertTrue(file("cutscenes/intro.json").get("layers").getAsString().contains("\"target\":\"c:" + ALICE + "\""), output());
    }

    @Test
    @Order(5)
    void theStoryPlaysTheCutsceneAndTheSubsceneAndAnswersAnUnknownSubscene() throws Exception {
        // Replaces the generated ink with a script that plays Intro, then Crowd, then an unknown
        // subscene, between lines.
        Files.writeString(InkFileGenerator.resolveInkFile("chapter_1/arrival.ink").toPath(), """
                === chapter_1_arrival ===
                # cutscene Intro
                Alice: Hello.
                # subscene play Crowd true
                Bob: Look at them.
                # subscene play Nobody
                Alice: Bye.
                -> DONE
                """);
        // Reloading compiles the new ink before the story starts.
        run("/nc story reload", "/nc story play", "tick 20");
        // walk now belongs to Alice, so her story entity is found through walk's character and
        // must stand at walk's end.
        Entity alice = NarrativeCraftMod.getInstance().getPlayerSessionManager().getByPlayer(host.player).getStoryHandler()
                .getEntityFromCharacter(animation("walk").getCharacterStory());
        assertEquals(new Vec3(14, 64, 5), alice.m_20182_(), output());
        // The click moves past "Hello." and starts Crowd; eight ticks are enough for run to reach
        // (20, 64, 8).
        run("click", "tick 8");
        assertEquals(1, standing(new Vec3(20, 64, 8)), "the subscene's run is played beside its walk");
        // The line may still be typing: a click shows it whole, the next moves on.
        run("click", "click");
        // The unknown subscene is reported in the output.
        assertTrue(output().contains("no subscene 'Nobody' in this scene"), output());
    }
}
